/*
 * Maps a millisecond duration onto Android's two toast lengths and returns the platform toast
 * without showing it, so callers still call show().
 */
package com.evtator.widgets;

import android.content.Context;

/**
 * Toast whose duration is given in milliseconds (1500, 3000...). Android shows a toast for one of
 * two lengths only, so a duration up to two seconds gives the short one and a longer one the long
 * one; LENGTH_SHORT itself (0) gives the short one.
 */
public class Toast {
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;

    private static final int SHORT_MILLIS = 2000;

    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        // Example: 3000 > 2000 gives LENGTH_LONG. Exactly 2000, zero and negative values all give
        // LENGTH_SHORT.
        return android.widget.Toast.makeText(context, text, duration > SHORT_MILLIS
                ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT);
    }

    public static android.widget.Toast makeText(Context context, int resId, int duration) {
        // Resolves the string resource first, then applies the same threshold.
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
