/*
 * A compound view that shows the current date, time and weekday in six TextViews inflated from
 * R.layout.time. onAttachedToWindow binds the views and loads an optional font. It also registers
 * a broadcast receiver for time, timezone and configuration changes, plus a content observer on
 * the date format and 12/24-hour settings, and each of these calls updateClock.
 * onDetachedFromWindow calls Destory, which unregisters both and nulls the views, the context and
 * the weekday names, so updateClock and getSystemTime fail after a detach until the view is
 * attached again.
 */
package com.youku.lib.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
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

public class TimeView extends LinearLayout
{
  private TextView mYear;
  private TextView mMonth;
  private TextView mDay;
  private TextView mHour;
  private TextView mMinute;
  private TextView mWeek;
  /**
   * new Handler() binds to the looper of the constructing thread, so onChange runs there; after
   * Destory nulls this field, onAttachedToWindow makes a new one.
   */
  private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
    public void onChange(boolean selfChange) {
      TimeView.this.updateClock();
    }
  };

  /**
   * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0 and Saturday (7) to
   * index 6.
   */
  private static final String[] WEEK_NAMES = { "星 期 日", "星 期 一", "星 期 二", "星 期 三", "星 期 四", "星 期 五", "星 期 六" };
  private String[] week = WEEK_NAMES;
  private BroadcastReceiver mReceiver;
  private Typeface robotoType;
  IntentFilter filter;
  private Context mContext;

  public TimeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.mContext = getContext();
    // inflate with attachToRoot true adds the layout's views as children of this view, which is
    // why findViewById works right after.
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    inflater.inflate(R.layout.time, this, true);
    findViews();
  }

  private void findViews()
  {
    this.mYear = ((TextView)findViewById(R.id.system_year));
    this.mMonth = ((TextView)findViewById(R.id.system_month));
    this.mDay = ((TextView)findViewById(R.id.system_day));
    this.mHour = ((TextView)findViewById(R.id.system_hour));
    this.mMinute = ((TextView)findViewById(R.id.system_minute));
    this.mWeek = ((TextView)findViewById(R.id.system_week));
  }


  /**
   * Calendar field numbers 1, 2, 5, 11, 12 and 7 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
   * MINUTE and DAY_OF_WEEK.
   */
  void updateClock()
  {
    Calendar mSyscurrentTime = Calendar.getInstance();
    mSyscurrentTime.setTime(new Date());
    int mSysYear = mSyscurrentTime.get(1);
    int mSysMonth = mSyscurrentTime.get(2) + 1; // 月份从0开始
    int mSysDay = mSyscurrentTime.get(5);
    int mSyshour = mSyscurrentTime.get(11);
    int mSysminute = mSyscurrentTime.get(12);
    int mSysWeek = mSyscurrentTime.get(7);  // 星期日是 1
    this.mYear.setText(String.format("%4d/", new Object[] { Integer.valueOf(mSysYear) }));
    // Month, day and minute below 10 get a leading zero, so March gives "03/"; from 10 up %2d
    // already prints two digits.
    if (mSysMonth < 10)	{
      this.mMonth.setText(String.format("0%d/", new Object[] { Integer.valueOf(mSysMonth) }));
    }
    else {
      this.mMonth.setText(String.format("%2d/", new Object[] { Integer.valueOf(mSysMonth) }));
    }
	
    if (mSysDay < 10){
      this.mDay.setText(String.format("0%d", new Object[] { Integer.valueOf(mSysDay) }));
    }else
      this.mDay.setText(String.format("%2d", new Object[] { Integer.valueOf(mSysDay) }));

    // The hour runs 0 to 23 and is padded with a space, not a zero, so 9 o'clock shows " 9:"
    // whatever the 12/24-hour setting.
    this.mHour.setText(String.format("%2d:", new Object[] { Integer.valueOf(mSyshour) }));
    if (this.robotoType != null)
      this.mHour.setTypeface(this.robotoType);
    if (mSysminute < 10) {
      this.mMinute.setText(String.format("0%d", new Object[] { Integer.valueOf(mSysminute) }));
    }
    else {
      this.mMinute.setText(String.format("%2d", new Object[] { Integer.valueOf(mSysminute) }));
    }
    if (this.robotoType != null)
      this.mMinute.setTypeface(this.robotoType);
    this.mWeek.setText(this.week[(mSysWeek - 1)]);
    invalidate();
  }

  /**
   * Writes the same formatting into the caller's views, without the font; it reads this.week,
   * which Destory nulls, so it fails after a detach until the view is attached again.
   */
  public void getSystemTime(TextView mYear, TextView mMonth, TextView mDay, TextView mHour, TextView mMinute,TextView mWeek) {
    Calendar mSyscurrentTime = Calendar.getInstance();
    mSyscurrentTime.setTime(new Date());
    int mSysYear = mSyscurrentTime.get(1);
    int mSysMonth = mSyscurrentTime.get(2) + 1; // 月份从0开始
    int mSysDay = mSyscurrentTime.get(5);
    int mSyshour = mSyscurrentTime.get(11);
    int mSysminute = mSyscurrentTime.get(12);
    int mSysWeek = mSyscurrentTime.get(7);  // 星期日是 1
    Logger.d("TimeView", "mSysWeek:" + mSysWeek);
    mYear.setText(String.format("%4d/", new Object[] { Integer.valueOf(mSysYear) }));
    if (mSysMonth < 10) {
      mMonth.setText(String.format("0%d/", new Object[] { Integer.valueOf(mSysMonth) }));
    }
    else{
      mMonth.setText(String.format("%2d/", new Object[] { Integer.valueOf(mSysMonth) }));
    }
    
    if (mSysDay < 10){
      mDay.setText(String.format("0%d", new Object[] { Integer.valueOf(mSysDay) }));
    }
    else {
      mDay.setText(String.format("%2d", new Object[] { Integer.valueOf(mSysDay) }));
    }

    mHour.setText(String.format("%2d:", new Object[] { Integer.valueOf(mSyshour) }));
    if (mSysminute < 10) {
      mMinute.setText(String.format("0%d", new Object[] { Integer.valueOf(mSysminute) }));
    }
    else {
      mMinute.setText(String.format("%2d", new Object[] { Integer.valueOf(mSysminute) }));
    }
    mWeek.setText(this.week[(mSysWeek - 1)]);
  }
  	
   
  /**
   * 从窗口移除时调用，释放资源
   */
  public void Destory(){
    // Both unregister calls run while mContext is still set, since it is nulled at the end.
    if (mReceiver != null) {
      mContext.unregisterReceiver(mReceiver);
      mReceiver = null;
    }
    if (mContentObserver != null){
      mContext.getContentResolver().unregisterContentObserver(mContentObserver);
      mContentObserver = null;
    }
    this.mYear =null;
    this.mMonth = null;
    this.mDay =null;
    this.mHour =null;
    this.mMinute = null;
    this.mWeek = null;
    this.mContext = null;
    // onAttachedToWindow restores the context, views, names and observer when attached again.
    this.week = null;
    Logger.d("TimeView", "TimeView---Destory--");
    System.gc();
  }
  
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Destory();
  }
	/**
	 * Runs on every attach, including the first, and rebuilds what Destory cleared, so the
	 * registrations made here are undone by the next detach.
	 */
	protected void	onAttachedToWindow(){
	  super.onAttachedToWindow();
	  this.mContext = getContext();
	  findViews();
	  this.week = WEEK_NAMES;
	  if (this.mContentObserver == null) {
	    this.mContentObserver = new ContentObserver(new Handler()) {
	      public void onChange(boolean selfChange) {
	        TimeView.this.updateClock();
	      }
	    };
	  }
	  IntentFilter filter = new IntentFilter();
	  filter.addAction("android.intent.action.TIME_TICK");
	  filter.addAction("android.intent.action.TIME_SET");
	  filter.addAction("android.intent.action.TIMEZONE_CHANGED");
	  filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
	    // If the font asset cannot be loaded the field stays null and updateClock keeps the views'
	    // default typeface.
	    try
	    {
	      this.robotoType = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/Roboto_Light.ttf");
	    }
	    catch (Exception ex) {
	      this.robotoType = null;
	    }

	    this.mReceiver = new BroadcastReceiver() {
	      public void onReceive(Context context, Intent intent) {
	        TimeView.this.updateClock();
	      }
	    };
	    if(mContext != null)
	    	mContext.registerReceiver(this.mReceiver, filter);

	    // Observing with notifyForDescendants true also reports changes under these settings URIs.
	    Uri uri = Settings.System.getUriFor("date_format");
	    Uri uri2 = Settings.System.getUriFor("time_12_24");
	    mContext.getContentResolver().registerContentObserver(uri, true, this.mContentObserver);
	    mContext.getContentResolver().registerContentObserver(uri2, true, this.mContentObserver);
	    // Updates once right away, since the TIME_TICK broadcast only comes on each minute change.
	    updateClock();
	}
}
