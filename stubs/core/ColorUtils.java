// Adapter for androidx.core's colour compositing.
package core;

public final class ColorUtils {
    private ColorUtils() {}

    /** Draws foreground over background and returns the result. */
    public static int blend(int foreground, int background) {
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }
}
