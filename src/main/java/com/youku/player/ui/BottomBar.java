/*
 * Drives the player's seek bar and time labels and turns D-pad and touch seeking into a delayed
 * seek notification. Key presses move the bar by 30 seconds and stamp lastInteractTime. onKeyUp
 * posts seekFinish on the shared Handler. seekFinish reposts itself until 600 ms pass with no
 * further input, then calls Observer.onChange. A touch drag sends message 201 when it starts and
 * takes the same onKeyUp path when released. The observer list is static and each constructor
 * replaces it for every instance, while clear empties it and drops the Handler.
 */
package com.youku.player.ui;

import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.youku.lib.util.YoukuUtil;
import com.youku.player.R;
import com.youku.player.data.PlayData;

import java.util.ArrayList;
import java.util.List;

public class BottomBar {
	private static final String TAG = "BottomBar";
	/**
	 * Set to null by clear, so addObserver must not be called after clear.
	 */
	public static List<Observer> observers;
	private SeekBar seekBar_progress;
	private TextView textview_currentTime;
	private TextView textview_totalTime;
	private Handler mHandler;
	private Observer observer;

	public BottomBar(Handler mHandler, View root) {
		this.mHandler = mHandler;
		observers = new ArrayList<Observer>();
		findView(root);
		setOnSeekBarChangeListener();
	}

	public static interface Observer {
		void onChange(SeekBar view, int seek, boolean isInOrDe);
		void onStopTouch(SeekBar view);
	}

	public void addObserver(Observer observer) {
		if (observer != null)
			observers.add(observer);
	}

	private void setOnSeekBarChangeListener() {
		if (null != seekBar_progress) {
			seekBar_progress
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							Logger.d(TAG,"mSeekBarChangeListener onStopTrackingTouch progress:"+seekBar.getProgress());
							onKeyUp();
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							Logger.d(TAG,"mSeekBarChangeListener onStartTrackingTouch progress:"+seekBar.getProgress());
							if(mHandler != null){
								// pause playback while the user drags
								mHandler.sendEmptyMessage(201);
								Logger.d(TAG,"mHandler.sendEmptyMessage(MessageID_TV.PLAYER_PAUSE)");
							}

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Runs for changes made in code too, since fromUser is ignored, so the
							// label follows every bar update.
							if(textview_currentTime!=null){
								textview_currentTime.setText(YoukuUtil.formatDurationMillisecond(progress));
								
							}
						}
					});
		}
	}

	public void clear() {
		mHandler = null;
		if (observers != null) {
			observers.clear();
			observers = null;
		}

	}

	private void findView(View root) {
		seekBar_progress = (SeekBar) root.findViewById(R.id.seekBar_progress);
		textview_currentTime = (TextView) root
				.findViewById(R.id.current_time);
		textview_totalTime = (TextView) root
				.findViewById(R.id.totle_time);

	}

	/**
	 * 返回进度条控件seekBar_progress
	 */
	public SeekBar getSeekBar() {
		return seekBar_progress;
	}

	public int getSeekBarProgress() {
		return seekBar_progress.getProgress();
	}

	public void setPlayProgress(int Progress) {
		if (null != seekBar_progress && null != textview_currentTime) {
			// Negative positions are ignored and leave the bar and the label unchanged.
			if (Progress >= 0) {
				seekBar_progress.setProgress(Progress);
				textview_currentTime
						.setText(YoukuUtil.formatDurationMillisecond(Progress));
			}
		}
	}

	public void setPlayDuration(int duration) {
		// The bar's maximum is the duration, so progress uses the same millisecond unit as the
		// positions passed in.
		seekBar_progress.setMax(duration);
		textview_totalTime.setText(YoukuUtil.formatDurationMillisecond(duration));
	}

	public void setPlayProgress(int Position, int Duration) {
		setPlayProgress(Position);
		setPlayDuration(Duration);
		// The bar is enabled only here, once both position and duration have been set.
		seekBar_progress.setEnabled(true);
	}

	public void setSecondProgress(int progress) {
		seekBar_progress.setSecondaryProgress(progress);
	}

	/**
	 * Milliseconds without a key press that must pass before seekFinish reports a seek.
	 */
	private final int seekBarIdle = 600;
	long lastInteractTime = 0L;

	public void onPressDPadRight() {
		lastInteractTime = System.currentTimeMillis();
		int totleSeconds = PlayData.getDuration();
		int i = totleSeconds / 100;
		// A fixed 30000 ms step: progress 590000 with duration 600000 moves to 600000 after
		// clamping.
		int percent = (30 * 1000);
		int currProgress = seekBar_progress.getProgress();
		int forwardedProgress = currProgress + percent;
		if (forwardedProgress > totleSeconds) {
			forwardedProgress = totleSeconds;
		}
		seekBar_progress.setProgress(forwardedProgress);
		Logger.d(TAG, "onPressDPadRight forwardedProgress="
				+ forwardedProgress);
		textview_currentTime.setText(
				YoukuUtil.formatDurationMillisecond(seekBar_progress.getProgress()));
		Logger.d(TAG, "onPressDPadRight "+YoukuUtil.formatDurationMillisecond(seekBar_progress.getProgress()));

	}

	public void onPressDPadLeft() {
		lastInteractTime = System.currentTimeMillis();
		int totleSeconds = PlayData.getDuration();
		int i = totleSeconds / 100;
		int percent = (30 * 1000);
		int currProgress = seekBar_progress.getProgress();
		// Clamped at zero, so progress 20000 moves to 0.
		int forwardedProgress = currProgress - percent;
		if (forwardedProgress < 0) {
			forwardedProgress = 0;
		}
		seekBar_progress.setProgress(forwardedProgress);
		textview_currentTime.setText(
				YoukuUtil.formatDurationMillisecond(seekBar_progress.getProgress()));
		Logger.d(TAG, "onRewindKeyDown==textview_currentTime:::"
				+ textview_currentTime.getText());
	}

	private void seek(){
		// Passes -1 as the seek value, so the target position is available only through the
		// SeekBar argument.
		observer.onChange(this.seekBar_progress, -1, true);
	}
	
	// waits until no key was pressed for seekBarIdle ms, then seeks
	private Runnable seekFinish = new Runnable(){

		@Override
		public void run() {
			try{
				// A recent press reposts the check for the rest of the idle window and clears the
				// stamp; a press 200 ms before a run reposts it 400 ms later, and a run with no
				// press since the previous run seeks.
				if(lastInteractTime!=0){
					mHandler.postDelayed(this, seekBarIdle - (System.currentTimeMillis()-lastInteractTime));
					lastInteractTime = 0;
				}else{
					seek();
				}
			}catch(Exception e){
				
			}
		}
		
	};
	
	public void onKeyUp() {
		seekBar_progress.setOnTouchListener(null);
		try{
			// Each pass removes and reposts the same runnable, so only the last observer in the
			// list is stored and notified.
			for (Observer observer : observers) {
				lastInteractTime = System.currentTimeMillis();
				this.observer = null;
				this.observer = observer;
				mHandler.removeCallbacks(seekFinish);
				mHandler.postDelayed(seekFinish, 600);
			}
		}catch(Exception e){
			Logger.d(TAG,"onKeyUp e="+e);
		}
		

	}

}
