/*
 * Checks ThemeOverlayHelper.createThemedContext across three cases. With no style it returns the
 * given context unchanged. With a style that names a materialThemeOverlay it wraps the context in
 * that overlay. It does not wrap a context that already carries the overlay, and a view's
 * android:theme attribute is applied over the style's overlay.
 */
package theme;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {

    @Test
    public void wrapsInTheStylesOverlayAndTheViewsThemeWins() {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);
        // With no attributes, no default attribute and no style there is no overlay, so the same
        // context comes back.
        assertSame(ctx, ThemeOverlayHelper.createThemedContext(ctx, null, 0, 0));

        // Widget.MaterialComponents.BottomAppBar.Colored sets materialThemeOverlay to
        // ThemeOverlay.MaterialComponents.BottomAppBar.Primary: colorControlNormal = colorOnPrimary.
        int style = R.style.Widget_MaterialComponents_BottomAppBar_Colored;
        Context themed = ThemeOverlayHelper.createThemedContext(ctx, null, 0, style);
        // The wrapper's theme is the overlay named by the style.
        assertEquals(R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary, ((ContextThemeWrapper) themed).getThemeResId());
        assertEquals(color(ctx, R.attr.colorOnPrimary), color(themed, R.attr.colorControlNormal));
        // A context already wrapped in this overlay comes back as the same instance, so the
        // overlay is never applied twice.
        assertSame(themed, ThemeOverlayHelper.createThemedContext(themed, null, 0, style));

        // A view's android:theme is applied over the style's overlay.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.MaterialComponents.BottomAppBar.Surface").build();
        Context viewThemed = ThemeOverlayHelper.createThemedContext(ctx, attrs, 0, style);
        // The expected value comes from the Surface overlay given as android:theme, showing it won
        // over the style's Primary overlay.
        assertEquals(ctx.getColor(R.color.material_on_surface_emphasis_medium), color(viewThemed, R.attr.colorControlNormal));
    }

    /**
     * MaterialColors.getColor resolves the attribute in the context's theme and throws if it
     * cannot, with "test" used in the error message.
     */
    private static int color(Context context, int attr) {
        return MaterialColors.getColor(context, attr, "test");
    }
}
