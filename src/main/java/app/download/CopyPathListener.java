/*
 * Copies the path at the tapped list index to the clipboard as plain text and confirms with a
 * toast.
 */
package app.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixtevan.dowplugin.MainActivity;

public final class CopyPathListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String[] recentPaths;

    public CopyPathListener(MainActivity activity, String[] paths) {
        this.activity = activity;
        this.recentPaths = paths;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index, so this array must be the same one given to setItems, or
        // the index can name another path or run past the end.
        String path = recentPaths[which];
        // 复制路径
        ClipboardManager clipboard = (ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("download path", path);
        clipboard.setPrimaryClip(clip);

        // 显示成功消息
        Toast.makeText(activity, "路径已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }
}
