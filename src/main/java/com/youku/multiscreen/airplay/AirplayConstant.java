/*
 * Holds the log tag shared by the AirPlay classes here.
 */
package com.youku.multiscreen.airplay;

public class AirplayConstant {
	public static final String TAG = "Airplay";
}
