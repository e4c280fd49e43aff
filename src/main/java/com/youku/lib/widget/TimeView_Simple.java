/*
 * Shows the current hour and minute in two text views inflated from a layout, refreshing them
 * through updateClock on each time broadcast or change to the date-format or 12/24-hour setting.
 * onAttachedToWindow registers the receiver and settings observer and draws once.
 * onDetachedFromWindow calls Destory, which unregisters both and drops the views and context, so
 * each attach starts with fresh registrations. A listener can be told when an update lands on
 * second zero of the hour or half hour.
 */
package com.youku.lib.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.youku.lib.R;

import java.util.Calendar;
import java.util.Date;

public class TimeView_Simple extends LinearLayout {

	private TextView mHour, mMinute;

	IntentFilter filter;

	private BroadcastReceiver mReceiver;

	/**
	 * Built with a Handler bound to the constructing thread's looper, so onChange runs on that
	 * thread; Destory sets it to null and onAttachedToWindow builds a new one.
	 */
	private ContentObserver mContentObserver = new ContentObserver(
			new Handler()) {
		public void onChange(boolean selfChange) {
			updateClock();
		}
	};

	/**
	 * Optional; while null, updateClock skips the chime signal.
	 */
	private HourlyChimeListener hourlyChimeListener;

	/**
	 * Captured at field initialisation, after the LinearLayout constructor has set the context;
	 * Destory nulls it and onAttachedToWindow takes it again.
	 */
	private Context mContext = getContext();

	public TimeView_Simple(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.time_simple, this);
		mHour = (TextView) findViewById(R.id.system_hour);
		mMinute = (TextView) findViewById(R.id.system_minute);
	}

	void updateClock() {
		try {
			Calendar mSyscurrentTime = Calendar.getInstance();
			mSyscurrentTime.setTime(new Date());
			int mSyshour = mSyscurrentTime.get(Calendar.HOUR_OF_DAY);
			int mSysminute = mSyscurrentTime.get(Calendar.MINUTE);
			int mSystemSecond = mSyscurrentTime.get(Calendar.SECOND);

			// The hour is space-padded to two places, so 9 gives " 9:"; minutes below 10 get a
			// literal zero, so 5 gives "05", while 10 to 59 already fill two digits.
			mHour.setText(String.format("%2d:", mSyshour));
			if (mSysminute < 10) {
				mMinute.setText(String.format("0%d", mSysminute));
			} else {
				mMinute.setText(String.format("%2d", mSysminute));
			}

			// chime on the hour and half hour
			if (mSysminute == 0 || mSysminute == 30) {
				// Fires only when an update runs during second 0 of minute 0 or 30, so an update
				// at 14:30:01 sends nothing.
				if (mSystemSecond == 0 && null != hourlyChimeListener) {
					hourlyChimeListener.onHourlyChimeSignal();
				}
			}

			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHourlyChimeListener(HourlyChimeListener hourlyChimeListener) {
		this.hourlyChimeListener = hourlyChimeListener;
	}

	/**
	 * Fills only the passed hour and minute views, in the same format as updateClock; these
	 * parameters hide the fields of the same names.
	 */
	public void getSystemTime(TextView mYear, TextView mMonth, TextView mDay,
			TextView mHour, TextView mMinute, TextView mWeek) {
		Calendar mSyscurrentTime = Calendar.getInstance();
		mSyscurrentTime.setTime(new Date());
		int mSyshour = mSyscurrentTime.get(Calendar.HOUR_OF_DAY);
		int mSysminute = mSyscurrentTime.get(Calendar.MINUTE);

		mHour.setText(String.format("%2d:", mSyshour));
		if (mSysminute < 10) {
			mMinute.setText(String.format("0%d", mSysminute));
		} else {
			mMinute.setText(String.format("%2d", mSysminute));
		}
	}

	/**
	 * Each release sits behind a null check, so a second call skips unregistering; afterwards the
	 * view gets no updates until onAttachedToWindow registers again.
	 */
	public void Destory() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (mContentObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(
					mContentObserver);
			mContentObserver = null;
		}

		mHour = null;
		mMinute = null;
		mContext = null;

		Logger.d("TimeView", "TimeView---Destory--");

		System.gc();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Destory();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Destory cleared the context and views, so they are fetched again before anything is
		// registered or updated.
		mContext = getContext();
		mHour = (TextView) findViewById(R.id.system_hour);
		mMinute = (TextView) findViewById(R.id.system_minute);
		if (mContentObserver == null) {
			mContentObserver = new ContentObserver(new Handler()) {
				public void onChange(boolean selfChange) {
					updateClock();
				}
			};
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

		// TIME_TICK arrives once a minute, so the minute display advances without a timer here.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateClock();
			}
		};

		if (mContext != null) {
			mContext.registerReceiver(mReceiver, filter);
		}

		final Uri m24 = Settings.System
				.getUriFor(Settings.System.DATE_FORMAT);
		final Uri mUsage24 = Settings.System
				.getUriFor(Settings.System.TIME_12_24);

		mContext.getContentResolver().registerContentObserver(m24, true,
				mContentObserver);
		mContext.getContentResolver().registerContentObserver(mUsage24, true,
				mContentObserver);

		// Draws the current time now instead of waiting for the next broadcast.
		updateClock();
	}
}
