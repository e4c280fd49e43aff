/*
 * Supplies the play-type value for playback statistics, which here is always the one fixed online
 * value.
 */
package com.youku.lib.data;

/**
 * 播放统计用到的公共取值。
 */
public class StaticsUtil {

	/** 在线播放 */
	private static final String PLAY_TYPE_NET = "net";

	/**
	 * 播放类型：本应用的视频都从网络播放，没有本地缓存的播放。
	 */
	public static String getPlayType() {
		return PLAY_TYPE_NET;
	}
}
