/*
 * Wraps TextUtils.isEmpty, so null and "" both count as empty.
 */
package com.evtator.smartband.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * string is not empty
     */
    public static boolean isNotEmpty(String string) {
        return !TextUtils.isEmpty(string);
    }
}
