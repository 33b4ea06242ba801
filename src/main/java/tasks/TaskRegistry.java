/*
 * Holds tasks and their reporters in two concurrent maps keyed by task ID, so download threads and
 * the UI can read and change them at once.
 */
package tasks;

import java.util.concurrent.ConcurrentHashMap;

import app.download.DownloadReporter;
import app.download.core.DownloadTask;

/** 任务表：任务和它的进度回报器都按任务 ID 存放。 */
public final class TaskRegistry {
    public final int kind;
    public final ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, DownloadReporter> listeners = new ConcurrentHashMap<>();

    public TaskRegistry(int kind) {
        this.kind = kind;
    }

    /**
     * Returns null for an unknown ID.
     */
    public DownloadTask getTask(String taskId) {
        return tasks.get(taskId);
    }

    public DownloadReporter getReporter(String taskId) {
        return listeners.get(taskId);
    }

    /**
     * Drops both entries together, so no reporter stays behind for a removed task; an unknown ID
     * changes nothing.
     */
    public void remove(String taskId) {
        tasks.remove(taskId);
        listeners.remove(taskId);
    }
}
