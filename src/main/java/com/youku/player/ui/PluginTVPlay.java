/*
 * Every view change goes through runOnUi, so the state methods may be called from the player's
 * threads. Delayed UI work (hiding the info bar, hiding the toast, turning the watermark) runs on
 * the plugin's own handler; each reschedule first removes the pending copy, and destroy removes
 * them all. Player events flow the other way, as messages to the activity's play handler. The
 * complete flag stops late completion, error and timeout events once the play is over.
 * updatePosition turns reported positions into time played, and seekTo counts seeks.
 */
package com.youku.player.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.eltevel.tv.util.KeyEventListener;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;
import com.youku.multiscreen.MediaListener;
import com.youku.player.ConfigForPlayer;
import com.youku.player.PlayerAnimationManager;
import com.youku.player.R;
import com.youku.player.TrackYoukuStatis;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.anim.WatermarkAnimManager;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.data.PlayData;
import com.youku.player.data.VideoAdData;
import com.youku.player.media.AudioManager_TV;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginOverlay;
import com.youku.player.utils.MessageID_TV;

/**
 * The full-screen controls the player screen drives: the loading screen with the title and the
 * download speed, the info bar with the title and the progress (left/right seek by 30 s, sent once
 * the keys rest), the episode strip (RelatedFragment) on down, the pause sign, the watermark,
 * tips, the exit dialog on back and the settings dialog on menu. It turns the player's events
 * into the activity's play messages (position, completion, error, timeout) and keeps the figures
 * of the play for the statistics.
 */
public class PluginTVPlay extends PluginOverlay implements MessageID_TV {

	private static final String TAG = "PluginTVPlay";
	/**
	 * How long the info bar stays after the last key or state change before hideInfoLater removes
	 * it.
	 */
	private static final int INFO_SHOW_MILLIS = 5000;
	private static final int TOAST_SHOW_MILLIS = 3000;
	/**
	 * Period of the watermark turn. turnWatermark reposts itself with it, so the turning repeats
	 * until goneWatermarkWhenExit or destroy removes it.
	 */
	private static final int WATERMARK_TURN_MILLIS = 10000;
	/** A position step larger than this is a seek, not playing time. */
	private static final int MAX_PLAY_STEP = 3000;

	public PlayerSettingDialog dialogSetting;
	/**
	 * Why the play ended, in three forms: shown text, detail and code. initParam sets them to a
	 * user exit, and completion, error or timeout overwrite them.
	 */
	public String endPlayCause;
	public String endPlayInfo;
	public String endPlayStr;

	private final YoukuTVPlayerActivity mActivity;
	private final View containerView;
	private final View layoutVideoInfo;
	private final View layoutBottomBar;
	private final View layoutLoading;
	private final View layoutRetry;
	private final View layoutRelated;
	private final View layoutWatermark;
	private final View imgPause;
	private final TextView txtVideoTitle;
	private final TextView txtLogoTitle;
	private final TextView txvShowSpeed;
	private final View txvUnit;
	private final TextView toastText;
	private final BottomBar bottomBar;
	private final PlayerAnimationManager animationManager;
	private final WatermarkAnimManager watermarkAnimManager;
	/**
	 * Created with the plugin; every delayed UI runnable runs on it, and destroy empties it.
	 */
	private final Handler handler = new Handler();
	private AudioManager_TV audioManager;
	private RelatedFragment relatedFragment;
	private String relatedShowId;
	private SelectDialog dialogExit;
	/**
	 * May be null; every call to it is guarded, and destroy clears it.
	 */
	private MediaListener mediaListener;
	private ConfigForPlayer configuration;

	/**
	 * Set by the first frame. Until then seek and menu keys are ignored, the episode strip gets no
	 * keys and stalls are not counted.
	 */
	private boolean realVideoStart;
	private boolean complete;
	/**
	 * While true the info bar stays: scheduleHideInfo posts nothing and hideInfoLater does
	 * nothing.
	 */
	private boolean paused;
	/**
	 * True from the first left or right press until seekTo. Meanwhile playback does not move the
	 * progress bar and the info bar is not hidden automatically.
	 */
	private boolean seeking;
	private boolean showToastProgress;
	private boolean skipTailToasted;
	private int currentPosition;
	/**
	 * -1 means no position yet, so the first update adds no played time.
	 */
	private int lastPosition = -1;
	private long playedMillis;
	private int seekCount;
	private long loadingCount;

	public PluginTVPlay(YoukuBasePlayerActivity context, MediaPlayerDelegate mediaPlayerDelegate) {
		super(context, mediaPlayerDelegate);
		// The cast ties this plugin to YoukuTVPlayerActivity; any other activity fails here with
		// ClassCastException.
		mActivity = (YoukuTVPlayerActivity) context;
		containerView = LayoutInflater.from(context).inflate(R.layout.player, null);
		addView(containerView);
		layoutVideoInfo = containerView.findViewById(R.id.layout_video_info);
		layoutBottomBar = containerView.findViewById(R.id.layout_bottom_bar);
		layoutLoading = containerView.findViewById(R.id.loadLayout);
		layoutRetry = containerView.findViewById(R.id.layout_retry);
		layoutRelated = containerView.findViewById(R.id.layout_related);
		layoutWatermark = containerView.findViewById(R.id.layout_watermark);
		imgPause = containerView.findViewById(R.id.img_pause);
		txtVideoTitle = (TextView) containerView.findViewById(R.id.txtVideoTitle);
		txtLogoTitle = (TextView) containerView.findViewById(R.id.txtLogoTitle);
		txvShowSpeed = (TextView) containerView.findViewById(R.id.txv_show_speed);
		txvUnit = containerView.findViewById(R.id.txv_unit);
		toastText = (TextView) containerView.findViewById(R.id.toastText);
		animationManager = new PlayerAnimationManager();
		watermarkAnimManager = new WatermarkAnimManager((android.view.ViewGroup) layoutWatermark,
				(ImageView) containerView.findViewById(R.id.tudou_watermark));
		audioManager = new AudioManager_TV(context, null);
		// BottomBar turns left and right presses into a target, and its observer is the one place
		// a seek is sent from the bar.
		bottomBar = new BottomBar(mActivity.getPlayHandler(), containerView);
		bottomBar.addObserver(new BottomBar.Observer() {
			@Override
			public void onChange(SeekBar view, int seek, boolean isInOrDe) {
				// A seek of -1 stands for the bar's current progress.
				seekTo(seek == -1 ? view.getProgress() : seek);
			}

			@Override
			public void onStopTouch(SeekBar view) {
			}
		});
		// Sets the end cause to a user exit, so a play left before anything else happens is
		// reported that way.
		initParam();
	}

	/**
	 * Clears the figures of the play: seeks, stalls, time played, position and why it ended.
	 */
	public void initParam() {
		// Run for each new play. lastPosition goes back to -1 so the next video's first position
		// is not taken as a step from this one's last.
		seekCount = 0;
		loadingCount = 0;
		playedMillis = 0;
		currentPosition = 0;
		lastPosition = -1;
		skipTailToasted = false;
		endPlayCause = "用户退出";
		endPlayInfo = "用户退出";
		endPlayStr = "user_exit";
	}

	/**
	 * The screen while a video is being fetched: the loading screen with its title, nothing else.
	 */
	public void initViewState() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				String title = PlayData.getTitle();
				// An empty or null title falls back to a fixed string resource.
				txtLogoTitle.setText(TextUtils.isEmpty(title) ? YoukuTVBaseApplication.getStr(R.string.player_no_video_title) : title);
				hideInfo();
				hideRelated();
				layoutRetry.setVisibility(View.GONE);
				imgPause.setVisibility(View.GONE);
				goneWatermarkWhenExit();
				showLoading();
			}
		});
	}

	public void initRelatedFragment() {
		// A play pushed for multiscreen interaction shows no strip. An existing fragment is
		// removed and forgotten, so a later normal play builds a new one.
		if (mActivity.isFromMultiscreenInteractive()) {
			if (relatedFragment != null) {
				hideRelated();
				// commitAllowingStateLoss lets the change run even after the activity saved its
				// state; the change is lost if the activity is later restored.
				mActivity.getSupportFragmentManager().beginTransaction().remove(relatedFragment).commitAllowingStateLoss();
				relatedFragment = null;
				relatedShowId = null;
			}
			return;
		}
		// a series shows its episodes, any other video the videos related to it, with pictures
		boolean series = !mActivity.isNotSeriesVideo();
		String showId = series ? PlayData.getShowId() : PlayData.getVid();
		// Reuse needs both the same id and a fragment whose view still exists; otherwise a new
		// fragment is built.
		if (relatedFragment != null && showId.equals(relatedShowId) && relatedFragment.getView() != null) {
			// the same show: the strip moves to the new episode
			relatedFragment.getRelated();
			return;
		}
		// replace swaps out any earlier fragment in layout_related, so only one strip is ever
		// attached.
		relatedShowId = showId;
		relatedFragment = series ? new RelatedFragment() : new RelatedFragment_With_Image();
		mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.layout_related, relatedFragment)
				.commitAllowingStateLoss();
	}

	public void setConfiguration(ConfigForPlayer configuration) {
		this.configuration = configuration;
	}

	public MediaListener getMediaListener() {
		return mediaListener;
	}

	public void setMediaListener(MediaListener mediaListener) {
		this.mediaListener = mediaListener;
	}

	public boolean isRealVideoStart() {
		return realVideoStart;
	}

	public void setRealVideoStart(boolean realVideoStart) {
		this.realVideoStart = realVideoStart;
	}

	/**
	 * true: the play is over or being left, so its completion, errors and timeouts no longer go
	 * to the activity; the next video the player opens clears it.
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public int getCurrentPositionSeconds() {
		// Integer division truncates: 59,999 ms gives 59.
		return currentPosition / 1000;
	}

	/**
	 * Share of the video played, 0 to 1.
	 */
	public float getPlayed() {
		int duration = getDuration();
		// Clamped to 1 because the position can pass the duration: 90,000 of 60,000 ms gives 1. An
		// unknown duration of 0 gives 0 instead of dividing by zero.
		return duration > 0 ? Math.min(1f, (float) currentPosition / duration) : 0f;
	}

	/**
	 * Seconds of the video actually played (seeks not counted).
	 */
	public int getPlayedDuration() {
		// Truncated to whole seconds: 2,999 ms counts as 2.
		return (int) (playedMillis / 1000);
	}

	public int getSeekCount() {
		return seekCount;
	}

	public void setSeekCount(int seekCount) {
		this.seekCount = seekCount;
	}

	/**
	 * Stalls after the video had started.
	 */
	public long getLoadingCount() {
		return loadingCount;
	}

	public int getVolume() {
		// Reads 0 after destroy, when audioManager is null.
		return audioManager != null ? audioManager.getCurrentVolume() : 0;
	}

	public void setVolume(int volume) {
		// A no-op after destroy. Each change is passed to the sender through notifyVolume.
		if (audioManager != null) {
			audioManager.setVolume(volume);
			notifyVolume();
		}
	}

	public void volumeUp() {
		if (audioManager != null) {
			audioManager.upVolume(1);
			notifyVolume();
		}
	}

	public void volumeDown() {
		if (audioManager != null) {
			audioManager.downVolume(1);
			notifyVolume();
		}
	}

	private void notifyVolume() {
		if (mediaListener != null) {
			mediaListener.onVolumeChange(getVolume());
		}
	}

	/**
	 * A new position (ms) of the feature: PlayData's progress, the progress bar, the time played and
	 * the multiscreen sender.
	 */
	public void updatePosition(int position) {
		// Only a forward step of at most MAX_PLAY_STEP counts as played time. From 10,000 to
		// 11,000 adds 1,000, while a jump to 40,000 or any step back adds nothing, so seeks do not
		// inflate the total.
		if (lastPosition >= 0 && position > lastPosition && position - lastPosition <= MAX_PLAY_STEP) {
			playedMillis += position - lastPosition;
		}
		lastPosition = position;
		currentPosition = position;
		// the play's progress, which the records, the retries and a change of quality resume from
		PlayData.setProgress(position);
		// While the user picks a seek target, the bar shows the target instead of playback.
		if (!seeking) {
			bottomBar.setPlayProgress(position, getDuration());
		}
		if (mediaListener != null) {
			// The sender gets whole seconds, truncated.
			mediaListener.onPositionChange(position / 1000);
		}
	}

	private int getDuration() {
		// PlayData's duration wins; the player's own is asked only when that is 0 or less.
		int duration = PlayData.getDuration();
		if (duration <= 0 && mMediaPlayerDelegate != null) {
			duration = mMediaPlayerDelegate.getDuration();
		}
		return duration;
	}

	private void seekTo(int position) {
		// seeking is cleared first so updatePosition moves the bar again. The count rises even
		// when there is no play handler to take the seek.
		seeking = false;
		seekCount++;
		Handler playHandler = mActivity.getPlayHandler();
		if (playHandler != null) {
			// arg1 carries the target position.
			Message msg = Message.obtain(playHandler, PLAYER_SEEK, position, 0);
			playHandler.sendMessage(msg);
		}
		// Removes the pause sign and restarts the info bar's timer after the seek.
		setStatePlay();
	}

	public void setStatePlay() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// paused must be false before scheduleHideInfo, which posts nothing while paused.
				paused = false;
				imgPause.setVisibility(View.GONE);
				scheduleHideInfo();
			}
		});
	}

	public void setStatePause() {
		setStatePause(true);
	}

	/**
	 * @param showInfo also show the info bar, until play resumes
	 */
	public void setStatePause(final boolean showInfo) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				paused = true;
				imgPause.setVisibility(View.VISIBLE);
				// No timer is scheduled here; with paused true the bar stays until setStatePlay.
				if (showInfo) {
					showInfo();
				}
			}
		});
	}

	public void setStateLoading() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				imgPause.setVisibility(View.GONE);
				showLoading();
			}
		});
	}

	/**
	 * The first frame is on screen: the loading screen goes, the info bar shows for a while and
	 * the watermark turns if the video has one.
	 */
	public void setStateFirstLoaded() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				layoutRetry.setVisibility(View.GONE);
				showInfo();
				scheduleHideInfo();
				if (mActivity.needShowWatermark()) {
					layoutWatermark.setVisibility(View.VISIBLE);
					// Removed before posting, so a second first-frame event does not start a
					// second turning loop.
					handler.removeCallbacks(turnWatermark);
					handler.postDelayed(turnWatermark, WATERMARK_TURN_MILLIS);
				}
			}
		});
	}

	public void setStateRetry() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				imgPause.setVisibility(View.GONE);
				showLoading();
				// The retry layer sits over the loading screen, so both are shown.
				layoutRetry.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The video is being left for another: every layer goes but the loading screen.
	 */
	public void setStateExit() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				hideRelated();
				hideInfo();
				imgPause.setVisibility(View.GONE);
				toastText.setVisibility(View.GONE);
				showLoading();
			}
		});
	}

	public void goneWatermarkWhenExit() {
		// Removing the runnable ends the repost loop, and clearAnimation stops a turn already in
		// progress.
		handler.removeCallbacks(turnWatermark);
		layoutWatermark.clearAnimation();
		layoutWatermark.setVisibility(View.GONE);
	}

	/**
	 * Download speed from the proxy, in Kbps, shown in KB/s while loading.
	 */
	public void showSpeed(int speed) {
		// Integer division by 8: 1,000 Kbps shows 125, and anything below 8 Kbps shows 0.
		txvShowSpeed.setText(String.valueOf(speed / 8));
		txvUnit.setVisibility(View.VISIBLE);
	}

	public void showToast(final String text) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				toastText.setText(text);
				toastText.setVisibility(View.VISIBLE);
				// Reposting restarts the timer, so a second toast within 3 s still gets its own
				// full 3 s.
				handler.removeCallbacks(hideToast);
				handler.postDelayed(hideToast, TOAST_SHOW_MILLIS);
			}
		});
	}

	public void setShowToastProgress(boolean showToastProgress) {
		this.showToastProgress = showToastProgress;
	}

	/**
	 * Once after setShowToastProgress(true): where the play goes on from.
	 */
	public void toastProgress() {
		// The flag is cleared before showing, so repeated calls show the toast once.
		if (showToastProgress) {
			showToastProgress = false;
			showToast("从 " + YoukuUtil.formatDurationMillisecond(currentPosition) + " 继续播放");
		}
	}

	public void toastSkipTail() {
		// Once per play, since initParam clears the flag.
		if (!skipTailToasted) {
			skipTailToasted = true;
			showToast("即将为您跳过片尾");
		}
	}

	public void toastFail2Play1080P() {
		String quality = "";
		// A null anywhere in the chain, or any other failure, leaves quality empty, and the toast
		// is still shown.
		try {
			quality = Utils_TVPlayer.levelToQualityCh(PlayData.finalFormatAndUrl.videoFormat.videoLevel);
		} catch (Exception e) {
			Logger.e(TAG, "toastFail2Play1080P " + e);
		}
		showToast("该视频暂无1080P，已为您播放" + quality);
	}

	public void cancelExitDialog() {
		if (dialogExit != null) {
			// Both ways of closing forget the dialog, so the next back builds a fresh one.
			dialogExit.cancel();
			dialogExit = null;
		}
	}

	public void dismissExitDialog() {
		if (dialogExit != null) {
			dialogExit.dismiss();
			dialogExit = null;
		}
	}

	private void showExit() {
		dialogExit = DialogManager.showDialog(mActivity, DialogManager.PLAYER_EXIT, new BaseDialog.ButtonCallback() {
			@Override
			public void callback(int btnStringId) {
				// -1 leaves the play, -2 stays
				if (btnStringId == -1 && mActivity.getPlayHandler() != null) {
					// complete is set first so the stopping player's completion, error and timeout
					// events are not sent. Pending play messages are then dropped, so none runs
					// after TO_END.
					setComplete(true);
					mActivity.vvBegin("-995");
					mActivity.getPlayHandler().removeCallbacksAndMessages(null);
					mActivity.getPlayHandler().sendEmptyMessage(TO_END);
				}
			}
		});
		// Cancelable, so back on the dialog itself closes it without leaving the play.
		dialogExit.setCancelable(true);
		dialogExit.requestFocus(-1);
		dialogExit.show();
	}

	private void showSettingDialog() {
		// Built once and reused for later menus; destroy dismisses and clears it.
		if (dialogSetting == null) {
			dialogSetting = new PlayerSettingDialog(mActivity, R.style.YoukuTVDialog, mActivity.getPlayHandler(), configuration);
		}
		dialogSetting.show();
	}

	public void destroy() {
		// Drops every pending hide, toast and watermark runnable, so none touches the views after
		// this.
		handler.removeCallbacksAndMessages(null);
		dismissExitDialog();
		if (dialogSetting != null) {
			dialogSetting.dismiss();
			dialogSetting.clear();
			dialogSetting = null;
		}
		bottomBar.clear();
		animationManager.clear();
		if (audioManager != null) {
			audioManager.destory(null);
			audioManager = null;
		}
		mediaListener = null;
	}

	public boolean ownDispatchKeyEvent(KeyEvent event) {
		// Releases are never consumed here.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		int keyCode = event.getKeyCode();
		// Back or escape is always consumed: it closes the strip if it is open, otherwise it asks
		// about leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
			if (isRelatedShown()) {
				hideRelated();
			} else {
				showExit();
			}
			return true;
		}
		// Before the first frame, or without an attached fragment, the strip gets no keys.
		if (relatedFragment != null && relatedFragment.isAdded() && realVideoStart) {
			// The fragment's answer decides. Show or hide moves the strip, 0 means the fragment
			// took the key itself, and anything else is not consumed.
			switch (relatedFragment.OnKeyEvent(keyCode, event)) {
			case KeyEventListener.SHOW_RELATED:
				showRelated();
				return true;
			case KeyEventListener.HIDE_RELATED:
				hideRelated();
				return true;
			case 0:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	public boolean ownKeyDown(int keyCode, KeyEvent event) {
		// With the strip open, none of these keys acts here.
		if (isRelatedShown()) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Before the first frame the keys are swallowed, so nothing seeks a video that has not
			// started.
			if (!realVideoStart) {
				return true;
			}
			// Holds the bar on the target and keeps the info bar open. The hide timer is
			// cancelled, not restarted, until seekTo restarts it.
			seeking = true;
			showInfo();
			handler.removeCallbacks(hideInfoLater);
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				bottomBar.onPressDPadLeft();
			} else {
				bottomBar.onPressDPadRight();
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (realVideoStart) {
				showInfo();
				scheduleHideInfo();
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			// Repeat count 0 means holding menu opens the dialog once.
			if (event.getRepeatCount() == 0 && realVideoStart) {
				showSettingDialog();
			}
			return true;
		default:
			return false;
		}
	}

	public boolean ownKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && seeking) {
			// the seek goes once the keys rest
			bottomBar.onKeyUp();
			return true;
		}
		return false;
	}

	private boolean isRelatedShown() {
		return layoutRelated.getVisibility() == View.VISIBLE;
	}

	private void showRelated() {
		// The info bar is hidden first. Focus then goes to the fragment if there is one, and to
		// the layout itself if it still lacks focus.
		hideInfo();
		layoutRelated.setVisibility(View.VISIBLE);
		startAnimation(layoutRelated, animationManager.getAnimShowRelated());
		if (relatedFragment != null) {
			relatedFragment.setFocus();
		}
		if (!layoutRelated.hasFocus()) {
			layoutRelated.requestFocus();
		}
	}

	private void hideRelated() {
		if (isRelatedShown()) {
			// Focus is cleared before hiding so the hidden strip does not keep it.
			layoutRelated.clearFocus();
			layoutRelated.setVisibility(View.GONE);
			startAnimation(layoutRelated, animationManager.getAnimHideRelated());
		}
	}

	private void showInfo() {
		// Cancels any pending hide; callers that want the bar to go later call scheduleHideInfo
		// afterwards. The title is refreshed every time, but the animation plays only when the bar
		// was hidden.
		handler.removeCallbacks(hideInfoLater);
		txtVideoTitle.setText(PlayData.getTitle());
		if (layoutVideoInfo.getVisibility() != View.VISIBLE) {
			layoutVideoInfo.setVisibility(View.VISIBLE);
			layoutBottomBar.setVisibility(View.VISIBLE);
			startAnimation(layoutVideoInfo, animationManager.getAnimShowTitleBar());
		}
	}

	private void hideInfo() {
		handler.removeCallbacks(hideInfoLater);
		if (layoutVideoInfo.getVisibility() == View.VISIBLE) {
			layoutVideoInfo.setVisibility(View.GONE);
			layoutBottomBar.setVisibility(View.GONE);
			startAnimation(layoutVideoInfo, animationManager.getAnimHideTitleBar());
		}
	}

	private void scheduleHideInfo() {
		handler.removeCallbacks(hideInfoLater);
		// A pause keeps the bar on screen indefinitely.
		if (!paused) {
			handler.postDelayed(hideInfoLater, INFO_SHOW_MILLIS);
		}
	}

	private void showLoading() {
		if (layoutLoading.getVisibility() != View.VISIBLE) {
			layoutLoading.setVisibility(View.VISIBLE);
			startAnimation(layoutLoading, animationManager.getAnimShowLoading());
		}
	}

	private void hideLoading() {
		txvShowSpeed.setText("");
		txvUnit.setVisibility(View.INVISIBLE);
		if (layoutLoading.getVisibility() == View.VISIBLE) {
			layoutLoading.setVisibility(View.GONE);
			startAnimation(layoutLoading, animationManager.getAnimHideLoading());
		}
	}

	private static void startAnimation(View view, Animation animation) {
		// A null animation means no animation; the visibility change alone still applies.
		if (animation != null) {
			view.startAnimation(animation);
		}
	}

	private void runOnUi(Runnable runnable) {
		// Activity.runOnUiThread runs the task at once when already on the UI thread and posts it
		// otherwise.
		mActivity.runOnUiThread(runnable);
	}

	private final Runnable hideInfoLater = new Runnable() {
		@Override
		public void run() {
			// Checked again when it runs: a pause or seek that began during the 5 s keeps the bar.
			if (!paused && !seeking) {
				hideInfo();
			}
		}
	};

	private final Runnable hideToast = new Runnable() {
		@Override
		public void run() {
			toastText.setVisibility(View.GONE);
		}
	};

	private final Runnable turnWatermark = new Runnable() {
		@Override
		public void run() {
			// Reposts itself, so one post keeps the watermark turning every 10 s.
			watermarkAnimManager.applyRotation(0, 0, 90);
			handler.postDelayed(this, WATERMARK_TURN_MILLIS);
		}
	};

	/**
	 * The feature plays, not a pre-roll.
	 */
	private boolean isFeature() {
		// True when there is no pre-roll, the pre-roll is over, or the play was pushed for
		// multiscreen interaction.
		return !VideoAdData.isHasPreAD() || mActivity.isAdPlayed || mActivity.isFromMultiscreenInteractive();
	}

	private void sendToPlayHandler(int what) {
		Handler playHandler = mActivity.getPlayHandler();
		if (playHandler != null) {
			// Removing a pending message of the same kind first collapses repeats: two errors in a
			// row give one ON_ERROR if the first has not been handled yet.
			playHandler.removeMessages(what);
			playHandler.sendEmptyMessage(what);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		containerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void OnCurrentPositionChangeListener(int currentPosition) {
		Handler playHandler = mActivity.getPlayHandler();
		if (playHandler != null) {
			// The position goes to the activity as arg1, not straight into updatePosition.
			playHandler.sendMessage(Message.obtain(playHandler, ON_CURRENT_POSITION_UPDATE, currentPosition, 0));
		}
	}

	@Override
	public void onCompletionListener() {
		if (complete) {
			return;
		}
		// A pre-roll's end also reaches the activity, but only the feature's end sets the cause to
		// completion and tells the sender.
		if (isFeature()) {
			endPlayCause = "播放完成";
			endPlayInfo = "播放完成";
			endPlayStr = "play_complete";
			if (mediaListener != null) {
				mediaListener.onPlayEnd();
			}
		}
		sendToPlayHandler(ON_COMPLETION);
	}

	@Override
	public boolean onErrorListener(int what, int extra) {
		if (complete) {
			// After the play is over, errors are claimed as handled and go nowhere.
			return true;
		}
		// Every error is counted, but ON_ERROR goes to the activity only while isVaildateM3u8
		// holds.
		mActivity.setOnErrorCount(mActivity.getOnErrorCount() + 1);
		endPlayCause = "播放出错";
		endPlayInfo = "what=" + what + " extra=" + extra;
		endPlayStr = "play_error";
		if (mActivity.isVaildateM3u8()) {
			sendToPlayHandler(ON_ERROR);
		}
		return true;
	}

	@Override
	public void OnTimeoutListener() {
		// while a pre-roll plays its own plugin decides on a retry
		if (complete || mActivity.isAdPlaying) {
			return;
		}
		// Counted on the activity, so it accumulates across the videos of that activity.
		mActivity.setOnTimeoutCount(mActivity.getOnTimeoutCount() + 1);
		endPlayCause = "播放超时";
		endPlayInfo = "播放超时";
		endPlayStr = "play_timeout";
		sendToPlayHandler(ON_TIME_OUT);
	}

	@Override
	public void onLoadingListener() {
		// Stalls before the first frame are the initial load, so they are neither counted nor
		// shown here; the sender still hears every one.
		if (realVideoStart) {
			loadingCount++;
			setStateLoading();
		}
		if (mediaListener != null) {
			mediaListener.onLoading();
		}
	}

	@Override
	public void onLoadedListener() {
		// Before the first frame, the loading screen stays until setStateFirstLoaded removes it.
		if (realVideoStart) {
			runOnUi(new Runnable() {
				@Override
				public void run() {
					hideLoading();
				}
			});
		}
	}

	@Override
	public void OnPreparedListener() {
		if (mediaListener != null && mMediaPlayerDelegate != null) {
			// Duration sent in whole seconds, truncated.
			mediaListener.onDurationChanged(mMediaPlayerDelegate.getDuration() / 1000);
		}
	}

	/**
	 * The first frame: the screen shows the video; for the feature the multiscreen sender is told
	 * and the pushed start point is sought (DLNA in seconds, AirPlay as a share of the duration).
	 */
	@Override
	public void onRealVideoStart() {
		realVideoStart = true;
		setStateFirstLoaded();
		// For a pre-roll only the screen changes; statistics, the sender and the start point wait
		// for the feature.
		if (!isFeature()) {
			return;
		}
		if (YoukuTVBaseApplication.isUseYoukuStat()) {
			TrackYoukuStatis.playStart(mActivity.playCode);
		}
		if (mediaListener != null) {
			mediaListener.onPlayStart();
		}
		int start = 0;
		// DLNA: a start of 120 s gives 120,000 ms. AirPlay: 0.25 of a 3,600,000 ms video gives
		// 900,000 ms. A share of 0, or of 1 and above, is ignored, and the play starts from the
		// beginning.
		if (mActivity.isFromDmc() && mediaListener != null) {
			start = mediaListener.getStartedPosition() * 1000;
		} else if (mActivity.isFromAirplay() && mActivity.getStartPosition() > 0 && mActivity.getStartPosition() < 1) {
			start = (int) (mActivity.getStartPosition() * getDuration());
		}
		if (start > 0 && mMediaPlayerDelegate != null) {
			mMediaPlayerDelegate.seekTo(start);
		}
	}

	@Override
	public void onStart() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Unlike setStatePlay, this does not restart the info bar's timer.
				paused = false;
				imgPause.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onVideoInfoGetted() {
		// Opens the gate that setComplete(true) closed, so the new video's events reach the
		// activity.
		complete = false;
	}

	@Override
	public void onVolumnUp() {
		// the system changes the volume after this key; the sender hears the new one
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyVolume();
			}
		});
	}

	@Override
	public void onVolumnDown() {
		// Both keys need the same thing: the new volume, read after the system has applied it.
		onVolumnUp();
	}

	@Override
	public void onMute(boolean mute) {
		// Only the sender is told; the screen shows nothing for mute.
		if (mediaListener != null) {
			mediaListener.onMute(mute);
		}
	}
}
