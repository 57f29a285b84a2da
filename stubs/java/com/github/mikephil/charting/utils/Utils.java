/*
 * Stand-in for MPAndroidChart v2.2.4 (not served here): utils.Utils, only the dp to pixel
 * conversion, from the system display density (no init(Context) needed).
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
