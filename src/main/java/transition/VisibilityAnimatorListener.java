/*
 * Switches between two views around an animation. When visible is true, the start shows the first
 * view and hides the second at zero alpha. When it is false, the end makes the first view
 * invisible while keeping its layout space, and shows the second at full alpha. For each value of
 * the flag, only one of the two callbacks acts.
 */
package transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final View firstView;
    public final View secondView;
    public final boolean visible;

    public VisibilityAnimatorListener(boolean z, View view, View view2) {
        this.visible = z;
        this.firstView = view;
        this.secondView = view2;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        if (this.visible) {
            return;
        }
        this.firstView.setVisibility(4);
        View view = this.secondView;
        view.setAlpha(1.0f);
        view.setVisibility(0);
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        if (this.visible) {
            this.firstView.setVisibility(0);
            View view = this.secondView;
            view.setAlpha(0.0f);
            view.setVisibility(4);
        }
    }
}
