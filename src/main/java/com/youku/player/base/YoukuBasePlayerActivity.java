/*
 * Holds the references the player view hands over and arranges the plugin overlays, so every
 * method that needs the view or the manager does nothing until onPlayerViewInitialized has run.
 * Plugins are first stored by the setters, then laid over the video by addPlugins or addPlugin,
 * and swapped by updatePlugin. A plugin's view is added only once, while attaching it to the
 * PluginManager may be called again. onDestroy releases the delegate before the base class tears
 * down.
 */
package com.youku.player.base;

import com.youku.lib.ui.TVBaseActivity;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginManager;
import com.youku.player.plugin.PluginOverlay;
import com.youku.player.ui.PluginDetailPlay;
import com.youku.player.ui.PluginPauseAD;
import com.youku.player.ui.PluginPreAD;
import com.youku.player.ui.PluginTVPlay;

/**
 * Base of the player screen. Its YoukuPlayerView, once initialized, gives it the
 * MediaPlayerDelegate and the PluginManager; the plugins set here are laid over the video and
 * get the player's events while attached: the full-screen controls always, the pre-roll plugin
 * from addPlugin until updatePlugin(0).
 */
public class YoukuBasePlayerActivity extends TVBaseActivity {

	/** updatePlugin: the full-screen controls alone. */
	private static final int PLUGIN_FULLSCREEN_PLAY = 0;
	/** updatePlugin: the pre-roll plugin over the full-screen controls. */
	private static final int PLUGIN_AD_PLAY = 1;

	/**
	 * Set together by onPlayerViewInitialized, and null until then.
	 */
	MediaPlayerDelegate mediaPlayerDelegate;
	PluginManager pluginManager;
	YoukuPlayerView playerView;

	private PluginOverlay mPluginFullScreenPlay;
	private PluginOverlay mPluginSmallScreenPlay;
	private PluginOverlay mPluginPreAD;
	private PluginOverlay mPluginPauseAD;

	/**
	 * Called by YoukuPlayerView.initialize.
	 */
	void onPlayerViewInitialized(YoukuPlayerView view, PluginManager manager, MediaPlayerDelegate delegate) {
		playerView = view;
		pluginManager = manager;
		mediaPlayerDelegate = delegate;
		// The subclass hook runs with the fields already set.
		onInitializationSuccess(delegate);
	}

	/**
	 * Null until the player view is initialized.
	 */
	public MediaPlayerDelegate getMediaPlayerDelegate() {
		return mediaPlayerDelegate;
	}

	/**
	 * Empty hook for subclasses; runs once the delegate is ready.
	 */
	public void onInitializationSuccess(MediaPlayerDelegate player) {
	}

	/**
	 * Empty hook, called at the end of goFullScreen after the plugins are switched.
	 */
	public void onFullscreenListener() {
	}

	/**
	 * For a small-screen mode; this player always plays full screen.
	 */
	public void onSmallscreenListener() {
	}

	public void setmPluginFullScreenPlay(PluginTVPlay plugin) {
		mPluginFullScreenPlay = plugin;
	}

	public void setmPluginSmallScreenPlay(PluginDetailPlay plugin) {
		mPluginSmallScreenPlay = plugin;
	}

	public void setmPluginPreAD(PluginPreAD plugin) {
		mPluginPreAD = plugin;
	}

	public void setmPluginPauseAD(PluginPauseAD plugin) {
		mPluginPauseAD = plugin;
	}

	/**
	 * Lays the full-screen controls and the pause-ad layer over the video, the controls attached.
	 */
	public void addPlugins() {
		if (playerView == null) {
			return;
		}
		if (mPluginFullScreenPlay != null) {
			playerView.addPluginView(mPluginFullScreenPlay);
			// Laid over the video and attached, so it gets the player's events.
			pluginManager.addPlugin(mPluginFullScreenPlay);
		}
		if (mPluginPauseAD != null) {
			// Laid over the video only, not attached to the PluginManager.
			playerView.addPluginView(mPluginPauseAD);
		}
	}

	/**
	 * Lays a plugin over the others and attaches it.
	 */
	public void addPlugin(PluginOverlay plugin) {
		if (playerView == null || plugin == null) {
			return;
		}
		// addPluginView skips a view that already has a parent, so calling this again only
		// re-attaches the plugin.
		playerView.addPluginView(plugin);
		pluginManager.addPlugin(plugin);
	}

	/**
	 * 0: the full-screen controls alone (the pre-roll plugin detached and hidden); 1: the pre-roll
	 * plugin attached and shown over them.
	 */
	public void updatePlugin(int which) {
		if (pluginManager == null) {
			return;
		}
		switch (which) {
		case PLUGIN_FULLSCREEN_PLAY:
			if (mPluginPreAD != null) {
				// Detached before being hidden, so the hidden pre-roll plugin gets no more player
				// events.
				pluginManager.removePlugin(mPluginPreAD);
				mPluginPreAD.setVisible(false);
			}
			if (mPluginFullScreenPlay != null) {
				// Attached again each time 0 is chosen.
				pluginManager.addPlugin(mPluginFullScreenPlay);
				mPluginFullScreenPlay.setVisible(true);
			}
			break;
		case PLUGIN_AD_PLAY:
			if (mPluginPreAD != null) {
				// Before initialization the plugin is neither added nor attached, yet it is still
				// made visible.
				addPlugin(mPluginPreAD);
				mPluginPreAD.setVisible(true);
			}
			break;
		default:
			break;
		}
	}

	public void goFullScreen() {
		if (mediaPlayerDelegate != null) {
			mediaPlayerDelegate.isFullScreen = true;
		}
		updatePlugin(PLUGIN_FULLSCREEN_PLAY);
		onFullscreenListener();
	}

	/**
	 * @param percent MediaPlayerDelegate.PLAY_100/75/50: the video at that share of the largest
	 *            size that keeps its aspect ratio; PLAY_FULL: stretched over the screen
	 */
	public void resizeMediaPlayer(int percent) {
		if (playerView != null) {
			playerView.resize(percent);
		}
	}

	public void setDebugInfo(String info) {
		if (playerView != null) {
			playerView.setDebugInfo(info);
		}
	}

	/**
	 * Sends the VV begin of the video open, once per video.
	 */
	public void sentonVVBegin() {
		if (mediaPlayerDelegate != null && mediaPlayerDelegate.videoInfo != null) {
			// Called from the player view when the position first passes 0; the check keeps a
			// begin from going out without a video.
			mediaPlayerDelegate.onVVBegin();
		}
	}

	/**
	 * Hands a played video to the host's history; seconds.
	 */
	public static void addToPlayHistory(String videoId, int playSeconds, String title, String showId, int duration,
			int isStage, int stage) {
		// Static, so it works without an activity instance; nothing happens when the host
		// registered no history.
		if (MediaPlayerDelegate.mIVideoHistoryInfo != null) {
			MediaPlayerDelegate.mIVideoHistoryInfo.addToPlayHistory(videoId, playSeconds, title, showId, duration, isStage, stage);
		}
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayerDelegate != null) {
			// Released before the base class's own teardown.
			mediaPlayerDelegate.release();
		}
		super.onDestroy();
	}
}
