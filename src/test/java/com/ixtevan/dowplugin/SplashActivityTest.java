/*
 * Robolectric tests of SplashActivity's all-files-access prompt and its timed hand-over to
 * MainActivity. setUp gives the device shared storage; tests that need access refused set the
 * app-op to errored before `start` builds the splash. `idle(ms)` advances the main looper by exact
 * amounts, so timers and animations can be checked at known points. The tests cover a first launch
 * without access (prompt, settings intent, second prompt on resume, quit), a launch with access
 * (fade-in, countdown, a single start of MainActivity) and a later launch where the enter button
 * starts MainActivity at once.
 */
package com.ixtevan.dowplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<SplashActivity> controller;

    @Before
    public void setUp() {
        // Gives the device shared storage for the splash's storage checks.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Destroyed, so a later test's night-mode switch does not recreate this splash. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private SplashActivity start() {
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        return controller.get();
    }

    private void denyAllFilesAccess() {
        // MODE_ERRORED for this uid and package makes the all-files-access check fail.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstLaunchWithoutAccessAsksForItOrQuits() {
        denyAllFilesAccess();
        SplashActivity splash = start();
        idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first-launch flag is cleared as soon as the prompt shows; reading with a default of
        // true makes a missing key fail.
        assertFalse(app.getSharedPreferences("AppPrefs", 0).getBoolean("first_launch", true));

        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent asked = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.getAction());
        // The settings intent targets this app through a "package:" URI.
        assertEquals("package:com.ixtevan.dowplugin", asked.getDataString());

        // back from the settings screen still without access: asked again, then "退出"
        controller.pause().resume();
        idle(200);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(splash.isFinishing());
        // Long after quitting, nothing was started, so the countdown no longer runs once the user
        // quits.
        idle(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withAccessFadesInCountsDownAndOpensMainOnce() {
        SplashActivity splash = start();
        // At 1.5 s no prompt has shown, because access is granted here; the screen has faded in,
        // and the button's scale and offset are checked.
        idle(1500);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1f, splash.rootView.getAlpha(), 0f);
        assertEquals(0.5f, splash.startButton.getScaleX(), 0f);
        assertNotEquals(0f, splash.startButton.getTranslationY());
        idle(500);
        // By 2 s the countdown text reads "2" and the progress bar is not yet full.
        assertEquals("2", splash.statusText.getText().toString());
        assertTrue(splash.progressIndicator.getProgress() < 100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second pop is null, so MainActivity was started exactly once.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchEnterButtonOpensMainAtOnceAndOnlyOnce() {
        denyAllFilesAccess();
        // Not the first launch, so no prompt shows even though access is refused.
        app.getSharedPreferences("AppPrefs", 0).edit().putBoolean("first_launch", false).commit();
        SplashActivity splash = start();
        idle(1400);
        assertNull(ShadowDialog.getLatestDialog());
        splash.startButton.performClick();
        // Checked without idling, so the click starts MainActivity synchronously.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        idle(4000);
        // The countdown does not start MainActivity a second time after the button already did.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
