package util;

import android.graphics.Color;

/** The perceived lightness of a colour, on a 0-255 scale (weighted by the eye's response to red, green and blue). */
public final class Colors {

    private Colors() {
    }

    public static double lightness(int color) {
        // Alpha is ignored; e.g. pure white gives 255 and pure red about 76.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }
}
