/*
 * Part of the chart stand-in: unit helpers.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public class Utils {
    /** Density-independent pixels to pixels on this screen. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
