package theme;

import static org.junit.Assert.assertSame;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {
    @Test
    public void withoutOverlayTheSameContextComesBack() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertSame(ctx, ThemeOverlayHelper.resolveOverlay(ctx, null, 0, 0));
    }
}
