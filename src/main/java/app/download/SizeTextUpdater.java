/*
 * Shows a download size on a text view: a positive value in time is formatted through
 * MainActivity.formatFileSize, and anything else shows the no-size placeholder.
 */
package app.download;

import android.text.TextWatcher;
import android.widget.TextView;

import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;

public final class SizeTextUpdater implements Runnable {
    public final int mode;
    public final TextWatcher watcher;
    public final long time;
    public final TextView view;
    public SizeTextUpdater(TextWatcher watcher, long size, TextView view, int mode) {
        this.watcher = watcher;
        // The size argument is stored in time.
        time = size;
        this.view = view;
        this.mode = mode;
    }
    
    
    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Mode 0 requires the watcher to be a UrlTextWatcher and other modes a
                // UrlNameWatcher; the cast only reaches the activity for formatting, and a
                // mismatched watcher throws ClassCastException.
                UrlTextWatcher textWatcher = (UrlTextWatcher) watcher;
                // 更新UI
                        if (time > 0) {
                            String formattedSize = MainActivity.formatFileSize(textWatcher.activity, time);
                            view.setText(formattedSize);
                        } else {
                            // Zero or a negative value, for example -1, lands here.
                            view.setText(R.string.no_size_info);
                        }
                    }
                break;
            default: {
                UrlNameWatcher nameWatcher = (UrlNameWatcher) watcher;
                // 更新UI
                        if (time > 0) {
                            String formattedSize = MainActivity.formatFileSize(nameWatcher.activity, time);
                            view.setText(formattedSize);
                        } else {
                            view.setText(R.string.no_size_info);
                        }
                    }
                break;
        }
    }
}
