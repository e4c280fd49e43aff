package com.youku.multiscreen.aidl;

import com.youku.multiscreen.aidl.IMediaPlayerProxy;

/**
 * 多屏互动服务：播放器注册控制接口，并把播放状态报告给当前的投屏协议（DLNA或Airplay）
 */
interface IMultiScreenService {
	void registerMediaPlayerProxy(IMediaPlayerProxy mpp);
	void onPlayStart();
	void onPlay();
	void onPause();
	void onPositionChange(int progress);
	void onDurationChanged(int duration);
	void onVolumeChange(int volume);
	void onMute(boolean isMute);
	void onStop();
	void onPlayEnd();
	void onLoading();
	int getStartedPosition();
}
