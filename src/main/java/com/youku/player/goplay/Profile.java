/*
 * Player-wide settings kept in static fields that any code reads and writes directly, with no
 * locking. videoQuality starts at 1 and changes only through setVideoQuality, which stores any int
 * without checking its range.
 */
package com.youku.player.goplay;

/**
 * Player-wide settings of the current play.
 */
public class Profile {
	/**
	 * The device id the VV reports carry.
	 */
	public static String GUID = "";
	/**
	 * true: the Android media player plays the address the host gives; false: the host asks for a
	 * video by id and quality (a push with the youkutv scheme).
	 */
	public static boolean USE_SYSTEM_PLAYER = true;

	private static int videoQuality = 1;

	/**
	 * 0 super HD (hd2), 1 HD, 2 SD, 3 automatic.
	 */
	public static void setVideoQuality(int quality) {
		videoQuality = quality;
	}
}
