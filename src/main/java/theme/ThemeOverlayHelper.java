/*
 * Wraps a Context in the theme overlay that a view's attributes or default style name through
 * materialThemeOverlay. It then re-applies any theme the view sets directly, so that theme takes
 * precedence. createThemedContext drives the two private lookups and returns the original context
 * when no overlay applies.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeOverlayHelper {
    private static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
    private static final int[] STYLE_ATTRS = {R.attr.materialThemeOverlay};

    private static int getThemeResourceId(Context context, AttributeSet attributeSet) {
        TypedArray themeAttrs = context.obtainStyledAttributes(attributeSet, THEME_ATTRS);
        int themeRes = themeAttrs.getResourceId(0, 0);
        int themeOverlayRes = themeAttrs.getResourceId(1, 0);
        themeAttrs.recycle();
        // android:theme wins, and the app theme attribute is used only when the platform one is
        // absent. A result of 0 means neither is set.
        return themeRes == 0 ? themeOverlayRes : themeRes;
    }

    private static int getStyleResourceId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray styleAttrs = context.obtainStyledAttributes(attributeSet, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int overlayRes = styleAttrs.getResourceId(0, 0);
        styleAttrs.recycle();
        return overlayRes;
    }

    public static Context createThemedContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int overlayRes = getStyleResourceId(context, attributeSet, defStyleAttr, defStyleRes);
        // Wrapping is skipped when the context is already an appcompat ContextThemeWrapper built
        // on this overlay, so repeated calls do not nest identical wrappers.
        boolean alreadyThemed = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlayRes;

        if (overlayRes == 0 || alreadyThemed) {
            return context;
        }

        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, overlayRes);
        int themeRes = getThemeResourceId(context, attributeSet);
        if (themeRes != 0) {
            // force set to true lets the view's own theme override values that the overlay already
            // set.
            themedContext.getTheme().applyStyle(themeRes, true);
        }

        return themedContext;
    }
}
