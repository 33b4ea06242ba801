package com.ixtevan.dowplugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.download.core.DownloadManager;
import app.download.core.DownloadTask;
import app.download.ui.TaskViewHolder;
import http2.DownloadExecutor;
import okhttp3.Call;

/**
 * Starts MainActivity with a fresh DownloadManager and a server on 127.0.0.1 serving BODY:
 * /missing answers 404; /slow sends half of an answer from byte 0, then waits for gate; a path
 * holding "norange" ignores Range; /half breaks off its first answer after half the body, then
 * answers as /slow does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp") // tall enough to show every task row
public abstract class BaseAppTest {
    /**
     * 64 KiB of random bytes from seed 7, so every run serves the same body.
     */
    static final byte[] BODY = new byte[64 * 1024];
    static { new Random(7).nextBytes(BODY); }
    /** "path Range" of each GET, in order of arrival. */
    final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Count 1: a single countDown releases every held /slow answer at once, and later answers
     * never wait.
     */
    final CountDownLatch gate = new CountDownLatch(1);
    HttpServer server;
    String base;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Counts the split GETs to /half, so only the first of them breaks off.
     */
    private int halfCalls;

    @Before
    public void start() throws Exception {
        // Clears the process-wide manager so this test's activity starts with no tasks left from
        // the previous one.
        DownloadManager.instance = null;
        // Port 0 lets the system pick a free port; the actual port is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool is used because answers held at the gate must not block other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Material shows one snackbar at a time for the whole process: one still shown or queued when
     * its screen closes, or posted later by a download left running, holds back the next test's.
     * So the calls left are cancelled (they end quietly) and the snackbars run out first.
     */
    @After
    public void stop() {
        for (Object call : ((Map<?, ?>) ((DownloadExecutor) activity.taskManager.executor).calls).values()) {
            ((Call) call).cancel();
        }
        // Runs up to 10 s of main-looper time so queued snackbars time out before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.close();
        // Held server threads are released before the server stops.
        gate.countDown();
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        if (path.startsWith("/missing")) {
            // -1 means no body is sent.
            ex.sendResponseHeaders(404, -1);
        } else if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(BODY.length));
            // HEAD gets only the length, never the body.
            ex.sendResponseHeaders(200, -1);
        } else {
            // Only GETs are recorded; the range reads "null" when no Range header came.
            ranges.add(path + " " + range);
            // Keeps only the digits of the header, so "bytes=32768-" gives 32768. A path with
            // "norange" always starts from 0.
            int from = range == null || path.contains("norange") ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            }
            // 206 with the bytes from the range start to the end, or 200 with everything. For
            // example, from 32768 the answer sends 32768 bytes.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
            OutputStream out = ex.getResponseBody();
            // Only a full answer on /slow or /half is split in two; a resumed answer is sent
            // whole.
            int half = from == 0 && (path.startsWith("/slow") || path.startsWith("/half")) ? BODY.length / 2 : 0;
            out.write(BODY, from, half);
            // Flushed so the client receives the first half while the rest is held.
            out.flush();
            // Only the first split /half answer breaks off; later ones wait at the gate like
            // /slow.
            if (half > 0 && path.startsWith("/half") && halfCalls++ == 0) {
                ex.close(); // the answer stops short of its Content-Length
                return;
            }
            if (half > 0) {
                try {
                    // Waits 20 s at most, then sends the rest anyway.
                    gate.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // When interrupted, the second half is never sent.
                    return;
                }
            }
            out.write(BODY, from + half, BODY.length - from - half);
        }
        ex.close();
    }

    /** Opens the add dialog from the FAB. */
    AlertDialog openDialog() {
        activity.findViewById(R.id.fab).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses OK; the dialog hands the click to its listener through the main looper. */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a download through the dialog and returns its task. */
    DownloadTask add(String url, String folder) throws InterruptedException {
        Thread.sleep(2); // task ids are millisecond times
        AlertDialog dialog = openDialog();
        ((TextView) dialog.findViewById(R.id.textinput_url)).setText(url);
        ((TextView) dialog.findViewById(R.id.textinput_path)).setText(folder);
        ok(dialog);
        // Tasks are found by URL, so a test must not add the same URL twice.
        for (Object task : activity.taskManager.getAllTasks()) {
            if (((DownloadTask) task).url.equals(url)) return (DownloadTask) task;
        }
        throw new AssertionError("not added: " + url);
    }

    /** The task's row in the "all" tab, or null while it is not shown. */
    TaskViewHolder row(DownloadTask task) {
        // Tab 0 lists every task. Only rows laid out on screen are children of the list.
        RecyclerView list = activity.pagerAdapter.getTab(0).recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            TaskViewHolder row = (TaskViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.titleText.getText().toString().equals(task.fileName)) return row;
        }
        return null;
    }

    /** Runs the main looper in 20 ms steps until the condition holds, for 1000 steps at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 steps of 20 ms looper time plus 10 ms of real sleep, so background threads
        // get time to run as well.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checked once more so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts of all snackbars now shown under the view. */
    static String snackbars(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(snackbars(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    String snackbars() {
        // Activity snackbars appear in its coordinator layout; those in a dialog need the dialog's
        // decor view instead.
        return snackbars(activity.findViewById(R.id.coordinatorLayout));
    }
}
