/*
 * Manages downloads and also serves as a plain data holder, with the kind chosen by the
 * constructor used. Kind 0, the one getInstance creates, keeps a main-thread Handler, a
 * DownloadExecutor, a FileUtils backed by SharedPreferences and a TaskRegistry, and restores
 * completed and failed tasks at startup. Kind 1 holds an HTTP request that buildRequest and
 * toString read, and kind 2 holds a font request description that toString prints. The shared
 * Object fields are cast to whatever their kind stores, so the download methods only work on a
 * kind 0 instance. Status codes are 0 pending, 1 downloading, 2 paused, 3 completed and 4 failed;
 * start, pause, resume, restart and cancel change them and hand network work to the executor.
 */
package app.download.core;

import http.HeaderList;
import http.RequestBuilder;
import http.RequestUrl;

import okhttp3.Call;

import http2.DownloadExecutor;

import body.RequestContent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import app.download.DownloadReporter;
import app.download.DownloadStateRunnable;
import app.download.FragmentRefreshTask;

import tasks.TaskRegistry;

import util.FileUtils;

import com.google.gson.Gson;

import runtime.ArrayCursor;
import runtime.NullChecks;

import tuple.ValuePair;

import com.ixtevan.dowplugin.MainActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class DownloadManager {
    /**
     * Volatile, so the double-checked locking in getInstance never gives another thread a
     * reference before the constructor's writes are visible.
     */
    public static volatile DownloadManager instance;

    /**
     * cancelDownload casts a non-null value to MainActivity and asks it to refresh its lists. The
     * kind 2 constructor puts an authority-package-query string here instead.
     */
    public Object activity;

    /**
     * DownloadExecutor for kind 0, the HTTP method for kind 1, the provider package name for kind
     * 2.
     */
    public final Object executor;

    /**
     * Main-thread Handler for kind 0, where failure callbacks are posted; RequestUrl for kind 1;
     * provider authority for kind 2.
     */
    public final Object target;

    /**
     * FileUtils over SharedPreferences for kind 0, HeaderList for kind 1, query string for kind 2.
     */
    public final Object storage;

    /**
     * TaskRegistry for kind 0, the tag map for kind 1, the list of certificate groups for kind 2.
     */
    public final Object taskStore;

    /**
     * 0, 1 or 2, fixed by the constructor. toString switches on it, and every other method assumes
     * the field types of kind 0 or kind 1.
     */
    public final int kind;

    /** The request body of kind 1. */
    public RequestContent body;

    /**
     * Kind 1: url and method must be non-null, while headers, body and tags are stored as given.
     * toString and buildRequest call methods on headers and tags, so those must be non-null too.
     */
    public DownloadManager(RequestUrl url, String method, HeaderList headers, RequestContent body, Map<Class<?>, Object> tags) {
        this.kind = 1;
        NullChecks.checkParameterNotNull(url, "url");
        NullChecks.checkParameterNotNull(method, "method");
        this.target = url;
        this.executor = method;
        this.storage = headers;
        this.body = body;
        this.taskStore = tags;
    }

    /**
     * Lazily creates the single kind 0 manager under a class lock, checked twice so that callers
     * after the first skip the lock. Only the application context is kept, and the context passed
     * to any later call is ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new list, so callers can change it without touching the registry. Its order is the
     * map's iteration order, not the order in which tasks were added.
     */
    public ArrayList getAllTasks() {
        TaskRegistry registry = (TaskRegistry) this.taskStore;
        return new ArrayList<>(((ConcurrentHashMap) registry.tasks).values());
    }

    /**
     * Scans every task linearly. For example, status 2 returns every paused task, and an empty
     * list comes back when nothing matches.
     */
    public ArrayList getTasksByStatus(int status) {
        TaskRegistry registry = (TaskRegistry) this.taskStore;
        ArrayList list = new ArrayList<>();
        for (DownloadTask task : (Collection<DownloadTask>) ((ConcurrentHashMap) registry.tasks).values()) {
            if (task.status == status) {
                list.add(task);
            }
        }
        return list;
    }

    /**
     * The tag map is copied into a new LinkedHashMap, so tags added to the builder don't reach
     * this request's map.
     */
    public RequestBuilder buildRequest() {
        RequestBuilder request = new RequestBuilder();
        request.tags = new LinkedHashMap();
        request.url = (RequestUrl) this.target;
        request.method = (String) this.executor;
        Map<Class<?>, Object> tags = (Map<Class<?>, Object>) this.taskStore;
        request.tags = tags.isEmpty() ? new LinkedHashMap() : new LinkedHashMap(tags);
        request.headers = ((HeaderList) this.storage).toBuilder();
        request.body = this.body;
        return request;
    }

    /**
     * Pauses only a task that is downloading (1) or pending (0). It marks the task paused, cancels
     * and forgets its OkHttp call in the executor's map, and posts a state callback with code 5 to
     * the reporter on the executor's handler. Errors are logged, not thrown.
     */
    public void pauseDownload(String taskId) {
        TaskRegistry registry = (TaskRegistry) this.taskStore;
        DownloadTask task = registry.getTask(taskId);
        DownloadReporter reporter = registry.getReporter(taskId);

        DownloadExecutor deleter = (DownloadExecutor) this.executor;
        if (task == null) {
            Log.w("DownloadExecutor", "Cannot pause download: task is null for ID " + taskId);
            return;
        }

        // Allow pausing if task is DOWNLOADING or PENDING
        if (task.status != 1 &&
                task.status != 0) {
            Log.w("DownloadExecutor", "Cannot pause download: task status is not DOWNLOADING or PENDING, current status: " + task.status);
            return;
        }

        try {
            // Set status to paused first
            Log.d("DownloadExecutor", "Setting task status to PAUSED for task: " + taskId);
            // The status is set before the call is cancelled, so the task already reads as paused
            // when the cancelled call ends.
            task.status = 2;

            // Fetch the active call
            Call activeCall = (Call) ((ConcurrentHashMap) deleter.calls).get(taskId);

            // Always try to cancel if there's an active call
            if (activeCall != null && !activeCall.isCanceled()) {
                Log.d("DownloadExecutor", "Canceling OkHttp call for task: " + taskId);

                // Force cancel the call
                activeCall.cancel();

                // Add a small delay
                try {
                    // Blocks the calling thread for 50 ms after the cancel; an interrupt only ends
                    // the wait early.
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
            } else {
                Log.d("DownloadExecutor", "No active call to cancel for task: " + taskId);
            }

            // Clean up references to the call
            ((ConcurrentHashMap) deleter.calls).remove(taskId);

            // Notify UI
            if (reporter != null) {
                ((Handler) deleter.handler).post(new DownloadStateRunnable(reporter, task, 5, (byte) 0));
            }

            Log.d("DownloadExecutor", "Download paused successfully: " + taskId +
                    ", downloaded: " + task.downloadedBytes + " bytes");

        } catch (Exception e) {
            Log.e("DownloadExecutor", "Error pausing download: " + e.getMessage(), e);

            // If exception occurs, ensure task state is still paused
            if (task.status != 2) {
                task.status = 2;
                if (reporter != null) {
                    ((Handler) deleter.handler).post(new DownloadStateRunnable(reporter, task, 6, (byte) 0));
                }
            }
        }
    }

    /**
     * Cancels the executor's work and deletes the temporary files of an unfinished task. A
     * completed or failed task is dropped from its persisted list, and a completed task's file is
     * deleted too. It then refreshes the activity's lists and finally removes the task from the
     * registry. An unknown ID does nothing.
     */
    public void cancelDownload(String taskId) {
        TaskRegistry registry = (TaskRegistry) this.taskStore;
        DownloadTask task = registry.getTask(taskId);
        if (task == null) {
            return;
        }

        // 取消下载
        ((DownloadExecutor) this.executor).cancelTask(taskId);

        // 如果任务不是完成状态，清理临时文件
        if (task.status != 3) { // 不是完成状态
            FileUtils storage = (FileUtils) this.storage;
            // getClass() here only throws NullPointerException when storage is null;
            // clearTaskFiles itself is static.
            storage.getClass();
            FileUtils.clearTaskFiles(task);
        }

        // 保存任务信息用于后续使用
        String taskIdCopy = task.taskId;
        String fileNameCopy = task.fileName;

        // 如果任务已完成，从存储中移除
        if (task.status == 3) { // STATUS_COMPLETED
            FileUtils storage = (FileUtils) this.storage;
            storage.getClass();
            try {
                // Reads the whole stored list, removes the first entry with the same ID and writes
                // the rest back as JSON. apply() saves in the background, so the write may land
                // after this method returns.
                ArrayList completedTasks = storage.getCompletedTasks();
                Iterator it = completedTasks.iterator();
                while (it.hasNext()) {
                    if (((DownloadTask) it.next()).taskId.equals(taskIdCopy)) {
                        it.remove();
                        break;
                    }
                }

                String json = new Gson().toJson(completedTasks);
                ((SharedPreferences) storage.holder).edit().putString("completed_tasks", json).apply();
                Log.d("DownloadStorage", "已从存储中移除任务: " + fileNameCopy);
            } catch (Exception e) {
                Log.e("DownloadStorage", "移除已完成任务失败", e);
            }

            // 删除文件
            File file = new File(task.getFilePath());
            if (file.exists()) {
                boolean deleted = file.delete();
                Log.d("DownloadManager", "Deleting file " + task.getFilePath() + ": " + (deleted ? "success" : "failed"));
            }
        }

        // 如果任务已失败，从持久化存储中移除
        if (task.status == 4) { // STATUS_FAILED
            // Does the same read, remove and rewrite as for completed tasks, under the
            // "failed_tasks" key; no file is deleted for a failed task.
            FileUtils storage = (FileUtils) this.storage;
            storage.getClass();
            try {
                ArrayList failedTasks = storage.getFailedTasks();
                Iterator it = failedTasks.iterator();
                while (it.hasNext()) {
                    if (((DownloadTask) it.next()).taskId.equals(taskIdCopy)) {
                        it.remove();
                        break;
                    }
                }

                String json = new Gson().toJson(failedTasks);
                ((SharedPreferences) storage.holder).edit().putString("failed_tasks", json).apply();
                Log.d("DownloadStorage", "已从存储中移除失败任务: " + fileNameCopy);
            } catch (Exception e) {
                Log.e("DownloadStorage", "移除失败任务失败", e);
            }
            Log.d("DownloadManager", "从持久化存储中移除失败任务: " + fileNameCopy);
        }

        Object context = this.activity;
        // One refresh runs on the UI thread at once, and a second one, with code 2, runs 300 ms
        // later on the main looper.
        if (context != null) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.runOnUiThread(new FragmentRefreshTask(mainActivity, 1));
            new Handler(Looper.getMainLooper()).postDelayed(new FragmentRefreshTask(mainActivity, 2), 300);
        }
        // Reached only if cancelTask and clearTaskFiles did not throw; the storage steps catch
        // their own errors.
        registry.remove(taskId);
    }


    /**
     * Cancels any running work, resets the task to pending with zero bytes and deletes its
     * temporary files. startDownload then finds no temp file and begins from byte 0. An unknown ID
     * is only logged.
     */
    public void restartDownload(String taskId) {
        DownloadTask task = ((TaskRegistry) this.taskStore).getTask(taskId);
        if (task == null) {
            Log.e("DownloadManager", "Task not found for restart: " + taskId);
            return;
        }
        try {
            ((DownloadExecutor) this.executor).cancelTask(taskId);
            task.status = 0;
            task.downloadedBytes = 0L;
            task.totalBytes = 0L;
            FileUtils storage = (FileUtils) this.storage;
            storage.getClass();
            FileUtils.clearTaskFiles(task);
            Log.d("DownloadManager", "Restarting download for task: " + taskId);
            startDownload(taskId);
        } catch (Exception e) {
            // startDownload catches its own errors, so this covers the cancel and cleanup steps.
            // The task is marked failed, and the reporter gets a failure callback on the main
            // handler.
            Log.e("DownloadManager", "Error restarting download: " + e.getMessage(), e);
            task.status = 4;
            e.getMessage();
            DownloadReporter reporter = ((TaskRegistry) this.taskStore).getReporter(taskId);
            if (reporter != null) {
                ((Handler) this.target).post(new DownloadCallbackRunnable(reporter, task, e.getMessage(), 4));
            }
        }
    }

    /**
     * Accepts only a paused (2) or failed (4) task. The executor prepares the resume with the task
     * and its reporter, then startDownload matches progress to the temp file and starts the task.
     */
    public void resumeDownload(String taskId) {
        DownloadTask task = ((TaskRegistry) this.taskStore).getTask(taskId);
        if (task == null) {
            Log.e("DownloadManager", "Cannot resume download: task is null for ID " + taskId);
            return;
        }
        if (task.status != 2 && 4 != task.status) {
            Log.w("DownloadManager",  "Cannot resume download: task status is not PAUSED or FAILED, current status: " + task.status);
            return;
        }
        try {
            DownloadReporter reporter = ((TaskRegistry) this.taskStore).getReporter(taskId);
            ((DownloadExecutor) this.executor).resumeDownload(taskId, task, reporter);
            Log.d("DownloadManager", "Starting download after resume preparation for task: " + taskId);
            startDownload(taskId);
        } catch (Exception e) {
            // On error the task is marked failed, and a failure message is posted to the reporter
            // if one is registered.
            Log.e("DownloadManager", "Error resuming download: " + e.getMessage(), e);
            task.status = 4;
            e.getMessage();
            DownloadReporter reporter = ((TaskRegistry) this.taskStore).getReporter(taskId);
            if (reporter != null) {
                ((Handler) this.target).post(new DownloadCallbackRunnable(reporter, task, e.getMessage(), 3));
            }
        }
    }



    /**
     * Starts a task unless it is already downloading. Before the task goes to the executor, its
     * progress is matched to the temporary file on disk. Errors mark the task failed (4) and post
     * a failure callback on the main handler.
     */
    public void startDownload(String taskId) {
        DownloadTask task = ((TaskRegistry) this.taskStore).getTask(taskId);
        if (task == null) {
            Log.e("DownloadManager", "Task not found: " + taskId);
            return;
        }
        Log.d("DownloadManager", "Starting download for task: " + taskId + ", current status: " + task.status);
        if (task.status == 1) {
            Log.d("DownloadManager", "Task is already downloading: " + taskId);
            return;
        }
        try {
            File folder = new File(task.directory);
            File parent = folder.getParentFile();
            // Creates the parent of task.directory. The directory itself is created below, as the
            // temp file's parent, when the temp file is missing. A failed mkdirs is only logged.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.w("DownloadManager", "Failed to create download directory: " + parent.getAbsolutePath());
            }
            File outputFile = new File(task.getTempPath());
            // With no temp file, recorded progress is reset to 0, so progress never counts bytes
            // that are not on disk.
            if (!outputFile.exists()) {
                if (task.downloadedBytes > 0) {
                    task.downloadedBytes = 0L;
                    Log.d("DownloadManager", "Temp file not found, resetting download progress for task: " + taskId);
                }
                File tempParent = outputFile.getParentFile();
                if (tempParent != null && !tempParent.exists() && !tempParent.mkdirs()) {
                    Log.w("DownloadManager", "Failed to create temp directory: " + tempParent.getAbsolutePath());
                }
            } else {
                // The file length wins over the record. For example, a record of 5000 bytes with a
                // 4096-byte temp file leaves downloadedBytes at 4096, matching the bytes actually
                // written.
                long outputFileLength = outputFile.length();
                if (outputFileLength != task.downloadedBytes) {
                    Log.d("DownloadManager", "Adjusting download progress to match temp file size. File size: " + outputFileLength + ", recorded progress: " + task.downloadedBytes);
                    task.downloadedBytes = outputFileLength;
                }
            }
            DownloadReporter reporter = ((TaskRegistry) this.taskStore).getReporter(taskId);
            ((DownloadExecutor) this.executor).startDownload(task, reporter);
            Log.d("DownloadManager", "Download started for task: " + taskId);
        } catch (Exception e) {
            Log.e("DownloadManager", "Error starting download: " + e.getMessage(), e);
            task.status = 4;
            e.getMessage();
            DownloadReporter reporter = ((TaskRegistry) this.taskStore).getReporter(taskId);
            if (reporter != null) {
                ((Handler) this.target).post(new DownloadCallbackRunnable(reporter, task, e.getMessage(), 2));
            }
        }
    }

    @Override
    public String toString() {
        String result;
        String closing;
        switch (this.kind) {
            case 1:
                StringBuilder builder = new StringBuilder("Request{method=");
                builder.append((String) this.executor);
                builder.append(", url=");
                builder.append((RequestUrl) this.target);
                HeaderList headers = (HeaderList) this.storage;
                int size = headers.size();
                if (size != 0) {
                    builder.append(", headers=[");
                    Iterator it = headers.iterator();
                    int index = 0;
                    while (true) {
                        ArrayCursor cursor = (ArrayCursor) it;
                        if (cursor.hasNext()) {
                            Object next = cursor.next();
                            int nextIndex = index + 1;
                            // index only turns negative after an int overflow past
                            // Integer.MAX_VALUE headers, which is what the ArithmeticException
                            // reports.
                            if (index < 0) {
                                throw new ArithmeticException("Index overflow has happened.");
                            }
                            ValuePair pair = (ValuePair) next;
                            String section = (String) pair.first;
                            String value = (String) pair.second;
                            // A separator goes before every pair except the first.
                            if (index > 0) {
                                builder.append(", ");
                            }
                            builder.append(section);
                            builder.append(':');
                            builder.append(value);
                            index = nextIndex;
                        } else {
                            break;
                        }
                    }
                    builder.append(']');
                }
                Map tags = (Map) this.taskStore;
                if (!tags.isEmpty()) {
                    builder.append(", tags=");
                    builder.append(tags);
                }
                builder.append('}');
                result = builder.toString();
                NullChecks.checkValueNotNull(result, "StringBuilder().apply(builderAction).toString()");
                return result;
            case 2:
                StringBuilder builder2 = new StringBuilder();
                StringBuilder builder3 = new StringBuilder();
                builder3.append("FontRequest {mProviderAuthority: " + ((String) this.target) + ", mProviderPackage: " + ((String) this.executor) + ", mQuery: " + ((String) this.storage) + ", mCertificates:");
                builder2.append(builder3.toString());
                int groupIndex = 0;
                while (true) {
                    List certificates = (List) this.taskStore;
                    // Each certificate group is wrapped in " [" and " ]", with every certificate
                    // inside quoted. For example, two groups of one certificate each give [ "…" ]
                    // [ "…" ].
                    if (groupIndex >= certificates.size()) {
                        break;
                    }
                    builder2.append(" [");
                    StringBuilder certificateText = new StringBuilder();
                    List certificateGroup = (List) certificates.get(groupIndex);
                    for (int certIndex = 0; certIndex < certificateGroup.size(); certIndex++) {
                        certificateText.append(" \"");
                        certificateText.append(Base64.encodeToString((byte[]) certificateGroup.get(certIndex), 0));
                        certificateText.append("\"");
                    }
                    builder2.append(certificateText.toString());
                    builder2.append(" ]");
                    groupIndex++;
                }
                // The closing brace is appended before "mCertificatesArray: 0", so the text ends
                // with }mCertificatesArray: 0.
                closing = "}";
                builder2.append(closing);
                StringBuilder builder4 = new StringBuilder();
                builder4.append("mCertificatesArray: 0");
                builder2.append(builder4.toString());
                return builder2.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Kind 0: wires up the main-thread Handler, the executor and storage, then fills the registry
     * from the "completed_tasks" and "failed_tasks" JSON lists in SharedPreferences. Load errors
     * are only logged, so a broken list leaves the registry with whatever was read before the
     * failure.
     */
    public DownloadManager(Context context) {
        this.kind = 0;
        Handler handler = new Handler(Looper.getMainLooper());
        this.target = handler;
        FileUtils storage = new FileUtils();
        TimeUnit shutdownTimeUnit = TimeUnit.SECONDS;

        // This separate FileUtils holds TimeUnit.SECONDS and is passed to the executor as its
        // first argument; only taskStorage is kept in this.storage.
        storage.holder = shutdownTimeUnit;

        FileUtils taskStorage = new FileUtils(context);
        this.storage = taskStorage;

        FileUtils shutdownMonitor = storage;
        DownloadExecutor deleter = new DownloadExecutor(shutdownMonitor ,handler, taskStorage);
        this.executor = deleter;

        TaskRegistry registry = new TaskRegistry(21);
        this.taskStore = registry;

// 加载永久存储的完成任务
        ArrayList completedTasks = new ArrayList();
        try {
            String json = ((SharedPreferences) taskStorage.holder).getString("completed_tasks", null);
            if (json != null) {
                Type type = new DownloadTaskCache().getType();
                List loadedTasks = (List) new Gson().fromJson(json, type);
                if (loadedTasks != null) {
                    for (DownloadTask task : (List<DownloadTask>) loadedTasks) {
                        // Completed records whose file is no longer on disk are skipped. They stay
                        // in the stored JSON until that list is next rewritten.
                        if (!new File(task.getFilePath()).exists()) {
                            // 跳过文件不存在的记录
                            continue;
                        }
                        completedTasks.add(task);
                        Log.d("DownloadStorage", "已加载完成的任务: " + task.fileName);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DownloadStorage", "加载已完成任务失败", e);
        }
        registry.getClass();
        Iterator it = completedTasks.iterator();
        while (it.hasNext()) {
            DownloadTask task = (DownloadTask) it.next();
            ((ConcurrentHashMap<String, DownloadTask>) registry.tasks).put(task.taskId, task);
        }


        // 加载永久存储的失败任务
        FileUtils fState = (FileUtils) this.storage;
        FileUtils downloadStorage = fState;
        fState.getClass();
        ArrayList loadedTasks = new ArrayList();
        try {

            String json = ((SharedPreferences) downloadStorage.holder).getString("failed_tasks", null);
            if (json != null) {
                Type type = new DownloadTaskCache().getType();
                List loadedFailedTasks = (List) new Gson().fromJson(json, type);
                if (loadedFailedTasks != null) {
                    // Failed tasks are added without any file check.
                    loadedTasks.addAll(loadedFailedTasks);
                    Log.d("DownloadStorage", "已加载" + loadedTasks.size() + "个失败的任务");
                }
            }
        } catch (Exception e) {
            Log.e("DownloadStorage", "加载失败任务失败", e);
        }
        // 获取TaskRegistry实例并添加这些任务

        registry.getClass();
        Iterator it2 = loadedTasks.iterator();
        // Failed tasks are put after completed ones, so a task ID present in both lists ends up
        // with its failed record.
        while (it2.hasNext()) {
            DownloadTask task = (DownloadTask) it2.next();
            ((ConcurrentHashMap<String, DownloadTask>) registry.tasks).put(task.taskId, task);
        }
        Log.d("DownloadTaskManager", "加载了" + loadedTasks.size() + "个失败的任务");
    }

    /**
     * Kind 2: authority, package name and certificates must be non-null, or NullPointerException
     * is thrown; query may be null. The joined key kept in activity then reads, for example,
     * "a-b-null".
     */
    public DownloadManager(String authority, String packageName, String query, List<List<byte[]>> certificates) {
        this.kind = 2;

        if (authority == null) {
            throw new NullPointerException();
        }
        this.target = authority;
        if (packageName == null) {
            throw new NullPointerException();
        }
        this.executor = packageName;
        this.storage = query;
        if (certificates == null) {
            throw new NullPointerException();
        }
        this.taskStore = certificates;
        this.activity = authority + "-" + packageName + "-" + query;
    }

}
