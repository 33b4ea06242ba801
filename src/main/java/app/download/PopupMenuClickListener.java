/*
 * Handles the three items of a popup menu: the item chosen by menuItemId shows its own snackbar
 * message on the activity's coordinator layout, then the popup is dismissed.
 */
package app.download;

import android.view.View;
import android.widget.PopupWindow;

import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;
import com.google.android.material.snackbar.Snackbar;

public final class PopupMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PopupWindow popupWindow;
    public final int menuItemId;

    public PopupMenuClickListener(MainActivity activity, PopupWindow popupWindow, int menuItemId) {
        this.activity = activity;
    this.popupWindow = popupWindow;
    this.menuItemId = menuItemId;
    }

@Override
    public void onClick(View v) {
        // menuItemId is fixed at construction; 0 and 1 have their own messages, and any other
        // value falls into the default.
        switch (menuItemId) {
            case 0:
                // 全部暂停所有正在进行的任务
                Snackbar.make(activity.findViewById(R.id.coordinatorLayout), "全部暂停功能待实现", Snackbar.LENGTH_SHORT).show();
                // The snackbar is anchored to the activity layout, not the popup, so dismissing
                // the popup right after leaves the message visible.
                popupWindow.dismiss();
                break;
            case 1:
                // 清除所有下载记录
                Snackbar.make(activity.findViewById(R.id.coordinatorLayout), "清除下载记录功能待实现", Snackbar.LENGTH_SHORT).show();
                popupWindow.dismiss();
                break;
            default:
                Snackbar.make(activity.findViewById(R.id.coordinatorLayout), "选择模式功能待实现", Snackbar.LENGTH_SHORT).show();
                popupWindow.dismiss();
                break;
        }
    }
}
