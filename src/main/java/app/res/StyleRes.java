package app.res;

import com.google.android.material.R;

/** Style resource ids the tooltip falls back to: Material's own. */
public abstract class StyleRes {
	public static final int Widget_Tooltip=R.style.Widget_MaterialComponents_Tooltip;
}
