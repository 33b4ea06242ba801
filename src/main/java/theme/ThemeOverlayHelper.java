/*
 * Wraps a context in a theme overlay read from view attributes. If the overlay attribute is unset,
 * or the context already uses that theme, the context is returned unchanged. Otherwise a
 * ContextThemeWrapper with the overlay is created, and one style from themeAttrs is forced on top
 * of it.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayHelper {
    public static final int[] themeAttrs = {16842752, 2130904185};
    public static final int[] overlayAttrs = {2130903816};

    public static Context resolveOverlay(Context context, AttributeSet attributeSet, int i, int i2) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, overlayAttrs, i, i2);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        boolean z = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == resourceId;
        if (resourceId == 0 || z) {
            return context;
        }
        ContextThemeWrapper overlayContext = new ContextThemeWrapper(context, resourceId);
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int resourceId2 = obtainStyledAttributes2.getResourceId(0, 0);
        int resourceId3 = obtainStyledAttributes2.getResourceId(1, 0);
        obtainStyledAttributes2.recycle();
        // The first themeAttrs entry wins when it is set. The second is used only when the first
        // is 0, and when both are 0 no style is applied.
        if (resourceId2 == 0) {
            resourceId2 = resourceId3;
        }
        if (resourceId2 != 0) {
            overlayContext.getTheme().applyStyle(resourceId2, true);
        }
        return overlayContext;
    }
}
