/*
 * Keeps an ordered list of plugins and forwards each player event to every one of them in a plain
 * loop, with nothing in between. No event stops early. An exception thrown by one plugin leaves
 * the loop, so the plugins after it do not get that event.
 */
package com.youku.player.plugin;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the player's events to the plugins attached to the player, in the order they were
 * attached.
 */
public class PluginManager {

	/**
	 * Copy-on-write lets a plugin be added or removed while an event is being delivered. Each loop
	 * walks a snapshot, so the change takes effect from the next event.
	 */
	private final CopyOnWriteArrayList<PluginOverlay> plugins = new CopyOnWriteArrayList<PluginOverlay>();

	public void addPlugin(PluginOverlay plugin) {
		if (plugin != null) {
			// Null is ignored, and a plugin already in the list (by equals) is not added twice, so
			// each plugin gets every event once.
			plugins.addIfAbsent(plugin);
		}
	}

	public void removePlugin(PluginOverlay plugin) {
		// Removing a plugin that is not in the list, or null, leaves the list unchanged.
		plugins.remove(plugin);
	}

	public void onStart() {
		for (PluginOverlay plugin : plugins) {
			plugin.onStart();
		}
	}

	public void onPause() {
		for (PluginOverlay plugin : plugins) {
			plugin.onPause();
		}
	}

	public void onCompletionListener() {
		for (PluginOverlay plugin : plugins) {
			plugin.onCompletionListener();
		}
	}

	public void onVideoInfoGetting() {
		for (PluginOverlay plugin : plugins) {
			plugin.onVideoInfoGetting();
		}
	}

	public void onVideoInfoGetted() {
		for (PluginOverlay plugin : plugins) {
			plugin.onVideoInfoGetted();
		}
	}

	/**
	 * The manager's name differs from the plugin method it calls: plugins receive this event as
	 * onVideoChange.
	 */
	public void onChangeVideo() {
		for (PluginOverlay plugin : plugins) {
			plugin.onVideoChange();
		}
	}

	public void onLoadingListener() {
		for (PluginOverlay plugin : plugins) {
			plugin.onLoadingListener();
		}
	}

	public void onLoadedListener() {
		for (PluginOverlay plugin : plugins) {
			plugin.onLoadedListener();
		}
	}

	public void OnPreparedListener() {
		for (PluginOverlay plugin : plugins) {
			plugin.OnPreparedListener();
		}
	}

	public void onRealVideoStart() {
		for (PluginOverlay plugin : plugins) {
			plugin.onRealVideoStart();
		}
	}

	public void OnCurrentPositionChangeListener(int currentPosition) {
		for (PluginOverlay plugin : plugins) {
			plugin.OnCurrentPositionChangeListener(currentPosition);
		}
	}

	public void OnSeekCompleteListener() {
		for (PluginOverlay plugin : plugins) {
			plugin.OnSeekCompleteListener();
		}
	}

	public void OnVideoSizeChangedListener(int width, int height) {
		for (PluginOverlay plugin : plugins) {
			plugin.OnVideoSizeChangedListener(width, height);
		}
	}

	public void onBufferingUpdateListener(int percent) {
		for (PluginOverlay plugin : plugins) {
			plugin.onBufferingUpdateListener(percent);
		}
	}

	/**
	 * Each plugin's boolean result is discarded, so every plugin sees the error even after an
	 * earlier one has claimed it.
	 */
	public void onErrorListener(int what, int extra) {
		for (PluginOverlay plugin : plugins) {
			plugin.onErrorListener(what, extra);
		}
	}

	public void OnTimeoutListener() {
		for (PluginOverlay plugin : plugins) {
			plugin.OnTimeoutListener();
		}
	}
}
