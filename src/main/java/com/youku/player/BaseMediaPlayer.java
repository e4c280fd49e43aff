/*
 * Wraps one MediaPlayer in a five-value state kept in this class. Every public call checks that
 * state before touching the player, and the platform callbacks in Listeners move the state
 * forward. One Handler runs two self-posting Runnables, the once-a-second position poll and the
 * load timeout, and every exit from playback removes them. A start or seek requested while the
 * video is opening is kept in startWhenPrepared and seekWhenPrepared and applied in onPrepared.
 */
package com.youku.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.baseproject.utils.Logger;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.util.PlayerUtil;

import java.util.Map;

/**
 * The player the plugins drive: an android.media.MediaPlayer that opens videoInfo.cachePath by
 * itself. start() opens the video when nothing is open (again after reset, stop, release or an
 * error) and resumes at videoInfo's progress; calls made while it is opening are kept until it is
 * prepared. While it plays, the position goes to the listener every second, the first position
 * past 0 is the real start of the video, and a load (opening or a stall) longer than
 * PlayerUtil.getPlayTimeOut() seconds is a timeout.
 */
public class BaseMediaPlayer {

	private static final String TAG = "BaseMediaPlayer";
	private static final int POSITION_INTERVAL = 1000;

	/**
	 * PREPARED covers both playing and paused. player is non-null whenever the state is PREPARING,
	 * PREPARED or COMPLETED, which the getters rely on.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_COMPLETED = 3;
	private static final int STATE_ERROR = 4;

	/**
	 * Player events, all on the thread of the looper the player was made on.
	 */
	public interface PlayerListener {
		/** Headers for the media request, or null. */
		Map<String, String> getHeaders();

		/** The video is being opened, or playback stalls. */
		void onLoading(int position);

		void onLoaded();

		void onPrepared(int duration);

		void onStart();

		void onPause();

		void onRealVideoStart();

		void onPositionUpdate(int position);

		void onSeekComplete();

		void onVideoSizeChanged(int width, int height);

		void onBufferingUpdate(int percent);

		void onCompletion();

		void onError(int what, int extra);

		void onTimeout();
	}

	public VideoUrlInfo videoInfo;

	private final Context context;
	private final PlayerListener listener;
	private final Handler handler;
	private MediaPlayer player;
	private SurfaceHolder display;
	private int state = STATE_IDLE;
	/**
	 * Whether onPrepared starts playback; set by open and start, cleared by pause and stop.
	 */
	private boolean startWhenPrepared;
	/**
	 * Milliseconds to seek to once prepared, or -1 for none; a seek to 0 is also skipped.
	 */
	private int seekWhenPrepared = -1;
	private boolean realVideoStarted;
	/**
	 * True from the start of an opening or a stall until the position moves or buffering ends.
	 */
	private boolean loading;
	/**
	 * -1 so that the first polled position, even 0, counts as a change.
	 */
	private int lastPosition = -1;
	/**
	 * Milliseconds the position has stood still while no load was on.
	 */
	private int stalledMillis;

	public BaseMediaPlayer(Context context, PlayerListener listener) {
		this.context = context;
		this.listener = listener;
		// Callbacks and the Runnables below run on the creating thread's looper, or on the main
		// looper when that thread has none.
		this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	public void setDisplay(SurfaceHolder holder) {
		display = holder;
		if (player != null) {
			try {
				// MediaPlayer throws here in some states; the holder is still kept in display for
				// the next open.
				player.setDisplay(holder);
			} catch (IllegalStateException e) {
				Logger.e(TAG, "setDisplay", e);
			}
		}
	}

	public void start() {
		switch (state) {
		case STATE_PREPARED:
		case STATE_COMPLETED:
			// COMPLETED goes back to PREPARED. The loading flag survives a pause, so a stall left
			// open by pause() gets its timeout armed again.
			if (!player.isPlaying()) {
				player.start();
				state = STATE_PREPARED;
				startPositionUpdates();
				if (loading) {
					armTimeout();
				}
				listener.onStart();
			}
			break;
		case STATE_PREPARING:
			// Only remembered; onPrepared does the start.
			startWhenPrepared = true;
			break;
		default:
			// IDLE or ERROR: opens afresh, resuming at videoInfo's progress; does nothing without
			// a path.
			open();
			break;
		}
	}

	public void pause() {
		// Cleared even while opening, so a pause before onPrepared leaves the video prepared but
		// not playing.
		startWhenPrepared = false;
		if (state == STATE_PREPARED && player.isPlaying()) {
			player.pause();
			stopPositionUpdates();
			// A paused load cannot time out; start() arms the timeout again.
			handler.removeCallbacks(timeout);
			listener.onPause();
		}
	}

	public void stop() {
		stopPositionUpdates();
		handler.removeCallbacks(timeout);
		if (state == STATE_PREPARED || state == STATE_COMPLETED) {
			player.stop();
		} else if (state == STATE_PREPARING) {
			startWhenPrepared = false;
			// Reset instead of stopped while opening; the prepare in progress is dropped.
			player.reset();
		}
		// The player object is kept; the next start() resets it and opens the video again.
		state = STATE_IDLE;
	}

	public void reset() {
		stopPositionUpdates();
		handler.removeCallbacks(timeout);
		if (player != null) {
			player.reset();
		}
		state = STATE_IDLE;
	}

	public void release() {
		stopPositionUpdates();
		handler.removeCallbacks(timeout);
		if (player != null) {
			player.release();
			// Nulling it makes the next open build a new MediaPlayer with fresh listeners.
			player = null;
		}
		state = STATE_IDLE;
	}

	public void seekTo(int msec) {
		if (state == STATE_PREPARING) {
			// Replaces the resume point that open() stored; in IDLE or ERROR the seek is dropped.
			seekWhenPrepared = msec;
		} else if (state == STATE_PREPARED || state == STATE_COMPLETED) {
			player.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		return state == STATE_PREPARED && player.isPlaying();
	}

	/**
	 * Like the three getters below, returns 0 while nothing is prepared, so callers need not check
	 * the state.
	 */
	public int getCurrentPosition() {
		return state == STATE_PREPARED || state == STATE_COMPLETED ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return state == STATE_PREPARED || state == STATE_COMPLETED ? player.getDuration() : 0;
	}

	public int getVideoWidth() {
		return state == STATE_PREPARED || state == STATE_COMPLETED ? player.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return state == STATE_PREPARED || state == STATE_COMPLETED ? player.getVideoHeight() : 0;
	}

	private void open() {
		// Returns without an error callback, leaving the state as it was.
		if (videoInfo == null || videoInfo.cachePath == null || videoInfo.cachePath.length() == 0) {
			return;
		}
		if (player == null) {
			player = new MediaPlayer();
			Listeners listeners = new Listeners();
			player.setOnPreparedListener(listeners);
			player.setOnCompletionListener(listeners);
			player.setOnErrorListener(listeners);
			player.setOnInfoListener(listeners);
			player.setOnSeekCompleteListener(listeners);
			player.setOnVideoSizeChangedListener(listeners);
			player.setOnBufferingUpdateListener(listeners);
		} else {
			// Reused: reset returns it to idle so a new data source can be set, and its listeners
			// stay attached.
			player.reset();
		}
		realVideoStarted = false;
		lastPosition = -1;
		stalledMillis = 0;
		startWhenPrepared = true;
		// Progress is in milliseconds, as seekTo takes it; 0 or less means play from the start.
		seekWhenPrepared = videoInfo.getProgress() > 0 ? videoInfo.getProgress() : -1;
		try {
			Map<String, String> headers = listener.getHeaders();
			// Headers need the Context and Uri overload; without headers the plain string form is
			// used.
			if (headers == null || headers.isEmpty()) {
				player.setDataSource(videoInfo.cachePath);
			} else {
				player.setDataSource(context, Uri.parse(videoInfo.cachePath), headers);
			}
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setScreenOnWhilePlaying(true);
			if (display != null) {
				player.setDisplay(display);
			}
			// Set before prepareAsync so that calls made while it prepares take the deferred path.
			state = STATE_PREPARING;
			// The timeout starts here, so it also bounds the opening.
			startLoading(0);
			player.prepareAsync();
		} catch (Exception e) {
			Logger.e(TAG, "open " + videoInfo.cachePath, e);
			state = STATE_ERROR;
			// startLoading may already have armed the timeout.
			handler.removeCallbacks(timeout);
			listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	private void startLoading(int position) {
		loading = true;
		armTimeout();
		listener.onLoading(position);
	}

	private void armTimeout() {
		handler.removeCallbacks(timeout);
		// Each call restarts the full wait. For example, a timeout value of 20 gives a 20000 ms
		// delay; the long multiplication keeps large values from overflowing.
		handler.postDelayed(timeout, PlayerUtil.getPlayTimeOut() * 1000L);
	}

	private void endLoading() {
		handler.removeCallbacks(timeout);
		if (loading) {
			// onLoaded fires once per load, even when both the position poll and BUFFERING_END end
			// it.
			loading = false;
			listener.onLoaded();
		}
	}

	private void startPositionUpdates() {
		handler.removeCallbacks(positionUpdate);
		handler.postDelayed(positionUpdate, POSITION_INTERVAL);
	}

	private void stopPositionUpdates() {
		handler.removeCallbacks(positionUpdate);
	}

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Logger.d(TAG, "timeout after " + PlayerUtil.getPlayTimeOut() + "s");
			// Polling stops with the timeout; the player itself is neither stopped nor reset here.
			stopPositionUpdates();
			listener.onTimeout();
		}
	};

	/**
	 * Every second while playing. A position that does not move while the player says it plays is
	 * a stall, reported as loading, and as a timeout when it lasts.
	 */
	private final Runnable positionUpdate = new Runnable() {
		@Override
		public void run() {
			// Not reposted, so the chain ends here; start() or onPrepared begins it again.
			if (state != STATE_PREPARED || !player.isPlaying()) {
				return;
			}
			int position = player.getCurrentPosition();
			if (position != lastPosition) {
				lastPosition = position;
				stalledMillis = 0;
				// Any movement ends a load, including the opening load that onPrepared leaves on.
				endLoading();
				// open resets realVideoStarted, so this fires once per opened video.
				if (!realVideoStarted && position > 0) {
					realVideoStarted = true;
					listener.onRealVideoStart();
				}
				listener.onPositionUpdate(position);
			} else if (!loading) {
				stalledMillis += POSITION_INTERVAL;
				// Example: two polls in a row at the same position give 1000 then 2000 ms, so a
				// stall is reported after about two seconds. While a load is on, the count does
				// not grow and the armed timeout decides instead.
				if (stalledMillis >= POSITION_INTERVAL * 2) {
					startLoading(position);
				}
			}
			if (state == STATE_PREPARED) {
				// A listener called above may have changed the state, so the poll continues only
				// if it is still PREPARED.
				handler.postDelayed(this, POSITION_INTERVAL);
			}
		}
	};

	private class Listeners implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			state = STATE_PREPARED;
			// The opening load stays on: if playback starts, the timeout is armed again below;
			// otherwise start() arms it.
			handler.removeCallbacks(timeout);
			if (videoInfo != null) {
				videoInfo.setDurationMills(mp.getDuration());
			}
			// The listener learns the duration before the pending seek and start are applied.
			listener.onPrepared(mp.getDuration());
			if (seekWhenPrepared > 0) {
				mp.seekTo(seekWhenPrepared);
			}
			seekWhenPrepared = -1;
			if (startWhenPrepared) {
				mp.start();
				startPositionUpdates();
				// the load goes on until the position moves
				armTimeout();
				listener.onStart();
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			state = STATE_COMPLETED;
			stopPositionUpdates();
			handler.removeCallbacks(timeout);
			listener.onCompletion();
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.e(TAG, "onError what=" + what + " extra=" + extra);
			state = STATE_ERROR;
			stopPositionUpdates();
			handler.removeCallbacks(timeout);
			listener.onError(what, extra);
			// handled: no completion follows
			return true;
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Platform buffering starts a load only if the position poll has not already done so;
			// returning false leaves the info unconsumed.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				if (!loading) {
					startLoading(mp.getCurrentPosition());
				}
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				endLoading();
			}
			return false;
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			listener.onSeekComplete();
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			listener.onVideoSizeChanged(width, height);
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			listener.onBufferingUpdate(percent);
		}
	}
}
