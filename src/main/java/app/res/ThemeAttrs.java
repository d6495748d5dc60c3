package app.res;

import com.google.android.material.R;

/**
 * Theme attribute ids read by the tooltip and the theme overlay helper. They are Material's own
 * attributes, so they hold the ids of the resource package this app is built with.
 */
public abstract class ThemeAttrs {
	public static final int tooltipStyle=R.attr.tooltipStyle;
	public static final int colorOnBackground=R.attr.colorOnBackground;
	public static final int colorSurface=R.attr.colorSurface;
	/** app:theme, used when a view sets no android:theme. */
	public static final int themeOverlay=R.attr.theme;
	/** The theme overlay a style or view asks for. */
	public static final int styleTheme=R.attr.materialThemeOverlay;
}
