package a0;

import androidx.core.graphics.ColorUtils;

/** Own piece: colour helpers. */
public final class Colors {

    private Colors() {
    }

    /** The colour's relative luminance (WCAG) on a 0-255 scale. */
    public static double luminance(int color) {
        return ColorUtils.calculateLuminance(color) * 255;
    }
}
