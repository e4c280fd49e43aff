/*
 * Holds process-wide settings that Util reads directly: the log tag and the application context.
 * It also sets the process User-Agent property.
 */
package com.baseproject.utils;

import android.content.Context;

/**
 * What the base library needs to know of the app, set once when the app starts.
 */
public class Profile {

    /** the app's tag, for the library's log */
    static String TAG = "Youku";

    /** the application context */
    static Context mContext;

    /**
     * Keeps the tag and the application context, and makes userAgent the process's HTTP
     * User-Agent ("http.agent", which HttpURLConnection sends and HttpRequestManager sets).
     */
    public static void initProfile(String tag, String userAgent, Context context) {
        // A null tag keeps the previous value, which is "Youku" until it is first set.
        if (tag != null) {
            TAG = tag;
        }
        // Only the application context is kept, never the context object that was passed in.
        mContext = context == null ? null : context.getApplicationContext();
        if (userAgent != null) {
            // A system property, so it applies to every HTTP connection in the process, not just
            // this library's.
            System.setProperty("http.agent", userAgent);
        }
    }
}
