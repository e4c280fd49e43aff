/*
 * Holds the player's loading timeout in one static field for the whole process: 30 seconds until
 * setPlayTimeOut replaces it.
 */
package com.youku.player.util;

/**
 * Player settings shared by the player's parts.
 */
public class PlayerUtil {

	private static int playTimeOut = 30;

	/**
	 * Seconds the player may stay loading (opening the video or buffering) before it reports a
	 * timeout.
	 */
	public static void setPlayTimeOut(int seconds) {
		playTimeOut = seconds;
	}

	public static int getPlayTimeOut() {
		return playTimeOut;
	}
}
