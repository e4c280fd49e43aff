/*
 * A callback contract from the player to one protocol: state transitions, position and duration
 * updates, volume and mute changes, and one query for where playback should begin.
 */
package com.youku.multiscreen;

/**
 * Player state reported to a multiscreen protocol (DLNA or AirPlay). Positions and durations are
 * in seconds.
 */
public interface MediaListener {

	void onLoading();

	void onPlayStart();

	void onPlay();

	void onPause();

	void onStop();

	void onPlayEnd();

	void onPositionChange(int position);

	void onDurationChanged(int duration);

	void onVolumeChange(int volume);

	void onMute(boolean isMute);

	/**
	 * The position, in seconds, the player should seek to once playback has started; 0 for none.
	 */
	int getStartedPosition();
}
