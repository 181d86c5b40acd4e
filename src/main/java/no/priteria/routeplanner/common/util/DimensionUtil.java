package no.priteria.routeplanner.common.util;

import android.content.res.Resources;

/** Density-independent pixels to pixels on this screen. */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    public static int convertDpToPx(int dp) {
        // Rounded to the nearest pixel: 14 dp at density 2.75 is 38.5, which becomes 39 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
