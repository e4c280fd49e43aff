/*
 * Reads TG settings from the application's manifest meta-data once, in the constructor. It falls
 * back to an empty Bundle, so every getter works even when the lookup fails. The interval getters
 * parse the stored value as a long and keep their default unless the value is positive.
 */
package com.weldanix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weldanix.util.Logger2;

/**
 * TG settings, read from the application's meta-data in the manifest (as the publish channel is);
 * a missing or non-positive value gives the default.
 */
public final class ConfigManager {

	/**
	 * Meta-data names as they appear in the manifest.
	 */
	public static final String ReceiveTgUrl_Key            = "TGReceiveUrl";
	public static final String RunningTimeInterval_Key     = "TGRunningTimeInterval";
	public static final String BackgroundCheckInterval_Key = "TGBackgroundCheckInterval";
	public static final String ForeSessionInterval_Key     = "TGForeSessionInterval";

	private Bundle metaData = null;

	public ConfigManager(final Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = appInfo.metaData;
		} catch (Exception e) {
			Logger2.logException(e);
		}
		// metaData is null when the manifest declares none or the lookup threw; an empty Bundle
		// makes every lookup miss and return defaults.
		if (metaData == null) {
			metaData = new Bundle();
		}
	}

	/** Where the TG data is sent; "" when the manifest names none. */
	public final String getReceiveTgUrl() {
		Object url = metaData.get(ReceiveTgUrl_Key);
		// toString turns a value stored as something other than a String into text.
		return url == null ? "" : url.toString();
	}

	/** How often (ms) the foreground running time is added up; a multiple of the check interval. */
	public final long getRunningTimeInterval() {
		return getLong(RunningTimeInterval_Key, 60 * 1000L);
	}

	/** Period (ms) of the timer that checks whether the app is in the foreground. */
	public final long getBackgroundCheckInterval() {
		return getLong(BackgroundCheckInterval_Key, 10 * 1000L);
	}

	/** Minutes in the background after which coming back starts a new session. */
	public final long getForeSessionInterval() {
		return getLong(ForeSessionInterval_Key, 30L);
	}

	private long getLong(final String key, final long defaultValue) {
		// String.valueOf turns both a missing key and a numeric value into text before parsing.
		// Only positive results are kept: 0 or -5 give the default, while 120000 is returned as
		// is.
		final long value = EventTracker.toLongSafe(String.valueOf(metaData.get(key)));
		return value > 0 ? value : defaultValue;
	}
}
