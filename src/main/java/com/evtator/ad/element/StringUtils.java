/*
 * Null-safe text helpers that never throw: a path's last segment, and an integer parse with a
 * fallback.
 */
package com.evtator.ad.element;

/**
 * Small text helpers.
 */
public class StringUtils {

    /**
     * The file name at the end of a path or URL: "/a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // Either separator counts; with neither, index is -1 and the whole text is returned, so
        // "a.jpg" stays "a.jpg".
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(index + 1);
    }

    /**
     * The whole number written in text, or defaultValue when there is none.
     */
    public static int toInteger(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; "4.2" or a number beyond int
            // range throws and yields defaultValue.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
