// Stand-in for the YKAnTracker SDK's id helper (no registry serves it): a random UUID made on first
// use and kept in the app's preferences.
package com.youku.YKAnTracker.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Utils {

	private static final String PREFS_NAME = "YKAnTracker";
	private static final String KEY_UUID = "uuid";

	public static synchronized String getUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = prefs.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
