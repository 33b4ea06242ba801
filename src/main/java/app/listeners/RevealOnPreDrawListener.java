/*
 * Plays a circular reveal of the view on its first draw and then clears the themeChanged
 * preference.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

import com.ixtevan.dowplugin.MainActivity;

/** After a theme change, reveals the recreated screen once from its centre. */
public final class RevealOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final MainActivity activity;

    public RevealOnPreDrawListener(View view, MainActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first keeps the reveal to a single run, not one per frame.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // Centre-to-corner distance, so the circle covers the whole view; a 1080×1920 view gives a
        // radius of about 1101.
        float radius = (float) Math.hypot(cx, cy);
        ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, radius).setDuration(500).start();
        activity.getSharedPreferences("DowPluginPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("themeChanged", false).apply();
        // Returning true lets this frame draw.
        return true;
    }
}
