/*
 * A singleton bridge that turns AirPlay control calls (play, pause, seek, rate, position,
 * duration) into calls on a registered IMediaPlayerProxy. Registering replaces any earlier proxy.
 * Stop forwards once and then drops the proxy, so every later call does nothing or returns its
 * default until a new proxy is registered. Each forwarded call catches any Exception, prints it
 * and falls back to a default: 0 for position and duration, 1.0 for rate.
 */
package com.youku.multiscreen.airplay;

import android.util.Log;

import com.youku.multiscreen.aidl.IMediaPlayerProxy;

import java.util.Map;

/**
 * Airplay代理，
 */
public class AirplayProxy implements IAirplay {

	/**
	 * Eagerly created single instance; the private constructor keeps every caller on getInstance,
	 * so all of them share one registered proxy.
	 */
	private static final AirplayProxy airplayProxy = new AirplayProxy();
	private IMediaPlayerProxy mediaPlayerProxy;
	
	private AirplayProxy() {
	}
	
	public static AirplayProxy getInstance() {
		return airplayProxy;
	}
	
	public void registerMediaPlayerProxy(IMediaPlayerProxy mediaPlayerProxy) {
		this.mediaPlayerProxy = mediaPlayerProxy;
	}
	
	@Override
	public void stop() {
		Log.i("AirplayProxy", "mediaPlayerProxy = " + mediaPlayerProxy);
		if (mediaPlayerProxy != null) {
			try {
				mediaPlayerProxy.stop();
				// Dropped only when stop succeeds; a failing stop leaves the proxy registered.
				mediaPlayerProxy = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void play() {
		if (mediaPlayerProxy != null) {
			try {
				mediaPlayerProxy.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void pause() {
		if (mediaPlayerProxy != null) {
			try {
				mediaPlayerProxy.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void seek(int startPosition) {
		if (mediaPlayerProxy != null) {
			try {
				mediaPlayerProxy.seek(startPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setRate(float value) {
		if (mediaPlayerProxy != null) {
			try {
				// The rate is truncated, not rounded: 0.5 becomes 0 and pauses, 1.9 becomes 1 and
				// plays, while 2.0 or -1.0 match neither branch and change nothing.
				if ((int) value == 0) {
					mediaPlayerProxy.pause();
				} else if ((int) value == 1) {
					mediaPlayerProxy.play();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public float getRate() {
		// Defaults to playing (1.0) when no proxy is registered or isPaused throws; only a
		// reported pause yields 0.0.
		float rate = 1.0f;
		Log.i("AirplayProxy", "getRate = " + mediaPlayerProxy);
		if (mediaPlayerProxy != null) {
			try {
				boolean paused = mediaPlayerProxy.isPaused();
				if (paused) {
					rate = 0.0f;
				} else {
					rate = 1.0f;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rate;
	}

	@Override
	public int getCurrentPostition() {
		Log.i("AirplayProxy", "getCurrentPostition = " + mediaPlayerProxy);
		if (mediaPlayerProxy != null) {
			try {
				return mediaPlayerProxy.getCurrentPostition();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		// As in getDuration, the same 0 is returned both when no proxy is set and when the call
		// fails.
		return 0;
	}

	@Override
	public int getDuration() {
		if (mediaPlayerProxy != null) {
			try {
				return mediaPlayerProxy.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}

	@Override
	public Map<String, String> getPlayInfo() {
		return null;
	}

	@Override
	public int setForwardEndTime(int epoch, int flags, int timescale, int value) {
		return 0;
	}

	@Override
	public int setReverseEndTime() {
		return 0;
	}

	@Override
	public Map<String, String> getPlaybackAccessLog() {
		return null;
	}

	@Override
	public Map<String, String> getPlaybackErrorLog() {
		return null;
	}
}
