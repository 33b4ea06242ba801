/*
 * Runs one of two jobs off the main thread. Kinds 1 and 2 send a HEAD request to a URL and post
 * either a SizeTextUpdater with the Content-Length or, on any failure, a PlaceholderTextUpdater to
 * the activity's UI thread. Kind 3 streams one task's body into its temp file, renames the file to
 * the final path and reports progress and the outcome through the executor's handler. While the
 * transfer runs, its Call sits in the executor's calls map under the task ID, so another thread
 * can cancel the download through that map.
 */
package app.download.core;

import android.os.Handler;
import android.text.TextWatcher;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import app.download.DownloadReporter;
import app.download.DownloadStateRunnable;
import app.download.PlaceholderTextUpdater;
import app.download.SizeTextUpdater;
import app.download.UrlNameWatcher;
import app.download.UrlTextWatcher;
import com.ixtevan.dowplugin.MainActivity;
import http2.DownloadExecutor;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.FileUtils;

/**
 * 后台任务。kind 1 (UrlTextWatcher) and 2 (UrlNameWatcher) ask the server for the size of a URL
 * and show it in the status view; kind 3 runs one download for a DownloadExecutor.
 */
public final class HttpRequestRunnable implements Runnable {
    /**
     * Kinds 1 and 2: the text watcher, the URL and the TextView to update. Kind 3: the
     * DownloadExecutor, the DownloadTask and a reporter that may be null.
     */
    public final Object owner;
    public final Object subject;
    public final Object target;
    /**
     * run treats kind 3 as a download, kind 1 as a UrlTextWatcher probe and any other value as a
     * UrlNameWatcher probe.
     */
    public final int kind;

    public HttpRequestRunnable(Object owner, Object subject, Object target, int kind) {
        this.owner = owner;
        this.subject = subject;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            download((DownloadExecutor) owner, (DownloadTask) subject, (DownloadReporter) target);
            return;
        }
        TextView view = (TextView) target;
        // Both updaters get mode 0 for kind 1 and mode 1 otherwise.
        int mode = kind == 1 ? 0 : 1;
        MainActivity activity = kind == 1 ? ((UrlTextWatcher) owner).activity : ((UrlNameWatcher) owner).activity;
        Runnable update;
        try {
            HttpURLConnection connection = (HttpURLConnection) ((URL) subject).openConnection();
            try {
                // HEAD asks for headers only, so the size is read from Content-Length without
                // fetching the body.
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Any status of 400 or above counts as a failure; for example, a 404 leads to the
                // placeholder text.
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                update = new SizeTextUpdater((TextWatcher) owner, connection.getContentLengthLong(), view, mode);
            } finally {
                // Disconnects whether or not the size was read.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Timeouts, I/O errors, bad statuses and a URL that does not open an HttpURLConnection
            // all end here.
            update = new PlaceholderTextUpdater(view, mode);
        }
        // Views may only be changed on the UI thread, so either result is posted there.
        activity.runOnUiThread(update);
    }

    /**
     * Resumes from the temp file's length with a Range request and starts over when the server
     * sends the whole file. A call cancelled by pause, restart or delete ends quietly.
     */
    private static void download(DownloadExecutor executor, DownloadTask task, DownloadReporter reporter) {
        Handler handler = (Handler) executor.handler;
        ConcurrentHashMap<String, Call> calls = (ConcurrentHashMap<String, Call>) executor.calls;
        File temp = new File(task.getTempPath());
        Call call = null;
        try {
            // A temp file of 32768 bytes gives start 32768 and the header "bytes=32768-".
            long start = temp.exists() ? temp.length() : 0L;
            Request.Builder request = new Request.Builder().url(task.url);
            if (start > 0) {
                request.header("Range", "bytes=" + start + "-");
            }
            call = ((OkHttpClient) executor.client).newCall(request.build());
            // A task paused while queued, or resumed while an earlier worker still runs it, is
            // left alone.
            if (task.status != 1 || calls.putIfAbsent(task.taskId, call) != null) {
                return;
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // A 200 means the server ignored Range and sends the whole file, so start drops to
                // 0; the stream below then overwrites the temp file instead of appending to it.
                if (response.code() != 206) {
                    start = 0L;
                }
                long length = response.body().contentLength();
                // Body length -1 (unknown) gives totalBytes 0. A 206 carrying 32768 bytes on top
                // of a start of 32768 gives 65536.
                task.totalBytes = length > 0 ? start + length : 0L;
                task.downloadedBytes = start;
                // The status is sent only when getProgress changes, not after every 8192-byte
                // read.
                int reported = -1;
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(temp, start > 0)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        task.downloadedBytes += n;
                        if (task.getProgress() != reported) {
                            reported = task.getProgress();
                            executor.notifyStatus(task, reporter);
                        }
                    }
                }
            }
            // The streams are closed by this point, so the whole body is on disk before the
            // rename.
            File file = new File(task.getFilePath());
            if (!temp.renameTo(file)) {
                throw new IOException("无法保存文件: " + file.getAbsolutePath());
            }
            // The two-argument remove drops the entry only while it still maps to this call, so a
            // newer call for the same task is kept.
            calls.remove(task.taskId, call);
            task.totalBytes = task.downloadedBytes;
            // Status 3 marks the task as completed, and any failure saved earlier for it is
            // removed from the store.
            task.status = 3;
            ((FileUtils) executor.store).removeFailed(task);
            if (reporter != null) {
                handler.post(new DownloadStateRunnable(reporter, task, 8, (byte) 0));
            }
        } catch (Exception e) {
            // A null call means the failure came before the request was built, so it is reported
            // as a failure. A cancelled call returns without changing the status, which leaves
            // pause, restart or delete in charge of it.
            if (call != null) {
                calls.remove(task.taskId, call);
                if (call.isCanceled()) {
                    return;
                }
            }
            // Status 4 marks the task as failed and saves it. The exception's message, for example
            // "HTTP 404", is posted to the reporter.
            task.status = 4;
            ((FileUtils) executor.store).saveFailed(task);
            if (reporter != null) {
                handler.post(new DownloadCallbackRunnable(reporter, task, e.getMessage(), 0));
            }
        }
    }
}
