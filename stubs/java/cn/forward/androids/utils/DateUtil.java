/*
 * Stand-in for Androids' cn.forward.androids.utils.DateUtil (no registry serves the library): the
 * current date and time in a SimpleDateFormat pattern.
 */
package cn.forward.androids.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    private DateUtil() {
    }

    public static String getDate(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}
