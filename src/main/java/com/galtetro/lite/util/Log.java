/*
 * Wraps android.util.Log with one fixed tag. Info and debug messages are written only after
 * initialize(true), while warnings and errors are always written.
 */
package com.galtetro.lite.util;

public class Log {

    private static final String LOG_TAG = "Galtetro Lite";
    /**
     * Starts false, so calls to i and d made before initialize are dropped.
     */
    private static boolean sDebug = false;

    public static void initialize(boolean debug) {
        sDebug = debug;
    }

    public static void i(String msg) {
        if (sDebug) {
            android.util.Log.i(LOG_TAG, msg);
        }
    }

    public static void i(String msg, Exception e) {
        if (sDebug) {
            android.util.Log.i(LOG_TAG, msg, e);
        }
    }

    public static void e(String msg) {
        android.util.Log.e(LOG_TAG, msg);
    }

    public static void e(String msg, Exception e) {
        android.util.Log.e(LOG_TAG, msg, e);
    }

    public static void w(String msg) {
        android.util.Log.w(LOG_TAG, msg);
    }

    public static void w(String msg, Exception e) {
        android.util.Log.w(LOG_TAG, msg, e);
    }

    public static void d(String msg) {
        if (sDebug) {
            android.util.Log.d(LOG_TAG, msg);
        }
    }

    public static void d(String msg, Exception e) {
        if (sDebug) {
            android.util.Log.d(LOG_TAG, msg, e);
        }
    }
}
