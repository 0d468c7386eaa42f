/*
 * Part of the chart stand-in: unit helpers.
 */
package b.b.a.a.k;

import android.content.res.Resources;

public class g {
    /** Density-independent pixels to pixels on this screen. */
    public static float c(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
