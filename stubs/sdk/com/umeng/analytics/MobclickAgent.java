// Stand-in for the Umeng analytics SDK's MobclickAgent (old 5.x API, not served by a registry):
// events and page sessions are written to the log; the online configuration holds no values.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static UmengOnlineConfigureListener onlineConfigureListener;
	/** Start times of the key-value events begun and not yet ended, by event id + label. */
	private static final Map<String, Long> kvEventStarts = new HashMap<String, Long>();
	private static String resumedPage;
	private static long resumedAt;

	/**
	 * Answers the listener on the main thread, after the caller's current work, so a listener set
	 * just after this call gets the answer: an empty configuration.
	 */
	public static void updateOnlineConfig(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengOnlineConfigureListener listener = onlineConfigureListener;
				if (listener != null) {
					// Always empty, as nothing is fetched; Umeng's agent passes the online
					// parameters it gets from its server.
					listener.onDataReceived(new JSONObject());
				}
			}
		});
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		onlineConfigureListener = listener;
	}

	public static synchronized void onResume(Context context) {
		resumedPage = context.getClass().getSimpleName();
		resumedAt = System.currentTimeMillis();
		// Umeng's agent also sends page sessions to its server; here they are only logged.
		Log.i(TAG, "page start: " + resumedPage);
	}

	public static synchronized void onPause(Context context) {
		endPage(context.getClass().getSimpleName());
	}

	public static synchronized void onKillProcess(Context context) {
		if (resumedPage != null) {
			endPage(resumedPage);
		}
		// Umeng's agent saves its unsent statistics here before the process dies; this stub only
		// ends the open page.
		Log.i(TAG, "process end");
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "event " + eventId + " label=" + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.i(TAG, "event " + eventId + " " + attributes);
	}

	public static void onEventDuration(Context context, String eventId, String label, long duration) {
		Log.i(TAG, "event " + eventId + " label=" + label + " duration=" + duration + "ms");
	}

	public static synchronized void onKVEventBegin(Context context, String eventId, Map<String, String> attributes, String label) {
		kvEventStarts.put(eventId + label, System.currentTimeMillis());
		Log.i(TAG, "event begin " + eventId + " label=" + label + " " + attributes);
	}

	public static synchronized void onKVEventEnd(Context context, String eventId, String label) {
		Long start = kvEventStarts.remove(eventId + label);
		if (start == null) {
			Log.w(TAG, "event end without begin: " + eventId + " label=" + label);
		} else {
			Log.i(TAG, "event end " + eventId + " label=" + label + " duration=" + (System.currentTimeMillis() - start) + "ms");
		}
	}

	private static void endPage(String page) {
		long duration = page.equals(resumedPage) ? System.currentTimeMillis() - resumedAt : 0;
		Log.i(TAG, "page end: " + page + " duration=" + duration + "ms");
		resumedPage = null;
	}
}
