/*
 * Holds an activity and a tag, and turns each failure into a DownloadFailedRunnable posted with
 * runOnUiThread, so reportFailure can be called from a background thread. The tag becomes the
 * display name when the task is null.
 */
package app.download;

import app.download.core.DownloadTask;
import com.ixtevan.dowplugin.MainActivity;

/**
 * 下载状态回报器。
 * <p>
 * 负责将下载失败事件从后台线程通知到 Activity 的 UI 线程。
 */
public final class DownloadReporter {
    public MainActivity activity;
    public final String tag;

    public DownloadReporter(MainActivity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    /** 失败通知 */
    public void reportFailure(DownloadTask task, String reason) {
        DownloadFailedRunnable runnable = new DownloadFailedRunnable(this, task, tag, reason);
        activity.runOnUiThread(runnable);
    }
}
