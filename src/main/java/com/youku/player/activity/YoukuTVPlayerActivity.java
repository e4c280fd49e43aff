/*
 * Runs full-screen TV playback for one video at a time. A play starts either locally, from a
 * PlayHistory extra, or from a multi-screen push whose "from" is "dmc" or "airplay" and which
 * carries a URI. onCreate restarts a static local M3U8 proxy and builds the plugins. onResume
 * reads the intent and either calls playFromDmc or requests play data after a delay; GO_PLAY on
 * baseHandler then plays a pre-roll and the feature through the media player delegate. playHandler
 * receives player events, and each end of play goes through destroyData_EndState, which closes,
 * plays a next or related video, or retries; counters filled by proxy callbacks are reported and
 * reset in statLoad.
 */
package com.youku.player.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.youku.YKAnTracker.tool.SessionUnitil;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.data.StaticsUtil;
import com.youku.lib.data.VideoFormat;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.RetryTime;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.lib.util.YoukuUtil;
import com.youku.m3u8.M3u8ProxyWebServer;
import com.youku.m3u8.ProxyConfig;
import com.youku.m3u8.ServerRunner;
import com.youku.m3u8.YoukuHTTPD;
import com.youku.multiscreen.MediaListener;
import com.youku.multiscreen.ServiceMediaListenerImpl;
import com.youku.multiscreen.aidl.IMediaPlayerProxy;
import com.youku.multiscreen.aidl.IMultiScreenService;
import com.youku.multiscreen.dlna.ScreenUtils;
import com.youku.player.ConfigForPlayer;
import com.youku.player.MultisreenService;
import com.youku.player.Profile_TVPlayer;
import com.youku.player.R;
import com.youku.player.Track;
import com.youku.player.Track4AD;
import com.youku.player.TrackYoukuStatis;
import com.youku.player.apiservice.IUserInfo;
import com.youku.player.apiservice.IVideoHistoryInfo;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.base.YoukuPlayerView;
import com.youku.player.data.ChannelVideos;
import com.youku.player.data.ItemVideo;
import com.youku.player.data.PlayData;
import com.youku.player.data.VideoAdData;
import com.youku.player.goplay.Profile;
import com.youku.player.media.AudioManager_TV;
import com.youku.player.module.VideoHistoryInfo;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.ui.PluginAD;
import com.youku.player.ui.PluginDetailPlay;
import com.youku.player.ui.PluginPauseAD;
import com.youku.player.ui.PluginPreAD;
import com.youku.player.ui.PluginTVPlay;
import com.youku.player.ui.RelatedFragment;
import com.youku.player.util.PlayerUtil;
import com.youku.player.utils.CommUtil;
import com.youku.player.utils.ICollectVideo;
import com.youku.player.utils.IPlayRecord;
import com.youku.player.utils.InterruptProcessor;
import com.youku.player.utils.MessageID_TV;
import com.youku.player.utils.OnADPlayListener;
import com.youku.player.utils.RequestAdInfo;
import com.youku.player.utils.RequestDataForPlayer;
import com.youku.player.utils.Util4AD;
import com.youku.tv.antipiracy.AntiPiracy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;

/**
 * The related-video list calls OnRelatedMovieClicked here, which ends the current play with
 * ENDSTATE_PLAY_RELATEDVIDEO and then starts the chosen video.
 */
public class YoukuTVPlayerActivity extends YoukuBasePlayerActivity implements RelatedFragment.OnRelatedMovieClickedListner, MessageID_TV {
	
	private final String TAG = "YoukuTVPlayerActivity";
	/**
	 * Intent extra read by setVVFrom in onCreate; its value reaches Track through getFrom, with
	 * null turned into "".
	 */
	public static String KEY_VV_FROM = "vv_from";
	/**
	 * setPlayData reads the PlayHistory under KEY_PLAYHISTORY, and onCreate reads a
	 * ConfigForPlayer under KEY_CONFIGURATION.
	 */
	public static String KEY_PLAYHISTORY = Utils_TVPlayer.KEY_PLAYHISTORY;
	public static String KEY_CONFIGURATION = Utils_TVPlayer.KEY_CONFIGURATION;
	/**
	 * Static, so it is shared by all instances: initParams sets it true when a play begins and
	 * onDestroy sets it false; isInPlayer reads it.
	 */
	private static boolean inPlayer;
	/**
	 * Created lazily by initBaseHandler on the first requestPlayUrl and set to null by destroyData
	 * when the end state is ENDSTATE_CLOSE, so code that posts to it checks for null first.
	 */
	private Handler baseHandler;
	/**
	 * Created in onCreate by initPlayHandler and set to null by destroyData on ENDSTATE_CLOSE; it
	 * is also the handler passed to InterruptProcessor and CommUtil.getRecord.
	 */
	private Handler playHandler;
	/**
	 * When true, the pre-roll and the feature arrive as one stream (getFinalPlayUrl picks
	 * PlayData.getAdUrl_M3U8) and the end of the last ad switches plugins. When false, playPreAD
	 * plays the ad alone and its completion (message 252) starts the feature through GO_PLAY.
	 */
	public static boolean switch_Confluence = false;
	/**
	 * 播放器的各种状态
	 */
	private final int ENDSTATE_CLOSE = 0;
	/**
	 * destroyData_EndState stores one of these in endState and branches on it. ENDSTATE_PLAY_PAUSE
	 * also marks a running play, since initParams sets it at each start and onStop and onResume
	 * test for it.
	 */
	private final int ENDSTATE_PLAY_NEXT = 1;
	private final int ENDSTATE_RETRY = 2;
	private final int ENDSTATE_PLAY_RELATEDVIDEO = 1122;
	private final int ENDSTATE_PLAY_PAUSE = 3;
	private final int ENDSTATE_PLAY_TIMEOUT = 4;
	private final int ENDSTATE_PLAY_ERROR = 5;
	private final int ENDSTATE_DLNA = 6; // DMC推送这是该值
	/**
	 * Used only as a baseHandler message id. It is sent 2000 ms after an invalid M3U8 is reported,
	 * and handling it closes the player.
	 */
	private final int ENDSTAT_NOT_VALIDATE_M3U8 = 999;
	private int endState;
	
	/**
	 * Set when onResume returns to a play that was running. It lets keys through before the first
	 * frame and makes the next play key show a progress toast.
	 */
	private boolean isResumeFromBackground;
	/**
	 * Set by onResumeAdPlaying when the ad had already played over 1000 ms before the activity was
	 * left; initParams clears it.
	 */
	public boolean isResumeAdPlaying;
	
	private static final int AD_TIME_OUT = 30;// 广告播放的超时时间（秒）
	public static final int MAX_DEVIATION_BETWEEN_POINT_AND_DURATION = 30;// 播放历史记录点与视频总时长之间允许的最大差值（秒）
	
	/**
	 * 首帧是否已显示
	 */
	private boolean firstFrameShowed;
	
	/**
	 * Static push URI from the intent's "uri" extra, "" when absent; playFromDmc parses it and
	 * retryForDMC replays it.
	 */
	private static String uri = "";
	private static String prevUri = "";
	/**
	 * Static, so one proxy is shared. onCreate stops any running instance before starting a new
	 * one, and onDestroy stops it.
	 */
	private static YoukuHTTPD server = null;
	
	/**
	 * Full-screen play plugin; most UI state, remote control and statistics go through it.
	 * onDestroy destroys it and sets it to null.
	 */
	private PluginTVPlay pluginTVPlay;
	public YoukuPlayerView mYoukuPlayerView;
	
	/**
	 * Message ids for baseHandler: GO_PLAY starts the ad or the feature, REQUEST_PLAYURL runs
	 * requestPlayUrl, and SHOW_SPEED shows the last proxy speed.
	 */
	public final int GO_PLAY = 2013;
	private final int REQUEST_PLAYURL = 2014;
	private final int SHOW_SPEED = 2015;
	/**
	 * Created lazily and reused. destroyData cancels and drops it except after an error, timeout
	 * or retry, so pending retries keep running.
	 */
	private RequestDataForPlayer requesDataForPlayer;
	/**
	 * Set by OnRelatedMovieClicked and read when destroyData_EndState handles
	 * ENDSTATE_PLAY_RELATEDVIDEO.
	 */
	private ItemVideo selectedItemVideo;
	private RequestAdInfo requestAdInfo;
	/**
	 * isSendvvBegin limits vv begins to one per video, because sentonVVBegin and vvBegin skip when
	 * it is true. changeQualityOrLanguage sets it so the restarted stream is treated as already
	 * counted; it is cleared when another video starts and in onDestroy.
	 */
	public boolean isSendvvBegin = false;
	public boolean isSendvvEnd = false;
	
	/**
	 * Seconds requestPlayUrl waits before requesting play data: 2 while the persisted "play_times"
	 * counter is below MAX_PLAY_TIMES_FOR_DELAY, and 0 after that.
	 */
	private int requestDelayTimes = 2;
	private int playTimes = 0;
	/**
	 * 前几次播放时请求播放地址需要延迟的次数
	 */
	private final int MAX_PLAY_TIMES_FOR_DELAY = 5;
	
	private AudioManager_TV mAudioManager_TV;
	
	/**
	 * Number of position changes between two history uploads in uploadPlayHistory.
	 */
	private final int UPLOAD_HISTORY_TIME = 60;
	private int countForHistory = 0;
	/**
	 * Record built on the first position update of a play; each upload updates its point and time.
	 */
	private PlayHistory playHistory;
	private InterruptProcessor interruptProcessor;
	
	/**
	 * Gates the SHOW_SPEED message sent from the proxy speed callback; setShowSpeed changes it
	 * from outside.
	 */
	private boolean showSpeed = true;
	
	//changeLanguage changeQuality begin
	public boolean isChangingLanguage = false;
	/**
	 * Set by the CHANGE_QUALITY message. With isChangingLanguage it makes getFinalPlayUrl use the
	 * feature URL without the joined ad, and it also suppresses the 1080P failure toast in
	 * playVideo.
	 */
	public boolean isChangingQuality = false;
	//changeLanguage changeQuality end
	
	/**
	 * 是否正在播放前贴广告
	 */
	public boolean isAdPlaying = false;
	
	/**
	 * 是否播放过前贴广告
	 */
	public boolean isAdPlayed = false;
	
	/**
	 * 前贴优酷广告
	 */
	private PluginPreAD pluginPreAD;
	/**
	 * 暂停优酷广告
	 */
	private PluginPauseAD pluginPauseAD;
	/**
	 * 前贴优酷广告和暂停优酷广告共享用PluginAD
	 */
	private PluginAD pluginAdCurShow;
	
	/**
	 * Set by replay when ad retries are used up in joined-stream mode, so that getFinalPlayUrl
	 * returns the feature URL alone.
	 */
	public boolean skipPreAD = false;
	
	private String vvFrom = "";
	/**
	 * Counts vv begins sent from this activity (sentonVVBegin and vvBegin each add one); it is
	 * reported to Track together with vvFrom.
	 */
	private int vvFromNo = 0;
	
	/**
	 * Float "position" extra read in setParam, 0 when absent, and exposed through
	 * getStartPosition.
	 */
	private float startPosition = 0;
	
	// 供多屏互动服务控制本播放器
	private IMediaPlayerProxy mediaPlayerProxy = new IMediaPlayerProxy.Stub() {
		// The stub below is registered with the multi-screen service on connect so a remote
		// controller can drive this player; positions and durations cross it in whole seconds.
		// getCurrentPostition returns 1 for any value of 0 or less, so the remote side always sees
		// a positive position.
		@Override
		public int getCurrentPostition() throws RemoteException {
			if (pluginTVPlay != null) {
				int currentPositionSeconds = pluginTVPlay.getCurrentPositionSeconds();
				if (currentPositionSeconds > 0) {
					return currentPositionSeconds;
				}
			}
			return 1;
		}

		// Seeks only once the real video has started. Seconds become milliseconds, so seek(90)
		// becomes seekTo(90000), and the seek is counted for the end-of-play statistics.
		@Override
		public void seek(int seconds) throws RemoteException {
			if (pluginTVPlay != null && pluginTVPlay.isRealVideoStart() && getMediaPlayerDelegate() != null) {
				if (pluginTVPlay != null) {
					pluginTVPlay.setSeekCount(pluginTVPlay.getSeekCount() + 1);
				}
				getMediaPlayerDelegate().seekTo(seconds * 1000);
			}
		}

		@Override
		public void play() throws RemoteException {
			if (pluginTVPlay != null && pluginTVPlay.isRealVideoStart() && getMediaPlayerDelegate() != null) {
				pluginTVPlay.setStatePlay();
				getMediaPlayerDelegate().start();
			}
		}

		// Marks the plugin paused, then calls the activity's pause, which pauses the player only
		// when isCanPause holds.
		@Override
		public void pause() throws RemoteException {
			pluginTVPlay.setStatePause(false);
			YoukuTVPlayerActivity.this.pause();
		}

		// stopPassive tells onDestroy the stop came from the remote side, so the media listener's
		// onStop is not called back. finishPlay moves the finish onto the UI thread because this
		// call arrives on a binder thread.
		@Override
		public void stop() throws RemoteException {
			Log.e(TAG, "### ----- stop() FromDMC----- ");
			stopPassive = true;
			finishPlay();
		}

		// Converts milliseconds to rounded seconds: 125400 ms gives 125.4 and then 125, while
		// 125600 ms gives 126. It returns 0 before the real video starts.
		@Override
		public int getDuration() throws RemoteException {
			return pluginTVPlay != null && pluginTVPlay.isRealVideoStart() && getMediaPlayerDelegate() != null
					? (int) Math.round(getMediaPlayerDelegate().getDuration() / 1000.0) : 0;
		}

		@Override
		public int getVolume() throws RemoteException {
			return pluginTVPlay.getVolume();
		}

		@Override
		public boolean isPaused() throws RemoteException {
			return pluginTVPlay != null && pluginTVPlay.isRealVideoStart() && getMediaPlayerDelegate() != null
					&& !getMediaPlayerDelegate().isPlaying();
		}

		@Override
		public void setVolume(int volume) throws RemoteException {
			pluginTVPlay.setVolume(volume);
		}

		// Mute is read from a zero volume, so a volume turned down to 0 by hand also reports as
		// muted.
		@Override
		public boolean getMute() throws RemoteException {
			return pluginTVPlay.getVolume() == 0;
		}

		// Last non-zero volume seen by setMute; unmute restores it.
		private int volumeBeforeMute = 0;

		// Example: at volume 7, setMute(true) saves 7 and sets 0, a second mute sees 0 and keeps
		// 7, and setMute(false) restores 7. Unmute does nothing when the volume is already above 0
		// or nothing was saved.
		@Override
		public void setMute(boolean isMute) throws RemoteException {
			if (isMute) {
				if (getVolume() > 0) {
					volumeBeforeMute = getVolume();
				}
				setVolume(0);
			} else if (getVolume() == 0 && volumeBeforeMute > 0) {
				setVolume(volumeBeforeMute);
			}
		}
	};
	/**
	 * Set in onServiceConnected and cleared on disconnect or by unBindDmrService.
	 */
	private IMultiScreenService multiScreenService;
	private final MultiScreenServiceConnection serviceConnection = new MultiScreenServiceConnection();
	/**
	 * Passed to pluginTVPlay as its media listener. It receives the service once the connection
	 * comes up, and onDestroy calls its onStop unless the stop came from the remote side.
	 */
	private final MediaListener multiScreenMediaListener = new ServiceMediaListenerImpl();
	
	/**
	 * 原视频分类，用于判断是否为电影
	 */
	private String originalVideoCats;
	/**
	 * Position that hasUpdatePosition compares against to detect the first frame; it starts at 0,
	 * so any non-zero reported position counts as a change.
	 */
	private int preProgress;
	/**
	 * True while the multi-screen service is bound; onResume binds once and unBindDmrService
	 * unbinds.
	 */
	private boolean bindDmrService = false;
	
	/**
	 * Code passed to vvBegin on close and reported in statLoad. onCreate sets "-998", while
	 * multi-screen plays and invalid M3U8 reports set "-996".
	 */
	public String playCode = "-998";
	
	private boolean stopPassive;
	
	/**
	 * Read from the application in onCreate. Together with the compatible player type it enables
	 * the CDN exception counts and reports.
	 */
	boolean isUseCdnStat = false;
	
	/**
	 * Retry count at which replay stops retrying the same source and moves on.
	 */
	private final int DEFAULT_RETRYTIMES = 2;
	

	/**
	 * onServiceConnected wraps the binder, registers the remote-control proxy and hands the
	 * service to the media listener. A failed registration is ignored, and the listener still gets
	 * the service.
	 */
	class MultiScreenServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			Log.e(TAG, "### -----YoukuTVPlayerActivity onServiceConnected----- " + className.toString());
			multiScreenService = IMultiScreenService.Stub.asInterface(rawBinder);
			try {
				multiScreenService.registerMediaPlayerProxy(mediaPlayerProxy);
			} catch (RemoteException e) {

			}
			((ServiceMediaListenerImpl) multiScreenMediaListener).setService(multiScreenService);
		}

		public void onServiceDisconnected(ComponentName arg0) {
			Log.e(TAG, "### -----YoukuTVPlayerActivity onServiceDisconnected-----");
			multiScreenService = null;
		}
	};

	/**
	 * Values below are filled by the proxy callbacks during one play, reported by statLoad and
	 * reset by resetParam.
	 */
	private int speed = 0;
	private int sumDownLoadCount = 0;
	/**
	 * Start of the current play. netException sends the whole seconds since then as ts; for
	 * example, 95400 ms elapsed gives 95.
	 */
	private long startTimeMillis = System.currentTimeMillis();
	private int SocketTimeoutExceptionCount = 0;
	private int ConnectExceptionCount = 0;
	private int IOExceptionCount = 0;
	private int FileNotFoundExceptionCount = 0;
	private int OtherExceptionCount = 0;
	private int onErrorCount = 0;
	private int onTimeoutCount = 0;
	/**
	 * Cleared when the proxy reports an invalid M3U8. isCanPause then refuses pauses until
	 * resetParam sets it back.
	 */
	private boolean isVaildateM3u8 = true;
	
	public boolean isVaildateM3u8() {
		return isVaildateM3u8;
	}
	
	public int getOnErrorCount() {
		return onErrorCount;
	}

	public void setOnErrorCount(int onErrorCount) {
		this.onErrorCount = onErrorCount;
	}

	public int getOnTimeoutCount() {
		return onTimeoutCount;
	}

	public void setOnTimeoutCount(int onTimeoutCount) {
		this.onTimeoutCount = onTimeoutCount;
	}

	private void resetAccessCdnExceptionCount() {
		SocketTimeoutExceptionCount = 0;
		ConnectExceptionCount = 0;
		IOExceptionCount = 0;
		FileNotFoundExceptionCount = 0;
		OtherExceptionCount = 0;
	}
	
	private void resetOnErrorOnTimeoutCount() {
		onErrorCount = 0;
		onTimeoutCount = 0;
	}
	
	private void resetIsVaildateM3u8() {
		isVaildateM3u8 = true;
	}
	
	/**
	 * Called in onCreate, in each playFromDmc and at the end of statLoad, so the counters and the
	 * start time cover one play.
	 */
	private void resetParam() {
		this.resetAccessCdnExceptionCount();
		this.resetOnErrorOnTimeoutCount();
		this.resetIsVaildateM3u8();
		speed = 0;
		sumDownLoadCount = 0;
		startTimeMillis = System.currentTimeMillis();
	}

	/**
	 * Buckets a count for reports: up to 5 shows the count itself (3 gives "3次"), 7 gives "6-10次",
	 * 25 gives "21-30次", and 31 or more gives "30次以上". Negative counts fall into the first branch.
	 */
	private String getOnErrorOnTimeoutRange(int count) {
		String str = "";
		
		if(count <= 5) {
			str = count + "次";
		} else if(count >= 6 && count <= 10) {
			str = "6-10次";
		} else if(count >= 11 && count <= 20) {
			str = "11-20次";
		} else if(count >= 21 && count <= 30) {
			str = "21-30次";
		} else {
			str = "30次以上";
		}
		
		return str;
	}
	
	/**
	 * Posts to the UI thread because its callers include the binder stop call and delayed handler
	 * runnables. Finishing through the delegate is preferred, and finish() is the fallback when
	 * there is no delegate.
	 */
	private void finishPlay() {
		Log.d(TAG, "---### ### -----YoukuTVPlayerActivity finishPlay() ----- ");
		
		YoukuTVPlayerActivity.this.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				if (getMediaPlayerDelegate() != null) {
					getMediaPlayerDelegate().finishActivity();
				} else {
					try {
						YoukuTVPlayerActivity.this.finish();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Runs asynchronously on the UI thread, so the reset lands after the caller returns. Clearing
	 * the real-start flag first makes remote-control and pause checks ignore the player while it
	 * resets.
	 */
	private void resetPlayer() {
		Log.e(TAG, "--### --resetPlayer()");
		YoukuTVPlayerActivity.this.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				if(pluginTVPlay != null) {
					pluginTVPlay.setRealVideoStart(false);
				}
				if (getMediaPlayerDelegate() != null) {
					getMediaPlayerDelegate().reset();
				}
			}
		});
	}
	
	/**
	 * Static launch source read from the "from" extra: "dmc" or "airplay" mark a multi-screen
	 * push, and anything else, including "", marks a local play.
	 */
	private static String from = "";
	
	/**
	 * When true, playFromDmc skips its vvEnd once and clears the flag; the close and error paths
	 * set it after sending their own vvEnd.
	 */
	private static boolean fromDmcVVend = false;
	
	/**
	 * Handles two kinds of pushed URI. A "youkutv" URI carrying vid and q goes through the normal
	 * play-data request, with the player quality set from q. Any other URI is played directly
	 * through the system player, going through the local proxy when it is a matching M3U8. The
	 * earlier play is ended and its state reset first.
	 */
	private void playFromDmc() {
		// The built-in URI is used only when the static uri is null; setParam stores "" rather
		// than null.
		uri = uri != null ? uri : "youkutv://dmr/play?vid=XMjE4MDU1MDE2&q=hd2";
		Log.e(TAG, "--### --playFromDmc:" + uri);
		URI u = null;

		String vid = "XNTQ8NDIyNjE7";
		String q = "hd";
		// A URI that fails to parse leaves u null, which sends the call to the direct-play branch
		// below.
		try {
			u = new URI(uri);
			try {
				u.getHost();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(uri.indexOf("pptv") != -1 || uri.indexOf("qq.com") != -1 || uri.indexOf("data.vod.itc.cn") != -1) {
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!fromDmcVVend) {
			vvEnd();
		}
		fromDmcVVend = false;
		
		// Player, counters and plugin state are reset before the new source starts, so statistics
		// from the previous play do not carry over.
		resetPlayer();
		
		resetParam();
		
		if(pluginTVPlay != null) {
			pluginTVPlay.initParam();
			pluginTVPlay.cancelExitDialog();
		}
		
		if(!prevUri.equals(uri)) {
			prevUri = uri;
		}
		
		// This history hook gives no saved position and records nothing, so pushed videos add no
		// local history.
		MediaPlayerDelegate.setIVideoHistoryInfo(new IVideoHistoryInfo() {
			@Override
			public VideoHistoryInfo getVideoHistoryInfo(String vid) {
				Logger.d(TAG, "--### --playFromDmc getVideoHistoryInfo vid=" + vid);
				Logger.d(TAG, "--### --playFromDmc getVideoHistoryInfo from=" + YoukuTVPlayerActivity.from);
				return null;
			}
			
			@Override
			public void addToPlayHistory(String videoId, int playSeconds,
					String title, String showId, int duration, int isStage,
					int stage) {
				Logger.d(TAG, "--### --playFromDmc addToPlayHistory ---");
			}
		});
		
		// Only the "youkutv" scheme is treated as a request by video id; a null scheme or any
		// other scheme, such as http, takes the direct-play branch.
		if (u != null && u.getScheme() != null && u.getScheme().equals("youkutv")) {
	
			// Each "k=v" pair is split on "="; a pair without "=" is skipped. getQuery() is null
			// when the URI has no query, and then no pairs are read.
			String[] params = u.getQuery() != null ? u.getQuery().split("&") : new String[0];
			for (int i = 0; i < params.length; i++) {
				String[] kv = params[i].split("=");
				for (int j = 1; j < kv.length; j++) {
					if (kv[0].equals("vid")) {
						vid = kv[1];
					} else if (kv[0].equals("q")) {
						q = kv[1];
					}
				}
			}
	
			// Maps q to the quality index: "sd" gives 2, "hd" 1 and "hd2" 0, while any other value
			// keeps 3.
			Profile.setVideoQuality(3);
			if (q.equals("sd")) {
				Profile.setVideoQuality(2);
			} else if (q.equals("hd")) {
				Profile.setVideoQuality(1);
			} else if (q.equals("hd2")) {
				Profile.setVideoQuality(0);
			}
			
			Profile.USE_SYSTEM_PLAYER = false;
			// Wraps the pushed id in a PlayHistory so setPlayData loads it exactly as it would a
			// local launch. The requested quality becomes the default video format for the
			// request.
			PlayHistory pushed = new PlayHistory();
			pushed.setVideoid(vid);
			setPlayData(new Intent().putExtra(KEY_PLAYHISTORY, pushed));
			setDefaultVideoFormat(q);
			requestPlayUrl();
		} else {
			// Direct play: the delegate receives the pushed URL with the fallback vid and an empty
			// title, and Track is reset for the new view.
			Profile.USE_SYSTEM_PLAYER = true;
			
			if (getMediaPlayerDelegate() != null) {
				String playUrl = uri;
				// Only URLs containing both "m3u8" and the checked domain go through the local
				// proxy. The second argument tells the proxy whether the hardware player type is
				// selected.
				if (uri.indexOf("m3u8") != -1 && uri.indexOf("youku.com") != -1) {
					playUrl = M3u8ProxyWebServer.getLocalURL(playUrl, (!TextUtils.isEmpty(Profile_TVPlayer.getPlayerType())) && Profile_TVPlayer.getPlayerType().equals(Settings.SettingOption.PLAYER_TYPE_HARDWARE.getValue()));
				}
				getMediaPlayerDelegate().playLocalVideo(vid, playUrl, "");
			}
		
			Log.e(TAG, "--### --playFromDmc --- vid:" + vid + "   q:" + q);
			Track.init();
		}
		
	}
	
	/**
	 * The new intent is only stored. onResume, which follows, reads it through getIntent, so a
	 * fresh push is handled there.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(TAG, "### -----YoukuTVPlayerActivity" + "onNewIntent");
		setIntent(intent);
	}
	
	/**
	 * Reads "from", "uri" and "position"; missing string extras become "", so later equals calls
	 * never meet null.
	 */
	private void setParam(Intent intent) {
		from = intent.getStringExtra("from") == null ? "" : intent.getStringExtra("from");
		String uri_prev = intent.getStringExtra("uri") == null ? "" : intent.getStringExtra("uri");
		if(uri_prev.equals(uri)) {
			fromDmcVVend = true;
		}
		uri = intent.getStringExtra("uri") == null ? "" : intent.getStringExtra("uri");
		startPosition = intent.getFloatExtra("position", 0);
		
		Log.e(TAG, "### -----YoukuTVPlayerActivity ----- setParam from:"+from + "  uri:"+uri+", start_position = "+startPosition);
		
	}

	private void clearParam() {
		from = "";
		uri = "";
		startPosition = 0;
	}
	
	/**
	 * The completion flag and queued player messages from the earlier play are cleared first, so
	 * stale events cannot act on the resumed screen. A multi-screen push always replays. A local
	 * launch resumes paused after a stop, re-runs error handling, or otherwise loads the intent
	 * and requests play data.
	 */
	@Override
	protected void onResume() {
		if (null != pluginTVPlay) {
			pluginTVPlay.setComplete(false);
		}
		if (playHandler != null) {
			playHandler.removeCallbacksAndMessages(null);
		}
		super.onResume();
		Log.d(TAG, "### -----onResume" + "---------TaskId:" + this.getTaskId()+ "----hashCode:" + this.hashCode());
		
		clearParam();	
		Intent intent = getIntent();
		setParam(intent);
		
		ScreenUtils.setScreenON(this);
		
		// The multi-screen service is bound only if no binding exists yet, and the result is kept
		// in bindDmrService.
		if (isFromMultiscreenInteractive()) {
			playCode = "-996";
			setPlayData(intent);
			if(!bindDmrService) {
				bindDmrService = YoukuTVPlayerActivity.this.bindService(new Intent(YoukuTVPlayerActivity.this, MultisreenService.class), serviceConnection, Context.BIND_AUTO_CREATE);
				if(bindDmrService) {
					Log.e(TAG, "### -----YoukuTVPlayerActivity ----- is FromDmc bindDmrService:success");
				} else {
					Log.e(TAG, "### -----YoukuTVPlayerActivity -----  is FromDmc bindDmrService:fail");
				}
			}else {
				Log.e(TAG, "### -----YoukuTVPlayerActivity -----  is FromDmc bindDmrService:already bind");
			}
			
			endState = ENDSTATE_DLNA;
			playFromDmc();
			
		} else {
			Log.e(TAG, "### -----  is not FromDmc don't bindDmrService----");
			// A local launch drops any binding left from an earlier push.
			unBindDmrService();
			Log.d(TAG, "onResume endState=" + endState);
			
			// ENDSTATE_PLAY_PAUSE here means a play was running when the activity stopped, so it
			// is shown paused with a toast instead of being requested again. An unfinished
			// pre-roll is continued by onResumeAdPlaying instead.
			if (endState == ENDSTATE_PLAY_PAUSE) {
				if (VideoAdData.isHasPreAD() && isAdPlaying) {
					Log.d(TAG, "back for play ad.");
					onResumeAdPlaying();
					return;
				} 
				
				pluginTVPlay.setStatePause();
				try {
					pluginTVPlay.showToast(getString(R.string.player_tip_resume_from_background));
					isResumeFromBackground = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
				
			} else if (endState == ENDSTATE_PLAY_ERROR) {
				destroyData_EndState(endState);
				return;
			}
			
			setPlayData(intent);
			
			requestPlayUrl();
		}
		
		Logger.d(TAG, "onResume===ui:" + pluginTVPlay + "------TaskId:" + this.getTaskId()+ "----hashCode:" + hashCode());
		// Reached only by the push path and the fresh-request path; the resume and error paths
		// return earlier.
		pluginTVPlay.initViewState();
	}

	/**
	 * Resumes a pre-roll that was cut off when the activity was left.
	 */
	private void onResumeAdPlaying() {
		Logger.d(TAG, "onResumeAdPlaying getMediaPlayerDelegate()=" + getMediaPlayerDelegate());
		
		// Both values are in milliseconds. The ad is given up and the feature started when there
		// is no duration, when the pause point is at or past the end, or when 3000 ms or less
		// remain. For example, duration 15000 with progress 13000 goes to the feature, while
		// progress 8000 restarts the ad.
		int duration = PlayData.getDuration();
		int progress = VideoAdData.getAdPositionOnPause();
		Log.d(TAG, "continue to play ad. duration=" + duration + " progress=" + progress);
		
		// 当退出时，广告已经播放完毕，则直接播放正片
		if (duration <= 0 || progress >= duration || Math.abs(duration - progress) <= 3000 || getMediaPlayerDelegate() == null) {
			isAdPlaying = false;
			isAdPlayed = true;
			switch2fullScreenPlugin();
			if (baseHandler != null) {
				baseHandler.sendEmptyMessage(GO_PLAY);
			}
			Log.e(TAG, "onResumeAdPlaying !!==!! play video");
			return;
		}
		
		// The ad continues from where the player stopped; isAdPlaying is cleared and the ad plugin
		// is shown again.
		getMediaPlayerDelegate().start();
		
		isAdPlaying = false;
		if (progress > 1000) { // 已经播放超过1s
			isResumeAdPlaying = true;
		}
		
		if (pluginPreAD != null) {
			pluginPreAD.setVisible(true);
		}
	}
	
	/**
	 * Handled by playHandler, which drops the current ad plugin as key target and shows the
	 * full-screen player plugin with updatePlugin(0).
	 */
	private void switch2fullScreenPlugin() {
		if (playHandler != null) {
			playHandler.sendEmptyMessage(PLUGIN_SHOW_FULLSCREEN_PLAYER);
		}
	}

	public boolean isFromDmc() {
		return from != null && from.equals("dmc");
	}
	
	public boolean isFromAirplay() {
		return from != null && from.equals("airplay");
	}

	/**
	 * True for either push source. Local-only work such as history upload, pause ads and records
	 * is skipped when this holds.
	 */
	public boolean isFromMultiscreenInteractive() {
		return from != null && (from.equals("dmc") || from.equals("airplay"));
	}

	public void startProxyServer() {
		Log.e(TAG, "== startProxyServer....");
		YoukuHTTPD.tmpDir = getCacheDir().getAbsoluteFile() + "/tmp";
		if (!new File(YoukuHTTPD.tmpDir).exists()) {
			new File(YoukuHTTPD.tmpDir).mkdirs();
		}
		File wwwroot = getCacheDir().getAbsoluteFile();
		YoukuHTTPD.rootDir = wwwroot.getAbsolutePath();
		boolean quiet = YoukuTVBaseApplication.isDebug;
		server = new M3u8ProxyWebServer("127.0.0.1", ProxyConfig.localPort, wwwroot, quiet);
		
		// playVideo sets the application cookie again, so a cookie obtained after this point still
		// reaches the proxy.
		if (!TextUtils.isEmpty(YoukuTVBaseApplication.COOKIE)) {
			server.setCookie(YoukuTVBaseApplication.COOKIE);
			Logger.e(TAG, "!!==!! cookie set");
		}
		server.setNetWorkListener(new YoukuHTTPD.NetWorkListener() {
			// Stores the latest speed and segment count. SHOW_SPEED is removed before being sent,
			// so only the newest speed waits in the queue. A downloaded segment while the position
			// is still 0 is taken as the first frame.
			@Override
			public void netSpeedStatus(int averageSpeed, int currentSpeed, int seg_no, int seg_count, int downloaded_seg_count) {
				Log.e(TAG, "!!==!! netSpeedStatus averageSpeed: " 
						+ averageSpeed + "Kbps currentSpeed: " + currentSpeed + "Kbps seg_no: " + seg_no
						+ " seg_count: " + seg_count + " downloaded_seg_count: " + downloaded_seg_count
						+ " MODEL: " + android.os.Build.MODEL
						+ " BRAND: " + android.os.Build.BRAND);
				speed = currentSpeed;
				sumDownLoadCount = downloaded_seg_count;
				
				try {
					Logger.d(TAG, "netSpeedStatus showSpeed isShowSpeed=" + isShowSpeed());
					
					if (isShowSpeed() && baseHandler != null) {
						baseHandler.removeMessages(SHOW_SPEED);
						baseHandler.sendEmptyMessage(SHOW_SPEED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "netSpeedStatus showSpeed e=" + e);
				}
				
				try {
					if (pluginTVPlay != null && pluginTVPlay.getCurrentPositionSeconds() == 0 && downloaded_seg_count > 0 && !firstFrameShowed) {
						firstFrameShowed = true;
						pluginTVPlay.setStateFirstLoaded();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Counted only with CDN stats on and the compatible player type. Exceptions are
			// matched by class-name substring, not instanceof: a plain SocketException is dropped,
			// a SocketTimeoutException counts as a timeout, and a subclass such as
			// UnknownHostException falls to Other.
			@Override
			public void netException(Exception e, int resp_code, String cdn_ip, int seg_no, int seg_count, int downloaded_seg_count, int averAgeSpeed, int currentSpeed, int content_length, int downloaded_length, String cdn_url, String server, String notYoukuCdnResponseServer) {
				if(e == null) {
					return;
				}
				if(isUseCdnStat && Profile_TVPlayer.getPlayerType().equals(Settings.SettingOption.PLAYER_TYPE_COMPATIBLE.getValue())) {
					if(e != null) {
						String vid = "unknown";
						String format = "unknow";
						try {
							vid = PlayData.getVid();
						} catch (Exception ee) {
							ee.printStackTrace();
						}
						try {
							format = PlayData.getVideoFormat().getName();
						} catch (Exception ee) {
							ee.printStackTrace();
						}
						
						Log.e(TAG, "!!==!! netException exception_name: "+e.getClass().getName()
								+" resp_code: " + resp_code 
								+" cdn_ip: " + cdn_ip
								+" exception_message: " + e.getMessage()
								+" exception_cause: " + e.getCause()
								+" seg_no: " + seg_no
								+" seg_count: " + seg_count
								+" downloaded_seg_count: " + downloaded_seg_count
								+" averAgeSpeed: " + averAgeSpeed + "Kbps"
								+" currentSpeed:" + currentSpeed  + "Kbps"
								+" content_length: " + content_length
								+" downloaded_length: " + downloaded_length
								+" MODEL: " + android.os.Build.MODEL
								+" BRAND: " + android.os.Build.BRAND
								+" cdn_url: " + cdn_url
								+" cdn_server: " + server);
						
						if(e.getClass().getName().indexOf(SocketException.class.getName()) != -1) {
							return;
						}
						
						if(e.getClass().getName().indexOf(SocketTimeoutException.class.getName()) != -1) {
							SocketTimeoutExceptionCount++;
						} else if(e.getClass().getName().indexOf(ConnectException.class.getName()) != -1) {
							ConnectExceptionCount++;
						} else if(e.getClass().getName().indexOf(FileNotFoundException.class.getName()) != -1) {
							FileNotFoundExceptionCount++;
						} else if(e.getClass().getName().indexOf(IOException.class.getName()) != -1) {
							IOExceptionCount++;
						} else {
							OtherExceptionCount++;
						}
						
						// The sid falls back to a generated session from getSid when Track has
						// none.
						String sid = getSid();
						int ts = (int) ((System.currentTimeMillis() - startTimeMillis)/1000);
						
						try {
							YoukuTVBaseApplication.excuteCdnStat(e, resp_code, cdn_ip, vid, sid, ts, format, seg_no, seg_count, downloaded_seg_count, averAgeSpeed, currentSpeed, content_length, downloaded_length, cdn_url, server, notYoukuCdnResponseServer);
						} catch(Exception ex2) {
							ex2.printStackTrace();
						}
					}
					
				}

			}
			
			// Marks the stream invalid, records the end cause and reports it. It then clears both
			// handler queues so no other end path runs, and closes 2000 ms later through
			// ENDSTAT_NOT_VALIDATE_M3U8; if the post cannot be made, the activity finishes at
			// once.
			@Override
			public void notifyNotValidateM3u8(String vid, String type, String url, int targetDuration) {
				playCode = "-996";
				isVaildateM3u8 = false;
				if(pluginTVPlay != null) {
					pluginTVPlay.endPlayCause = "m3u8不合法";
					pluginTVPlay.endPlayInfo = "m3u8不合法";
					pluginTVPlay.endPlayStr = "m3u8_not_validate";
				}
				try {
					Log.e(TAG, "!!==!! notifyNotValidateM3u8 vid:" + vid+" type:" + type+" url:" + url+" targetDuration:" + targetDuration);
					HashMap<String, String> purchase = new HashMap<String, String>();
					purchase.put("vid", ""+vid);
					purchase.put("type", ""+type);
					purchase.put("targetDuration", ""+targetDuration);  
					YoukuTVBaseApplication.umengStat(YoukuTVPlayerActivity.this, "NOT_VALIDATE_M3U8", purchase);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				try {
					if(baseHandler != null) {
						baseHandler.removeCallbacksAndMessages(null);
					}
					if(playHandler != null) {
						playHandler.removeCallbacksAndMessages(null);
					}

					YoukuTVBaseApplication.excuteInvalidateM3u8Stat(url, targetDuration);
					baseHandler.sendEmptyMessageDelayed(ENDSTAT_NOT_VALIDATE_M3U8, 2000);
				} catch(Exception ee) {
					ee.printStackTrace();
					finish();
				}
			}

			// The proxy reports the stream's length in seconds. While an unplayed pre-roll exists,
			// the length is also stored as the ad's total, and playVideo later restores the
			// feature's own length.
			@Override
			public void updateTotalDuration(double duration) {
				Log.e(TAG, "!!==!! updateTotalDuration:" + duration);
				PlayData.setTotalseconds(duration);
				
				try {
					if (VideoAdData.isHasPreAD() && !isAdPlayed) {
						int adDuration = (int) duration;
						VideoAdData.preAD.setTotalAL_Seconds(adDuration);
						Log.d(TAG, "updateTotalDuration adDuration=" + adDuration);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d(TAG, "updateTotalDuration adDuration e=" + e);
				}
			}

			// Only non-empty reports are sent.
			@Override
			public void notifyM3U8Unusual(String arg0) {
				try {
					Log.e(TAG, "!!==!! notifyM3U8Unusual:" + arg0);
					if(!TextUtils.isEmpty(arg0)) {
						HashMap<String, String> purchase = new HashMap<String, String>();  
						purchase.put("comment", ""+arg0);
						YoukuTVBaseApplication.umengStat(YoukuTVPlayerActivity.this, "M3U8_COMMENT", purchase);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ServerRunner.executeInstance(server);
	}
	
	/**
	 * Uses Track's session id, or else a new session whose first five characters are replaced with
	 * "99999". For example, "abcdefgh" gives "99999fgh", and a session of five characters or fewer
	 * gives just "99999".
	 */
	private String getSid() {
		String sid = Track.sessionID;
		if(TextUtils.isEmpty(sid)) {
			sid = SessionUnitil.creatSession();
			if(sid.length() > 5) {
				sid = "99999"+sid.substring(5);
			} else {
				sid = "99999";
			}
		}
		
		return sid;
	}
	
	/**
	 * Finer buckets than getOnErrorOnTimeoutRange: 12 gives "11-15次", 45 gives "41-50次", and 51 or
	 * more gives "50次以上".
	 */
	private String getExceptionRange(int count) {
		String str = "";
		
		if(count <= 5) {
			str = count + "次";
		} else if(count > 5 && count <= 10) {
			str = "6-10次";
		} else if(count >= 11 && count <= 15) {
			str = "11-15次";
		} else if(count >= 16 && count <= 20) {
			str = "16-20次";
		} else if(count >= 21 && count <= 30) {
			str = "21-30次";
		} else if(count >= 31 && count <= 40) {
			str = "31-40次";
		} else if(count >= 41 && count <= 50) {
			str = "41-50次";
		} else {
			str = "50次以上";
		}
		
		return str;
	}
	
	/**
	 * Speed is in Kbps, as the proxy log shows. 0 or less stays "unknow". Each bucket includes its
	 * upper bound, so 250 gives "小于250K" and 750 gives "512K-1M".
	 */
	private String getBandWidthRange(int speed) {
		String speedStr = "unknow";
		if(speed >0 && speed <= 250) {
			speedStr = "小于250K";
		} else if(speed > 250 && speed <= 500) {
			speedStr = "250-500K";
		} else if(speed > 500 && speed <= 1000) {
			speedStr = "512K-1M";
		} else if(speed > 1000 && speed <= 2000) {
			speedStr = "1-2M";
		} else if(speed > 2000 && speed <= 4000) {
			speedStr = "2-4M";
		} else if(speed > 4000 && speed <= 6000) {
			speedStr = "4-6M";
		} else if(speed > 6000 && speed <= 8000) {
			speedStr = "6-8M";
		} else if(speed > 8000 && speed <= 10000) {
			speedStr = "8-10M";
		} else if(speed > 10000 && speed <= 20000) {
			speedStr = "10-20M";
		} else if(speed > 20000) {
			speedStr = "20M以上";
		}
		
		return speedStr;
	}
	
	/**
	 * Stop failures are only printed. The field is cleared either way, so startProxyServer can
	 * make a new server.
	 */
	private void stopServer() {
		if (server != null) {
			try {
				server.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			server = null;
		}
	}
	
	/**
	 * The proxy is restarted and the settings are read before super.onCreate, so the player type,
	 * format and aspect ratio are already set when the base activity and the plugins are built.
	 * Plugins are created and their listeners set before addPlugins, and goFullScreen follows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		stopServer();
		startProxyServer();
		
		resetParam();
		
		// The play timeout comes from the application; playPreAD lowers it to AD_TIME_OUT and
		// playVideo restores it.
		PlayerUtil.setPlayTimeOut(YoukuTVBaseApplication.getPlayTimeOutSeconds());
		isUseCdnStat = YoukuTVBaseApplication.isUseCdnStat();
		startTimeMillis = System.currentTimeMillis(); 
		playCode = "-998";
		
		if (playHandler != null) {
			playHandler.removeCallbacksAndMessages(null);
		}
		
		stopPassive = false;
		
		Logger.d(TAG, "### -----onCreate" + " isInPlayer=" + inPlayer + "----TaskId:" + this.getTaskId()+ "----hashCode:" + hashCode());
		
		// Anti-piracy errors are reported with the message cut to 50 characters; onDestroy clears
		// this listener.
		AntiPiracy.setErrorListener(new AntiPiracy.ErrorListener() {

			@Override
			public void encyptError(Exception ex) {
				if(ex != null) {
					try {
						String e = ex.getClass().getName();
						String emsg = ex.getMessage();
						if(emsg != null && emsg.length() > 50) {
							emsg = emsg.substring(0, 50);
						}
						Log.e(TAG, "!!==!! encyptError exception:" + e + " message:" + ex.getMessage() + " cause:" + ex.getCause());
						HashMap<String, String> purchase = new HashMap<String, String>();
						purchase.put("exception", e);
						purchase.put("message", ""+emsg);
						YoukuTVBaseApplication.umengStat(YoukuTVPlayerActivity.this, "ANTIPIRACY_EXCEPTION", purchase);
					} catch(Exception ee) {
						ee.printStackTrace();
					}
				}
			} 
			
		});
		
		readHomeSetting();
		
		super.onCreate(savedInstanceState);
		
		YoukuTVBaseApplication.setDefaultImageInsampleSize();
		
		Utils_TVPlayer.mContext = getApplicationContext();
		setContentView(R.layout.player_activity);
		Profile_TVPlayer.setPlayMode(1);
		// "level" extra, -1 when absent. A request for 3 that is served at another level makes
		// playVideo show the 1080P failure toast.
		PlayData.setSpecialLevel(getIntent().getIntExtra("level", -1));
		
		setVVFrom(getIntent());
		
		mYoukuPlayerView = (YoukuPlayerView) findViewById(R.id.full_holder);
		mYoukuPlayerView.initialize(this, 10003, TVAdapter.Wireless_pid, YoukuTVBaseApplication.versionName, YoukuTVBaseApplication.User_Agent, true);
		
		initPlayHandler();
		
		pluginTVPlay = new PluginTVPlay(this, getMediaPlayerDelegate());
		pluginTVPlay.setMediaListener(multiScreenMediaListener);
		pluginTVPlay.setConfiguration((ConfigForPlayer) getIntent().getSerializableExtra(KEY_CONFIGURATION));
		this.setmPluginSmallScreenPlay(new PluginDetailPlay(this, getMediaPlayerDelegate()));
		this.setmPluginFullScreenPlay(pluginTVPlay);
		
		pluginPreAD = new PluginPreAD(this, getMediaPlayerDelegate());
		pluginPauseAD = new PluginPauseAD(this, getMediaPlayerDelegate());
		
		this.setOnADPlayListener();
		
		this.setmPluginPreAD(pluginPreAD);
		this.setmPluginPauseAD(pluginPauseAD);
		
		addPlugins();

		goFullScreen();

		if (YoukuTVBaseApplication.isUseYoukuStat()) {
			setIGetStatisData4YoukuStat();
		}

		// History updates stay off until playVideo turns them on for the feature.
		CommUtil.setUpdatePlayHistory(false);
		setIGetExtraParams4TrackVV();
		setIUserInfo4Trackvv();
	}
	
	/**
	 * Forwards pre-roll start, end and countdown to Util4AD for monitoring. In joined-stream mode,
	 * the end of the last ad (index size minus 1, so index 2 of 3) marks the ad as played and
	 * switches to the full-screen player.
	 */
	private void setOnADPlayListener() {
		if (pluginPreAD != null) {
			pluginPreAD.setOnADPlayListener(new OnADPlayListener() {

				@Override
				public void onADPlayStart(int curPreADNo) {
					Logger.d(TAG, "onADPlayStart " + curPreADNo);
					Util4AD.disposePreADSUS(curPreADNo);
					
					if (YoukuTVBaseApplication.isUseYoukuStat()) {
						TrackYoukuStatis.adPlayStart(false, Util4AD.getSUS_U(curPreADNo));
					}
				}

				@Override
				public void onADPlayEnd(int curPreADNo) {
					Logger.d(TAG, "onADPlayEnd " + curPreADNo);
					Util4AD.disposePreADSUE(curPreADNo);
					//前贴广告全部播放完毕，切换到正片pluginTVPlay
					if (switch_Confluence) {
						if (curPreADNo == VideoAdData.getPreADSize() - 1) {
							isAdPlaying = false;
							isAdPlayed = true;
							switch2fullScreenPlugin();
						}
					}

					if (YoukuTVBaseApplication.isUseYoukuStat()) {
						TrackYoukuStatis.adPlayEnd(true, Util4AD.getSUE_U(curPreADNo));
					}
				}

				@Override
				public void onADPlayingCountDown(int second, int curRelativePos, int adIndex) {
					Logger.d(TAG, "onADPlayingCountDown count=" + second + " curRelativePos=" + curRelativePos + " index=" + adIndex);
					Util4AD.disposePreADSU(curRelativePos, adIndex);
				}
			});
		}
	}
	
	/**
	 * && binds tighter than ||, so this means UGC, or a movie with no episodes.
	 */
	public boolean isNotSeriesVideo() {
		return isFromUGC() || 
				isMovie() && !PlayData.hasEpisode();
	}
	
	/**
	 * The category is cached the first time it is non-empty and compared with the localized movie
	 * menu label.
	 */
	private boolean isMovie() {
		if (TextUtils.isEmpty(originalVideoCats)) {
			originalVideoCats = PlayData.getCategory();
		}
		return !TextUtils.isEmpty(originalVideoCats) && originalVideoCats.equals(YoukuTVBaseApplication.getStr(R.string.lib_menu_movie));
	}
	
	/**
	 * A missing show id or category marks a video as UGC here.
	 */
	public boolean isFromUGC() {
		String showid = PlayData.getShowId();
		String cats = PlayData.getCategory();
		return TextUtils.isEmpty(showid) || TextUtils.isEmpty(cats);
	}
	
	/**
	 * Never shown for pushed plays. Otherwise it is the watermark flag of the first video URL
	 * entry, and any missing part gives false.
	 */
	public boolean needShowWatermark() {
		boolean hasWatermark = false;
		if (!isFromMultiscreenInteractive()) {
			try {
				hasWatermark = PlayData.finalFormatAndUrl != null && PlayData.finalFormatAndUrl.videoUrl != null && PlayData.finalFormatAndUrl.videoUrl.size() > 0 && PlayData.finalFormatAndUrl.videoUrl.get(0) != null && PlayData.finalFormatAndUrl.videoUrl.get(0).watermark;
			} catch (Exception e) {
				e.printStackTrace();
				hasWatermark = false;
			}
		}
		return hasWatermark;
	}
	
	/**
	 * Built once on the calling thread's looper. requestPlayUrl calls this before each post, since
	 * destroyData may have set the handler to null.
	 */
	private void initBaseHandler() {
		if (baseHandler == null) {
			baseHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					Logger.d(TAG, "[hsl]baseHandler handleMessage:" + msg.what);
					switch (msg.what) {
					// The invalid-M3U8 close returns at once; the other ids break out and reach
					// super.handleMessage.
					case ENDSTAT_NOT_VALIDATE_M3U8:
						destroyData_EndState(ENDSTATE_CLOSE);
						return;
					case GO_PLAY:
						goPlay();
						break;
					case REQUEST_PLAYURL:
						requestPlayUrl();
						break;
					case SHOW_SPEED:
						Logger.d(TAG, "showSpeed pluginTVPlay=" + String.valueOf(pluginTVPlay));
						
						if (pluginTVPlay != null) {
							pluginTVPlay.showSpeed(speed);
						}
						break;

					default:
						break;
					}

					super.handleMessage(msg);
				}

			};
		}
	}

	public Handler getBaseHandler() {
		return baseHandler;
	}

	/**
	 * Supplies the resume point from createVideoHistoryInfo to the delegate. addToPlayHistory only
	 * logs, since uploadPlayHistory and CommUtil write the history.
	 */
	private void initMediaPlayer() {
		MediaPlayerDelegate.setIVideoHistoryInfo(new IVideoHistoryInfo() {
			
			@Override
			public VideoHistoryInfo getVideoHistoryInfo(String vid) {
				return createVideoHistoryInfo();
			}
			
			@Override
			public void addToPlayHistory(String videoId, int playSeconds,
					String title, String showId, int duration, int isStage,
					int stage) {
				StringBuffer s = new StringBuffer("");
				s.append("videoId=").append(videoId)
				.append(" playSeconds=").append(playSeconds)
				.append(" title=").append(title)
				.append(" showId=").append(showId)
				.append(" duration=").append(duration)
				.append(" isStage=").append(isStage)
				.append(" stage=").append(stage);
				Logger.d(TAG, "addToPlayHistory " + s.toString());
			}
		});
	}
	
	/**
	 * Each call reads the current application values, so Track sees a later login or cookie
	 * change.
	 */
	private void setIUserInfo4Trackvv() {
		MediaPlayerDelegate.setIUserInfo(new IUserInfo() {
			
			@Override
			public boolean isLogin() {
				return YoukuTVBaseApplication.isLogined;
			}
			
			@Override
			public String getUserID() {
				return YoukuTVBaseApplication.getPreferenceString("uid");
			}
			
			@Override
			public String getUserAgent() {
				return YoukuTVBaseApplication.User_Agent;
			}
			
			@Override
			public String getCookie() {
				return YoukuTVBaseApplication.COOKIE;
			}
		});
	}
	
	private void setIGetExtraParams4TrackVV() {
		Track.setIGetExtraParams(new Track.IGetExtraParams() {
			
			@Override
			public String getSidParams() {
				return CommUtil.getSidParams();
			}
			
			// Returns the level plus one, so a missing format (level -1) gives 0 and level 2 gives
			// 3.
			@Override
			public int getVideoFormat() {
				int curLevel = -1;
				try {
					curLevel = PlayData.finalFormatAndUrl.videoFormat.videoLevel;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "getVideoFormat e=" + e);
				}
				Logger.d(TAG, "Track getVideoFormat=" + curLevel);
				return curLevel + 1;
			}
			
			@Override
			public boolean isVideoPlaying() {
				return YoukuTVPlayerActivity.this.isVideoPlaying();
			}
			
			@Override
			public int getCurPosition() {
				return PlayData.getProgress();
			}
			
			@Override
			public String getFrom() {
				return vvFrom != null ? vvFrom : "";
			}
			
			@Override
			public int getFromNo() {
				return vvFromNo;
			}
			
			@Override
			public int getVideoDuration() {
				return PlayData.getDuration();
			}
		});
	}
	
	/**
	 * The sid fields are "" when no sid data was returned; ev and ctype are fixed values.
	 */
	private void setIGetStatisData4YoukuStat() {
		TrackYoukuStatis.setStatisData(new TrackYoukuStatis.IGetStatisData() {
			
			@Override
			public String getVid() {
				return PlayData.getVid();
			}

			@Override
			public String getUserID() {

				return YoukuTVBaseApplication.getUserId_2();
			}

			@Override
			public String getSidData_token() {
				return (PlayData.videoUrl != null && PlayData.videoUrl.sid_data != null) ? PlayData.videoUrl.sid_data.token : "";
			}

			@Override
			public String getSidData_sid() {
				return (PlayData.videoUrl != null && PlayData.videoUrl.sid_data != null) ? PlayData.videoUrl.sid_data.sid : "";
			}

			@Override
			public String getSidData_oip() {
				return (PlayData.videoUrl != null && PlayData.videoUrl.sid_data != null) ? PlayData.videoUrl.sid_data.oip : "";
			}

			@Override
			public String getSidData_ev() {
				return "1";
			}

			@Override
			public String getSidData_ctype() {
				return "34";
			}
			
			@Override
			public String getPlayType() {
				return StaticsUtil.getPlayType();
			}
			
			@Override
			public Context getContext() {
				return getApplicationContext();
			}
			
		});
	}
	
	/**
	 * 请求视频播放前的播放url等播放各种视频信息
	 */
	private void requestPlayUrl() {
		// The persisted "play_times" counter makes the first five requests wait 2000 ms: a counter
		// value of 0 to 4 is raised and saved, and from 5 on the request runs with no delay. The
		// request object is reused across calls.
		playTimes = YoukuTVBaseApplication.getPreferenceInt("play_times");
		Log.d(TAG, "playTimes=" + playTimes + " MaxPlayTimesForDelay=" + MAX_PLAY_TIMES_FOR_DELAY);
		if (playTimes < MAX_PLAY_TIMES_FOR_DELAY) {
			requestDelayTimes = 2;
			playTimes++;
			YoukuTVBaseApplication.putPreferenceInt("play_times", playTimes);
		} else {
			requestDelayTimes = 0;
		}
		
		Log.d(TAG, "requestDelayTimes=" + requestDelayTimes);
		
		initBaseHandler();
		if (baseHandler != null) {
			baseHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (requesDataForPlayer == null) {
						requesDataForPlayer = new RequestDataForPlayer(YoukuTVPlayerActivity.this);
					}
					requesDataForPlayer.request();
				}
			}, requestDelayTimes * 1000);
		}
	}

	/**
	 * 暂停广告接口请求
	 */
	public void getPauseAD() {
		// The callback shows the pause-ad plugin and makes it the key target through
		// pluginAdCurShow. If its image fails to load, the plugin is hidden and the key target
		// cleared.
		if (requestAdInfo == null) {
			requestAdInfo = new RequestAdInfo();
		}
		requestAdInfo.setmIShowPauseAD(new RequestAdInfo.IShowPauseAD() {

			@Override
			public void showPauseAD() {
				if (pluginPauseAD != null) {
					pluginPauseAD.setVisible(true);
					pluginPauseAD.showPauseAD(new PluginPauseAD.PauseImageCallBack() {

						@Override
						public void loadImgFailed() {
							if (pluginPauseAD != null) {
								pluginPauseAD.setVisible(false);
							}
							
							pluginAdCurShow = null;
						}

					});
				}
				pluginAdCurShow = pluginPauseAD;
			}
			
		});
		requestAdInfo.requestPauseAD();
	}

	/**
	 * 关闭暂停广告
	 */
	public void dismissPauseAD() {
		// Clearing pluginAdCurShow returns key handling to the TV plugin.
		if (pluginPauseAD != null) {
			pluginPauseAD.dismissPauseAD();
			pluginPauseAD.setVisible(false);
		}
		pluginAdCurShow = null;
	}

	/**
	 * Runs for GO_PLAY. It resets per-play state and, when a pre-roll is pending, adds the ad
	 * plugin hidden while the TV plugin stays visible. In joined mode one stream carries both;
	 * otherwise the pre-roll plays first and its completion comes back here to play the feature.
	 */
	private void goPlay() {
		updateLogoTitleColor();
		
		initParams();
		
			if (VideoAdData.isHasPreAD() && !isAdPlaying && !isAdPlayed) {
				addPlugin(pluginPreAD);

				if (pluginPreAD != null) {
					pluginPreAD.setVisible(false);
				}
				
				if (pluginTVPlay != null) {
					pluginTVPlay.setVisible(true);
				}
			} 
			
			if (switch_Confluence) {
				playVideo();
			} else {
				Logger.d(TAG, "GO_PLAY HasPreAD=" + VideoAdData.isHasPreAD() + " isAdPlaying=" + isAdPlaying + " isAdPlayed=" + isAdPlayed);
				
				if (VideoAdData.isHasPreAD() && !isAdPlaying && !isAdPlayed) {
					playPreAD();
				} else {
					playVideo();
				}
			}
			
	}

	/**
	 * With the hardware player type, the ad URL is proxied with the hardware flag; otherwise the
	 * proxy also gets the encrypted feature URL and the history point. The ad timeout is set and
	 * history updates are turned off while the ad plays. An empty ad URL plays nothing, but ad
	 * tracking still starts.
	 */
	private void playPreAD() {
		Profile.USE_SYSTEM_PLAYER = true;
		
		String preAdUrl = PlayData.getAD_M3U8();
		Logger.d(TAG, "playPreAD 接口返回：" + preAdUrl);
		
		final String playerType = Profile_TVPlayer.getPlayerType();
		Logger.d(TAG, "getFinalPlayUrl playerType=" + playerType);
		if (!TextUtils.isEmpty(playerType) && playerType.equals(Settings.SettingOption.PLAYER_TYPE_HARDWARE.getValue())) {
			if (!TextUtils.isEmpty(preAdUrl)) {
				preAdUrl = M3u8ProxyWebServer.getLocalURL(preAdUrl, true);
			}
		} else {
			if (!TextUtils.isEmpty(preAdUrl)) {
				preAdUrl = M3u8ProxyWebServer.getLocalURL(preAdUrl, false, genEncyptUrl(PlayData.getUrl_M3U8()), PlayData.getPlayHistory().getPoint());
			}
		}
		
		Logger.d(TAG, "playPreAD 最终播放：" + preAdUrl);
		
		PlayerUtil.setPlayTimeOut(AD_TIME_OUT);
		CommUtil.setUpdatePlayHistory(false);
		
		if (getMediaPlayerDelegate() != null && !TextUtils.isEmpty(preAdUrl)) {
			getMediaPlayerDelegate().playLocalVideo(PlayData.getVid(), preAdUrl, "");
		}

		//广告第三方监测
		Track4AD.init();
		Track4AD.start();
	}
	
	/**
	 * Failures, such as a missing view, are only printed.
	 */
	private void updateLogoTitleColor() {
		try {
			TextView txtLogoTitle = (TextView) findViewById(R.id.txtLogoTitle);
			txtLogoTitle.setTextColor(getResources().getColor(R.color.white));
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * endState becomes ENDSTATE_PLAY_PAUSE to mark a running play for onStop and onResume, and
	 * lastPosition -1 restarts history counting.
	 */
	private void initParams() {
		inPlayer = true;
		
		firstFrameShowed = false;
		isResumeFromBackground = false;
		endState = ENDSTATE_PLAY_PAUSE;
		isResumeAdPlaying = false;
		
		lastPosition = -1;
		countForHistory = 0;
	}
	
	/**
	 * A missing final format or any other exception closes the player. Before the play, the TV
	 * plugin and the related list are reset, the feature timeout is restored and history updates
	 * are enabled.
	 */
	private void playVideo() {
		if (server != null) {
			server.setCookie(YoukuTVBaseApplication.COOKIE);
			Logger.e(TAG, "!!==!! cookie set");
		}
			
		try {
			if (pluginTVPlay != null && getMediaPlayerDelegate() != null) {
				pluginTVPlay.initParam();
				pluginTVPlay.initRelatedFragment();
				
				int finalVideoLevel = PlayData.finalFormatAndUrl.videoFormat.videoLevel;
				// A request for level 3 (from the "level" extra) that is served at another level
				// shows a toast, except during a quality change.
				if(PlayData.getSpecialLevel() == 3 && !isChangingQuality) {
					if(finalVideoLevel != 3) {
						pluginTVPlay.toastFail2Play1080P();
					}
				}
				
				initMediaPlayer();

				// the feature's own length: a pre-roll through the proxy left its length here
				if (PlayData.videoUrl != null && PlayData.videoUrl.totalseconds > 0) {
					PlayData.setTotalseconds(PlayData.videoUrl.totalseconds);
				}
				PlayerUtil.setPlayTimeOut(YoukuTVBaseApplication.getPlayTimeOutSeconds());
				CommUtil.setUpdatePlayHistory(true);
				String finalPlayUrl = getFinalPlayUrl();
				// Track is re-initialised only for a new view; after a quality or language change
				// the earlier view continues.
				if(!isSendvvBegin) {
					Track.init();
				}
				// An empty URL means no source could be built, so the player closes.
				if (getMediaPlayerDelegate() != null && !TextUtils.isEmpty(finalPlayUrl)) {
					getMediaPlayerDelegate().playLocalVideo(PlayData.getVid(), finalPlayUrl, PlayData.getTitle());
				} else {
					destroyData_EndState(ENDSTATE_CLOSE);
				}
				// Marks the restarted stream as already counted after a quality or language
				// change.
				if (isSendvvBegin) {
					getMediaPlayerDelegate().videoInfo.IsSendVV = true;
				}
		}
		} catch (Exception e) {
			e.printStackTrace();
			destroyData_EndState(ENDSTATE_CLOSE);
		}
	}
	
	/**
	 * Joined mode picks the ad-and-feature URL unless a language or quality change, a skipped
	 * pre-roll or an empty value calls for the feature URL alone. The URL is then encrypted and
	 * routed through the local proxy, except when PlayData.isTudouVideo() is true. If no URL is
	 * available, the result is "".
	 */
	private String getFinalPlayUrl() {
		StringBuffer url = new StringBuffer();
		Profile.USE_SYSTEM_PLAYER = true;
		
		String playUrl;
		
		if (switch_Confluence) {
			playUrl = PlayData.getAdUrl_M3U8();
			if (isChangingLanguage || isChangingQuality || skipPreAD || TextUtils.isEmpty(playUrl)) {
				playUrl = PlayData.getUrl_M3U8();
			}
		} else {
			playUrl = PlayData.getUrl_M3U8();
		}
		Logger.d(TAG, "PlayData.getvSeg().get(0).get_Url()=" + playUrl);
		
		final String playerType = Profile_TVPlayer.getPlayerType();
		Logger.d(TAG, "getFinalPlayUrl playerType=" + playerType);
		if (!TextUtils.isEmpty(playerType) && playerType.equals(Settings.SettingOption.PLAYER_TYPE_HARDWARE.getValue())) {
			if (!TextUtils.isEmpty(playUrl)) {
				if (!PlayData.isTudouVideo()) {
					playUrl = M3u8ProxyWebServer.getLocalURL(genEncyptUrl(playUrl), true);
				}
				url.append(playUrl);
			}
		} else {
			if (!TextUtils.isEmpty(playUrl)) {
				if (!PlayData.isTudouVideo()) {
					playUrl = M3u8ProxyWebServer.getLocalURL(genEncyptUrl(playUrl));
				}
				url.append(playUrl);
			}
		}
		
		Logger.d(TAG, "final url=" + url.toString());
		return url.toString();
	}

	/**
	 * Returns the text after the first occurrence of param, up to split or to the end. For
	 * example, findParam("x?vid=AB&q=1", "vid=", "&") gives "AB", and no match gives null.
	 */
	private synchronized static String findParam(String url, String param, String split) {
		String str = null;
		String tmp = url;
		try {
			int index = tmp.indexOf(param);
			if (index != -1) {
				tmp = tmp.substring(index + param.length());
				int lastIndex = tmp.indexOf(split);
				if (lastIndex != -1) {
					str = tmp.substring(0, lastIndex);
				} else {
					str = tmp;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * 反盗链加密
	 */
	private String genEncyptUrl(String playUrl) {
		// A null URL gives "". Encryption needs sid data. The vid comes from the play data, or is
		// parsed from "vid=" in the URL when it is empty or not found in the URL. If encryption
		// fails or is skipped, the original URL is returned and the failure is reported with
		// device and sid details.
		if(playUrl == null) {
			return "";
		}
		String vid = null;
		StringBuilder result = new StringBuilder();
		try{
			if (PlayData.videoUrl != null && PlayData.videoUrl.sid_data != null && !TextUtils.isEmpty(playUrl)) {
				vid = PlayData.videoUrl.videoid;
				if (TextUtils.isEmpty(vid) || playUrl.indexOf(vid) == -1) {
					vid = findParam(playUrl, "vid=", "&");
				}
				
				String sid = PlayData.videoUrl.sid_data.sid;
				result.append(AntiPiracy.genEncyptUrl(getResources().openRawResource(R.raw.aes), playUrl, sid, vid, PlayData.videoUrl.sid_data.token, PlayData.videoUrl.sid_data.oip, URLContainer.GDID));
			}
		}catch(Exception e){
			Logger.d(TAG, "genEncyptUrl exception: "+e);
			e.printStackTrace();
		}
		
		if (result.length() == 0) {
			result.append(playUrl);
		} 
		
		if(result.toString().equals(playUrl)) {
			try {
				HashMap<String, String> purchase = new HashMap<String, String>();
				purchase.put("Android版本", android.os.Build.VERSION.RELEASE);
				purchase.put("设备型号", android.os.Build.MODEL);
				purchase.put("品牌", android.os.Build.BRAND);
				purchase.put("vid", vid);
				purchase.put("playurl",playUrl);
				purchase.put("gdid", URLContainer.GDID);
				if (PlayData.videoUrl != null && PlayData.videoUrl.sid_data != null) {
					purchase.put("param", PlayData.videoUrl.sid_data.oip+ " " + PlayData.videoUrl.sid_data.token + " " + PlayData.videoUrl.sid_data.sid);
				} else {
					purchase.put("param", "null");
				}
				YoukuTVBaseApplication.umengStat(this, "ENCYPT_PLAYURL_FAIL", purchase);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		Logger.d(TAG, "genEncyptUrl: "+result.toString());
		return result.toString();
	}
	
	public Handler getPlayHandler() {
		return playHandler;
	}

	/**
	 * Only logged.
	 */
	@Override
	public void onInitializationSuccess(MediaPlayerDelegate player) {
		Logger.d(TAG, "onInitializationSuccess");
	}

	/**
	 * PlayData is cleared first. The history point in seconds becomes progress in milliseconds, so
	 * 90 gives 90000. A missing extra throws after the clear and leaves PlayData empty.
	 */
	public void setPlayData(Intent intent) {
		try {
			PlayHistory playHistory = (PlayHistory) intent.getSerializableExtra(KEY_PLAYHISTORY);
			Logger.d(TAG, "setPlayData playHistory=" + playHistory);
			
			PlayData.clear();
			PlayData.setPlayHistory(playHistory);
			PlayData.setProgress(playHistory.getPoint() * 1000);
			PlayData.setVid(playHistory.getVideoid());
			PlayData.setShowId(playHistory.getShowid());
			PlayData.setTitle(playHistory.getTitle());
			Logger.d(TAG, "setPlayData title=" + PlayData.getTitle());
		} catch (Exception e) {
			Logger.e(TAG, "setPlayData e=" + e);
		}
	}

	/**
	 * Loads saved settings into Profile_TVPlayer and PlayData. A saved software player type is
	 * replaced by compatible and saved back, and an empty D-pad up/down setting gets the info-bar
	 * default, which is also saved.
	 */
	public void readHomeSetting() {
		String temp = YoukuTVBaseApplication.getPreferenceString("setting_quality", Settings.SettingOption.FORMAT_HD.getValue());
		setDefaultVideoFormat(temp);

		temp = YoukuTVBaseApplication.getPreferenceString("setting_skip_head_and_tail", Settings.SettingOption.SKIP_HEAD_AND_TAIL_OFF.getValue());
		Profile_TVPlayer.setSkipHeadAndTail(temp.equals(getString(R.string.lib_option_value_on)));

		temp = YoukuTVBaseApplication.getPreferenceString("setting_player_type", Settings.SettingOption.PLAYER_TYPE_COMPATIBLE.getValue());
		if(!TextUtils.isEmpty(temp)) {
			if(temp.equals(Settings.SettingOption.PLAYER_TYPE_SOFTWARE.getValue())) {
				temp = Settings.SettingOption.PLAYER_TYPE_COMPATIBLE.getValue();
				YoukuTVBaseApplication.putPreferenceString("setting_player_type", temp);
			}
		}
		Profile_TVPlayer.setPlayerType(temp);
		
		temp = YoukuTVBaseApplication.getPreferenceString("setting_aspect_ratio", Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue());
		setCurAspectRatio(temp);

		Profile_TVPlayer.setDlnaName(YoukuTVBaseApplication.getPreferenceString("setting_dlna_name", Settings.SettingOption.DLNA_NAME_LIVINGROOM.getValue()));
		
		Profile_TVPlayer.setLanguage(YoukuTVBaseApplication.getPreferenceString("setting_language"));
		
		temp = YoukuTVBaseApplication.getPreferenceString("setting_dpad_key_up_down");
		if(TextUtils.isEmpty(temp)) {
			temp = Settings.SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR.getValue();
			YoukuTVBaseApplication.putPreferenceString("setting_dpad_key_up_down", temp);
		}
		Profile_TVPlayer.setDpadKeyUpDownFunction(temp);
	}

	/**
	 * An unknown quality (level -1) falls back to the default level; the video type always comes
	 * from the default format.
	 */
	private void setDefaultVideoFormat(String quality) {
		int videoLevel = Utils_TVPlayer.qualityToLevel(quality);
		if (videoLevel == -1) {
			videoLevel = TVAdapter.defaultVideoFormat.videoLevel;
		}
		PlayData.setVideoFormat(new VideoFormat(TVAdapter.defaultVideoFormat.videoType, videoLevel));
	}

	/**
	 * Fullscreen maps to -1 and every other value to 100; the result is also saved as
	 * "video_size".
	 */
	private void setCurAspectRatio(String curAspectRatio) {
		if (!TextUtils.isEmpty(curAspectRatio) && curAspectRatio.equals(Settings.SettingOption.ASPECT_RATIO_FULLSCREEN.getValue())) {
			Profile_TVPlayer.setAspectRatio(-1);
		} else {
			Profile_TVPlayer.setAspectRatio(100);
		}
		
		Logger.d(TAG, "setCurAspectRatio " + Profile_TVPlayer.getAspectRatio());
		
		YoukuTVBaseApplication.putPreferenceInt("video_size", Profile_TVPlayer.getAspectRatio());
	}
	
	@Override
	public void onFullscreenListener() {

	}

	@Override
	public void onSmallscreenListener() {

	}

	public boolean isFirstFrameShowed() {
		return firstFrameShowed;
	}

	public void setFirstFrameShowed(boolean firstFrameShowed) {
		this.firstFrameShowed = firstFrameShowed;
	}
	
	/**
	 * playHandler ids that switch between the ad plugin and the full-screen player plugin.
	 */
	private final int PLUGIN_SHOW_AD_PLAY = 1;
	private final int PLUGIN_SHOW_FULLSCREEN_PLAYER = 3;
	
	/**
	 * playHandler ids for setting changes and for the return from an interrupt.
	 */
	private final int CHANGE_LANGUAGE = 600;
	private final int CHANGE_ASPECT_RATIO = 601;
	private final int CHANGE_QUALITY = 602;
	private final int BACK_TO_PLAY_FROM_INTERRUPT = 700;
	
	/**
	 * Last position seen by uploadPlayHistory. -1 means a new play, so the next update rebuilds
	 * the history record.
	 */
	private int lastPosition = -1;
	/**
	 * Built once; player events, setting changes and interrupt results arrive here.
	 */
	private void initPlayHandler() {
		if (playHandler == null) {
			playHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					
					// Makes the pre-roll plugin the key target and shows it.
					case PLUGIN_SHOW_AD_PLAY:
						Logger.d(TAG, "PLUGIN_SHOW_AD_PLAY");
						pluginAdCurShow = pluginPreAD;
						updatePlugin(1);
						break;
					case PLUGIN_SHOW_FULLSCREEN_PLAYER:
						Logger.d(TAG, "PLUGIN_SHOW_FULLSCREEN_PLAYER");
						pluginAdCurShow = null;
						updatePlugin(0);
						break;
					
					case 201: // 暂停
						YoukuTVPlayerActivity.this.pause();
						break;
						
					// Clamps the target: a value below 5000 ms seeks to 2000 ms, and a value
					// within 5000 ms of the end goes to 10000 ms before the end. With duration
					// 600000, 598000 becomes 590000 and 3000 becomes 2000.
					case 205: { // 跳转到指定进度
						int progress = msg.arg1;
						if (progress < 5000) {
							progress = 2000;
						}
						try {
							if (progress >= PlayData.getDuration() - 5000) {
								progress = PlayData.getDuration() - 10000;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						PlayData.setProgress(progress);
						if (getMediaPlayerDelegate() != null) {
							getMediaPlayerDelegate().seekTo(progress);
						}
						break;
					}
					
					case 249:
						destroyData_EndState(ENDSTATE_CLOSE);
						break;
						
					// In separate-ad mode, the end of the pre-roll resets the player, flushes
					// unsent ad reports and starts the feature with GO_PLAY. Otherwise the feature
					// has ended: the vv ends, Track starts afresh, progress is set to the
					// duration, and getCompletionEndState picks what follows.
					case 252: // ON_COMPLETION
						Logger.d(TAG, "ON_COMPLETION isAdPlaying=" + isAdPlaying);
						if (!switch_Confluence && isAdPlaying) {
							resetPlayer();
							
							isAdPlaying = false;
							isAdPlayed = true;
							
							Util4AD.disposePreADSU_UnSent();
							switch2fullScreenPlugin();
							if (baseHandler != null) {
								baseHandler.sendEmptyMessage(GO_PLAY);
							}
							
							break;
						}
						if (getMediaPlayerDelegate() != null) {
							getMediaPlayerDelegate().onVVEnd();
							Track.clear();
							Track.init();
						}
						PlayData.setProgress(PlayData.getDuration());
						destroyData_EndState(getCompletionEndState());
						break;
					
					// Positions are in milliseconds. First-frame detection runs until a changed
					// position is seen. After that, while the feature plays, history is uploaded,
					// the plugin is updated and tail skipping is checked.
					case 256: // ON_CURRENT_POSITION_UPDATE
						int currentPosition = msg.arg1;
						if (!firstFrameShowed) {
							if (hasUpdatePosition(currentPosition)) {
								firstFrameShowed = true;
							}
						}

						Logger.d(TAG, "[hsl]playHandler handleMessage: ON_CURRENT_POSITION_UPDATE " + currentPosition);
						if (firstFrameShowed && isVideoPlaying()) {
							Track.setTrackPlayLoading(true);

							PlayData.clearRetryTimes();
							if (!isFromMultiscreenInteractive()) {
								uploadPlayHistory(currentPosition);
							}
							if (pluginTVPlay != null) {
								pluginTVPlay.updatePosition(currentPosition);
								if (getMediaPlayerDelegate() != null && getMediaPlayerDelegate().videoInfo != null) {
									getMediaPlayerDelegate().videoInfo.setProgress(currentPosition);
								}
								
								// With a tail point of 1200 s, the toast shows from 1195 s to 1205
								// s. At 1203 s the play is paused and completion sent; any queued
								// 252 is removed first, so completion runs once.
								if (Profile_TVPlayer.isSkipHeadAndTail() && PlayData.getTailPoint() > 0) {
									Logger.d(TAG, "跳过片尾 currentPosition=" + (currentPosition / 1000) + " tailPoint=" + PlayData.getTailPoint());
									
									if (Math.abs((currentPosition / 1000) - PlayData.getTailPoint()) <= 5) {
										if (pluginTVPlay != null) {
											pluginTVPlay.toastSkipTail();
										}
									}
									
									if ((currentPosition / 1000) - PlayData.getTailPoint() >= 3) {
										Logger.d(TAG, "到达片尾");
										
										pause();
										playHandler.removeMessages(252);
										playHandler.sendEmptyMessage(252);
										
										Track.setplayCompleted(true);
										Logger.d(TAG, "片尾，结束播放");
									}
								}
							}
						}
						break;
					
					// Timeout and error go to their end states; 249 and 299 close the player.
					case 257:
						destroyData_EndState(ENDSTATE_PLAY_TIMEOUT);
						break;
						
					case 260:
						destroyData_EndState(ENDSTATE_PLAY_ERROR);
						break;
						
					case 299:
						destroyData_EndState(ENDSTATE_CLOSE);
						break;
						
					case CHANGE_LANGUAGE:
						Logger.d(TAG, "CHANGE_LANGUAGE");
						isChangingLanguage = true;
						changeQualityOrLanguage(CHANGE_LANGUAGE);
						break;
						
					case CHANGE_ASPECT_RATIO:
						// msg.obj carries the chosen aspect-ratio value as text, and the player is
						// resized with the mapped ratio.
						String curAspectRatio = msg.obj.toString();
						Logger.d(TAG, "CHANGE_ASPECT_RATIO curAspectRatio:" + curAspectRatio);
						setCurAspectRatio(curAspectRatio);
						resizeMediaPlayer(Profile_TVPlayer.getAspectRatio());
						break;
						
					case CHANGE_QUALITY:
						Logger.d(TAG, "CHANGE_QUALITY");
						isChangingQuality = true;
						changeQualityOrLanguage(CHANGE_QUALITY);
						break;
						
					// Sent back after an interrupt, so play resumes through replay.
					case BACK_TO_PLAY_FROM_INTERRUPT:
						Logger.d(TAG, "BACK_TO_PLAY_FROM_INTERRUPT");
						replay();
						break;

					default:
						break;
					}
				}
			};
		}
	}
	
	/**
	 * True once the feature is what plays: there is no pre-roll, the pre-roll is done, or the play
	 * was pushed.
	 */
	private boolean isVideoPlaying() {
		return !VideoAdData.isHasPreAD() 
				|| VideoAdData.isHasPreAD() && isAdPlayed
				|| isFromMultiscreenInteractive();
	}
	
	/**
	 * Saves progress as a history point in seconds so the new request resumes there. It resets the
	 * player, closes the settings dialog and drops queued player events before asking for the
	 * other language or quality. isSendvvBegin is set so the restart is not counted as a new view.
	 */
	private void changeQualityOrLanguage(int changeID) {
		Logger.d(TAG, "changeQualityOrLanguage changeID=" + changeID);
		if(pluginTVPlay != null) {
			pluginTVPlay.setComplete(true);
			pluginTVPlay.setStateLoading();
		}
		
		try {
			if (requesDataForPlayer == null) {
				requesDataForPlayer = new RequestDataForPlayer(YoukuTVPlayerActivity.this);
			}
			
			if (requesDataForPlayer != null) {
				PlayData.getPlayHistory().setPoint(PlayData.getProgress() / 1000);
			
				resetPlayer();
				resetSettingDialog();
				
				if(playHandler != null) {
					playHandler.removeCallbacksAndMessages(null);
				}
				
				isSendvvBegin = true;
				Track.setTrackPlayLoading(false);
				Track.setPlayLoadingPosition(0);
				Track.setPlayLoadingStartTime(0);
				switch (changeID) {
				case CHANGE_LANGUAGE:
					requesDataForPlayer.changeLanguage();
					break;

				case CHANGE_QUALITY:
					requesDataForPlayer.changeQuality();
					break;

				default:
					break;
				}	
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * While a pre-roll is unplayed, fewer than DEFAULT_RETRYTIMES retries restart the player, and
	 * two or more give up on the ad and play the feature. For the feature, two or more retries
	 * fetch play data again without ads, and fewer set the resume point from the history and
	 * restart. Without a delegate the player closes.
	 */
	public void replay() {
		if (pluginTVPlay != null) {
			pluginTVPlay.setStateRetry();
		}
		
		if (getMediaPlayerDelegate() != null) {
			if (VideoAdData.isHasPreAD() && !isAdPlayed) {
				Logger.d(TAG, "replay() 播放广告 retryTimes=" + PlayData.getRetryTimes());
				if (PlayData.getRetryTimes() >= DEFAULT_RETRYTIMES) {
					isAdPlaying = false;
					isAdPlayed = true;
					initParams();
					
					if (switch_Confluence) {
						skipPreAD = true;
						String finalPlayUrl = getFinalPlayUrl();
						if (getMediaPlayerDelegate() != null && !TextUtils.isEmpty(finalPlayUrl)) {
							getMediaPlayerDelegate().playLocalVideo(PlayData.getVid(), finalPlayUrl, PlayData.getTitle());
						}
					} else {
						playVideo();
					}
					
					switch2fullScreenPlugin();
					
					return;
				}
			} else {
				Logger.d(TAG, "replay() 播放正片 retryTimes=" + PlayData.getRetryTimes());
				if (PlayData.getRetryTimes() >= DEFAULT_RETRYTIMES) {
					if (requesDataForPlayer == null) {
						requesDataForPlayer = new RequestDataForPlayer(YoukuTVPlayerActivity.this);
					}
					requesDataForPlayer.setNoAdRequest();
					requesDataForPlayer.request();
					
					switch2fullScreenPlugin();
					
					return;
				}
				
				int point = 0;
				if (PlayData.getPlayHistory() != null) {
					point = PlayData.getPlayHistory().getPoint();
				}
				Logger.d(TAG, "replay 正片进度 progress=" + point + " 秒");
				if (getMediaPlayerDelegate() != null && getMediaPlayerDelegate().videoInfo != null) {
					getMediaPlayerDelegate().videoInfo.setProgress(point * 1000);
				}
			}
			
			getMediaPlayerDelegate().start();
		} else {
			destroyData_EndState(ENDSTATE_CLOSE);
		}
	}
	
	/**
	 * Pauses only when isCanPause holds; errors are printed.
	 */
	private void pause() {
		try {
			if (isCanPause()) {
				getMediaPlayerDelegate().pause();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The player can pause only after the real video has started with a delegate position above 0,
	 * and only while the M3U8 is valid.
	 */
	private boolean isCanPause() {
		return isVaildateM3u8 && pluginTVPlay != null && pluginTVPlay.isRealVideoStart() && getMediaPlayerDelegate() != null && getMediaPlayerDelegate().lastPosition > 0;
	}
	
	/**
	 * Counts position changes, not time. On the 60th change since the last upload it saves the
	 * point and time to the record hook, pushes the play log and sends a heartbeat, then counts
	 * again from 0. An unchanged position adds nothing.
	 */
	public void uploadPlayHistory(int currentPosition) {
		if (lastPosition == -1) {
			lastPosition = currentPosition;
			playHistory = initPlayHistory();
		}
		
		if (currentPosition != lastPosition) {
			countForHistory++;
			lastPosition = currentPosition;
			
			if (countForHistory == UPLOAD_HISTORY_TIME) {
				
				playHistory.setPoint(currentPosition / 1000);
				playHistory.setPlaytime(YoukuUtil.getStringDateTime());
				
				if (CommUtil.implPlayRecord != null) {
					CommUtil.implPlayRecord.addRecord(playHistory);
				}
				
				CommUtil.pushPlaylog(PlayData.getVid(), currentPosition);

				if (YoukuTVBaseApplication.isUseYoukuStat()) {
					TrackYoukuStatis.playHeart();
				}
				
				countForHistory = 0;
			}
		}
	}
	
	private PlayHistory initPlayHistory() {
		Logger.d(TAG, "initPlayHistory");
		return CommUtil.createHistory();
	}

	/**
	 * Records the end state and branches on it: close ends the view and finishes, next and related
	 * play another video, and pause keeps a record. Timeout and error retry through the interrupt
	 * flow, or through retryForDMC for pushes.
	 */
	private void destroyData_EndState(int state) {
		Logger.d(TAG, "destroyDataThread state==" + state);
		endState = state;
		switch (endState) {
		case ENDSTATE_CLOSE:
			// vvBegin sends a begin only if none was sent, so a view that never started still gets
			// a begin, with playCode as its code, before its end.
			vvBegin(playCode);
			// For a push, the teardown waits 3000 ms on playHandler, and fromDmcVVend stops
			// playFromDmc from ending the view a second time.
			if (isFromMultiscreenInteractive()) {
				fromDmcVVend = true;
				vvEnd();
				if (playHandler != null) {
					playHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							destroyData();
							finishPlay();
						}
					}, 3000);
				}
				return;
			}
			
			vvEnd();
			CommUtil.addRecord();
			destroyData();
			finishPlay();
			if (pluginTVPlay != null) {
				pluginTVPlay.goneWatermarkWhenExit();
			}
			return;
			
		// The next video comes from the channel list, or else from the play data's next_video;
		// when neither exists, nothing more happens here.
		case ENDSTATE_PLAY_NEXT:
			if (pluginTVPlay != null) {
				pluginTVPlay.setComplete(true);
			}
			
			vvEnd();
			if (!isFromMultiscreenInteractive()) {
				CommUtil.addRecord();
			}
			
			ItemVideo iv = getNextVideo();
			Logger.d(TAG, "PLAY_NEXT PlayData.getVid()=="+PlayData.getVid());
			Logger.d(TAG, "PLAY_NEXT iv.videoId=="+(iv != null ? iv.getVideoid() : null));
			if(iv != null) {
				destroyData();
				PlayData.setProgress(0);
				checkRecord_PlayAnother(iv);
			}
			return;

		// Falls out of the switch to destroyData, while endState keeps the pause value for
		// onResume.
		case ENDSTATE_PLAY_PAUSE:
			Logger.d("playPause");
			if (!isFromMultiscreenInteractive()) {
				CommUtil.addRecord();
			}
			
			break;

		case ENDSTATE_RETRY:
			toInterrupt("retry");
			return;
			
		case ENDSTATE_PLAY_TIMEOUT:
			if (isFromMultiscreenInteractive()) {
				dmcTimeout();
				return;
			} 
			
			toInterrupt("timeout");
			return;

		case ENDSTATE_PLAY_ERROR:
			if (isFromMultiscreenInteractive()) {
				fromDmcVVend = true;
				vvEnd();
				dmcPlayError();
				return;
			} 
			
			toInterrupt("retry");
			return;
			
		// Plays the item saved by OnRelatedMovieClicked, from position 0.
		case ENDSTATE_PLAY_RELATEDVIDEO:
			if (pluginTVPlay != null){
				pluginTVPlay.setComplete(true);
			}
			
			vvEnd();
			if (!isFromMultiscreenInteractive()) {
				CommUtil.addRecord();
			}
			
			destroyData();
			PlayData.setProgress(0);
			final ItemVideo iv1 = selectedItemVideo;
			checkRecord_PlayAnother(iv1);
			return;

		// Other states, such as ENDSTATE_DLNA, end the view, finish, and then clean up.
		default:
			Logger.d(TAG, "destroyData_EndState default");
			vvEnd();
			finishPlay();
			break;
		}
		
		destroyData();
	}
	
	/**
	 * Any error, such as missing play data, gives null.
	 */
	private ItemVideo getNextVideo() {
		ItemVideo iv = null;
		try {
			iv = ChannelVideos.getNext(PlayData.getVid());
			if(iv == null) {
				Logger.d(TAG, "iv == null in ChannelVideos");
				iv = PlayData.videoUrl.next_video;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iv;
	}
	
	/**
	 * Separate retry budgets for pushed-play timeouts and errors, each created with 2.
	 */
	private RetryTime retryTime_DMC_Timeout;
	private RetryTime retryTime_DMC_PlayError;
	private void dmcTimeout() {
		if (retryTime_DMC_Timeout == null) {
			retryTime_DMC_Timeout = new RetryTime(2);
		}
		retryForDMC(retryTime_DMC_Timeout);
	}
	
	private void dmcPlayError() {
		if (retryTime_DMC_PlayError == null) {
			retryTime_DMC_PlayError = new RetryTime(2);
		}
		retryForDMC(retryTime_DMC_PlayError);
	}
	
	/**
	 * While the budget's values() is above 0, it is lowered and the same pushed URI is played
	 * again. Once it is used up, it is reset for the next push, the view is ended and the player
	 * finished.
	 */
	private void retryForDMC(RetryTime retryTime) {
		Log.e(TAG, "--### --retryForDMC:" + uri);
		if (retryTime.values() > 0) {
			retryTime.decrease();
			playFromDmc();
		} else {
			retryTime.reset();
			vvEnd();
			finishPlay();
		}
	}

	/**
	 * Releases the player and saves progress as seconds in the history, so a retry resumes there.
	 * The style then goes to a new InterruptProcessor, which reports back through playHandler.
	 * Errors are only logged.
	 */
	private void toInterrupt(String style) {
		Logger.d(TAG, "toInterrupt::style==" + style);
		
		try {
			if (getMediaPlayerDelegate() != null) {
				getMediaPlayerDelegate().release();
			}
			if (pluginTVPlay != null) {
				pluginTVPlay.setStateRetry();
			}
			
			PlayData.getPlayHistory().setPoint(PlayData.getProgress() / 1000);
			interruptProcessor = new InterruptProcessor(this, playHandler);
			interruptProcessor.processInterrupt(style);
		} catch(Exception e) {
			Logger.e(TAG, "toInterrupt e=" + e);
		}
	}

	/**
	 * Pushed plays always close. Play mode 1, set in onCreate, plays the next video only in a
	 * continuous channel list that has a next video. Mode 3 always tries the next video, and mode
	 * 2 and other values close.
	 */
	private int getCompletionEndState() {
		int i = ENDSTATE_CLOSE;
		if (!isFromMultiscreenInteractive()) {
			if (Profile_TVPlayer.getPlayMode() == 1) {
				if (ChannelVideos.isContinuous()) {
					i = getEndStateByHasNextVideo();
				} 
			} else if (Profile_TVPlayer.getPlayMode() == 2) {

			} else if (Profile_TVPlayer.getPlayMode() == 3) {
				i = ENDSTATE_PLAY_NEXT;
			}
		}
		return i;
	}

	/**
	 * A next video without an id counts as none.
	 */
	private int getEndStateByHasNextVideo() {
		ItemVideo mvideo = ChannelVideos.getNext(PlayData.getVid());
		if (mvideo == null) {
			mvideo = PlayData.videoUrl.next_video;
		}
		if (mvideo == null || TextUtils.isEmpty(mvideo.getVideoid())) {
			return ENDSTATE_CLOSE;
		} else {
			return ENDSTATE_PLAY_NEXT;
		}
	}

	/**
	 * Returns true once a position differs from preProgress.
	 */
	private boolean hasUpdatePosition(int currentPosition) {
		boolean changed = false;
		if (preProgress == -1) {
			preProgress = currentPosition;
		} else {
			if (currentPosition != preProgress) {
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public void OnRelatedMovieClicked(ItemVideo iv) {
		Logger.d(TAG, "OnRelatedMovieClickedListner");
		if (!TextUtils.isEmpty(iv.getVideoid())) {
			selectedItemVideo = iv;
			
			Logger.d(TAG, "OnRelatedMovieClickedListner::selectItemVideo" + selectedItemVideo);
			try {
				String cats = PlayData.getCategory();
				if (TextUtils.isEmpty(cats) || TextUtils.isEmpty(PlayData.getShowId())) {
					cats = "ugc";
				}
				HashMap<String, String> purchase = new HashMap<String, String>();
				purchase.put("类型", cats);
				YoukuTVBaseApplication.umengStat(this, "PLAY_FROM_RELATED", purchase);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (isNotSeriesVideo()) {
					CommUtil.onRelatedClickLog(ChannelVideos.showRelated.results.get(iv.index));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			this.pluginTVPlay.setStateExit();
			destroyData_EndState(ENDSTATE_PLAY_RELATEDVIDEO);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.d(TAG, "dispatchKeyEvent event.getKeyCode():" + event.getKeyCode());
		if (!firstFrameShowed && !isResumeFromBackground) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
					if (pluginTVPlay != null) {
						pluginTVPlay.setComplete(true);
					}
					destroyData_EndState(ENDSTATE_CLOSE);
				}
			}
			return true;
		}

		Logger.d(TAG, "dispatchKeyEvent from=" + from);
		if(isFromMultiscreenInteractive() && dispatchKeyEvent_DLNA(event)) {
			return true;
		}
		
		if(Profile_TVPlayer.getDpadKeyUpDownFunction().equals(Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME.getValue())) {
			if(dispatchKeyEvent_ControlVolume(event)) {
				return true;
			}
		}
		
		if (pluginAdCurShow != null) {
			Logger.d(TAG, "dispatchKeyEvent " + logCurADPlugin());
			if (pluginAdCurShow.ownDispatchKeyEvent(event)) {
				return true;
			}
			
			Logger.d(TAG, "dispatchKeyEvent isAdPlaying=" + isAdPlaying);
			if (isAdPlaying) {
				return super.dispatchKeyEvent(event);
			}
		}
		
		Logger.d(TAG, "dispatchKeyEvent pluginTVPlay=" + pluginTVPlay);
		
		if (pluginTVPlay != null && pluginTVPlay.ownDispatchKeyEvent(event)) {
			return true;
		}
		
		Logger.d(TAG, "dispatchKeyEvent return super");
		return super.dispatchKeyEvent(event);
	}

	/**
	 * For pushed plays, D-pad up and down change the plugin volume on key down; other keys fall
	 * through.
	 */
	private boolean dispatchKeyEvent_DLNA(KeyEvent event) {
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if(pluginTVPlay != null) {
					pluginTVPlay.volumeUp();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(pluginTVPlay != null) {
					pluginTVPlay.volumeDown();
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Step for the system volume when the D-pad is set to control volume.
	 */
	private int volumeStep = 1;
	private boolean dispatchKeyEvent_ControlVolume(KeyEvent event) {
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				volumeUp();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				volumeDown();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * AudioManager_TV is created on first use, and clearObject drops it on close.
	 */
	private void volumeUp() {
		if(mAudioManager_TV == null) {
			mAudioManager_TV = new AudioManager_TV(this, null);
		}
		mAudioManager_TV.upVolume(volumeStep);
	}
	
	private void volumeDown() {
		if(mAudioManager_TV == null) {
			mAudioManager_TV = new AudioManager_TV(this, null);
		}
		mAudioManager_TV.downVolume(volumeStep);
	}

	private String logCurADPlugin() {
		return "pluginAdCurShow=" + pluginAdCurShow + " pluginPreAD=" + pluginPreAD + " pluginPauseAD=" + pluginPauseAD;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d(TAG, "onKeyDown keyCode:" + keyCode);
		
		if (pluginAdCurShow != null) {
			Logger.d(TAG, "onKeyDown " + logCurADPlugin());
			if (pluginAdCurShow.ownKeyDown(keyCode, event)) {
				return true;
			}
		}
		
		if (pluginTVPlay == null || pluginTVPlay.ownKeyDown(keyCode, event)) {
			return true;
		}

		try {
			event.startTracking();

			switch (keyCode) {
			
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (pluginTVPlay != null) {
					pluginTVPlay.onVolumnDown();
				}
				return false;

			case KeyEvent.KEYCODE_VOLUME_UP:
				if (pluginTVPlay != null) {
					pluginTVPlay.onVolumnUp();
				}
				return false;
				

			case KeyEvent.KEYCODE_MENU:
				if (event.getRepeatCount() > 0) return true;
				break;
				
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Pausing also asks for a pause ad for local plays. Resuming after a return from
				// background first shows the saved progress and a loading state; resuming also
				// closes any pause ad.
				if (getMediaPlayerDelegate().isPlaying()) {
					if (isCanPause()) {
						pluginTVPlay.setStatePause();
						pause();
						if (pluginTVPlay.getMediaListener() != null) {
							pluginTVPlay.getMediaListener().onPause();
						}
						
						if (!isFromMultiscreenInteractive()) {
							getPauseAD();
						}
						
						if (YoukuTVBaseApplication.isUseYoukuStat()) {
							TrackYoukuStatis.playPause();
						}
					}
				} else {
					pluginTVPlay.setStatePlay();
					getMediaPlayerDelegate().start();
					if (pluginTVPlay.getMediaListener() != null) {
						pluginTVPlay.getMediaListener().onPlay();
					}
					
					try {
						if (isResumeFromBackground) {
							pluginTVPlay.setShowToastProgress(true);
							pluginTVPlay.toastProgress();
							pluginTVPlay.setStateLoading();
							isResumeFromBackground = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (!isFromMultiscreenInteractive()) {
						dismissPauseAD();
					}
					
					if (YoukuTVBaseApplication.isUseYoukuStat()) {
						TrackYoukuStatis.playContinue();
					}
				}
				return true;

			case KeyEvent.KEYCODE_BACK:
				break;
				
			case KeyEvent.KEYCODE_FORWARD:
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Logger.d(TAG, "onKeyDown return super");
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.d(TAG, "onKeyUp keyCode:" + keyCode);
		try {
			if (pluginTVPlay.ownKeyUp(keyCode, event)) {
				Logger.d(TAG, "onKeyUp return super");
				return super.onKeyUp(keyCode, event);
			}
		} catch (Exception e) {
			Logger.e(TAG, "onKeyUp:::"+ e);
		}
		
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(isFromMultiscreenInteractive()) {
			vvEnd();
		}
			
		Log.d(TAG, "### -----onPause" + " endState = " + endState + "-----TaskId:" + this.getTaskId()+ "----hashCode:" + hashCode());
	}
	
	@Override
	protected void onStop() {
		if(pluginTVPlay != null) {
			pluginTVPlay.setComplete(true);
		}
		
		pause();
		
		super.onStop();
		Logger.d(TAG, "onStop-----TaskId:" + this.getTaskId()+ "----hashCode:" + hashCode());
		try {
			switch (endState) {
			case ENDSTATE_PLAY_PAUSE:
				Logger.d(TAG, "--------STATE_CONTINUE---");
				destroyData_EndState(endState);
				break;

			default:

				break;
			}
		} catch (Exception e) {
			Logger.e(TAG, "onPause", e);
		}
		if (pluginTVPlay != null) {
			pluginTVPlay.dismissExitDialog();
		}
		
		if (pluginAdCurShow != null) {
			pluginAdCurShow.dismissExitDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "### -----onDestroy " + " Youku.isInPlayer=" + inPlayer + "-----TaskId:" + this.getTaskId()+ "----hashCode:" + hashCode() + " endState: "+ endState + " isSendvvBegin: "+isSendvvBegin+ " vid: " +PlayData.getVid()+ " PlayData.getRetryTimes()=" + PlayData.getRetryTimes());
		prevUri = "";
		if(multiScreenMediaListener != null && !stopPassive) {
			Log.e("AriplayTest", "###---onDestroy---, dmrMediaListener.onStop()");
			multiScreenMediaListener.onStop();
		}
		stopPassive = false;
		statLoad();
		stopServer();
		unBindDmrService();
		super.onDestroy();

		YoukuTVBaseApplication.setDefaultImageInsampleSize();
		
		inPlayer = false;
		isSendvvBegin = false;
		isSendvvEnd = false;
		
		if(pluginTVPlay != null) {
			pluginTVPlay.setMediaListener(null);
			pluginTVPlay.destroy();
			pluginTVPlay = null;
		}
		PlayData.clear();
		
		if (YoukuTVBaseApplication.isUseYoukuStat()) {
			TrackYoukuStatis.setStatisData(null);
		}
		
		AntiPiracy.setErrorListener(null);
		MediaPlayerDelegate.setIVideoHistoryInfo(null);
		MediaPlayerDelegate.setIUserInfo(null);
		
		Track.setIGetExtraParams(null);
		TrackYoukuStatis.setStatisData(null);
	}

	/**
	 * Unbind errors are ignored; the service reference is cleared even when nothing was bound.
	 */
	private void unBindDmrService() {
		if(bindDmrService) {
			try{
				YoukuTVPlayerActivity.this.unbindService(serviceConnection);
			}catch(Exception e){}
			bindDmrService = false;
		}
		multiScreenService = null;
	}

	/**
	 * The full teardown of retry counts, channel data, hooks and both handlers happens only for
	 * ENDSTATE_CLOSE. For next and related videos, the ad flags are cleared so the new video's
	 * pre-roll can play.
	 */
	public void destroyData() {
		try {
			Logger.d(TAG, "destroyData endState=" + endState);
			if (endState == ENDSTATE_CLOSE) {
				PlayData.clearRetryTimes();
				
				ChannelVideos.destroyData();
				clearObject();
				
				if (playHandler != null) {
					playHandler.removeCallbacksAndMessages(null);
					playHandler = null;
					Logger.d(TAG, "destroyData:::playHandler==" + playHandler);
				}
				if (baseHandler != null) {
					baseHandler.removeCallbacksAndMessages(null);
					baseHandler = null;
					Logger.d(TAG, "destroyData:::baseHandler==" + baseHandler);
				}
			}
			
			resetPlayer();
			
			//当播放异常停止后，由于需要继续重试，这里不能调用cancel取消后台线程请求，否则将取消后续的重试
			if (endState != ENDSTATE_PLAY_ERROR && endState != ENDSTATE_PLAY_TIMEOUT && endState != ENDSTATE_RETRY) {
				if (requesDataForPlayer != null) {
					requesDataForPlayer.cancelAndClear();
					requesDataForPlayer = null;
					Logger.d(TAG, "dataForPlayer=null");
				}
				
				resetSettingDialog();
			}
			
			if (endState == ENDSTATE_PLAY_NEXT || endState == ENDSTATE_PLAY_RELATEDVIDEO) {
				isAdPlaying = false;
				isAdPlayed = false;
			}
			
			Logger.d(TAG, "destroyData");
		} catch (Exception e) {
			Logger.e(TAG, e);
		}
		
	}
	
	/**
	 * Also drops the static record and collect hooks, so setImplPlayRecord and setImplCollectVideo
	 * must be called again before the next player.
	 */
	private void clearObject() {
		playHistory = null;
		selectedItemVideo = null;
		mAudioManager_TV = null;
		
		CommUtil.implPlayRecord = null;
		CommUtil.implCollectVideo = null;
		
		if (interruptProcessor != null) {
			interruptProcessor.clear();
			interruptProcessor = null;
		}
		if (requestAdInfo != null) {
			requestAdInfo.clear();
			requestAdInfo = null;
		}
	}

	/**
	 * Dismisses and discards the plugin's settings dialog if one exists.
	 */
	private void resetSettingDialog() {
		if (pluginTVPlay != null && pluginTVPlay.dialogSetting != null) {
			pluginTVPlay.dialogSetting.dismiss();
			pluginTVPlay.dialogSetting.clear();
			pluginTVPlay.dialogSetting = null;
		}	
	}
	
	/**
	 * duration is the larger of the history length and PlayData's milliseconds divided by 1000.
	 * The saved point is kept only if it lies more than 30 s before the end: with duration 3600,
	 * point 1200 stays and 3580 becomes 0. With head and tail skipping on, a head point of 90
	 * moves a start of 0 to 90.
	 */
	public VideoHistoryInfo createVideoHistoryInfo() {
		PlayHistory ph = PlayData.getPlayHistory();
		Logger.d(TAG, "createVideoHistoryInfo history=" + ph);
		if (ph == null) {
			return null;
		}
		
		VideoHistoryInfo history = new VideoHistoryInfo();
		Logger.d(TAG, "createVideoHistoryInfo ph.getDuration()=" + ph.getDuration());
		Logger.d(TAG, "createVideoHistoryInfo PlayData.getDuration()=" + PlayData.getDuration());
		
		int duration = Math.max(ph.getDuration(), (PlayData.getDuration() / 1000));
		
		Logger.d(TAG, "createVideoHistoryInfo ph.getPoint()=" + ph.getPoint());
		history.playTime = ph.getPoint() < duration && Math.abs(duration - ph.getPoint()) > MAX_DEVIATION_BETWEEN_POINT_AND_DURATION ? ph.getPoint() : 0;
		
		if (Profile_TVPlayer.isSkipHeadAndTail()) {
			int headPoint = PlayData.getHeadPoint();
			int tailPoint = PlayData.getTailPoint();
			
			int newPoint = history.playTime;
			if (headPoint > 0) {
				if (headPoint > newPoint) {
					newPoint = headPoint;
				}
			}
			if (tailPoint > 0) {
				if (tailPoint < history.duration) {
					if (tailPoint < newPoint) {
						newPoint = headPoint;
					}
				}
			}
			if (newPoint != history.playTime) {
				history.playTime = newPoint;
			}
		}
		Logger.d(TAG, "createVideoHistoryInfo final playTime=" + history.playTime);
		return history;
	}

	/**
	 * Reports statistics for the ended video before loading the new one and requesting its play
	 * data; statLoad also resets the counters.
	 */
	private void playAnother(ItemVideo selectedItemVideo) {
		try {
			Intent intent = new Intent();
			PlayHistory playHistory = convertItemVideoToPlayHistory(selectedItemVideo);
			intent.putExtra(YoukuTVPlayerActivity.KEY_PLAYHISTORY, playHistory);
			setPlayData(intent);
			pluginTVPlay.initViewState();
			statLoad();
			requestPlayUrl();
		} catch (Exception e) {
			Logger.e(TAG, "Main.palyAnother()", e);
		}
	}

	/**
	 * The point comes from PlayData.getProgress(), which both callers in destroyData_EndState set
	 * to 0 beforehand.
	 */
	private PlayHistory convertItemVideoToPlayHistory(ItemVideo selectedItemVideo) {
		PlayHistory playHistory = new PlayHistory();
		playHistory.setPoint(PlayData.getProgress());
		Logger.d(TAG, "convertItemVideo setPoint:" + playHistory.getPoint());
		playHistory.setVideoid(selectedItemVideo.getVideoid());
		playHistory.setTitle(selectedItemVideo.title);
		return playHistory;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " intent=" + intent);
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == DialogManager.REQUEST_CODE_SETTING) {
			if (Util.hasInternet()) {
				toInterrupt("pause");
			} else {
				DialogManager.showDialog(YoukuTVPlayerActivity.this, 100);
			}
		}
	}

	@Override
	public void sentonVVBegin() {
		if (!isSendvvBegin) {
			vvFromNo++;
			super.sentonVVBegin();
			isSendvvBegin = true;
		}
	}
	
	/**
	 * Forces a begin with the given code, at most once per video, when a delegate exists.
	 */
	public void vvBegin(String playCode) {
		if (getMediaPlayerDelegate() != null && !isSendvvBegin) {
			vvFromNo++;
			getMediaPlayerDelegate().onVVBeginForce(PlayData.getVid(), playCode);
			isSendvvBegin = true;
		}
	}
	
	/**
	 * A view is ended only after the real video has started.
	 */
	private void vvEnd() {
		if (getMediaPlayerDelegate() != null) {
			if (pluginTVPlay != null && pluginTVPlay.isRealVideoStart()) {
				getMediaPlayerDelegate().onVVEnd();
			}
		}
	}
	
	public static boolean isInPlayer() {
		return inPlayer;
	}
	
	/**
	 * Static hooks kept in CommUtil; clearObject resets them on close.
	 */
	public static void setImplPlayRecord(IPlayRecord implPlayRecord) {
		CommUtil.implPlayRecord = implPlayRecord;
	}

	public static void setImplCollectVideo(ICollectVideo implCollectVideo) {
		CommUtil.implCollectVideo = implCollectVideo;
	}

	/**
	 * History updates are turned off, then CommUtil.getRecord looks up the new video's record with
	 * the runnable passed in. That runnable starts the video and clears isSendvvBegin, so the new
	 * view sends its own begin.
	 */
	private void checkRecord_PlayAnother(final ItemVideo iv) {
		CommUtil.setUpdatePlayHistory(false);
		try {
			CommUtil.getRecord(iv.getVideoid(), playHandler, new Runnable() {
				@Override
				public void run() {
					playAnother(iv);
					isSendvvBegin = false;
				}
			});
		} catch (Exception e) {
			Logger.e(TAG, "checkRecord e=" + e);
		}
	}

	/**
	 * n is a fraction of the video: 0.42 gives 42 and "40-50%", exactly 0 gives "未开始播放", and 95 or
	 * more, including anything above 1, gives "95-100%".
	 */
	private String getPlayedRange(float n) {
		String str = "unknow";
		
		float p = n * 100;
		if(p == 0) {
			str = "未开始播放";
		} else if(p < 1) {
			str = "小于1%";
		} else if(p >= 1 && p < 3) {
			str = "01-03%";
		} else if(p >= 3 && p < 5) {
			str = "03-05%";
		} else if(p >= 5 && p < 10) {
			str = "05-10%";
		} else if(p >= 10 && p < 15) {
			str = "10-15%";
		} else if(p >= 15 && p < 20) {
			str = "15-20%";
		} else if(p >= 20 && p < 25) {
			str = "20-25%";
		} else if(p >= 25 && p < 30) {
			str = "25-30%";
		} else if(p >= 30 && p < 40) {
			str = "30-40%";
		} else if(p >= 40 && p < 50) {
			str = "40-50%";
		} else if(p >= 50 && p < 60) {
			str = "50-60%";
		} else if(p >= 60 && p < 70) {
			str = "60-70%";
		} else if(p >= 70 && p < 80) {
			str = "70-80%";
		} else if(p >= 80 && p < 90) {
			str = "80-90%";
		} else if(p >= 90 && p < 95) {
			str = "90-95%";
		} else {
			str = "95-100%";
		}
		
		return str;
	}
	
	/**
	 * 0 or less gives "0次", 4 gives "4-5次", and 21 or more gives "大于20次".
	 */
	private String getLoadCountRange(long n) {
		String str = "";
		if(n <= 0) {
			str = "0次";
		} else if(n == 1) {
			str = "1次";
		} else if(n == 2) {
			str = "2次";
		} else if(n == 3) {
			str = "3次";
		} else if(n >= 4 && n <= 5) {
			str = "4-5次";
		} else if(n >= 6 && n <= 10) {
			str = "6-10次";
		} else if(n >= 11 && n <= 20) {
			str = "11-20次";
		} else {
			str = "大于20次";
		}
		
		return str;
	}
	
	/**
	 * Like getLoadCountRange, with finer upper buckets: 14 gives "11-15次", and 31 or more gives
	 * "大于30次".
	 */
	private String getSeekCountRange(long n) {
		String str = "";
		if(n <= 0) {
			str = "0次";
		} else if(n == 1) {
			str = "1次";
		} else if(n == 2) {
			str = "2次";
		} else if(n == 3) {
			str = "3次";
		} else if(n >= 4 && n <= 5) {
			str = "4-5次";
		} else if(n >= 6 && n <= 10) {
			str = "6-10次";
		} else if(n >= 11 && n <= 15) {
			str = "11-15次";
		} else if(n >= 16 && n <= 20) {
			str = "16-20次";
		} else if(n >= 21 && n <= 30) {
			str = "21-30次";
		} else {
			str = "大于30次";
		}
		
		return str;
	}

	/**
	 * Sends the end-of-play reports built from the TV plugin and the proxy counters. End-cause and
	 * play stats go out only for local plays with the compatible player, and the play stat only
	 * once the feature was reached. The status report goes out for every play, split by source,
	 * and the CDN reports need isUseCdnStat. The plugin and the counters are reset at the end for
	 * the next video.
	 */
	private void statLoad() {
		Log.d(TAG, "!!==!! statLoad Profile_TVPlayer.getPlayerType() : "+Profile_TVPlayer.getPlayerType() + " isPLAYER_TYPE_COMPATIBLE: "+Profile_TVPlayer.getPlayerType().equals(Settings.SettingOption.PLAYER_TYPE_COMPATIBLE.getValue()));
		
		if (pluginTVPlay != null) {
			HashMap<String, String> purchase = new HashMap<String, String>();
			
			if(!isFromMultiscreenInteractive() && Profile_TVPlayer.getPlayerType().equals(Settings.SettingOption.PLAYER_TYPE_COMPATIBLE.getValue())) {
				purchase = new HashMap<String, String>();
				purchase.put("brand", android.os.Build.BRAND);
				purchase.put("playend_cause", pluginTVPlay.endPlayCause);
				purchase.put("playend_info", pluginTVPlay.endPlayInfo);
				purchase.put("vv_duration", getPlayedDurationRange(pluginTVPlay.getPlayedDuration()));
				purchase.put("vv_progress", getPlayedRange(pluginTVPlay.getPlayed()));
				purchase.put("onTimeout_count", getOnErrorOnTimeoutRange(onTimeoutCount));
				purchase.put("onError_count", getOnErrorOnTimeoutRange(onErrorCount));
				purchase.put("net_speed", getBandWidthRange(speed));
				YoukuTVBaseApplication.umengStat(YoukuTVPlayerActivity.this, "PLAY_END_INFO4", purchase);
				
				String sid = getSid();
				String vid = "";
				if(PlayData.videoUrl != null) {
					vid = PlayData.videoUrl.videoid;
				}
				boolean empty = TextUtils.isEmpty(vid);
				try {
					if(empty) {
						vid = "unknown";
					}
					if((VideoAdData.isHasPreAD() && isAdPlayed) || (!VideoAdData.isHasPreAD())) {
						YoukuTVBaseApplication.excutePlayStat(sid, vid, PlayData.finalVideoQuality, ""+speed, ""+pluginTVPlay.getPlayed(), ""+pluginTVPlay.getSeekCount(), ""+pluginTVPlay.getLoadingCount(), ""+onTimeoutCount, ""+onErrorCount, pluginTVPlay.endPlayStr, YoukuHTTPD.getResponseServer(), YoukuHTTPD.getNotYoukuCdnResponseServer(), YoukuTVBaseApplication.isMobileOrPad ? "mobile_or_pad" : "tv_or_tvobx");
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			purchase = new HashMap<String, String>();
			purchase.put("playCode", playCode);
			long n = pluginTVPlay.getLoadingCount();
			// A zero loading count is split into "never started" and "played without loading".
			if(n == 0) {
				if(pluginTVPlay.getPlayedDuration() == 0) {
					purchase.put("load_count", "未开始播放");
				} else {
					purchase.put("load_count", "播放中未出现加载");
				}
			} else {
				purchase.put("load_count", getLoadCountRange(n));
			}
			purchase.put("seek_count", getSeekCountRange(pluginTVPlay.getSeekCount()));
			purchase.put("vv_progress", getPlayedRange(pluginTVPlay.getPlayed()));
			purchase.put("vv_duration", getPlayedDurationRange(pluginTVPlay.getPlayedDuration()));
			purchase.put("device_type", YoukuTVBaseApplication.isMobileOrPad ? "mobile_or_pad" : "tv_or_tvobx");
			purchase.put("video_quality", PlayData.finalVideoQuality);
			purchase.put("player_type", ""+Profile_TVPlayer.getPlayerType());
			
			if(!isFromMultiscreenInteractive()) {
				YoukuTVBaseApplication.umengStat(YoukuTVPlayerActivity.this, "PLAY_STATUS_CHANGE4", purchase);
			} else {
				if(isFromDmc()) {
					YoukuTVBaseApplication.umengStat(YoukuTVPlayerActivity.this, "PLAY_STATUS_CHANGE4_DLNA", purchase);
				} else if(isFromAirplay()) {
					YoukuTVBaseApplication.umengStat(YoukuTVPlayerActivity.this, "PLAY_STATUS_CHANGE4_AIRPLAY", purchase);
				}
			}
			
	        if(isUseCdnStat && Profile_TVPlayer.getPlayerType().equals(Settings.SettingOption.PLAYER_TYPE_COMPATIBLE.getValue())) {
	        	purchase = new HashMap<String, String>();
				if(SocketTimeoutExceptionCount > 0 || ConnectExceptionCount > 0 || IOExceptionCount > 0 || FileNotFoundExceptionCount > 0 || OtherExceptionCount > 0) {
					purchase.put("SocketTimeoutException", getExceptionRange(SocketTimeoutExceptionCount));
					purchase.put("ConnectException", getExceptionRange(ConnectExceptionCount));
					purchase.put("FileNotFoundException", getExceptionRange(FileNotFoundExceptionCount));
					purchase.put("IOException", getExceptionRange(IOExceptionCount));
					purchase.put("OtherException", getExceptionRange(OtherExceptionCount));
					purchase.put("vv_duration", getPlayedDurationRange(pluginTVPlay.getPlayedDuration()));
					purchase.put("vv_progress", getPlayedRange(pluginTVPlay.getPlayed()));
					purchase.put("brand", android.os.Build.BRAND);
					YoukuTVBaseApplication.umengStat(YoukuTVPlayerActivity.this, "CDN_EXCEPTION_INFO24", purchase);
				}
				
				Log.e(TAG, "!!==!! responseServer:"+ YoukuHTTPD.getResponseServer());
				Log.e(TAG, "!!==!! notYoukuCdnResponseServer:"+ YoukuHTTPD.getNotYoukuCdnResponseServer());
				try {
					String tmp = YoukuHTTPD.getNotYoukuCdnResponseServer();
					// The server text is cut to 30 characters.
					if(!isFromMultiscreenInteractive() && PlayData.videoUrl != null && !TextUtils.isEmpty(tmp)) {
						if(tmp.length() > 30) {
							tmp = tmp.substring(0, 30);
						}
						purchase = new HashMap<String, String>();
						purchase.put("server", ""+tmp);
						purchase.put("net_speed", getBandWidthRange(speed));
						purchase.put("video_quality", PlayData.finalVideoQuality);
						purchase.put("vv_duration", getPlayedDurationRange(pluginTVPlay.getPlayedDuration()));
						purchase.put("vv_progress", getPlayedRange(pluginTVPlay.getPlayed()));
						purchase.put("playend_cause", pluginTVPlay.endPlayCause);
						purchase.put("onTimeout_count", getOnErrorOnTimeoutRange(onTimeoutCount));
						purchase.put("onError_count", getOnErrorOnTimeoutRange(onErrorCount));
						YoukuTVBaseApplication.umengStat(YoukuTVPlayerActivity.this, "NOT_YOUKU_CDN_SERVER_RESPONSE1", purchase);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
	        }
	        
			pluginTVPlay.initParam();
		}
		
		resetParam();
	}
	
	/**
	 * n is in seconds: 0.5 gives "不到1秒", 450 gives "5-10分钟", and 7200 or more gives "120分钟以上".
	 */
	public String getPlayedDurationRange(double n) {
		String str = "";
		if(n == 0) {
			str = "未开始播放";
		} else if(n > 0 && n < 1) {
			str = "不到1秒";
		} else if(n >= 1 && n < 60) {
			str = "不到1分钟";
		} else if(n >= 60 && n < 300) {
			str = "1-5分钟";
		} else if(n >= 300 && n < 600) {
			str = "5-10分钟";
		} else if(n >= 600 && n < 1800) {
			str = "10-30分钟";
		} else if(n >= 1800 && n < 3600) {
			str = "30-60分钟";
		} else if(n >= 3600 && n <5400) {
			str = "60-90分钟";
		} else if(n >= 5400 && n <7200) {
			str = "90-120分钟";
		} else {
			str = "120分钟以上";
		}
		
		return str;
	}

	public float getStartPosition() {
		return startPosition;
	}

	public boolean isShowSpeed() {
		return showSpeed;
	}
	
	public void setShowSpeed(boolean showSpeed) {
		this.showSpeed = showSpeed;
	}
	
	public void setPluginAdCurShow(PluginAD pluginAdCurShow) {
		this.pluginAdCurShow = pluginAdCurShow;
	}

	/**
	 * null when the extra is absent; Track's getFrom turns that into "".
	 */
	private void setVVFrom(Intent intent) {
		vvFrom = intent.getStringExtra(KEY_VV_FROM);
	}
}
