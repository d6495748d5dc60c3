/*
 * Checks the tooltip drawable's size, drawing and placement, reading pixels from bitmaps it draws
 * into under native graphics. The size checks need no view. The drawing checks attach the tooltip
 * to an anchor in an activity and compare rendered bitmaps as the reveal progress, the text and
 * the anchor position change.
 */
package app.tooltip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TooltipDrawableTest {

    @Test
    public void sizesDrawsAndFollowsItsAnchor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Material theme supplies the tooltip style attributes that create resolves.
        Context ctx = new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light);
        TooltipDrawable tip = TooltipDrawable.create(ctx, null, R.attr.tooltipStyle, R.style.Widget_MaterialComponents_Tooltip);
        float density = ctx.getResources().getDisplayMetrics().density;
        // No text: the style's minWidth and minHeight, 32dp; with text, 12dp padding a side.
        assertEquals(Math.round(32 * density), tip.getIntrinsicWidth());
        assertEquals(Math.round(32 * density), tip.getIntrinsicHeight());
        tip.setText("Hello");
        int hello = tip.getIntrinsicWidth();
        tip.setText("Hello, a longer tooltip");
        // Hello must be wider than the two 12dp paddings plus 10 px, and the longer text more than
        // 40 px wider again.
        assertTrue(hello > Math.round(24 * density) + 10 && tip.getIntrinsicWidth() > hello + 40);

        // Drawn inside the anchor window's frame: nothing at reveal 0, the body and its text at 1.
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(40, 40));
        activity.setContentView(root);
        // Idling lets the content view lay out, so the anchor has a place in the window before the
        // tooltip attaches.
        shadowOf(Looper.getMainLooper()).idle();
        tip.attachToView(anchor);
        tip.setBounds(0, 0, 100, 50);
        tip.setRevealProgress(0f);
        assertEquals(-1, rightmostPainted(tip));
        tip.setRevealProgress(1f);
        tip.setText(null);
        Bitmap textless = bitmap(tip);
        // Pixel (50, 15) lies inside the 100 by 50 bounds, so the painted body shows there even
        // with no text.
        assertNotEquals(0, Color.alpha(textless.getPixel(50, 15)));
        tip.setText("Hello");
        assertFalse(textless.sameAs(bitmap(tip)));

        // The body stays inside the frame: near its right edge it is shifted left.
        int atLeft = rightmostPainted(tip);
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        // With the anchor 40 px short of the frame's right edge, the body must move more than 50
        // px left of where it was drawn before.
        moveTo(anchor, frame.right - 40);
        int atRight = rightmostPainted(tip);
        assertTrue(atLeft + " -> " + atRight, atRight < atLeft - 50);
        tip.detachFromView(anchor);
        moveTo(anchor, 0);
        // After detach the tooltip no longer follows the anchor, so moving the anchor back leaves
        // the drawing where it was.
        assertEquals(atRight, rightmostPainted(tip));
    }

    private static void moveTo(View anchor, int left) {
        ((FrameLayout.LayoutParams) anchor.getLayoutParams()).leftMargin = left;
        anchor.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap bitmap(TooltipDrawable tip) {
        // At 200 by 60 the bitmap is larger than the 100 by 50 bounds, so anything drawn past the
        // bounds is still captured.
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        tip.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scans row 15 from the right edge and returns the first x with nonzero alpha, or -1 if
     * nothing in that row is painted.
     */
    private static int rightmostPainted(TooltipDrawable tip) {
        Bitmap bitmap = bitmap(tip);
        for (int x = bitmap.getWidth() - 1; x >= 0; x--) {
            if (Color.alpha(bitmap.getPixel(x, 15)) != 0) {
                return x;
            }
        }
        return -1;
    }
}
