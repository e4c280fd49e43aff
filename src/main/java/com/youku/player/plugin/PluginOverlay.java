/*
 * Every event method here is empty or returns the neutral value, so a plugin ignores any event it
 * does not override. The delegate passed to the constructor is kept in a public field, through
 * which subclasses reach the player.
 */
package com.youku.player.plugin;

import android.widget.FrameLayout;

import com.youku.player.base.YoukuBasePlayerActivity;

/**
 * A layer over the video (controls, ads) that the player's events reach through PluginManager
 * while the activity has it attached. The methods below are the events; each plugin overrides those it
 * acts on. Positions and durations are in milliseconds.
 */
public abstract class PluginOverlay extends FrameLayout {

	/**
	 * Neither private nor final, so code outside the plugin can read it and replace it.
	 */
	public MediaPlayerDelegate mMediaPlayerDelegate;

	/**
	 * The view is built on the player activity, so every plugin's context is that activity.
	 */
	public PluginOverlay(YoukuBasePlayerActivity context, MediaPlayerDelegate mediaPlayerDelegate) {
		super(context);
		mMediaPlayerDelegate = mediaPlayerDelegate;
	}

	/**
	 * Does nothing by default; a plugin that does not override it keeps whatever visibility its
	 * view already has.
	 */
	public void setVisible(boolean visible) {
	}

	public void onBufferingUpdateListener(int percent) {
	}

	public void onCompletionListener() {
	}

	/**
	 * @return true when the plugin handled the error
	 */
	public boolean onErrorListener(int what, int extra) {
		// False by default, so a plugin that does not override this never claims an error.
		return false;
	}

	public void OnPreparedListener() {
	}

	public void OnSeekCompleteListener() {
	}

	public void OnVideoSizeChangedListener(int width, int height) {
	}

	public void OnTimeoutListener() {
	}

	public void OnCurrentPositionChangeListener(int currentPosition) {
	}

	/** The video is opening or stalls. */
	public void onLoadingListener() {
	}

	public void onLoadedListener() {
	}

	public void onNotifyChangeVideoQuality() {
	}

	/** The first frame of the video is shown. */
	public void onRealVideoStart() {
	}

	public void onRealVideoStarted() {
	}

	public void onUp() {
	}

	public void onDown() {
	}

	public void onClearUpDownFav() {
	}

	public void onFavor() {
	}

	public void onUnFavor() {
	}

	public void newVideo() {
	}

	public void onVolumnUp() {
	}

	public void onVolumnDown() {
	}

	public void onMute(boolean mute) {
	}

	/** Playback starts or resumes. */
	public void onStart() {
	}

	public void onPause() {
	}

	/** A new video replaced the one before. */
	public void onVideoChange() {
	}

	/** The player is about to open a video. */
	public void onVideoInfoGetting() {
	}

	/** The player has the video it is to open. */
	public void onVideoInfoGetted() {
	}

	public void onADplaying() {
	}

	public void onVideoInfoGetFail(boolean isRetry) {
	}

	public void back() {
	}
}
