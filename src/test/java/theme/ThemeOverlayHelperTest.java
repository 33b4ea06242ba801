/*
 * Robolectric test of ThemeOverlayHelper.resolveOverlay. Without attributes the context comes back
 * unchanged. With a materialThemeOverlay attribute it is wrapped in a ContextThemeWrapper for that
 * style, and passing that wrapper back in returns it as is instead of wrapping it again.
 */
package theme;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.view.ContextThemeWrapper;
import com.google.android.material.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {
    @Test
    public void materialThemeOverlayIsWrappedAroundTheContextElseTheSameContextComesBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Null attributes and zero for both int arguments leave no overlay to apply.
        assertSame(ctx, ThemeOverlayHelper.resolveOverlay(ctx, null, 0, 0));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.Material3.Dark").build();
        Context wrapped = ThemeOverlayHelper.resolveOverlay(ctx, attrs, 0, 0);
        // The wrapper's theme id is the style resource that the attribute string points at.
        assertEquals(R.style.ThemeOverlay_Material3_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        assertSame(wrapped, ThemeOverlayHelper.resolveOverlay(wrapped, attrs, 0, 0));
    }
}
