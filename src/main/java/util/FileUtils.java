package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import app.download.core.DownloadTask;
import app.download.core.DownloadTaskCache;

/**
 * 下载任务存储。holder depends on the constructor: the task SharedPreferences for the store, or the
 * object it was built with (a TimeUnit, the splash, the list fragment).
 */
public final class FileUtils {
    public Object holder;

    public FileUtils() {
    }

    /**
     * Only this constructor makes holder a SharedPreferences. The task list methods below cast
     * holder, so they work only on an instance built here.
     */
    public FileUtils(Context context) {
        this.holder = context.getSharedPreferences("download_tasks", Context.MODE_PRIVATE);
    }

    /**
     * kind is not stored; only holder is kept.
     */
    public FileUtils(int kind, Object holder) {
        this.holder = holder;
    }

    public ArrayList<DownloadTask> getCompletedTasks() {
        return readTasks("completed_tasks");
    }

    public ArrayList<DownloadTask> getFailedTasks() {
        return readTasks("failed_tasks");
    }

    public void saveCompleted(DownloadTask task) {
        saveTask("completed_tasks", task);
    }

    public void saveFailed(DownloadTask task) {
        saveTask("failed_tasks", task);
    }

    /** Drops the task's saved failure, e.g. once a restarted task has completed. */
    public void removeFailed(DownloadTask task) {
        ArrayList<DownloadTask> tasks = readTasks("failed_tasks");
        // The list is written back only when an entry was removed, so an unknown task leaves
        // storage untouched.
        if (tasks.removeIf(saved -> saved.taskId.equals(task.taskId))) {
            ((SharedPreferences) holder).edit().putString("failed_tasks", new Gson().toJson(tasks)).apply();
        }
    }

    /** 删除任务的临时文件 */
    public static void clearTaskFiles(DownloadTask task) {
        File temp = new File(task.getTempPath());
        // A missing temp file is not an error. A failed delete is only logged and nothing is
        // thrown.
        if (temp.exists() && !temp.delete()) {
            Log.w("DownloadStorage", "删除临时文件失败: " + temp.getAbsolutePath());
        }
    }

    private ArrayList<DownloadTask> readTasks(String key) {
        String json = ((SharedPreferences) holder).getString(key, null);
        // A missing key, or stored JSON that parses to null, gives an empty list the caller can
        // add to.
        ArrayList<DownloadTask> tasks = json == null ? null : new Gson().fromJson(json, new DownloadTaskCache().getType());
        return tasks == null ? new ArrayList<>() : tasks;
    }

    /** Replaces the entry with the same taskId, or adds the task at the end. */
    private void saveTask(String key, DownloadTask task) {
        // Each save rereads and rewrites the whole list. apply() writes in the background, but
        // later reads from the same SharedPreferences see the change at once.
        ArrayList<DownloadTask> tasks = readTasks(key);
        tasks.removeIf(saved -> saved.taskId.equals(task.taskId));
        // A task saved again moves to the end of the list.
        tasks.add(task);
        ((SharedPreferences) holder).edit().putString(key, new Gson().toJson(tasks)).apply();
        Log.d("DownloadStorage", "已保存任务: " + task.fileName);
    }
}
