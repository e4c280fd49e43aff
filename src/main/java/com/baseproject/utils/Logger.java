/*
 * Wraps android.util.Log behind one static switch. Verbose, debug, info and warning messages are
 * dropped unless setDebugMode(true) was called. Error messages are always written.
 */
package com.baseproject.utils;

import android.util.Log;

/**
 * The app's log: android.util.Log, quiet unless debug mode is on (errors always go out).
 */
public class Logger {

    private static final String DEFAULT_TAG = "Youku";

    /**
     * Starts false, so until setDebugMode(true) is called only the e methods produce output; the
     * field is a plain static shared by every caller.
     */
    private static boolean sDebug = false;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches Log.
        if (sDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        if (sDebug) Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg) {
        if (sDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    /**
     * Not gated by sDebug, unlike v, d, i and w.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        // The throwable's toString serves as the message, and the stack trace follows it.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
