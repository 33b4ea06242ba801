/*
 * Runs on the UI thread after a failure is reported. It shows a long Snackbar with the file name
 * and the reason, refreshes the task's entry when a task is present, and always refreshes the tab
 * titles. When task is null, the displayed name comes from fallbackName, which DownloadReporter
 * fills with its tag.
 */
package app.download;

import android.view.View;

import app.download.core.DownloadTask;
import com.google.android.material.snackbar.Snackbar;
import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;

/** 下载失败通知的 Runnable */
public final class DownloadFailedRunnable implements Runnable {
    public final DownloadReporter reporter;
    public final DownloadTask task;
    public final String fallbackName;
    public final String reason;

    public DownloadFailedRunnable(DownloadReporter reporter, DownloadTask task,
                                  String fallbackName, String reason) {
        this.reporter = reporter;
        this.task = task;
        this.fallbackName = fallbackName;
        this.reason = reason;
    }

    @Override
    public void run() {
        MainActivity activity = reporter.activity;
        // The Snackbar is anchored to the coordinator layout found by id in the reporter's
        // activity.
        View view = activity.findViewById(R.id.coordinatorLayout);
        String displayName = task != null ? task.fileName : fallbackName;
        Snackbar.make(view, "下载失败: " + displayName + ", 原因: " + reason, Snackbar.LENGTH_LONG).show();
        if (task != null) {
            activity.updateTaskList(task);
        }
        activity.updateTabTitles();
    }
}
