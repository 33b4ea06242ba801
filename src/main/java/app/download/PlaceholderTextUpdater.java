/*
 * When run, sets the view to the no-size-info string; mode 0 and every other mode do the same.
 */
package app.download;

import android.widget.TextView;

import com.ixtevan.dowplugin.R;

/**
 * As a Runnable it can be posted to reset the size label from another thread's callback.
 */
public final class PlaceholderTextUpdater implements Runnable {
    public final int mode;
    public final TextView view;

    public PlaceholderTextUpdater(TextView view, int mode) {
        this.view = view;
        this.mode = mode;
    }
    
    
    @Override
    public void run() {
        switch (mode) {
            case 0:
                view.setText(R.string.no_size_info);
                break;
            default:
                view.setText(R.string.no_size_info);
                break;
        }
    }
}
