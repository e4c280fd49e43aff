/*
 * A plain pair of public ints, both zero until the host sets them.
 */
package com.youku.player.module;

/**
 * Where a video was left, as the host hands it to the player: both values in seconds.
 */
public class VideoHistoryInfo {
	public int duration;
	public int playTime;
}
