/*
 * Stores one boolean in a private preferences file that isDarkTheme reads back; the file and key
 * are fixed, so all callers share the same choice.
 */
package com.evtator.smartband.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the band screens' theme choice between visits.
 */
public class MainUiUtil {
    private static final String PREFS = "smartband_ui";
    private static final String DARK_THEME = "dark_theme";

    public static void saveTheme(Context context, boolean isDarkTheme) {
        if (context == null) {
            return;
        }
        // apply() makes the value visible to reads at once and writes the file in the background.
        getPrefs(context).edit().putBoolean(DARK_THEME, isDarkTheme).apply();
    }

    /**
     * Dark until a choice has been saved.
     */
    public static boolean isDarkTheme(Context context) {
        return getPrefs(context).getBoolean(DARK_THEME, true);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
