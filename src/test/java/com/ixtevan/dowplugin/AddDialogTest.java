/*
 * Drives the add dialog against the local test server. It checks that typing or pasting a URL
 * fills in the name, the extension and the size (from a HEAD request), that bad URLs show status
 * text or are refused, and that folders used on OK go into the "download_paths" history.
 */
package com.ixtevan.dowplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Test;

import app.download.core.DownloadTask;

/** The add dialog behind the FAB. */
public class AddDialogTest extends BaseAppTest {
    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * setText runs the dialog's text watchers at once, as typing would.
     */
    static void type(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void urlFillsNameExtensionAndSizeAndOkAddsTaskInCustomFolder() throws Exception {
        AlertDialog dialog = openDialog();
        type(dialog, R.id.textinput_url, base + "/slow/my");
        ((TextView) dialog.findViewById(R.id.textinput_url)).append("%20file.zip"); // typed on
        assertEquals("my file", text(dialog, R.id.textinput_name));
        assertEquals("zip", text(dialog, R.id.textinput_ext));
        // 64 KB comes from the server's Content-Length of 65536; the HEAD runs off the main
        // thread, so the test waits for it.
        waitFor(() -> text(dialog, R.id.text_file_size).equals("64 KB"));
        String folder = new File(activity.getFilesDir(), "mine").getAbsolutePath();
        type(dialog, R.id.textinput_path, folder);
        ok(dialog);

        DownloadTask task = (DownloadTask) activity.taskManager.getAllTasks().get(0);
        assertEquals("my file.zip", task.fileName);
        assertEquals(folder, task.directory);
        waitFor(() -> snackbars().contains("添加下载任务: my file.zip"));
        assertEquals(folder, activity.getSharedPreferences("download_paths", 0).getString("paths", ""));
        // Releases the second half of the /slow answer so the download can finish.
        gate.countDown();
        waitFor(() -> task.status == 3 && new File(folder, "my file.zip").length() == BODY.length);
    }

    @Test
    public void badUrlsShowInvalidOrNoSizeText() throws Exception {
        AlertDialog dialog = openDialog();
        type(dialog, R.id.textinput_url, "not a url");
        // An unparsable URL shows invalid_url at once, without any request.
        assertEquals(activity.getString(R.string.invalid_url), text(dialog, R.id.text_file_size));
        type(dialog, R.id.textinput_url, base + "/missing/a.bin");
        // checking_url shows while the HEAD is pending, and the 404 then turns it into
        // no_size_info.
        assertEquals(activity.getString(R.string.checking_url), text(dialog, R.id.text_file_size));
        waitFor(() -> text(dialog, R.id.text_file_size).equals(activity.getString(R.string.no_size_info)));
        // a name that is not valid percent-encoding is kept as it stands
        type(dialog, R.id.textinput_name, "");
        type(dialog, R.id.textinput_url, base + "/files/50%off.zip");
        // "%of" is not a valid escape, so it stays as it is; only the ".zip" extension is split
        // off.
        assertEquals("50%off", text(dialog, R.id.textinput_name));
    }

    @Test
    public void pasteFillsUrlFromClipboardOrReportsEmptyClipboard() throws Exception {
        AlertDialog dialog = openDialog();
        dialog.findViewById(R.id.btn_paste).performClick();
        // The clipboard is still empty, so the failure snackbar appears on the dialog's own
        // window.
        waitFor(() -> snackbars(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.error_paste_failed)));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", base + "/files/pasted.txt"));
        dialog.findViewById(R.id.btn_paste).performClick();
        assertEquals(base + "/files/pasted.txt", text(dialog, R.id.textinput_url));
        assertEquals("pasted", text(dialog, R.id.textinput_name));
    }

    @Test
    public void okWithEmptyOrNonHttpUrlAddsNothing() throws Exception {
        ok(openDialog());
        waitFor(() -> snackbars().contains(activity.getString(R.string.error_empty_url)));
        AlertDialog dialog = openDialog();
        type(dialog, R.id.textinput_url, "ftp://127.0.0.1/a.bin");
        ok(dialog);
        waitFor(() -> snackbars().contains("链接必须以 http:// 或 https:// 开头"));
        // Neither the empty nor the ftp URL created a task.
        assertTrue(activity.taskManager.getAllTasks().isEmpty());
    }

    @Test
    public void pathHistoryKeepsTheNewestTenFoldersOnce() throws Exception {
        String folder = new File(activity.getFilesDir(), "dl").getAbsolutePath();
        StringBuilder old = new StringBuilder("/h0");
        // Builds "/h0" to "/h8": nine entries, plus the one appended next, for ten in all.
        for (int i = 1; i < 9; i++) old.append(",/h").append(i);
        old.append(',').append(folder).append("2"); // a longer folder that starts with the new one
        SharedPreferences prefs = activity.getSharedPreferences("download_paths", 0);
        prefs.edit().putString("paths", old.toString()).commit();

        add(base + "/files/a.bin", folder);
        // Adding an eleventh folder drops the oldest, "/h0," (four characters), and puts the new
        // folder at the end.
        String expected = old.substring(4) + "," + folder;
        assertEquals(expected, prefs.getString("paths", ""));
        // Adding a folder that is already there, or an empty folder, leaves the history unchanged.
        add(base + "/files/b.bin", folder);
        add(base + "/files/c.bin", "");
        assertEquals(expected, prefs.getString("paths", ""));
    }
}
