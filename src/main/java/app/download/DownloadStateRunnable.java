/*
 * Posted to the UI thread to show one download task's state change. States 0 to 4 act directly: 0
 * shows a short Toast, 1 to 3 show a Snackbar and refresh both the task list and the tab titles,
 * and 4 only refreshes the task list. States 5 to 9 and any other value do nothing themselves;
 * they post a new runnable from the four-argument constructor. That mapping sends 5 and 6 to 1, 7
 * to 0, 8 to 3, 9 to 2 and everything else to 4.
 */
package app.download;

import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import app.download.core.DownloadTask;
import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;

/** 通用下载状态变更 Runnable */
public final class DownloadStateRunnable implements Runnable {
    public final int state;
    public final DownloadReporter reporter;
    public final DownloadTask task;

    /** 忽略传入的状态，始终走默认分支 */
    public DownloadStateRunnable(DownloadReporter reporter, DownloadTask task, int state) {
        // State 10 falls into run's default branch, which reposts as state 4, so a runnable from
        // this constructor only ends up refreshing the task list.
        this.state = 10;
        this.reporter = reporter;
        this.task = task;
    }

    /**
     * The byte parameter exists only to select this overload. Unlike the other constructor, this
     * one keeps the given state.
     */
    public DownloadStateRunnable(DownloadReporter reporter, DownloadTask task, int state, byte unused) {
        this.state = state;
        this.reporter = reporter;
        this.task = task;
    }

    @Override
    public void run() {
        // States 0 to 3 read task.fileName with no null check, so callers must supply a task.
        MainActivity activity = reporter.activity;
        switch (state) {
            case 0:
                Toast.makeText(activity, "准备下载: " + task.fileName, Toast.LENGTH_SHORT).show();
                activity.updateTaskList(task);
                break;
            case 1:
                Snackbar.make(activity.findViewById(R.id.coordinatorLayout),
                        "下载已暂停: " + task.fileName, Snackbar.LENGTH_SHORT).show();
                activity.updateTaskList(task);
                activity.updateTabTitles();
                break;
            case 2:
                Snackbar.make(activity.findViewById(R.id.coordinatorLayout),
                        "继续下载: " + task.fileName, Snackbar.LENGTH_SHORT).show();
                activity.updateTaskList(task);
                activity.updateTabTitles();
                break;
            case 3:
                Snackbar.make(activity.findViewById(R.id.coordinatorLayout),
                        "下载完成: " + task.fileName, Snackbar.LENGTH_SHORT).show();
                activity.updateTaskList(task);
                activity.updateTabTitles();
                break;
            case 4:
                activity.updateTaskList(task);
                break;
            // 以下分支将对应的显示状态转发到 UI 线程
            case 5:
                // The real state is queued for a later pass of the UI loop instead of being
                // handled here. A reposted runnable always carries a state from 0 to 4, so it
                // never reposts again.
                DownloadStateRunnable r5 = new DownloadStateRunnable(reporter, task, 1, (byte) 0);
                activity.runOnUiThread(r5);
                break;
            case 6:
                DownloadStateRunnable r6 = new DownloadStateRunnable(reporter, task, 1, (byte) 0);
                activity.runOnUiThread(r6);
                break;
            case 7:
                DownloadStateRunnable r7 = new DownloadStateRunnable(reporter, task, 0, (byte) 0);
                activity.runOnUiThread(r7);
                break;
            case 8:
                DownloadStateRunnable r8 = new DownloadStateRunnable(reporter, task, 3, (byte) 0);
                activity.runOnUiThread(r8);
                break;
            case 9:
                DownloadStateRunnable r9 = new DownloadStateRunnable(reporter, task, 2, (byte) 0);
                activity.runOnUiThread(r9);
                break;
            default:
                DownloadStateRunnable rDef = new DownloadStateRunnable(reporter, task, 4, (byte) 0);
                activity.runOnUiThread(rDef);
                break;
        }
    }
}
