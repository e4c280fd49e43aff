/*
 * Callbacks for ad playback start, countdown ticks and end, by position.
 */
package com.youku.player.utils;

public interface OnADPlayListener {
	public void onADPlayStart(int adPlayPosition);
	public void onADPlayingCountDown(int adPlayPosition, int adSecond, int adTotal);
	public void onADPlayEnd(int adPlayPositon);
}
