/*
 * Long-press handler for a download row. It opens an action menu built from the task's status and
 * hands the choice to TaskMenuListener together with the fragment, the task and the shared
 * DownloadManager.
 */
package app.download.ui;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import util.FileUtils;

import app.download.DownloadAdapter;

import app.download.core.DownloadManager;

import app.download.core.DownloadTask;

// 任务卡片长按监听器

public final class TaskLongClickListener implements View.OnLongClickListener {
    public final DownloadAdapter owner;
    public final DownloadTask task;

    public TaskLongClickListener(DownloadAdapter adapter, DownloadTask task) {
        this.owner = adapter;
        this.task = task;
    }

    @Override
    public boolean onLongClick(View view) {
        FileUtils fileUtils = (FileUtils) this.owner.labels;
        if (fileUtils != null) {
            DownloadListFragment fragment = (DownloadListFragment) fileUtils.holder;
            if (fragment.getContext() == null) {
                // Returning true still consumes the long press when the fragment has no context,
                // without showing anything.
                return true;
            }
            DownloadManager downloadManager = DownloadManager.getInstance(fragment.getContext());
            DownloadTask task = this.task;
            int taskStatus = task.status;
            String[] actions;
            // Downloading offers pause or cancel, paused offers continue or cancel, and completed
            // offers open or delete. Any other status, pending and failed included, offers
            // re-download or delete.
            if (taskStatus == 1) {
                actions = new String[]{"暂停", "取消"};
            } else if (taskStatus == 2) {
                actions = new String[]{"继续", "取消"};
            } else if (taskStatus == 3) {
                actions = new String[]{"打开文件", "删除任务"};
            } else {
                actions = new String[]{"重新下载", "删除任务"};
            }

            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(fragment.getContext());
            dialogBuilder.setTitle("操作");
            TaskMenuListener listener = new TaskMenuListener(fragment, task, downloadManager);
            dialogBuilder.setItems(actions, listener);
            dialogBuilder.show();
            return true;
        }
        // The press is left unconsumed only when the adapter has no labels.
        return false;
    }
}
