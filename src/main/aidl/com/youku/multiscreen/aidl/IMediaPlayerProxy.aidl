package com.youku.multiscreen.aidl;

/**
 * 播放器提供给多屏互动服务的控制接口（位置、时长以秒计）
 */
interface IMediaPlayerProxy {
	int getCurrentPostition();
	void seek(int seconds);
	void play();
	void pause();
	void stop();
	int getDuration();
	int getVolume();
	boolean isPaused();
	void setVolume(int volume);
	boolean getMute();
	void setMute(boolean isMute);
}
