/*
 * Decides how playback resumes after an interruption and hands the result to the activity's play
 * handler. processInterrupt sorts the style, counts retries in PlayData, reports each retry to
 * umengStat and posts a message to its own handler. That handler's toPlay may first rewind the
 * history point, then posts BACK_TO_PLAY_FROM_INTERRUPT. clear empties the queue and drops the
 * activity, so queued retries no longer run.
 */
package com.youku.player.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.util.YoukuUtil;
import com.youku.player.R;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.PlayData;

import java.util.HashMap;

public class InterruptProcessor {

	/**
	 * Internal handler built in the constructor that turns TOPLAY and TO_RESTART_PLAY into toPlay
	 * calls; clear sets it to null.
	 */
	public Handler handler;
	private YoukuTVPlayerActivity mActivity;
	private final String TAG = "InterruptProcessor";
	private final int RETRY_DELAY_SECONDS = 200;

	public InterruptProcessor(YoukuTVPlayerActivity activity, Handler handler) {
		this.mActivity = activity;
		// The no-argument Handler binds to the looper of the constructing thread, so toPlay runs
		// on that thread.
		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Logger.d(TAG,"msg.what===" +msg.what);
				switch(msg.what){
				case TOPLAY:
					toPlay();
					break;
				case TO_RESTART_PLAY:
					toPlay(true);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public final static String STYLE = "style";
	public final static String PAUSE = "pause";
	public final static String RETRY = "retry";
	public final static String TIMEOUT = "timeout";

	/**
	 * Codes understood only by the internal handler: TOPLAY resumes, and TO_RESTART_PLAY first
	 * rewinds to position 0.
	 */
	public final static int TOPLAY = 9;
	public final static int TO_RESTART_PLAY = 99;
	
	public static String IS_SEND_VVBEGIN = "is_send_vvBegin";

	/**
	 * style must be non-null, because equals is called on it; "pause" resumes at once without
	 * counting a retry.
	 */
	public void processInterrupt(String style) {
		Logger.d(TAG,"processInterrupt::style===" + style);
		if (style.equals(PAUSE)) {
			YoukuUtil.sendMessage(handler, TOPLAY);
		} else {
			// Without a network the activity is ended and the retry counter is left unchanged.
			if(!Util.hasInternet()){
				Toast.makeText(mActivity, YoukuTVBaseApplication.getStr(R.string.dialog_msg_no_network), Toast.LENGTH_LONG).show();
				mActivity.getPlayHandler().sendEmptyMessage(MessageID_TV.TO_END);
				return;
			}
			// Styles other than retry and timeout are ignored, even though the network check has
			// already run.
			if(!style.equals(RETRY) && !style.equals(TIMEOUT)){
				return;
			}
			String type = "unknow";
			if(style.equals(RETRY)){
				type = "onerror";
			}else if(style.equals(TIMEOUT)){
				type = "ontimeout";
			}
			HashMap<String, String> purchase;
			// The counter is incremented before the checks, so the first failure sees 1 and
			// resumes, the second sees 2 and restarts from zero, and the third or later ends
			// playback.
			PlayData.addRetryTimes();
			Logger.d(TAG,"processInterrupt::style===" + RETRY + " retryTimes: " + PlayData.getRetryTimes());
			//错误重试第三次直接退出播放
			if(PlayData.getRetryTimes() >= 3 ){
				purchase = new HashMap<String, String>();
				purchase.put("type", type);
				purchase.put("state", "第3次退出播放");
				purchase.put("设备型号", Build.MODEL);
				purchase.put("Android版本", Build.VERSION.RELEASE);
				// Here info starts with 3, while both retry branches send 1.
				purchase.put("info", 3+" [" + Build.MODEL + " " + Build.VERSION.RELEASE  + "]");
				YoukuTVBaseApplication.umengStat(mActivity, "PLAY_RETRY_INFO3", purchase);
				// playCode is set before TO_END is posted to the activity's play handler.
				mActivity.playCode = "-996";
				mActivity.getPlayHandler().sendEmptyMessage(MessageID_TV.TO_END);
				return;
			}else if(PlayData.getRetryTimes() == 2){
				purchase = new HashMap<String, String>();
				purchase.put("type", type);
				purchase.put("state", "第" + PlayData.getRetryTimes() +  "次重试");
				purchase.put("设备型号", Build.MODEL);
				purchase.put("Android版本", Build.VERSION.RELEASE);
				purchase.put("info", 1+" [" + Build.MODEL + " " + Build.VERSION.RELEASE  + "]");
				YoukuTVBaseApplication.umengStat(mActivity, "PLAY_RETRY_INFO3", purchase);
				// handler is null once clear has run, so a late interrupt schedules nothing.
				if(handler != null){
					/*判断为第二次出错，，重头开始播放*/
					handler.sendEmptyMessageDelayed(TO_RESTART_PLAY, RETRY_DELAY_SECONDS);
				}
			}else{
				purchase = new HashMap<String, String>();
				purchase.put("type", type);
				purchase.put("state", "第" + PlayData.getRetryTimes() +  "次重试");
				purchase.put("设备型号", Build.MODEL);
				purchase.put("Android版本", Build.VERSION.RELEASE);
				purchase.put("info", 1+" [" + Build.MODEL + " " + Build.VERSION.RELEASE  + "]");
				YoukuTVBaseApplication.umengStat(mActivity, "PLAY_RETRY_INFO3", purchase);
				if(handler != null){
					//非第二、三次重试出错，继续播放
					handler.sendEmptyMessageDelayed(TOPLAY, RETRY_DELAY_SECONDS);
				}
			}
		}
	}

	/**
	 * Setting the history point to 0 makes the resumed playback start from the beginning; any
	 * exception finishes the activity.
	 */
	private void toPlay(boolean isRestart) {
		try {
			if(isRestart){
				PlayData.getPlayHistory().setPoint(0);
			}
			mActivity.getPlayHandler().sendEmptyMessage(MessageID_TV.BACK_TO_PLAY_FROM_INTERRUPT);
		} catch (Exception e) {
			Logger.e(TAG, "Interrupt.toPlay()");
			e.printStackTrace();
			if (mActivity != null) {
				mActivity.finish();
			}
		}
	}

	private void toPlay() {
		toPlay(false);
	}
	
	/**
	 * Removes every pending retry before dropping the handler and activity, so a delayed TOPLAY
	 * cannot reach a closed activity.
	 */
	public void clear() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		mActivity = null;
	}

}
