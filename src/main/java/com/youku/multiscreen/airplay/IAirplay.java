/*
 * Declares the playback operations a player must provide: transport controls, seeking and rate,
 * timing queries, and info and log lookups returned as string-keyed maps.
 */
package com.youku.multiscreen.airplay;

import java.util.Map;

public interface IAirplay {
	void play() ;
	void pause() ;
	void stop() ;
	void seek(int position) ;
	void setRate(float value) ;
	float getRate();
	
	int getDuration();
	int getCurrentPostition();
	
	Map<String, String> getPlayInfo();
	int setForwardEndTime(int epoch, int flags, int timescale, int value);
	int setReverseEndTime();
	Map<String, String> getPlaybackAccessLog();
	Map<String, String> getPlaybackErrorLog();
}
