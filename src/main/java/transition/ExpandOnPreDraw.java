package transition;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

public final class ExpandOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableBehavior behavior;
    public final View anchorView;
    public final int expandedComponentId;
    public final J0.a_2 fab;

    public ExpandOnPreDraw(ExpandableBehavior expandableBehavior, View view, int i, J0.a_2 widget) {
        this.behavior = expandableBehavior;
        this.anchorView = view;
        this.expandedComponentId = i;
        this.fab = widget;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        View view = this.anchorView;
        // One-shot listener: it removes itself before acting, so it runs on only the first
        // pre-draw.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        ExpandableBehavior expandableBehavior = this.behavior;
        // Expands only if the behavior still targets the component captured when this was created,
        // and skips it if the target changed meanwhile.
        if (expandableBehavior.f == this.expandedComponentId) {
            J0.a_2 widget = this.fab;
            expandableBehavior.w((View) widget, view, ((FloatingActionButton) widget).t.a, false);
        }
        // Returning false cancels this frame, so the next frame draws the updated state.
        return false;
    }
}
