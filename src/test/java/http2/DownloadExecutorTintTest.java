/*
 * Robolectric tests of DownloadExecutor's tinting helpers. They cover a linear int-array search,
 * colour state lists built from a base colour and the theme, per-resource tint lookup, a layered
 * progress drawable assembled from loaded drawables, and colour-filter tinting. The themed cases
 * wrap the application in an AppCompat theme so that appcompat's attributes resolve.
 */
package http2;

import static android.R.attr.*;
import static org.junit.Assert.*;

import android.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.*;
import android.graphics.drawable.*;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.ThemeUtils;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import widget.TintResources;

@RunWith(RobolectricTestRunner.class)
public class DownloadExecutorTintTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Flattens the state sets to text so that a whole list can be checked with one assertEquals.
     */
    static String states(ColorStateList list) { return Arrays.deepToString(list.getStates()); }

    static Bitmap bitmap(int size) { return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); }

    @Test
    public void containsAndColorStateListsPutDisabledFirstAndBaseLast() {
        // An empty array finds nothing, whatever value is sought.
        assertFalse(DownloadExecutor.contains(new int[0], 0));
        assertTrue(DownloadExecutor.contains(new int[] {4, 9}, 9));
        assertFalse(DownloadExecutor.contains(new int[] {4, 9}, 5));

        ColorStateList list = DownloadExecutor.createColorStateList(ctx, Color.BLUE);
        int[] colors = list.getColors();
        // Order matters because a ColorStateList picks the first set that matches. Disabled
        // therefore comes first, and the empty set, which matches anything, comes last with the
        // base colour.
        assertEquals(Arrays.deepToString(new int[][] {{-state_enabled}, {state_pressed}, {state_focused}, {}}), states(list));
        assertEquals(Color.BLUE, colors[3]);
        // Pressed and focused share one colour.
        assertEquals(colors[1], colors[2]);

        // with an appcompat theme the pinned ids reach appcompat's resources
        Context themed = new ContextThemeWrapper(ctx, androidx.appcompat.R.style.Theme_AppCompat);
        int highlight = ThemeUtils.getThemeAttrColor(themed, androidx.appcompat.R.attr.colorControlHighlight);
        int pressed = DownloadExecutor.createColorStateList(themed, Color.BLUE).getColors()[1];
        assertNotEquals(Color.BLUE, pressed);
        // The pressed colour is the theme's control highlight drawn over the base colour, which is
        // why it is no longer plain blue.
        assertEquals(androidx.core.graphics.ColorUtils.compositeColors(highlight, Color.BLUE), pressed);

        DownloadExecutor tints = new DownloadExecutor();
        // The two lists are separate objects and ColorStateList has no value equality, so their
        // text forms are compared instead.
        assertEquals(AppCompatResources.getColorStateList(themed, androidx.appcompat.R.color.abc_tint_edittext).toString(),
                tints.getTintForResource(themed, 2131165244).toString());
        // Id 0 has no tint, so null comes back.
        assertNull(tints.getTintForResource(ctx, 0));
        // Even in the unthemed context this id yields a list, and its default colour is 0.
        assertEquals(0, tints.getTintForResource(ctx, 2131165226).getDefaultColor());
        // This id gives a three-entry list: disabled, then checked, then the catch-all.
        assertEquals(Arrays.deepToString(new int[][] {{-state_enabled}, {state_checked}, {}}),
                states(tints.getTintForResource(ctx, 2131165289)));
    }

    @Test
    public void progressDrawableLayersSquareBitmapsAndTilesTheProgress() {
        int size = ctx.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        BitmapDrawable bitmap = new BitmapDrawable(ctx.getResources(), bitmap(size));
        Drawable[] loaded = {bitmap, new ColorDrawable(Color.RED)};
        // The loader hands out the array's drawables in call order. The first request gets the
        // bitmap, the second gets the red ColorDrawable, and a third call would overrun the array.
        LayerDrawable layers = DownloadExecutor.createProgressDrawable(new TintResources() {
            int calls;
            @Override public Drawable getDrawable(Context context, int resId) { return loaded[calls++]; }
        }, ctx, R.dimen.app_icon_size);

        // The background layer is the first loaded drawable itself, not a copy.
        assertSame(bitmap, layers.findDrawableByLayerId(R.id.background));
        Bitmap drawn = ((BitmapDrawable) layers.findDrawableByLayerId(R.id.secondaryProgress)).getBitmap();
        // The secondary progress layer is a bitmap measuring app_icon_size on each side.
        assertEquals(size + "x" + size, drawn.getWidth() + "x" + drawn.getHeight());
        BitmapDrawable progress = (BitmapDrawable) layers.findDrawableByLayerId(R.id.progress);
        // The progress layer reuses the same Bitmap in a new drawable with horizontal REPEAT
        // tiling, while the original drawable's tile mode stays unset.
        assertSame(bitmap.getBitmap(), progress.getBitmap());
        assertEquals(Shader.TileMode.REPEAT, progress.getTileModeX());
        assertNull(bitmap.getTileModeX());
    }

    @Test
    public void applyTintFiltersAMutatedCopyWithSrcInByDefault() {
        BitmapDrawable shared = new BitmapDrawable(ctx.getResources(), bitmap(2));
        // This drawable shares its constant state with shared, so a filter set without first
        // mutating would show up here too.
        Drawable other = shared.getConstantState().newDrawable();
        // A null mode falls back to SRC_IN.
        DownloadExecutor.applyTint(shared, Color.RED, null);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), shared.getColorFilter());
        assertNull(other.getColorFilter());
        // An explicit mode replaces the earlier filter.
        DownloadExecutor.applyTint(shared, Color.RED, PorterDuff.Mode.MULTIPLY);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), shared.getColorFilter());
    }
}
