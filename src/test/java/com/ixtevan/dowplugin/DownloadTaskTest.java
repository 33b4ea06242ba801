/*
 * Runs the activity against BaseAppTest's local server. The tests cover progress and completion,
 * failure messages, pause and resume with Range, a recreated screen, restarting a failed task,
 * deleting from the long-press menu, the details dialog and tasks saved across restarts.
 */
package com.ixtevan.dowplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.download.core.DownloadManager;
import app.download.core.DownloadTask;

/** Downloads against the test server, the row's actions, details, saving. */
public class DownloadTaskTest extends BaseAppTest {
    /**
     * 32768 bytes: how much /slow and /half send before they stop.
     */
    static final int HALF = BODY.length / 2;

    static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Tab titles carry counts; tabs 0 to 3 are all, downloading, completed and failed.
     */
    String tab(int i) {
        return activity.tabLayout.getTabAt(i).getText().toString();
    }

    /** Long-presses the task's row and picks an item of the menu. */
    void menu(DownloadTask task, int item) {
        // A long press opens a list dialog; in these tests item 0 pauses and item 1 deletes.
        row(task).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    @Test
    public void downloadShowsProgressThenBecomesTheFinalFile() throws Exception {
        DownloadTask task = add(base + "/slow/data.bin", "");
        // 50% is 32768 of 65536, held there until the gate opens.
        waitFor(() -> row(task) != null && row(task).progressBar.getProgress() == 50);
        assertEquals(HALF, new File(task.getTempPath()).length());
        assertEquals("下载中", row(task).statusText.getText().toString());
        assertEquals("32.00 KB / 64.00 KB • 50%", row(task).sizeText.getText().toString());
        assertEquals("下载中 (1)", tab(1));

        gate.countDown();
        waitFor(() -> task.status == 3);
        waitFor(() -> snackbars().contains("下载完成: data.bin"));
        // The final file holds the full body, and the temp file has been renamed away.
        assertArrayEquals(BODY, read(task.getFilePath()));
        assertFalse(new File(task.getTempPath()).exists());
        assertEquals("下载中 (0)", tab(1));
        assertEquals("已完成 (1)", tab(2));
    }

    @Test
    public void notFoundAndUnreachableServerFailWithTheirReason() throws Exception {
        DownloadTask missing = add(base + "/missing/a.bin", "");
        waitFor(() -> missing.status == 4);
        // The reason is the message of the exception thrown for the 404.
        waitFor(() -> snackbars().contains("下载失败: a.bin, 原因: HTTP 404"));

        try (Socket socket = new Socket()) { // bound, not listening: refused, and no other socket takes the port
            socket.bind(new InetSocketAddress("127.0.0.1", 0));
            String closed = "127.0.0.1:" + socket.getLocalPort();
            DownloadTask unreachable = add("http://" + closed + "/b.bin", "");
            waitFor(() -> unreachable.status == 4);
            waitFor(() -> snackbars().contains("下载失败: b.bin, 原因: Failed to connect to /" + closed));
        }
        // Both failures are counted in the failed tab.
        assertEquals("失败 (2)", tab(3));
    }

    @Test
    public void rowButtonPausesAndResumesFromTheTempFile() throws Exception {
        DownloadTask ranged = add(base + "/slow/a.bin", "");
        DownloadTask whole = add(base + "/slow/norange/b.bin", "");
        DownloadTask third = add(base + "/slow/c.bin", "");
        DownloadTask queued = add(base + "/files/queued.bin", ""); // three run at once: it waits
        // Three /slow tasks hold the running slots, so the queued task only gets a row.
        waitFor(() -> ranged.downloadedBytes == HALF && whole.downloadedBytes == HALF && row(queued) != null);
        // Pausing the queued task before it starts must keep it from running later.
        row(queued).actionButton.performClick();
        row(ranged).actionButton.performClick();
        row(whole).actionButton.performClick();
        waitFor(() -> "继续下载".equals(row(ranged).actionButton.getContentDescription())
                && "继续下载".equals(row(whole).actionButton.getContentDescription()));
        gate.countDown();
        // Gives a freed worker time to pick up the paused queued task, which it must leave alone.
        Thread.sleep(300);
        waitFor(() -> "继续下载".equals(row(whole).actionButton.getContentDescription()));
        assertEquals(2, ranged.status);
        assertEquals(2, whole.status);
        waitFor(() -> third.status == 3);
        assertEquals(2, queued.status); // it did not start once a worker was free
        assertFalse(new File(queued.getFilePath()).exists());
        // Cancelled calls end without a failure snackbar.
        assertFalse(snackbars().contains("下载失败"));
        // The paused temp file keeps its 32768 bytes for the resume.
        assertEquals(HALF, new File(ranged.getTempPath()).length());

        row(ranged).actionButton.performClick();
        row(whole).actionButton.performClick();
        waitFor(() -> ranged.status == 3 && whole.status == 3);
        // The resumed ranged task asks for bytes=32768- and gets a 206.
        assertTrue(ranges.contains("/slow/a.bin bytes=" + HALF + "-"));
        // The norange server answers the same Range with a full 200, so the download restarts at 0
        // and overwrites the temp file; the body still matches below.
        assertTrue(ranges.contains("/slow/norange/b.bin bytes=" + HALF + "-"));
        assertArrayEquals(BODY, read(ranged.getFilePath()));
        assertArrayEquals(BODY, read(whole.getFilePath()));
    }

    @Test
    public void downloadKeepsReportingToARecreatedScreen() throws Exception {
        DownloadTask task = add(base + "/slow/turn.bin", "");
        waitFor(() -> task.downloadedBytes == HALF);
        // Recreating the screen mid-download must not stop the progress reports.
        controller.recreate(); // as on rotation or a night-mode switch
        activity = controller.get();
        gate.countDown();
        waitFor(() -> task.status == 3 && "已完成 (1)".equals(tab(2)) && row(task) != null);
        assertEquals("已完成", row(task).statusText.getText().toString());
    }

    @Test
    public void rowButtonRestartsAFailedTaskFromZero() throws Exception {
        // The first /half answer breaks off after 32768 bytes, so the task fails with a temp file
        // of that length.
        DownloadTask failed = add(base + "/half/r.bin", "");
        waitFor(() -> failed.status == 4);
        assertEquals(HALF, new File(failed.getTempPath()).length());
        controller.close(); // the failure comes back on the next start
        DownloadManager.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        DownloadTask task = (DownloadTask) activity.taskManager.getAllTasks().get(0);
        waitFor(() -> row(task) != null && "重试下载".equals(row(task).actionButton.getContentDescription()));
        // The second /half answer waits on the gate like /slow, so the gate is opened before the
        // retry.
        gate.countDown();
        row(task).actionButton.performClick();
        waitFor(() -> task.status == 3 && "已完成 (1)".equals(tab(2))); // reported to this screen
        // Neither GET carried Range, so the restart did not resume from the 32768-byte temp file.
        assertEquals(List.of("/half/r.bin null", "/half/r.bin null"), ranges);
        assertArrayEquals(BODY, read(task.getFilePath()));
        // saved on stop, it comes back completed rather than as the failure it was before
        controller.pause().stop();
        DownloadManager.instance = null;
        // The completed run removed the saved failure, so a fresh manager loads the task as
        // completed.
        assertEquals(3, ((DownloadTask) DownloadManager.getInstance(activity).getAllTasks().get(0)).status);
    }

    @Test
    public void longPressMenuDeletesTasksInEveryState() throws Exception {
        DownloadTask running = add(base + "/half/run.bin", ""); // fails first, its failure saved
        DownloadTask paused = add(base + "/slow/pause.bin", "");
        DownloadTask done = add(base + "/files/done.bin", "");
        DownloadTask failed = add(base + "/missing/failed.bin", "");
        waitFor(() -> running.status == 4 && row(running) != null);
        // The restarted task's second /half answer stops at 32768 bytes, because the gate stays
        // closed in this test.
        row(running).actionButton.performClick(); // restarted, it runs again
        waitFor(() -> running.status == 1 && running.downloadedBytes == HALF && paused.downloadedBytes == HALF
                && done.status == 3 && failed.status == 4 && row(failed) != null);
        menu(paused, 0);
        assertEquals(2, paused.status);
        controller.pause().stop().start().resume(); // saves the finished tasks

        // Counts down 3, 2, 1, 0 as each task is deleted.
        int left = 4;
        for (DownloadTask task : List.of(running, paused, done, failed)) {
            menu(task, 1);
            assertFalse(activity.taskManager.getAllTasks().contains(task));
            assertFalse(((List<?>) activity.pagerAdapter.getTab(0).adapter.downloadTasks).contains(task));
            String count = "全部 (" + --left + ")"; // completed and failed ones: by the refresh 300 ms on
            waitFor(() -> count.equals(tab(0)));
            // Deleting removes the temp file in every state.
            assertFalse(new File(task.getTempPath()).exists());
        }
        assertEquals("下载中 (0)", tab(1));
        // Deleting a completed task also removes its final file.
        assertFalse(new File(done.getFilePath()).exists());
        SharedPreferences saved = activity.getSharedPreferences("download_tasks", 0);
        // Both saved lists end as empty JSON arrays.
        assertEquals("[]", saved.getString("completed_tasks", ""));
        assertEquals("[]", saved.getString("failed_tasks", ""));
    }

    @Test
    public void rowClickShowsTheDetails() throws Exception {
        DownloadTask task = add(base + "/files/info.bin", "");
        waitFor(() -> task.status == 3 && row(task) != null);
        row(task).itemView.performClick();
        View message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The details show the name, the URL, the size, the progress and the folder, one per line.
        assertEquals("文件名：info.bin\nURL：" + task.url + "\n文件大小：64.00 KB\n下载进度：100%\n保存路径："
                + task.directory, ((TextView) message).getText().toString());
    }

    @Test
    public void finishedTasksAreSavedOnStopAndReloadedWhileTheFileExists() throws Exception {
        DownloadTask done = add(base + "/files/kept.bin", "");
        DownloadTask failed = add(base + "/missing/lost.bin", "");
        waitFor(() -> done.status == 3 && failed.status == 4);
        controller.close();

        DownloadManager.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        List<String> ids = new ArrayList<>();
        for (Object task : activity.taskManager.getAllTasks()) {
            ids.add(((DownloadTask) task).taskId + "/" + ((DownloadTask) task).status);
        }
        // Sorting removes any dependence on load order; IDs are millisecond times, so "done",
        // added first, sorts first.
        ids.sort(null);
        assertEquals(List.of(done.taskId + "/3", failed.taskId + "/4"), ids);
        assertEquals("全部 (2)", tab(0));

        assertTrue(new File(done.getFilePath()).delete());
        DownloadManager.instance = null;
        // A completed task is reloaded only while its file exists, so just the failed one remains.
        List<?> left = DownloadManager.getInstance(activity).getAllTasks();
        assertEquals(1, left.size());
        assertEquals(failed.taskId, ((DownloadTask) left.get(0)).taskId);
    }
}
