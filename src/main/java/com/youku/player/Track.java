/*
 * All state is static, so one play session is tracked at a time for the whole process. Callers
 * feed it as playback goes: play and pause bracket the time played, setSeekPosition and
 * onChangeVideoQualityStart count events, and setPlayLoadingStartTime with setTrackPlayLoading
 * measures stalls. onPlayEnd then turns the totals into query parameters. Both reports build
 * URL-encoded &key=value pairs, add the host's extras when an IGetExtraParams is registered, and
 * hand the URL built by URLContainer to StatisticsTask_TV.
 */
package com.youku.player;

import android.content.Context;
import android.os.SystemClock;

import com.baseproject.utils.Logger;
import com.eltevel.statistics.StatisticsTask_TV;
import com.youku.YKAnTracker.tool.SessionUnitil;
import com.youku.lib.http.URLContainer;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.plugin.MediaPlayerDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * VV (video view) tracking of the play session: a begin report when a video starts and an end
 * report with the time played, seeks, stalls and quality changes, both sent to the statistics
 * server (statis/vv). init() opens a session, clear() closes it.
 */
public class Track {

	private static final String TAG = "Track";

	/**
	 * Null before init and after clear; it is then sent as an empty value.
	 */
	public static String sessionID;

	/**
	 * Registered by the host; without it, the extra parameters and the position and duration are
	 * left out.
	 */
	private static IGetExtraParams sExtraParams;

	private static boolean trackPlayLoading;
	private static int playLoadingPosition;
	private static int playLoadingStartTime;
	private static int loadingCount;
	private static int loadingSeconds;
	private static int seekCount;
	private static int seekPosition;
	private static int qualityChangeCount;
	private static boolean playCompleted;
	/**
	 * elapsedRealtime at the start of the running interval, 0 while not playing.
	 */
	private static long playStartMillis;
	/**
	 * Sum of the finished intervals, in ms.
	 */
	private static long playedMillis;

	/**
	 * What the host knows about the play that the player does not: anti-link parameters, the
	 * format, where the play came from and the feature's position and duration (ms).
	 */
	public interface IGetExtraParams {
		String getSidParams();

		int getVideoFormat();

		boolean isVideoPlaying();

		int getCurPosition();

		String getFrom();

		int getFromNo();

		int getVideoDuration();
	}

	public static void setIGetExtraParams(IGetExtraParams extraParams) {
		sExtraParams = extraParams;
	}

	/**
	 * Opens a new session and clears the counters.
	 */
	public static void init() {
		reset();
		sessionID = SessionUnitil.creatSession();
		Logger.d(TAG, "init sessionID=" + sessionID);
	}

	public static void clear() {
		reset();
		sessionID = null;
	}

	private static void reset() {
		trackPlayLoading = false;
		playLoadingPosition = 0;
		playLoadingStartTime = 0;
		loadingCount = 0;
		loadingSeconds = 0;
		seekCount = 0;
		seekPosition = 0;
		qualityChangeCount = 0;
		playCompleted = false;
		playStartMillis = 0;
		playedMillis = 0;
	}

	/**
	 * Playback runs: the time played counts from here.
	 */
	public static void play() {
		// A second play() while the clock runs keeps the first start.
		if (playStartMillis == 0) {
			playStartMillis = SystemClock.elapsedRealtime();
		}
	}

	public static void pause() {
		if (playStartMillis != 0) {
			// Example: play at 10000 ms and pause at 25000 ms add 15000, reported as playtime 15.
			playedMillis += SystemClock.elapsedRealtime() - playStartMillis;
			playStartMillis = 0;
		}
	}

	public static void setSeekPosition(int position) {
		seekCount++;
		// Only the last seek's target is reported, in seconds.
		seekPosition = position;
	}

	public static void onChangeVideoQualityStart() {
		qualityChangeCount++;
	}

	public static void setplayCompleted(boolean completed) {
		playCompleted = completed;
	}

	/**
	 * Whether a stall counts: off after a seek or a quality change, where loading is expected.
	 */
	public static void setTrackPlayLoading(boolean track) {
		trackPlayLoading = track;
	}

	public static void setPlayLoadingPosition(int position) {
		playLoadingPosition = position;
	}

	/**
	 * A stall starts at this time (seconds since boot); 0 ends it, and an ended stall that is
	 * tracked is counted.
	 */
	public static void setPlayLoadingStartTime(int seconds) {
		// Example: a start at 100, then 0 at 107 s since boot, gives loadingCount 1 and
		// loadingSeconds 7. A stall that ends while tracking is off is dropped, and a new start
		// over a running one replaces it uncounted.
		if (seconds == 0 && playLoadingStartTime > 0 && trackPlayLoading) {
			loadingCount++;
			loadingSeconds += (int) (SystemClock.elapsedRealtime() / 1000) - playLoadingStartTime;
		}
		playLoadingStartTime = seconds;
	}

	public static void onVVBegin(Context context, String vid, String guid, String playType, String playCode) {
		// Uses the current sessionID, so init should come first for the report to carry one.
		StringBuilder params = new StringBuilder("&type=begin");
		append(params, "vid", vid);
		append(params, "session", sessionID);
		append(params, "guid", guid);
		append(params, "playtype", playType);
		append(params, "playcode", playCode);
		appendExtra(params);
		send(URLContainer.getStatVVBegin(params.toString()));
	}

	public static void onPlayEnd(Context context, VideoUrlInfo videoInfo) {
		// Closes a running play interval so that it counts in playtime.
		pause();
		StringBuilder params = new StringBuilder("&type=end");
		append(params, "vid", videoInfo.getVid());
		append(params, "session", sessionID);
		append(params, "playtype", videoInfo.playType);
		append(params, "playcode", MediaPlayerDelegate.playCode);
		// Milliseconds to whole seconds, rounded down.
		append(params, "playtime", String.valueOf(playedMillis / 1000));
		append(params, "complete", playCompleted ? "1" : "0");
		append(params, "seek", String.valueOf(seekCount));
		append(params, "seekpos", String.valueOf(seekPosition / 1000));
		append(params, "loading", String.valueOf(loadingCount));
		append(params, "loadingtime", String.valueOf(loadingSeconds));
		append(params, "loadingpos", String.valueOf(playLoadingPosition / 1000));
		append(params, "qualitychange", String.valueOf(qualityChangeCount));
		if (sExtraParams != null) {
			// The host's feature position and duration, in seconds.
			append(params, "position", String.valueOf(sExtraParams.getCurPosition() / 1000));
			append(params, "duration", String.valueOf(sExtraParams.getVideoDuration() / 1000));
		}
		appendExtra(params);
		send(URLContainer.getStatVVEnd(params.toString()));
	}

	private static void appendExtra(StringBuilder params) {
		if (sExtraParams != null) {
			append(params, "format", String.valueOf(sExtraParams.getVideoFormat()));
			append(params, "from", sExtraParams.getFrom());
			append(params, "fromno", String.valueOf(sExtraParams.getFromNo()));
			append(params, "feature", sExtraParams.isVideoPlaying() ? "1" : "0");
			// Appended as given, not encoded, so it must already be a query fragment.
			params.append('&').append(sExtraParams.getSidParams());
		}
	}

	private static void append(StringBuilder params, String key, String value) {
		try {
			// Null becomes an empty value, so every key is always present.
			params.append('&').append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform supports, so this branch does not run in
			// practice.
			params.append('&').append(key).append('=').append(value);
		}
	}

	private static void send(String url) {
		Logger.d(TAG, "vv " + url);
		new StatisticsTask_TV(url).execute();
	}
}
