/*
 * Records app session data in a private SharedPreferences file and exposes it to JavaScript
 * through @JavascriptInterface methods, along with custom values, operation timings and events.
 * onAppLaunch loads the previous run's stored start, end, running time, battery and foreground
 * count into fields. It then deletes those keys so each run reports them once, saves a new start
 * time and starts a SessionTimerTask. onAppTerminate saves the end time and running time for the
 * next launch and stops the timer. The timer task updates runningTimeSeconds, inForeground,
 * foregroundCount and preBackgroundTime from its own thread and persists them through savePref.
 */
package com.weldanix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.weldanix.util.Logger2;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class SessionTracker extends BaseTracker {

	public static final String PublishChannel_Key      = "PublishChannel";
	public static final String IsAppRunBeforeFlag      = "isAppRunBefore";	

	String appKey = null;
	Context context = null;
	private Timer timer = null;
	private SharedPreferences prefs = null;
	private FailUrlStore failUrlStore = null;
	ConfigManager config = null;
	private EventTracker eventRecorder = null;
	
	/**
	 * Seconds of foreground time accumulated by SessionTimerTask; persisted by that task and by
	 * onAppTerminate.
	 */
	long runningTimeSeconds = 0;
	boolean inForeground = false;
	int foregroundCount = 0;
	String preBackgroundTime = "";
	/**
	 * Previous run's values, loaded once by onAppLaunch and returned by the getters; each stays
	 * "0" until then.
	 */
	private String startTime = "0";
	private String endTime = "0";
	private String runningTime = "0";
	private String startBattery = "0";
	private String endBattery = "0";
	private String wasteBattery = "0";
	
	private String appOpenCount= "0";
	/**
	 * Read once from ConfigManager in the constructor; SessionTimerTask divides recordIntervalMs
	 * by timerPeriodMs to get the number of ticks per record.
	 */
	long recordIntervalMs ;
	long timerPeriodMs ;

	public SessionTracker(final Context cont) {
		this.context = cont;
		// One preference file holds session keys, custom values and operation timings alike.
		prefs = context.getSharedPreferences("TGInfoStoreFile", android.content.Context.MODE_PRIVATE);
		failUrlStore = new FailUrlStore(context,"TGFailUrlStoreFile");
		
		config = new ConfigManager(context);
		eventRecorder = new EventTracker(context);
		recordIntervalMs = config.getRunningTimeInterval();
		timerPeriodMs = config.getBackgroundCheckInterval();
	}

	public final void onAppLaunch(final String appKey) {

		this.appKey = appKey;
		Logger2.log("TG", "onAppLaunch() in");
		
		startTime = getPref("last-RunningTime|start");
		endTime = getPref("last-RunningTime|end");
		runningTime = getPref("last-RunningTime");
		startBattery = getPref("last-WasteBattery|start");
		endBattery = getPref("last-WasteBattery|end");
		// Battery used last run is start minus end, e.g. "80" and "65" give "15".
		wasteBattery = EventTracker.toLongSafe(startBattery) - EventTracker.toLongSafe(endBattery) + "";
		appOpenCount = getPref("app-fore-count");
		// Removing the keys after reading them means a second launch without a terminate in
		// between sees empty values.
		removePref("last-RunningTime|start");
		removePref("last-RunningTime|end");
		removePref("last-RunningTime");
		removePref("last-WasteBattery|start");
		removePref("last-WasteBattery|end");
		removePref("last-WasteBattery");
		removePref("app-fore-count");

		Logger2.log("TG","lastStartTime:"+startTime+",lastEndTime:"+endTime+",lastRunningTime:"+runningTime+
				",lastStartBattery:"+startBattery+",lastEndBattery:"+endBattery+",lastWasteBattery:"+wasteBattery+
				",lastAppForeCount:"+appOpenCount);
		
		//----------------- start timer to measure
		
		EventTracker.currentTime();
		savePref("last-RunningTime|start", EventTracker.currentTime());
		
		try {
			TimerTask timerTask= new SessionTimerTask(this);
			// Only the first call creates and schedules a timer; while one exists, the new task is
			// created but never scheduled. The first tick comes 10 s later, then one every
			// timerPeriodMs.
			if (timer == null) {
				timer = new Timer();
				//run it after 10s,
				timer.schedule(timerTask, 10 * 1000, timerPeriodMs);
			}
		}catch (Exception e) {
			Logger2.logException(e);
		}
	}

	public final void onAppTerminate() {
		
		Logger2.log("TG", "onAppTerminate() in");
		//----------- stop timer to measure
		
		savePref("last-RunningTime|end", EventTracker.currentTime());
		// These become the "last-" values that the next onAppLaunch reads.
		savePref("last-RunningTime", runningTimeSeconds + "");

		long endBattery = EventTracker.toLongSafe(getPref("last-WasteBattery|start")) - EventTracker.toLongSafe(null);
		savePref("last-WasteBattery", endBattery + "");
		
		savePref("last-WasteBattery|end", null);
		if (timer != null) {
			timer.cancel();
			// Nulling the field lets a later onAppLaunch create and schedule a fresh Timer, since
			// a cancelled Timer cannot be reused.
			timer = null;
		}
	}

	public final void saveFailUrl(final String url) {
		failUrlStore.saveFailUrl(url,0);
	}
	
	public final String getReceiveTGUrl(){
		return config.getReceiveTgUrl();
	}
	
	@JavascriptInterface
	public final String getAppPublishChannel() {
		String publishChannel = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString(PublishChannel_Key);
			// A missing meta-data key gives a null channel, which this concatenation turns into
			// the text "null"; a null metaData bundle throws, and the result stays empty.
			publishChannel = channel + "";
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return publishChannel;
	}
	
	@JavascriptInterface
	public final boolean isAppRunBefore() {
		// A missing flag reads as "", which parses to false.
		return Boolean.parseBoolean(getPref(IsAppRunBeforeFlag));
	}

	@JavascriptInterface
	public final void setAppRunBefore(boolean isRunBefore) {
		savePref(IsAppRunBeforeFlag,isRunBefore + "");
	}

	@JavascriptInterface
	public final String getRunningTime() {
		return runningTime;
	}

	@JavascriptInterface
	public final String getStartTime() {
		return startTime;
	}

	@JavascriptInterface
	public final String getEndTime() {
		return endTime;
	}

	@JavascriptInterface
	public final String getWasteBattery() {
		return wasteBattery;
	}

	@JavascriptInterface
	public final String getStartBattery() {
		return startBattery;
	}

	@JavascriptInterface
	public final String getEndBattery() {
		return endBattery;
	}

	@JavascriptInterface
	public final String getCurrentBattery() {
		return null;//wait for modify
	}

	@JavascriptInterface
	public final String getAppOpenCount() {
		return appOpenCount;
	}

	@JavascriptInterface
	public final void setCustomValue(String id, String name, String value) {
		// Keys take the form "id:name", the same form operation durations use, so
		// setCustomValue("a","b",...) and getOperactionDuration("a","b") share one entry.
		savePref(id + ":" + name, value);
	}

	@JavascriptInterface
	public final String getCustomValue(String id, String name) {
		return getPref(id + ":" + name);
	}

	@JavascriptInterface
	public final void onOperactionStart(String operactionID, String operactionName) {
		savePref(operactionID + ":" + operactionName + "|start", EventTracker.currentTime());
	}

	/**
	 * Pairs with onOperactionStart: it reads the "|start" time that method saved, stores the end
	 * under "|end", and stores the difference under the bare key that getOperactionDuration reads.
	 */
	@JavascriptInterface
	public final void onOperactionEnd(String operactionID, String operactionName) {
		String key = operactionID + ":" + operactionName;
		String endKey = key + "|end";
		final String currentTime = EventTracker.currentTime();
		savePref(endKey, currentTime);
		String startTime = getPref(key + "|start");
		long duration = EventTracker.timeDiff(startTime, currentTime);
		savePref(key, duration + "");
	}
	
	@JavascriptInterface
	public final String getOperactionDuration(String operactionID, String operactionName) {
		return getPref(operactionID + ":" + operactionName);
	}
	
	@JavascriptInterface
	public final void setOperactionDuration(String operactionID, String operactionName, double duration) {
		// Overwrites any measured duration with the double as text, e.g. 1.5 becomes "1.5".
		savePref(operactionID + ":" + operactionName,duration+"");
	}

	@JavascriptInterface
	public final void eventStart(final String eventID, final String primaryKey, Map<String, String> actionProperty) {
		eventRecorder.eventStart(eventID, primaryKey, actionProperty);
	}

	@JavascriptInterface
	public final void eventEnd(String eventID, String primaryKey) {
		eventRecorder.eventEnd(eventID, primaryKey);
	}
	
	@JavascriptInterface
	public final void event(String eventID, Map<String, String> actionProperty) {
		eventRecorder.singleEvent(eventID, actionProperty);
	}

	@JavascriptInterface
	public final String readEventInfos() {
		return eventRecorder.drainEvents();
	}
	
	//---------------------------------------- utilities
	
	final void savePref(final String k, final String v) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(k, v);
		editor.commit();
	}

	private String getPref(final String k) {
		// Missing keys read as the empty text.
		return prefs.getString(k, "");
	}

	private void removePref(final String k) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(k);
		editor.commit();
	}

}
