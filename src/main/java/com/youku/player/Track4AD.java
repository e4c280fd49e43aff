/*
 * Measures, in milliseconds, the time from the first start() after init() to the next
 * onFirstFrameLoaded(), kept as a two-decimal string. The two flags make this happen once per
 * init(): start() only arms the timer while the start flag is set, and onFirstFrameLoaded() only
 * records while start() has armed it.
 */
package com.youku.player;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.baseproject.utils.Logger;

public class Track4AD {
    
    private static final String TAG = "Track4AD";
    
    private static long loadingToPlayStartTime;
    
    private static String beforeDuration = "";
    

    private static boolean trackLoadingToPlayStart;
    private static boolean trackLoadingToPlayEnd;
    /**
     * Must run before start() has any effect, since the start flag is false by default.
     */
    public static void init() {
        trackLoadingToPlayStart = true;
        trackLoadingToPlayEnd = false;
        loadingToPlayStartTime = 0;
        beforeDuration = "";
    }
    @SuppressLint("DefaultLocale")
    public static void onFirstFrameLoaded() {
        if(trackLoadingToPlayEnd) {
            trackLoadingToPlayEnd = false;
            // Example: start at 5000 ms, first frame at 6250 ms gives "1250.00"; the default
            // locale formats it, so the separator may be a comma.
            beforeDuration = String.format("%.2f", (float) (System.nanoTime() / 1000000 - loadingToPlayStartTime));
            Logger.d(TAG, "onFirstFrameLoaded beforeDuration=" + beforeDuration);
        }
    }
    public static void start() {
        if(trackLoadingToPlayStart) {
            trackLoadingToPlayStart = false;
            trackLoadingToPlayEnd = true;
            loadingToPlayStartTime = System.nanoTime() / 1000000;
            Logger.d(TAG, "start loadingToPlayStartTime=" + loadingToPlayStartTime);
        }
    }
    
    public static String getBeforeDuration() {
        // Returns "0" until a first frame has been measured since the last init().
        return TextUtils.isEmpty(beforeDuration) ? "0" :  beforeDuration;
    }
    
    public static void clear() {
        // Logs the calling stack trace, then resets all timing state exactly as init() does.
        Logger.d(TAG, "clear!!" + Log.getStackTraceString(new Exception()));
        init();
    }
}
