/*
 * Turns player events into AirPlay server-event notices sent through an AirplayHandler. Loading,
 * play start, play, pause and stop each send a ServerEvent request and then read the reply on the
 * same handler, while the other callbacks only log that they are unsupported. With no handler set,
 * every event is silently dropped. A successful stop clears the handler, so later events are
 * dropped until setAirplayHandler is called again.
 */
package com.youku.multiscreen.airplay;

import android.util.Log;

import com.youku.multiscreen.MediaListener;

import java.io.IOException;

public class AirplayMediaListener implements MediaListener {

	private AirplayHandler airplayHandler;

	/**
	 * The constants are passed straight to sendRequest; onPlayStart and onPlay both map to
	 * playing.
	 */
	public enum ServerEvent {
		loading, playing, paused, stopped
	};

	@Override
	public void onLoading() {
		if (airplayHandler != null) {
			try {
				Log.i(AirplayConstant.TAG, "reverse http, send  request onLoading now");
				airplayHandler.sendRequest(ServerEvent.loading);
				Log.i(AirplayConstant.TAG, "reverse http, handleResponse onLoading now");
				// Request and reply are handled back to back on the caller's thread; an
				// IOException from either skips the rest.
				airplayHandler.handleResponse();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPlayStart() {
		onPlay();
	}
	
	@Override
	public void onPlay() {
		if (airplayHandler != null) {
			try {
				Log.i(AirplayConstant.TAG, "reverse http, send  request onPlay now");
				airplayHandler.sendRequest(ServerEvent.playing);
				Log.i(AirplayConstant.TAG, "reverse http, handleResponse onPlay now");
				airplayHandler.handleResponse();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		if (airplayHandler != null) {
			try {
				Log.i(AirplayConstant.TAG, "reverse http, send  request onPause now");
				airplayHandler.sendRequest(ServerEvent.paused);
				Log.i(AirplayConstant.TAG, "reverse http, handleResponse onPause now");
				airplayHandler.handleResponse();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStop() {
		if (airplayHandler != null) {
			try {
				Log.i(AirplayConstant.TAG, "reverse http, send  request onStop now");
				airplayHandler.sendRequest(ServerEvent.stopped);
				Log.i(AirplayConstant.TAG, "reverse http, handleResponse onStop now");
				airplayHandler.handleResponse();
				// Cleared only after both the request and the reply succeed; if either throws, the
				// handler is kept and a later onStop tries again.
				airplayHandler = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPositionChange(int seconds) {
		Log.i(AirplayConstant.TAG, "airplay do not supprot onPositionChange now");
	}

	@Override
	public void onDurationChanged(int seconds) {
		Log.i(AirplayConstant.TAG, "airplay do not supprot onDurationChanged now");
	}

	@Override
	public void onVolumeChange(int volume) {
		Log.i(AirplayConstant.TAG, "airplay do not supprot onVolumeChange now");
	}

	@Override
	public void onMute(boolean isMute) {
		Log.i(AirplayConstant.TAG, "airplay do not supprot onMute now");
	}

	@Override
	public void onPlayEnd() {
		Log.i(AirplayConstant.TAG, "airplay do not supprot onPlayEnd now");
	}

	public AirplayHandler getAirplayHandler() {
		return airplayHandler;
	}

	public void setAirplayHandler(AirplayHandler airplayHandler) {
		this.airplayHandler = airplayHandler;
	}

	@Override
	public int getStartedPosition() {
		// Always 0, unlike the service listener, which asks the remote side.
		return 0;
	}
}
