/*
 * Handles the OK button of the create-task dialog. It reads the four inputs and rejects an empty
 * or non-HTTP URL with a snackbar, then builds a file name and a target directory and records any
 * non-default directory in a comma-separated path history. It then registers a DownloadTask with
 * its DownloadReporter in the manager's registry and starts it. After a start it refreshes the
 * list, titles and visible page and confirms with a snackbar.
 */
package app.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixtevan.dowplugin.MainActivity;
import com.ixtevan.dowplugin.R;
import com.google.android.material.textfield.TextInputEditText;

import app.download.core.DownloadManager;
import app.download.core.DownloadTask;
import app.download.core.DownloadCallbackRunnable;
import com.google.android.material.snackbar.Snackbar;
import tasks.TaskRegistry;

import java.io.File;

public final class AddDownloadListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final TextInputEditText urlInput;
    public final TextInputEditText nameInput;
    public final TextInputEditText extInput;
    public final TextInputEditText pathInput;

    public AddDownloadListener(MainActivity activity,
                        TextInputEditText urlInput,
                        TextInputEditText nameInput,
                        TextInputEditText extInput,
                        TextInputEditText pathInput) {
        this.activity = activity;
        this.urlInput = urlInput;
        this.nameInput = nameInput;
        this.extInput = extInput;
        this.pathInput = pathInput;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 获取URL
        String url = "";
        // getText() may return null, so each field falls back to an empty string; URL, name and
        // extension are trimmed, but the path further down is read untrimmed.
        if (urlInput.getText() != null) {
            url = urlInput.getText().toString().trim();
        }

        // 验证URL
        if (TextUtils.isEmpty(url)) {
            View rootView = activity.findViewById(R.id.coordinatorLayout);
            Snackbar.make(rootView,
                    rootView.getResources().getText(R.string.error_empty_url),
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        // 验证URL格式
        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            Snackbar.make(activity.findViewById(R.id.coordinatorLayout),
                    "链接必须以 http:// 或 https:// 开头",
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        //    获取文件名和扩展名
        String fileName = "";
        if (nameInput.getText() != null) {
            fileName = nameInput.getText().toString().trim();
        }

        String fileExt = "";
        if (extInput.getText() != null) {
            fileExt = extInput.getText().toString().trim();
        }

        // 如果文件名为空，使用默认文件名
        if (TextUtils.isEmpty(fileName)) {
            // Default names carry the current millisecond time; an extension, if given, is still
            // appended afterwards.
            fileName = "download_" + System.currentTimeMillis();
            Log.d("MainActivity", "使用默认文件名: " + fileName);
        }

        // 添加扩展名到文件名
        if (!TextUtils.isEmpty(fileExt)) {
            // Example: name "report" with extension "pdf" gives "report.pdf", and with extension
            // ".pdf" gives "report..pdf" before cleaning; an empty extension leaves the name bare.
            fileName += "." + fileExt;
        }

        // 清理文件名中的无效字符
        fileName = MainActivity.cleanFileName(fileName);
        Log.d("MainActivity", "最终文件名: " + fileName);

        //    获取下载路径
        String customPath = "";
        if (pathInput.getText() != null) {
            customPath = pathInput.getText().toString();
        }

        String savePath;
        // An empty path field selects a "downloads" folder under the app-specific external
        // Downloads directory; any other entry is used as typed, spaces included.
        if (TextUtils.isEmpty(customPath)) {
            savePath = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "downloads").getAbsolutePath();
        } else {
            savePath = customPath;
        }

        // 确保目录存在
        File file = new File(savePath);
        // The mkdirs result is ignored here; the targetDir check below decides whether a task is
        // created.
        if (!file.exists()) {
            file.mkdirs();
        }

        // 将自定义路径添加到历史记录（如果不等于默认路径）
        if (!TextUtils.isEmpty(savePath) &&
                !savePath.equals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "downloads").getAbsolutePath())) {
            // 路径历史记录存入SharedPreferences
            SharedPreferences prefs = activity.getSharedPreferences("download_paths", Context.MODE_PRIVATE);
            // History is one comma-separated string under key "paths"; the default directory is
            // never stored, and a path already present is neither re-added nor moved.
            String savedPaths = prefs.getString("paths", "");

            // 检查是否已存在
            if (!java.util.Arrays.asList(savedPaths.split(",")).contains(savePath)) {
                if (TextUtils.isEmpty(savedPaths)) {
                    savedPaths = savePath;
                } else {
                    savedPaths += "," + savePath;
                }

                // 最多保存10条历史记录
                String[] pathArray = savedPaths.split(",");
                // Only the newest ten are kept: with eleven entries the loop runs i = 1 to 10,
                // adding a comma before every kept entry except the first, so index 0, the oldest,
                // is dropped.
                if (pathArray.length > 10) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = pathArray.length - 10; i < pathArray.length; i++) {
                        if (i > pathArray.length - 10) {
                            sb.append(",");
                        }
                        sb.append(pathArray[i]);
                    }
                    savedPaths = sb.toString();
                }

                prefs.edit().putString("paths", savedPaths).apply();
            }
        }

        // 创建进度通知器
        DownloadReporter notifier = new DownloadReporter(activity, fileName);

        // 创建任务
        DownloadManager manager = activity.taskManager;
        String absolutePath = file.getAbsolutePath();
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Download url cannot be empty");
        }
        File targetDir = new File(absolutePath);
        DownloadTask task;
        // If the directory still does not exist and cannot be made, an error callback is posted
        // through the manager's Handler and task stays null.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            // 目录创建失败，在主线程通知错误
            String message = "Failed to create directory: " + absolutePath;
            ((Handler) manager.target).post(new DownloadCallbackRunnable(notifier, null, message, 2));
            task = null;
        } else {
            // The task and its reporter are stored under the same millisecond-time ID before
            // startDownload is handed that ID.
            TaskRegistry registry = (TaskRegistry) manager.taskStore;
            task = new DownloadTask();
            String taskId = String.valueOf(System.currentTimeMillis());
            task.taskId = taskId;
            task.url = url;
            task.fileName = fileName;
            task.directory = absolutePath;
            task.status = 0;
            System.currentTimeMillis();
            registry.tasks.put(taskId, task);
            registry.listeners.put(taskId, notifier);
            Log.d("DownloadTaskManager", "Added download task: " + taskId + ", " + fileName);
        }

        // A null task means the failure was already posted above, so nothing else runs.
        if (task != null) {
            // 启动任务
            activity.taskManager.startDownload(task.taskId);

            // 更新任务列表UI
            activity.updateTaskList(task);

            // 强制刷新当前Fragment显示
            final int currentPos = activity.viewPager.getCurrentItem();
            // Mode 3 takes FragmentRefreshTask's default branch: titles plus a reload of the
            // visible page.
            new Handler(Looper.getMainLooper()).post(new FragmentRefreshTask(activity, 3));

            // 更新标签页标题
            activity.updateTabTitles();

            // 显示提示
            Snackbar.make(activity.findViewById(R.id.coordinatorLayout),
                    "添加下载任务: " + fileName,
                    Snackbar.LENGTH_SHORT).show();
        }
    }
}
