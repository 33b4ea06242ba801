/*
 * Robolectric tests of MainActivity's main screen: window insets and cutout mode, toolbar and
 * drawer, tabs that filter tasks restored from preferences, the night toggle with its
 * recreate-and-reveal, and the about dialog and overflow popup. Unlike DrawerTest, each test
 * builds the activity itself through `start`, so it can seed SharedPreferences first. Every test
 * must call `start`, because tearDown uses the controller it sets. `snackbar` and `frames` idle
 * the looper and draw passes so that posted work and draw-driven animations settle before
 * assertions.
 */
package com.ixtevan.dowplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.download.core.DownloadManager;
import app.download.core.DownloadTask;
import app.download.ui.DownloadListFragment;
import tasks.TaskRegistry;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only by `start`. tearDown dereferences it, so a test that never calls `start` fails
     * in tearDown.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("sdcard"); // for any splash the night switch recreates
        DownloadManager.instance = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // see BaseAppTest.stop
        // Destroying the activity here keeps a later night-mode switch from recreating a screen
        // left over from this test.
        controller.pause().stop().destroy();
        DownloadManager.instance = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Message view of the newest snackbar in the activity's coordinator layout. */
    private static TextView snackbar(MainActivity activity) {
        idle();
        ViewGroup coordinator = activity.findViewById(R.id.coordinatorLayout);
        // A snackbar adds its layout as the last child of the coordinator, so the newest one is at
        // the highest index.
        View bar = coordinator.getChildAt(coordinator.getChildCount() - 1);
        // Fails clearly if no snackbar was shown, instead of returning some other view.
        assertTrue(bar instanceof Snackbar.SnackbarLayout);
        return bar.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    /** Draws a few frames, as the screen would, so animations driven by drawing settle. */
    private static void frames(Activity activity) {
        // Only the draw calls matter: each frame lets draw-driven animations, such as the drawer
        // slide, advance while idle() runs the clock.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            idle();
        }
    }

    @Test
    public void showsBarsTabsAndRestoredTasks() throws Exception {
        // Only a.zip exists on disk; gone.zip has a record but no file.
        File done = new File(app.getFilesDir(), "a.zip");
        done.createNewFile();
        String json = "[{\"taskId\":\"1\",\"url\":\"http://x/a.zip\",\"fileName\":\"a.zip\",\"directory\":\"" + app.getFilesDir() + "\",\"status\":3},"
                + "{\"taskId\":\"2\",\"url\":\"http://x/gone.zip\",\"fileName\":\"gone.zip\",\"directory\":\"" + app.getFilesDir() + "\",\"status\":3}]";
        // Committed before `start`, so the activity restores these two records when it is created.
        app.getSharedPreferences("download_tasks", 0).edit().putString("completed_tasks", json).commit();
        MainActivity activity = start();

        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        View root = activity.findViewById(R.id.main);
        // Each side gets a distinct inset, so the padding check below proves that left, top, right
        // and bottom map to the matching paddings.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertEquals("1 2 3 4", root.getPaddingLeft() + " " + root.getPaddingTop() + " " + root.getPaddingRight() + " " + root.getPaddingBottom());

        // The support action bar is backed by the toolbar, so a title set through the action bar
        // shows on the toolbar.
        activity.getSupportActionBar().setTitle("T");
        assertEquals("T", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // A RoboMenuItem with the home id stands in for the toolbar's navigation tap, which opens
        // the drawer.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        frames(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // the file-less record is dropped; the tabs filter all, downloading, completed, failed
        String[] titles = {"全部 (1)", "下载中 (0)", "已完成 (1)", "失败 (0)"};
        int[] rows = {1, 0, 1, 0};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], activity.tabLayout.getTabAt(i).getText().toString());
            // Without smooth scrolling the page switches at once; idle() then lets the page's
            // fragment be created and load its list.
            activity.viewPager.setCurrentItem(i, false);
            idle();
            DownloadListFragment tab = activity.pagerAdapter.getTab(i);
            assertEquals(i, tab.position);
            assertEquals(rows[i], tab.adapter.getItemCount());
        }
        activity.viewPager.setCurrentItem(0, false);
        idle();
        // Row 0 of the "all" tab must be the surviving restored task.
        View row = activity.pagerAdapter.getTab(0).recyclerView.getChildAt(0);
        assertEquals("a.zip", ((TextView) row.findViewById(R.id.download_title)).getText().toString());

        // A status-4 task, which the failed tab counts, as its title "失败 (1)" below shows.
        DownloadTask failed = new DownloadTask();
        failed.taskId = "3";
        failed.fileName = "b.zip";
        failed.status = 4;
        // The failed tab is shown first so that its fragment exists and is still empty before the
        // task arrives.
        activity.viewPager.setCurrentItem(3, false);
        idle();
        DownloadListFragment failedTab = activity.pagerAdapter.getTab(3);
        ((TaskRegistry) activity.taskManager.taskStore).tasks.put("3", failed);
        activity.updateTaskList(failed);
        // the empty failed tab shows the task at once, before the full reload that follows
        assertEquals(1, failedTab.adapter.getItemCount());
        assertEquals(View.VISIBLE, failedTab.recyclerView.getVisibility());
        // After the reload, the totals include the new task: 2 in all, 1 failed.
        idle();
        assertEquals("全部 (2)", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("失败 (1)", activity.tabLayout.getTabAt(3).getText().toString());
    }

    @Test
    public void nightToggleSavesAppliesAndRevealsOnce() {
        MainActivity activity = start();
        activity.findViewById(R.id.toolbar_search_button).performClick();
        SharedPreferences prefs = app.getSharedPreferences("DowPluginPrefs", 0);
        // The chosen mode is persisted under "nightMode"; -1 as the default makes a missing key
        // fail.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt("nightMode", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ImageButton icon = activity.findViewById(R.id.action_night);
        // Once night mode is on, the button shows the light icon, offering the way back.
        assertEquals(R.drawable.ic_light_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TextView note = snackbar(activity);
        assertEquals("已切换到夜间模式", note.getText().toString());
        assertEquals(activity.getColor(R.color.md_theme_onPrimary), note.getCurrentTextColor());

        // the recreated screen has played the reveal, which cleared the flag, and plays it only once
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertFalse(prefs.getBoolean("themeChanged", true));
        // Setting the flag again and dispatching a pre-draw leaves it true. This shows the
        // reveal's pre-draw listener was removed after it first ran.
        prefs.edit().putBoolean("themeChanged", true).commit();
        recreated.findViewById(R.id.main).getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(prefs.getBoolean("themeChanged", false));
    }

    @Test
    public void aboutDialogAndOverflowItemsShowTheirNotes() {
        MainActivity activity = start();
        // This button opens the about dialog, whose message carries the version.
        activity.findViewById(R.id.toolbar_settings_button).performClick();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().contains("版本：1.0.0"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Each popup item is paired with the snackbar text it posts.
        int[] items = {R.id.menu_advanced, R.id.menu_add_task, R.id.menu_about};
        String[] notes = {"全部暂停功能待实现", "清除下载记录功能待实现", "选择模式功能待实现"};
        for (int i = 0; i < 3; i++) {
            // The popup is reopened on each pass, because a click on an item dismisses it.
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_more, 0));
            // The application shadow records the most recently shown PopupWindow.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(items[i]).performClick();
            assertFalse(popup.isShowing());
            assertEquals(notes[i], snackbar(activity).getText().toString());
        }
    }
}
