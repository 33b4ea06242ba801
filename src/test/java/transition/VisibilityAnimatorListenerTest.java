/*
 * Robolectric test of VisibilityAnimatorListener driven by real ValueAnimators, where views()
 * reports first's visibility, second's visibility and second's alpha. When showing, the listener
 * sets both views up as the animation starts and leaves them that way at the end. When hiding,
 * nothing changes at start and the two views swap at the end.
 */
package transition;

import static android.view.View.*;
import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisibilityAnimatorListenerTest {
    final View first = new View(RuntimeEnvironment.getApplication());
    final View second = new View(RuntimeEnvironment.getApplication());

    String views() { return first.getVisibility() + " " + second.getVisibility() + " " + second.getAlpha(); }

    @Test
    public void showingSetsViewsUpAtStartHidingSwapsThemAtEnd() {
        String shown = VISIBLE + " " + INVISIBLE + " 0.0";
        // first starts GONE, so the show case proves the listener makes it VISIBLE.
        first.setVisibility(GONE);
        ValueAnimator show = ValueAnimator.ofFloat(0, 1);
        show.addListener(new VisibilityAnimatorListener(true, first, second));
        show.start();
        // The shown state is already in place right after start.
        assertEquals(shown, views());
        show.end();
        assertEquals(shown, views());

        ValueAnimator hide = ValueAnimator.ofFloat(0, 1);
        hide.addListener(new VisibilityAnimatorListener(false, first, second));
        hide.start();
        // Starting the hide animation leaves the shown state untouched.
        assertEquals(shown, views());
        hide.end();
        // The visibility constants are ints, VISIBLE 0 and INVISIBLE 4, so the expected text reads
        // "4 0 1.0".
        assertEquals(INVISIBLE + " " + VISIBLE + " 1.0", views());
    }
}
