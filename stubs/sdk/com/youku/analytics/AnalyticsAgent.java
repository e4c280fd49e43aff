// Stand-in for the Youku analytics SDK's AnalyticsAgent (no registry serves it): sessions, play
// events and custom events are written to the log.
package com.youku.analytics;

import android.content.Context;
import android.util.Log;

import com.youku.YKAnTracker.tool.SessionUnitil;
import com.youku.analytics.data.PlayActionData;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsAgent {

	private static final String TAG = "AnalyticsAgent";

	private static boolean test;
	private static boolean testHost;
	private static boolean debugMode;
	private static String sessionId;
	private static String sessionPage;
	private static long sessionStart;

	public static void init(Context context, String userAgent, String pid, String appName) {
		log("init app=" + appName + " pid=" + pid + " userAgent=" + userAgent);
	}

	public static void setTest(boolean isTest) {
		test = isTest;
	}

	public static void setTestHost(boolean isTestHost) {
		testHost = isTestHost;
	}

	public static void setDebugMode(boolean isDebugMode) {
		debugMode = isDebugMode;
	}

	public static synchronized void startSession(Context context, String page, String userId) {
		sessionId = SessionUnitil.creatSession();
		sessionPage = context.getClass().getSimpleName() + "/" + page;
		sessionStart = System.currentTimeMillis();
		log("session start " + sessionId + " " + sessionPage + " user=" + userId);
	}

	public static synchronized void endSession(Context context, String userId) {
		if (sessionId == null) {
			return;
		}
		log("session end " + sessionId + " " + sessionPage + " user=" + userId
				+ " duration=" + (System.currentTimeMillis() - sessionStart) + "ms");
		sessionId = null;
	}

	public static void onKillProcess(Context context, String userId) {
		endSession(context, userId);
		log("process end user=" + userId);
	}

	public static void playRequest(Context context, String vid, String playType, String userId) {
		log("play request vid=" + vid + " type=" + playType + " user=" + userId);
	}

	public static void playStart(Context context, PlayActionData.Builder data, String userId) {
		log("play start " + data + " user=" + userId);
	}

	public static void playPause(Context context, String vid, String userId) {
		log("play pause vid=" + vid + " user=" + userId);
	}

	public static void playContinue(Context context, String vid, String status, String userId) {
		log("play continue vid=" + vid + " status=" + status + " user=" + userId);
	}

	public static void playEnd(Context context, PlayActionData.Builder data, String userId) {
		log("play end " + data + " user=" + userId);
	}

	public static void playHeart(Context context, PlayActionData.Builder data, String userId) {
		log("play heart " + data + " user=" + userId);
	}

	public static void adPlayStart(Context context, String vid, boolean isP2P, ArrayList<String> adList, String userId) {
		log("ad start vid=" + vid + " p2p=" + isP2P + " ads=" + adList + " user=" + userId);
	}

	public static void adPlayEnd(Context context, String vid, boolean isP2P, ArrayList<String> adList, String userId) {
		log("ad end vid=" + vid + " p2p=" + isP2P + " ads=" + adList + " user=" + userId);
	}

	public static void trackCustomEvent(Context context, String eventId, String page, String label, String userId) {
		log("event " + eventId + " page=" + page + " label=" + label + " user=" + userId);
	}

	public static void trackExtendCustomEvent(Context context, String eventId, String page, String label, String userId,
			HashMap<String, String> extend) {
		log("event " + eventId + " page=" + page + " label=" + label + " user=" + userId + " " + extend);
	}

	/** Debug mode logs at debug level, otherwise at info; test runs are marked. */
	private static void log(String message) {
		Log.println(debugMode ? Log.DEBUG : Log.INFO, TAG, (test || testHost ? "[test] " : "") + message);
	}
}
