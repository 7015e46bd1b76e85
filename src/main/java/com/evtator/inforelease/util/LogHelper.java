/*
 * Writes info, error and debug messages under one fixed tag, each prefixed with the calling class,
 * method and line number taken from a fresh Throwable's stack trace. Each public method first
 * records the caller with getName, then builds the text with createLog.
 */
package com.evtator.inforelease.util;

import android.util.Log;

public class LogHelper {
    private final static boolean INFO_ENABLED = true;
    private  final static boolean ERROR_ENABLED = true;
    private  final static boolean DEBUG_ENABLED = true;
    private static final boolean all=INFO_ENABLED||ERROR_ENABLED||DEBUG_ENABLED;
    /**
     * These static fields carry the caller from getName to createLog, so getName must run first in
     * the same call. Calls made on two threads at once share them.
     */
    private static String className;
    private static String methodName;
    private static int lineName;
    private static final String TAG="LogHelper";

    public static void i(String msg){
        getName(new Throwable().getStackTrace());
        if (INFO_ENABLED)
            Log.i(TAG, createLog(msg));
    }

    public static void e(String msg){
        getName(new Throwable().getStackTrace());
        if (ERROR_ENABLED)
            Log.e(TAG, createLog(msg));
    }

    public static void d(String msg){
        getName(new Throwable().getStackTrace());
        if (DEBUG_ENABLED)
            Log.d(TAG, createLog(msg));
    }
    private static void  getName(final StackTraceElement[] sts){
        // Element 0 is the i, e or d method that created the Throwable, so element 1 is its
        // caller. This holds only while the trace is captured directly inside those methods.
        className = sts[1].getClassName();
        methodName = sts[1].getMethodName();
        lineName = sts[1].getLineNumber();
    }
    private static String createLog( String log ) {

        StringBuffer buffer = new StringBuffer();
        // The result looks like "com.x.Foo:bar:42:msg".
        buffer.append(className + ":");
        buffer.append(methodName + ":");
        buffer.append(lineName + ":");
        buffer.append(log);

        return buffer.toString();
    }
}
