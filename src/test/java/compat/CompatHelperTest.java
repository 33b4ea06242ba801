/*
 * Robolectric tests of the static helpers imported from CompatHelper. They cover a function that
 * steps from a start value toward a bound, padding that makes an AnimatorSet last as long as its
 * longest child, and small view and drawable helpers run against a real FrameLayout.
 */
package compat;

import static compat.CompatHelper.*;
import static org.junit.Assert.*;

import android.animation.*;
import android.content.Context;
import android.widget.FrameLayout;
import com.ixtevan.dowplugin.R;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tags.ViewTag;

@RunWith(RobolectricTestRunner.class)
public class CompatHelperTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void roundToStepGivesLastValueBeforePassingMin() {
        // Steps from the first argument by the third and keeps the last value not past the second:
        // 3, 8, 13, 18 stops before 23 would exceed 20, so the result is 18.
        assertEquals(18, roundToStep(3, 20, 5));
        assertEquals(17, roundToStep(-3, 20, 5));
        assertEquals(-6, roundToStep(-10, -3, 4));
        // A start already past the bound comes back as the bound itself: 25 is beyond 20, so the
        // result is 20.
        assertEquals(20, roundToStep(25, 20, 5));
        // negative steps walk down to min
        assertEquals(6, roundToStep(21, 3, -5));
        // With a negative step the walk goes -1, -5, -9 and stops before -13 would drop below -10,
        // so the result is -9.
        assertEquals(-9, roundToStep(-1, -10, -4));
        // As with 25 above, a start already on the far side of the bound gives the bound.
        assertEquals(20, roundToStep(10, 20, -5));
        assertThrows(IllegalArgumentException.class, () -> roundToStep(3, 20, 0));
    }

    @Test
    public void playTogetherPaddedAddsAnimatorAsLongAsTheLongestChild() {
        ValueAnimator late = ValueAnimator.ofInt(0, 1).setDuration(200);
        // The delayed child ends at 400 + 200 = 600 ms, later than the 500 ms child, so the
        // padding must cover 600.
        late.setStartDelay(400);
        ArrayList<Animator> list = new ArrayList<>(List.of(late, ValueAnimator.ofInt(0, 1).setDuration(500)));
        AnimatorSet set = new AnimatorSet();
        playTogetherPadded(set, list);
        // The padding animator goes into the caller's list at index 0, which grows from two to
        // three, and that same list becomes the set's children.
        assertEquals(3, list.size());
        assertEquals(600, list.get(0).getDuration());
        assertEquals(list, set.getChildAnimations());
    }

    @Test
    public void viewHelpersSetTagTooltipLayoutSuppressionAndLoadDrawables() {
        FrameLayout view = new FrameLayout(ctx);
        // The plain tag is set first so the test can show that setViewTag stores its value under a
        // keyed id and leaves the untagged slot alone.
        view.setTag("own");
        ViewTag tag = new ViewTag() {};
        setViewTag(view, tag);
        assertSame(tag, view.getTag(R.id.m3_widget_sheet_internal_coordinator));
        assertEquals("own", view.getTag());

        setTooltip(view, "hint");
        assertEquals("hint", view.getTooltipText());

        setLayoutSuppressed(view, true);
        assertTrue(view.isLayoutSuppressed());
        setLayoutSuppressed(view, false);
        assertFalse(view.isLayoutSuppressed());

        assertNotNull(getDrawable(ctx, R.drawable.ic_add));
    }
}
