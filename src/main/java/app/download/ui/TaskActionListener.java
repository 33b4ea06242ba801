/*
 * Click handler for a download row's buttons, with the constructor used choosing the mode. Mode 1
 * shows a dialog with the name, URL, size, progress and folder. Mode 0 moves the task along
 * through the shared DownloadManager: a downloading task is paused, a paused one resumed and a
 * failed one restarted, while any other status does nothing. Both modes reach the hosting
 * DownloadListFragment through the adapter's labels and its holder, and need that fragment to have
 * a context.
 */
package app.download.ui;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import util.FileUtils;

import app.download.DownloadAdapter;

import app.download.core.DownloadManager;

import app.download.core.DownloadTask;

// 操作按钮的点击监听器

public final class TaskActionListener implements View.OnClickListener {
    public final DownloadAdapter owner;
    public final DownloadTask task;
    public final int mode;

    /**
     * Details mode.
     */
    public TaskActionListener(DownloadAdapter owner, DownloadTask task) {
        this.mode = 1;
        this.owner = owner;
        this.task = task;
    }

    /**
     * Toggle mode; the int argument only selects this constructor.
     */
    public TaskActionListener(DownloadAdapter owner, DownloadTask task, int ignored) {
        this.mode = 0;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        int status;

        switch (this.mode) {
            default:
                // With no labels or no host from getContext(), the click is dropped silently.
                FileUtils fileUtils = (FileUtils) this.owner.labels;
                if (fileUtils != null) {
                    DownloadListFragment fragment = (DownloadListFragment) fileUtils.holder;
                    if (fragment.getContext() != null) {
                        StringBuilder builder = new StringBuilder("文件名：");
                        DownloadTask task = this.task;
                        StringBuilder details = builder.append(task.fileName).append("\nURL：")
                                .append(task.url).append("\n文件大小：");

                        long bytes = task.totalBytes;
                        String sizeText;
                        // A zero or negative size means the total is not known yet.
                        if (bytes <= 0L) {
                            sizeText = "未知大小";
                        } else {
                            // The size is divided by 1024 raised to the unit index. For example,
                            // 1572864 bytes gives index 2, a value of 1.5 and the text "1.50 MB".
                            Object[] args = new Object[]{
                                    Double.valueOf(bytes / Math.pow(1024.0d, log10Index(bytes))),
                                    sizeUnit(bytes)
                            };
                            sizeText = String.format("%.2f %s", args);
                        }

                        String info = details.append(sizeText)
                                .append("\n下载进度：")
                                .append(task.getProgress())
                                .append("%\n保存路径：")
                                .append(task.directory)
                                .toString();

                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(fragment.getContext());
                        dialogBuilder.setTitle("下载详情");
                        dialogBuilder.setMessage(info);
                        dialogBuilder.setPositiveButton("确定", null);
                        dialogBuilder.show();
                    }
                }
                return;
            case 0:
                FileUtils fileUtilsForDelete = (FileUtils) this.owner.labels;
                if (fileUtilsForDelete != null) {
                    DownloadListFragment fragment = (DownloadListFragment) fileUtilsForDelete.holder;
                    if (fragment.getContext() != null) {
                        DownloadManager downloadManager = DownloadManager.getInstance(fragment.getContext());
                        DownloadTask task = this.task;
                        status = task.status;
                        String id = task.taskId;
                        // Status 1 falls through to pauseDownload; other statuses reach the resume
                        // and restart checks.
                        if (status != 1) {
                            if (status == 2) {
                                downloadManager.resumeDownload(id);
                                return;
                            } else if (status == 4) {
                                downloadManager.restartDownload(id);
                            }
                            return;
                        }
                        downloadManager.pauseDownload(id);
                    }
                }
                return;
        }
    }

    /**
     * Counts how many times the value can be divided by 1024, with the cast truncating toward
     * zero. For example, 1023 gives 0 and 2048 gives 1.
     */
    private static int log10Index(long value) {
        return (int) (Math.log10((double) value) / Math.log10(1024.0d));
    }

    /**
     * Uses the same index as log10Index to pick the unit, so the scaled number and its unit stay
     * in step.
     */
    private static String sizeUnit(long value) {
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        return units[(int) (Math.log10((double) value) / Math.log10(1024.0d))];
    }
}
