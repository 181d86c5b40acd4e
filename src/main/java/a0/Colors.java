package a0;

import androidx.core.graphics.ColorUtils;

/** Colour helpers. */
public final class Colors {

    private Colors() {
    }

    /** The colour's relative luminance (WCAG) on a 0-255 scale. */
    public static double luminance(int color) {
        // calculateLuminance gives 0.0 to 1.0, so white gives 255.0 and black 0.0.
        return ColorUtils.calculateLuminance(color) * 255;
    }
}
