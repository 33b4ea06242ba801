// Adapter for appcompat's ThemeUtils: theme colours and the state sets used to build tint lists.
package widget;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.appcompat.widget.ThemeUtils;

public final class ThemeColors {
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    public static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
    public static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    /** Matches every state, so it belongs last in a list. */
    public static final int[] STATE_ENABLED = {};

    private ThemeColors() {}

    public static int themeAttr(Context context, int attr) {
        return ThemeUtils.getThemeAttrColor(context, attr);
    }

    public static int themeColor(Context context, int attr) {
        return ThemeUtils.getDisabledThemeAttrColor(context, attr);
    }

    public static ColorStateList themeColorStateList(Context context, int attr) {
        return ThemeUtils.getThemeAttrColorStateList(context, attr);
    }
}
