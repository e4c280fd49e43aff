package com.youku.player.ui;

import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginOverlay;

/**
 * The controls of a small-screen player embedded in a page. The TV player always plays full
 * screen (YoukuBasePlayerActivity.goFullScreen), so this plugin is handed to the activity but
 * never attached: it has no view and does nothing with the player's events.
 */
public class PluginDetailPlay extends PluginOverlay {

	public PluginDetailPlay(YoukuBasePlayerActivity context, MediaPlayerDelegate mediaPlayerDelegate) {
		super(context, mediaPlayerDelegate);
	}

	@Override
	public void setVisible(boolean visible) {
		setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public void onBufferingUpdateListener(int percent) {
	}

	@Override
	public void onCompletionListener() {
	}

	@Override
	public boolean onErrorListener(int what, int extra) {
		return false;
	}

	@Override
	public void OnPreparedListener() {
	}

	@Override
	public void OnSeekCompleteListener() {
	}

	@Override
	public void OnVideoSizeChangedListener(int width, int height) {
	}

	@Override
	public void OnTimeoutListener() {
	}

	@Override
	public void OnCurrentPositionChangeListener(int currentPosition) {
	}

	@Override
	public void onLoadingListener() {
	}

	@Override
	public void onLoadedListener() {
	}

	@Override
	public void onNotifyChangeVideoQuality() {
	}

	@Override
	public void onRealVideoStart() {
	}

	@Override
	public void onRealVideoStarted() {
	}

	@Override
	public void onUp() {
	}

	@Override
	public void onDown() {
	}

	@Override
	public void onClearUpDownFav() {
	}

	@Override
	public void onFavor() {
	}

	@Override
	public void onUnFavor() {
	}

	@Override
	public void newVideo() {
	}

	@Override
	public void onVolumnUp() {
	}

	@Override
	public void onVolumnDown() {
	}

	@Override
	public void onMute(boolean mute) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onVideoChange() {
	}

	@Override
	public void onVideoInfoGetting() {
	}

	@Override
	public void onVideoInfoGetted() {
	}

	@Override
	public void onADplaying() {
	}

	@Override
	public void onVideoInfoGetFail(boolean isRetry) {
	}

	@Override
	public void back() {
	}
}
