package app.util2;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

/**
 * BlendModeColorFilter exists only on API 29 and later. Callers must guard with an SDK check, as
 * AppUtils.tintDrawable does.
 */
public abstract class ColorFilters {
    /**
     * @param color Color to use in the filter
     * @param mode  Blending mode to use in the filter
     * @return BlendModeColorFilter to given parameters.
     * @requires API 29+
     */
    public static BlendModeColorFilter createBlendColorFilter(int color, BlendMode mode) {
        return new BlendModeColorFilter(color, mode);
    }
}
