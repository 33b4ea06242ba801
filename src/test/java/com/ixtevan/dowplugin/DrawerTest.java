/*
 * Robolectric tests for the main screen's navigation drawer, covering its support and saved-paths
 * items. Each test gets a freshly built MainActivity, with the DownloadManager singleton cleared
 * and the default night mode reset both before and after. `select` opens the drawer, fires a menu
 * item as a tap would and draws frames until the drawer has closed. It then hands back the dialog
 * that item showed. The tests click that dialog's buttons or list rows and check the intents
 * started, the clipboard and the latest toast.
 */
package com.ixtevan.dowplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.download.core.DownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Kept so tearDown can drive the same activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so the activity does not reuse a manager left over
        // from another test.
        DownloadManager.instance = null;
        // The default night mode is static and process-wide, so a mode switched in another test
        // would otherwise apply here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        DownloadManager.instance = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static void idle() {
        // Advances the main looper's fake clock by 700 ms, running every task posted or delayed
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Opens the drawer, picks a menu item the way a tap does, and returns the dialog it shows. */
    private AlertDialog select(int item) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // `performIdentifierAction` returns true only if a listener consumed the item, so this
        // assertion fails if the drawer's item handler did not act.
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0));
        // A 1×1 bitmap is enough: only the draw passes matter, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) { // frames drawn on screen let the closing drawer settle
            activity.getWindow().getDecorView().draw(canvas);
            idle();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Casting the latest shown dialog fails here if the menu item opened a dialog of some
        // other type.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String clipboard() {
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void supportShareOpensChooserWithShareText() {
        // On the support dialog, the positive button is the share action.
        select(R.id.nav_support).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // `getNextStartedActivity` pops the oldest recorded start, so each call sees one intent
        // only once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("我正在使用 DowPlugin 下载管理工具，它非常好用！推荐给你！", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void supportDonateShowsTwoCodePagesAndCloses() {
        AlertDialog support = select(R.id.nav_support);
        // On the support dialog, the negative button opens the donation dialog.
        support.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        Dialog donate = ShadowDialog.getLatestDialog();
        // Checks that a second dialog was shown rather than the support dialog still being the
        // latest.
        assertNotSame(support, donate);
        assertTrue(donate.isShowing());
        ViewPager2 pager = donate.findViewById(R.id.viewPager);
        TabLayout tabs = donate.findViewById(R.id.tabLayout);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(2, tabs.getTabCount());
        // The pager starts on page 0, so visiting page 1 first forces a real scroll, and returning
        // to 0 checks the scroll back.
        for (int page : new int[] {1, 0}) { // one page at a time, across the whole pager
            tabs.getTabAt(page).select();
            idle();
            // ViewPager2's only child is its internal RecyclerView, whose layout manager finds the
            // view bound at that adapter position.
            View shown = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(page);
            assertEquals(page, pager.getCurrentItem());
            // The page must fill the pager exactly. With a 320 px wide pager the expected string
            // is "0-320"; a half-scrolled page would give something like "-160-160".
            assertEquals(0 + "-" + pager.getWidth(), shown.getLeft() + "-" + shown.getRight());
        }
        donate.findViewById(R.id.btn_close).performClick();
        assertFalse(donate.isShowing());
    }

    @Test
    public void supportContactCopiesAddressThenOpensMailChooser() {
        // On the support dialog, the neutral button is the contact action.
        select(R.id.nav_support).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("feedback@mail.example", clipboard());
        assertEquals("已复制邮箱", ShadowToast.getTextOfLatestToast());
        // The started intent is a chooser wrapping the real mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
    }

    @Test
    public void pathsListsSavedPathsAndCopiesTheTappedOne() {
        // With no saved paths, the dialog shows a plain message instead of a list.
        TextView none = select(R.id.nav_paths).findViewById(android.R.id.message);
        assertEquals("暂无下载路径记录", none.getText().toString());

        // Paths are stored as one comma-separated string. `commit` writes synchronously, so the
        // next `select` reads both entries.
        activity.getSharedPreferences("download_paths", Context.MODE_PRIVATE).edit()
                .putString("paths", "/sdcard/Download,/sdcard/Movies").commit();
        AlertDialog list = select(R.id.nav_paths);
        assertEquals(2, list.getListView().getCount());
        // Taps the second row (position 1, id 1); no row view is needed for the click listener.
        list.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("/sdcard/Movies", clipboard());
        assertEquals("路径已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }
}
