// Adapter for the platform tooltip of API 26 and newer.
package widget;

import android.view.View;

public final class TooltipHelper {
    private TooltipHelper() {}

    public static void setText(View view, CharSequence text) {
        view.setTooltipText(text);
    }
}
