package app.res;

import com.google.android.material.R;

/** Dimension resource ids read by the tooltip: Material's own. */
public abstract class DimenRes {
	public static final int tooltip_arrow_size=R.dimen.mtrl_tooltip_arrowSize;
}
