/*
 * A single static helper that sets window flags on one activity; the flags belong to that window
 * only and are never cleared here, so they last while the window lives.
 */
package com.youku.multiscreen.dlna;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Screen helpers for the player that a DLNA or AirPlay sender starts.
 */
public class ScreenUtils {

	/**
	 * Turns the screen on, in case the device was asleep when the video was pushed, and keeps it
	 * on while the activity is shown.
	 */
	public static void setScreenON(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
