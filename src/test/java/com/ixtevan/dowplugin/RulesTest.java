package com.ixtevan.dowplugin;

import static com.ixtevan.dowplugin.MainActivity.cleanFileName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.download.DownloadAdapter;
import app.download.core.DownloadTask;
import app.download.ui.DownloadListFragment;
import tasks.TaskRegistry;

/** The rules the download jobs rest on: file names, sizes and the tabs' status filters. */
public class RulesTest extends BaseAppTest {
    @Test
    public void cleanFileNameStripsUrlPartsAndReservedCharacters() {
        for (String empty : new String[] {null, "", "._-", "  "}) {
            assertTrue(cleanFileName(empty).matches("download_\\d+"));
        }
        assertEquals("my file.zip", cleanFileName("my%20file.zip#top?a=1"));
        assertEquals("100%.txt", cleanFileName("100%.txt"));
        assertEquals("_a=1", cleanFileName("?a=1"));
        assertEquals("a_b_c_d_.txt", cleanFileName("\ta/b:c*d|\u0007.txt "));
        String cut = cleanFileName("x".repeat(300) + ".txt");
        assertEquals("x".repeat(196) + ".txt", cut);
        assertEquals("y".repeat(200), cleanFileName("y".repeat(250)));
    }

    @Test
    public void sizesAreShownInTheLargestFittingUnit() {
        assertEquals("未知大小", MainActivity.formatFileSize(activity, 0));
        assertEquals("1,023 B", MainActivity.formatFileSize(activity, 1023));
        assertEquals("1.5 KB", MainActivity.formatFileSize(activity, 1536));
        assertEquals("1 MB", MainActivity.formatFileSize(activity, 1L << 20));
        assertEquals("5,120 TB", MainActivity.formatFileSize(activity, 5L << 50));
        assertEquals("未知大小", DownloadAdapter.formatSize(-1));
        assertEquals("1023.00 B", DownloadAdapter.formatSize(1023));
        assertEquals("1.50 MB", DownloadAdapter.formatSize(1572864));
        assertEquals("3.00 TB", DownloadAdapter.formatSize(3L << 40));
    }

    @Test
    public void eachTabListsTheTasksOfItsStatus() throws Exception {
        TaskRegistry registry = (TaskRegistry) activity.taskManager.taskStore;
        for (int status = 0; status <= 4; status++) {
            DownloadTask task = new DownloadTask();
            task.taskId = "t" + status;
            task.fileName = "f" + status;
            task.status = status;
            registry.tasks.put(task.taskId, task);
        }
        String[] expected = {"[0, 1, 2, 3, 4]", "[1]", "[3]", "[4]"};
        for (int tab = 0; tab < 4; tab++) {
            activity.viewPager.setCurrentItem(tab, false);
            int position = tab;
            waitFor(() -> activity.pagerAdapter.getTab(position) != null && activity.pagerAdapter.getTab(position).adapter != null);
            DownloadListFragment fragment = activity.pagerAdapter.getTab(tab);
            fragment.loadTasks();
            List<Integer> statuses = new ArrayList<>();
            for (Object task : (List<?>) fragment.adapter.downloadTasks) statuses.add(((DownloadTask) task).status);
            statuses.sort(null);
            assertEquals(expected[tab], statuses.toString());
        }
        activity.updateTabTitles();
        assertEquals("全部 (5)|下载中 (1)|已完成 (1)|失败 (1)", activity.tabLayout.getTabAt(0).getText() + "|"
                + activity.tabLayout.getTabAt(1).getText() + "|" + activity.tabLayout.getTabAt(2).getText() + "|"
                + activity.tabLayout.getTabAt(3).getText());

        registry.remove("t4");
        DownloadListFragment failed = activity.pagerAdapter.getTab(3);
        failed.loadTasks();
        assertEquals(View.VISIBLE, failed.emptyView.getVisibility());
        assertEquals(View.GONE, failed.recyclerView.getVisibility());
    }
}
