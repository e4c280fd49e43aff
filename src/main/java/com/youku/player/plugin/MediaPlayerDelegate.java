/*
 * Sits between the player activity, a BaseMediaPlayer and a PluginManager. Playback calls go to
 * mediaPlayer when it is set, lifecycle and video-change events go to the plugins, and Track
 * receives playback and view reports. Public flags such as isPause, isComplete and isReleased
 * record state for callers. The isSend flags and the VideoUrlInfo fields IsSendVV and isSendVVEnd
 * limit several reports to one each. playLocalVideo shows the expected order: clear the old video,
 * notify onVideoInfoGetting, install the new info, notify onVideoInfoGetted and onChangeVideo,
 * then start.
 */
package com.youku.player.plugin;

import android.text.TextUtils;

import com.baseproject.utils.Logger;
import com.youku.YKAnTracker.data.Device;
import com.youku.player.BaseMediaPlayer;
import com.youku.player.Track;
import com.youku.player.Track4AD;
import com.youku.player.apiservice.IUserInfo;
import com.youku.player.apiservice.IVideoHistoryInfo;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.goplay.Profile;
import com.youku.player.module.VideoHistoryInfo;
import com.youku.player.module.VideoUrlInfo;

public class MediaPlayerDelegate {
	public static final int PLAY_100 = 100;
	public static final int PLAY_75 = 75;
	public static final int PLAY_50 = 50;
	public static final int PLAY_FULL = -1;

	private YoukuBasePlayerActivity context;

	public BaseMediaPlayer mediaPlayer;

	public VideoUrlInfo videoInfo;
	public boolean isComplete = false;
	public boolean isFullScreen = false;
	public boolean isPause = false;

	public boolean isReleased = false;
	public int lastPosition = 0;

	private PluginManager pluginManager;
	public boolean isStartPlay;
	public boolean isSendEnd;
	public static IUserInfo mIUserInfo;
	public static IVideoHistoryInfo mIVideoHistoryInfo;
	public boolean isSend996;
	public boolean isSend997;
	public boolean isSend999;

	public static void setIUserInfo(IUserInfo info) {
		mIUserInfo = info;
	}

	public static void setIVideoHistoryInfo(IVideoHistoryInfo info) {
		mIVideoHistoryInfo = info;
	}

	/**
	 * The code last passed to onVVBegin; it is static, so all instances share it.
	 */
	public static String playCode = "-999";

	public MediaPlayerDelegate(PluginManager pluginManager, YoukuBasePlayerActivity context) {
		this.pluginManager = pluginManager;
		this.context = context;
	}

	public void onStart() {
		pluginManager.onStart();
	}

	public void onPause() {
		pluginManager.onPause();
	}

	public void retry() {
		pluginManager.onVideoInfoGetted();
	}

	public void onComplete() {
		pluginManager.onCompletionListener();
	}

	public void release() {
		isReleased = true;
		lastPosition = 0;
		if (mediaPlayer != null) {
			// History is saved only after at least one second of playback and only for a video
			// with a vid and a title. Times are stored in seconds, so 95000 ms of progress is
			// stored as 95.
			if (mediaPlayer.getCurrentPosition() >= 1000 && videoInfo != null && videoInfo.getVid() != null
					&& !TextUtils.isEmpty(videoInfo.getTitle())) {
				YoukuBasePlayerActivity.addToPlayHistory(videoInfo.getVid(), videoInfo.getProgress() / 1000,
						videoInfo.getTitle(), videoInfo.getShowId(), videoInfo.getDurationMills() / 1000,
						videoInfo.getHaveNext(), videoInfo.getShow_videoseq());
			}
			// The player is released on the UI thread; the runnable checks mediaPlayer again
			// because the field may change before the runnable runs.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
				}
			});
		}
	}

	public void setFirstUnloaded() {
		if (videoInfo != null) {
			// Clearing these lets the next load count as a first load and send its view event
			// again.
			videoInfo.isFirstLoaded = false;
			videoInfo.IsSendVV = false;
		}
	}

	public void reset() {
		isReleased = false;
		if (mediaPlayer != null) {
			try {
				// Reset errors are only printed, so the delegate still counts as not released.
				mediaPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void seekTo(int msec) {
		if (mediaPlayer != null) {
			context.setDebugInfo("开始seek");
			// Seeking also resumes playback, since start is called before seekTo.
			mediaPlayer.start();
			mediaPlayer.seekTo(msec);
			Track.setTrackPlayLoading(false);
			Track.setSeekPosition(msec);
		}
	}

	public void start() {
		Logger.d("MediaPlayerDelegate#start()","mediaplayer start");
		Logger.d("PlayFlow","开始播放");
		isReleased = false;
		isPause = false;
		if (mediaPlayer != null) {
			// isComplete is cleared and videoInfo is given to the player only when a player
			// exists; isPause and isReleased are cleared in every case.
			isComplete = false;
			mediaPlayer.videoInfo = videoInfo;
			mediaPlayer.start();
			Track.play();
		}
	}

	public void pause() {
		// Nothing happens when no video info is loaded, so isPause stays false.
		if (mediaPlayer != null && videoInfo != null) {
			mediaPlayer.pause();
			isPause = true;
			Track.pause();
		}
	}

	public void stop() {
		if (mediaPlayer != null)
			mediaPlayer.stop();
	}

	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	public int getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		try {
			if (mediaPlayer != null) {
				return mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getVideoHeight() {
		return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
	}

	public int getVideoWidth() {
		return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
	}

	public void playLocalVideo(String vid, String videoPath, String title) {
		// The previous video is reset only if it was not already released, and its info object is
		// cleared in place before being replaced.
		if (videoInfo != null) {
			isStartPlay = false;
			if (!isReleased)
				reset();
			videoInfo.clear();
		}
		pluginManager.onVideoInfoGetting();
		VideoUrlInfo videoInfo = new VideoUrlInfo();
		videoInfo.setVid(vid);
		videoInfo.cachePath = videoPath;
		// The play type "net" is set even for a cached local file.
		videoInfo.playType = "net";
		videoInfo.setCached(true);
		
		if(mIVideoHistoryInfo != null)
		{
			VideoHistoryInfo videoHistoryInfo = mIVideoHistoryInfo.getVideoHistoryInfo(vid);
			// The saved playTime is in seconds and is used only when above 1, so 42 becomes a
			// progress of 42000 ms.
			if (videoHistoryInfo != null && videoHistoryInfo.playTime > 1) {
				videoInfo.setProgress(videoHistoryInfo.playTime * 1000);
			}
		}
		videoInfo.setTitle (title);
		this.videoInfo = videoInfo;
		pluginManager.onVideoInfoGetted();
		pluginManager.onChangeVideo();
		start();
	}

	public void finishActivity() {
		isStartPlay = false;
		context.finish();
	}

	public void onVVBegin() {
		onVVBegin("200");
	}

	public void onVVBegin(String playCode) {
		// videoInfo must be non-null here. The static code is updated on every call, but Track
		// gets only one begin report per video.
		if (!TextUtils.isEmpty(videoInfo.getVid())) {
			MediaPlayerDelegate.playCode = playCode;
			if (!videoInfo.IsSendVV) {
				Track.onVVBegin(context, videoInfo.getVid(), Profile.GUID, videoInfo.playType, playCode);
				videoInfo.IsSendVV = true;
			}
		}
	}
	public void onVVBeginForce(String vid, String playCode) {
			if (!TextUtils.isEmpty(vid)) {
				// Track is reset and a begin is reported with play type "net", whatever the
				// IsSendVV flag says.
				Track.init();
				Track.play();
				Track.onVVBegin(context, vid, Profile.GUID, "net", playCode);
			}
	}
	public void onVVEnd() {
		if (videoInfo != null && !videoInfo.isSendVVEnd) {
			if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVid())) {
				try {
					// The flag is set before calling Track, so even if the report throws, it is
					// not sent again.
					videoInfo.isSendVVEnd = true;
					Track.onPlayEnd(context, videoInfo);
					Track4AD.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void sendVV996() {
		// Reported only while playback has not started, no -996 or -997 has been sent, and the
		// loaded video's vid is empty.
		if (!isStartPlay && !isSend996 && !isSend997 && videoInfo != null) {
			if (TextUtils.isEmpty(videoInfo.getVid())) {
				Track.onVVBegin(context, videoInfo.getVid(), Device.guid, videoInfo.playType, "-996");
				isSend996 = true;
			}
		}
	}

	public void sendVV999(String vid) {
		// Sent at most once per delegate, whatever video is loaded.
		if (!isSend999) {
			isSend999 = true;
			Track.onVVBegin(context, vid, Device.guid, "net", "-999");
		}
	}

}
