/*
 * Static logging facade: each level (assert via Log.wtf, error, warn, info, debug, verbose) has
 * four overloads that build a message string and pass it to getLine. getLine reads the current
 * thread's stack to find the code that called the public overload. The tag is that caller's source
 * file name without its extension, and the message is "method:line text". The boolean constants
 * switch each level on or off. get returns a similar one-line string for the code that called get.
 */
package com.evtator.inforelease.util;

import android.annotation.SuppressLint;
import android.util.Log;

/**
 *  打印格式 tag 为文件名(不带后缀)，消息为 方法名:行号 消息
 */
@SuppressLint("DefaultLocale") public final class PLog {
    static final boolean WARN = true;

    static final boolean VERBOSE = true;

    static final boolean INFO = true;

    static final boolean ERR = true;

    static final boolean DEBUG = true;

    static final boolean AS = true;

    /**
     * Only the last extension is removed: "MainActivity.java" gives "MainActivity", "a.b.java"
     * gives "a.b", and ".java" stays whole because the dot sits at index 0. A null or empty name,
     * as for frames without file info, gives "".
     */
    private static String getName(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }

        int i = name.lastIndexOf('.');
        return i > 0 ? name.substring(0, i) : name;
    }

    public static String get(Object msg) {
        StackTraceElement traceElements[] = Thread.currentThread().getStackTrace();
        // On Android, frames 0 and 1 are the stack-walking calls themselves and frame 2 is get, so
        // frame 3 is the code that called get.
        StackTraceElement main = traceElements[3];
        return String.format("%s.%s:%d %s",
                getName(main.getFileName()), main.getMethodName(), main.getLineNumber(), msg);
    }

    private static String[] getLine(String msg) {
        StackTraceElement traceElements[] = Thread.currentThread().getStackTrace();

        // This is one frame deeper than in get: frame 2 is getLine, frame 3 is the public
        // overload, and frame 4 is its caller. Any extra wrapper between the caller and the
        // overload would shift this index.
        StackTraceElement main = traceElements[4];
        // The array holds the tag, the formatted message and the raw text, in that order; the
        // level methods use only the first two.
        return new String[]{getName(main.getFileName()),
                String.format("%s:%d %s", main.getMethodName(),
                        main.getLineNumber(), msg), msg};
    }

    private static void assertRecord(String[] msgs) {
        if (AS) {
            Log.wtf(msgs[0], msgs[1]);
        }
    }

    public static void a() {
        // An empty message still logs "method:line " so that the call site is recorded.
        assertRecord(getLine(""));
    }

    public static void a(Object object) {
        // Concatenating with "" turns a null argument into "null" instead of throwing.
        assertRecord(getLine("" + object));
    }

    public static void a(String msg) {
        assertRecord(getLine(msg));
    }

    /**
     * A call with a single string resolves to a(String), so a "%" in a plain message is not
     * parsed. With arguments, a format that does not match them throws before anything is logged.
     */
    public static void a(String format, Object... args) {
        assertRecord(getLine(String.format(format, args)));
    }

    private static void err(String[] msgs) {
        if (ERR) {
            Log.e(msgs[0], msgs[1]);
        }

    }

    public static void e() {
        err(getLine(""));
    }

    public static void e(Object object) {
        err(getLine("" + object));
    }

    public static void e(String msg) {
        err(getLine(msg));
    }

    public static void e(String format, Object... args) {
        err(getLine(String.format(format, args)));
    }

    private static void warn(String[] msgs) {
        if (WARN) {
            Log.w(msgs[0], msgs[1]);
        }

    }

    public static void w() {
        warn(getLine(""));
    }

    public static void w(Object object) {
        warn(getLine("" + object));
    }

    public static void w(String msg) {
        warn(getLine(msg));
    }

    public static void w(String format, Object... args) {
        warn(getLine(String.format(format, args)));
    }

    private static void info(String[] msgs) {
        if (INFO) {
            Log.i(msgs[0], msgs[1]);
        }

    }

    public static void i() {
        info(getLine(""));
    }

    public static void i(Object object) {
        info(getLine("" + object));
    }

    public static void i(String msg) {
        info(getLine(msg));
    }

    public static void i(String format, Object... args) {
        info(getLine(String.format(format, args)));
    }

    private static void debug(String[] msgs) {
        if (DEBUG) {
            Log.d(msgs[0], msgs[1]);
        }

    }

    public static void d() {
        debug(getLine(""));
    }

    public static void d(Object object) {
        debug(getLine("" + object));
    }

    public static void d(String msg) {
        debug(getLine(msg));
    }

    public static void d(String format, Object... args) {
        debug(getLine(String.format(format, args)));
    }

    private static void verbose(String[] msgs) {
        if (VERBOSE) {
            Log.v(msgs[0], msgs[1]);
        }

    }

    public static void v() {
        verbose(getLine(""));
    }

    public static void v(Object object) {
        verbose(getLine("" + object));
    }

    public static void v(String msg) {
        verbose(getLine(msg));
    }

    public static void v(String format, Object... args) {
        verbose(getLine(String.format(format, args)));
    }
}
