package com.youku.player.apiservice;

import com.youku.player.module.VideoHistoryInfo;

/**
 * The host's play history: where to resume a video, and where to store how far it was played.
 */
public interface IVideoHistoryInfo {
	/**
	 * @return the resume point of vid, or null when there is none
	 */
	VideoHistoryInfo getVideoHistoryInfo(String vid);

	/**
	 * playSeconds and duration are in seconds.
	 */
	void addToPlayHistory(String videoId, int playSeconds, String title, String showId, int duration, int isStage, int stage);
}
