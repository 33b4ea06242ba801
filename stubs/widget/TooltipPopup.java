// Adapter for appcompat's tooltip handling before API 26 (TooltipCompat): the tooltip of one view.
package widget;

import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

public final class TooltipPopup {
    /** The tooltip installed last, waiting for its long press or hover. */
    public static TooltipPopup pending;
    /** The tooltip on screen now, if any. */
    public static TooltipPopup active;

    public final View anchor;

    public TooltipPopup(View anchor, CharSequence text) {
        this.anchor = anchor;
        TooltipCompat.setTooltipText(anchor, text);
        setPending(this);
    }

    public static void setPending(TooltipPopup popup) {
        pending = popup;
    }

    public void hide() {
        TooltipCompat.setTooltipText(anchor, null);
        if (active == this) {
            active = null;
        }
    }
}
