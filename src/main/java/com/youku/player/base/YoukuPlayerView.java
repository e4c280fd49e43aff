/*
 * Owns the surface and wires the player together. initialize builds the PluginManager, the
 * MediaPlayerDelegate and a BaseMediaPlayer, whose PlayerEvents pass each event on to the
 * delegate, the plugins, Track and the activity. The surface holder is kept from the surface
 * callbacks and handed to the player whenever both exist, because the surface may be created
 * before or after initialize. The surface size is recomputed when the view's size changes, when
 * the video's size changes, and on resize().
 */
package com.youku.player.base;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.http.URLContainer;
import com.youku.player.BaseMediaPlayer;
import com.youku.player.Profile_TVPlayer;
import com.youku.player.R;
import com.youku.player.Track;
import com.youku.player.apiservice.IUserInfo;
import com.youku.player.goplay.Profile;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginManager;
import com.youku.player.plugin.PluginOverlay;

import java.util.HashMap;
import java.util.Map;

/**
 * The video area of the player screen: the SurfaceView the video draws on, sized by the aspect
 * setting, with the plugins laid over it. initialize() makes the player and hands it to the
 * activity.
 */
public class YoukuPlayerView extends FrameLayout {

	private final SurfaceView surfaceView;
	private final FrameLayout pluginHolder;
	private final TextView debugView;
	private SurfaceHolder surfaceHolder;

	private YoukuBasePlayerActivity activity;
	private MediaPlayerDelegate mediaPlayerDelegate;
	private PluginManager pluginManager;
	private BaseMediaPlayer mediaPlayer;
	private String userAgent;
	/**
	 * Used as a percentage in applySize unless it equals PLAY_FULL.
	 */
	private int sizePercent = MediaPlayerDelegate.PLAY_100;

	public YoukuPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		LayoutInflater.from(context).inflate(R.layout.yp_player_view, this, true);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		pluginHolder = (FrameLayout) findViewById(R.id.player_holder_all);
		debugView = (TextView) findViewById(R.id.surface_view_debug);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Kept so that a player made later in initialize gets the surface.
				surfaceHolder = holder;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceHolder = null;
				if (mediaPlayer != null) {
					// The player's display is cleared along with the kept holder.
					mediaPlayer.setDisplay(null);
				}
			}
		});
	}

	/**
	 * Makes the player of activity. platformId, pid and verName named the client to the video
	 * service's own play-address lookup, which this player does not make: the host hands it the
	 * addresses. userAgent goes with the media requests while the host gives no IUserInfo.
	 */
	public void initialize(YoukuBasePlayerActivity activity, int platformId, String pid, String verName,
			String userAgent, boolean useSystemPlayer) {
		this.activity = activity;
		this.userAgent = userAgent;
		// Process-wide settings, written on each initialize.
		Profile.USE_SYSTEM_PLAYER = useSystemPlayer;
		Profile.GUID = URLContainer.GUID;
		// A saved stretch setting replaces the default of PLAY_100.
		if (Profile_TVPlayer.getAspectRatio() == MediaPlayerDelegate.PLAY_FULL) {
			sizePercent = MediaPlayerDelegate.PLAY_FULL;
		}

		pluginManager = new PluginManager();
		mediaPlayerDelegate = new MediaPlayerDelegate(pluginManager, activity);
		mediaPlayer = new BaseMediaPlayer(activity, new PlayerEvents());
		// Null while the surface does not exist yet; surfaceCreated hands it over later.
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayerDelegate.mediaPlayer = mediaPlayer;
		// Called last, so the activity gets a delegate already wired to its player.
		activity.onPlayerViewInitialized(this, pluginManager, mediaPlayerDelegate);
	}

	void addPluginView(PluginOverlay plugin) {
		// A view can have only one parent, and adding it again would throw; this check lets
		// plugins be added repeatedly.
		if (plugin.getParent() == null) {
			pluginHolder.addView(plugin, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	void resize(int percent) {
		sizePercent = percent;
		applySize();
	}

	/**
	 * Shown in debug builds only; callable from any thread (a seek may come from the multiscreen
	 * service's binder thread).
	 */
	void setDebugInfo(final String info) {
		if (YoukuTVBaseApplication.isDebug) {
			// post moves the update onto the UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					debugView.setText(info);
					debugView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Deferred until after the current layout pass instead of changing layout params during
		// it.
		post(new Runnable() {
			@Override
			public void run() {
				applySize();
			}
		});
	}

	/**
	 * The largest size of the video's aspect ratio inside the view, times sizePercent; the whole
	 * view for PLAY_FULL or while the video's size is not known.
	 */
	private void applySize() {
		int width = getWidth();
		int height = getHeight();
		// Nothing to size before layout or before initialize.
		if (width == 0 || height == 0 || mediaPlayer == null) {
			return;
		}
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		int surfaceWidth = width;
		int surfaceHeight = height;
		if (sizePercent != MediaPlayerDelegate.PLAY_FULL && videoWidth > 0 && videoHeight > 0) {
			// Long products avoid int overflow. Example: view 1920x1080 and video 640x480: 691200
			// is not above 921600, so the width becomes 1080*640/480 = 1440, and at 75 percent the
			// surface is 1080x810.
			if ((long) videoWidth * height > (long) videoHeight * width) {
				surfaceHeight = (int) ((long) width * videoHeight / videoWidth);
			} else {
				surfaceWidth = (int) ((long) height * videoWidth / videoHeight);
			}
			surfaceWidth = surfaceWidth * sizePercent / 100;
			surfaceHeight = surfaceHeight * sizePercent / 100;
		}
		LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
		// Layout params are set only when the size really changes, which avoids a needless layout.
		if (lp.width != surfaceWidth || lp.height != surfaceHeight) {
			lp.width = surfaceWidth;
			lp.height = surfaceHeight;
			// Centered, so the unused space shows the black background evenly on both sides.
			lp.gravity = Gravity.CENTER;
			surfaceView.setLayoutParams(lp);
		}
	}

	/**
	 * The player's events, handed to the delegate, the plugins, the VV tracking and the activity.
	 */
	private class PlayerEvents implements BaseMediaPlayer.PlayerListener {

		@Override
		public Map<String, String> getHeaders() {
			Map<String, String> headers = new HashMap<String, String>();
			IUserInfo userInfo = MediaPlayerDelegate.mIUserInfo;
			// A registered IUserInfo wins even when its agent is empty, and then no User-Agent is
			// sent at all.
			String agent = userInfo != null ? userInfo.getUserAgent() : userAgent;
			if (!TextUtils.isEmpty(agent)) {
				headers.put("User-Agent", agent);
			}
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getCookie())) {
				headers.put("Cookie", userInfo.getCookie());
			}
			// May be empty; BaseMediaPlayer then opens the plain path.
			return headers;
		}

		@Override
		public void onLoading(int position) {
			Track.setPlayLoadingPosition(position);
			// At least 1, because Track reads 0 as the end of a stall.
			Track.setPlayLoadingStartTime((int) Math.max(1, SystemClock.elapsedRealtime() / 1000));
			pluginManager.onLoadingListener();
		}

		@Override
		public void onLoaded() {
			// 0 ends the stall in Track, which counts it if tracking is on.
			Track.setPlayLoadingStartTime(0);
			pluginManager.onLoadedListener();
		}

		@Override
		public void onPrepared(int duration) {
			pluginManager.OnPreparedListener();
		}

		@Override
		public void onStart() {
			mediaPlayerDelegate.onStart();
		}

		@Override
		public void onPause() {
			mediaPlayerDelegate.onPause();
		}

		@Override
		public void onRealVideoStart() {
			mediaPlayerDelegate.isStartPlay = true;
			if (mediaPlayerDelegate.videoInfo != null) {
				mediaPlayerDelegate.videoInfo.isFirstLoaded = true;
			}
			pluginManager.onRealVideoStart();
			// Once per opened video, when the position first passes 0.
			activity.sentonVVBegin();
		}

		@Override
		public void onPositionUpdate(int position) {
			mediaPlayerDelegate.lastPosition = position;
			pluginManager.OnCurrentPositionChangeListener(position);
		}

		@Override
		public void onSeekComplete() {
			pluginManager.OnSeekCompleteListener();
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
			// The video's size is now known, so the surface can take its aspect ratio.
			applySize();
			pluginManager.OnVideoSizeChangedListener(width, height);
		}

		@Override
		public void onBufferingUpdate(int percent) {
			pluginManager.onBufferingUpdateListener(percent);
		}

		@Override
		public void onCompletion() {
			// Set before onComplete runs.
			mediaPlayerDelegate.isComplete = true;
			mediaPlayerDelegate.onComplete();
		}

		@Override
		public void onError(int what, int extra) {
			pluginManager.onErrorListener(what, extra);
		}

		@Override
		public void onTimeout() {
			pluginManager.OnTimeoutListener();
		}
	}
}
