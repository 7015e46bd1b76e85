/*
 * Holds dip2px, which scales by the screen density and adds 0.5 before truncating: 3 dp at density
 * 1.5 gives 4.5 + 0.5 = 5 px.
 */
package com.evtator.smartband.utils;

import android.content.Context;

public class commonUtils {

    /**
     * Converts dp to whole pixels for the screen's density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
