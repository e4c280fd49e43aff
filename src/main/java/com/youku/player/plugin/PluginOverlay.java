package com.youku.player.plugin;

import android.widget.FrameLayout;

import com.youku.player.base.YoukuBasePlayerActivity;

/**
 * A layer over the video (controls, ads) that the player's events reach through PluginManager
 * while the activity has it attached. The methods below are the events; each plugin says what it
 * does with them. Positions and durations are in milliseconds.
 */
public abstract class PluginOverlay extends FrameLayout {

	public MediaPlayerDelegate mMediaPlayerDelegate;

	public PluginOverlay(YoukuBasePlayerActivity context, MediaPlayerDelegate mediaPlayerDelegate) {
		super(context);
		mMediaPlayerDelegate = mediaPlayerDelegate;
	}

	public abstract void setVisible(boolean visible);

	public abstract void onBufferingUpdateListener(int percent);

	public abstract void onCompletionListener();

	/**
	 * @return true when the plugin handled the error
	 */
	public abstract boolean onErrorListener(int what, int extra);

	public abstract void OnPreparedListener();

	public abstract void OnSeekCompleteListener();

	public abstract void OnVideoSizeChangedListener(int width, int height);

	public abstract void OnTimeoutListener();

	public abstract void OnCurrentPositionChangeListener(int currentPosition);

	/** The video is opening or stalls. */
	public abstract void onLoadingListener();

	public abstract void onLoadedListener();

	public abstract void onNotifyChangeVideoQuality();

	/** The first frame of the video is shown. */
	public abstract void onRealVideoStart();

	public abstract void onRealVideoStarted();

	public abstract void onUp();

	public abstract void onDown();

	public abstract void onClearUpDownFav();

	public abstract void onFavor();

	public abstract void onUnFavor();

	public abstract void newVideo();

	public abstract void onVolumnUp();

	public abstract void onVolumnDown();

	public abstract void onMute(boolean mute);

	/** Playback starts or resumes. */
	public abstract void onStart();

	public abstract void onPause();

	/** A new video replaced the one before. */
	public abstract void onVideoChange();

	/** The player is about to open a video. */
	public abstract void onVideoInfoGetting();

	/** The player has the video it is to open. */
	public abstract void onVideoInfoGetted();

	public abstract void onADplaying();

	public abstract void onVideoInfoGetFail(boolean isRetry);

	public abstract void back();
}
