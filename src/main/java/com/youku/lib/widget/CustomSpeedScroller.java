/*
 * Makes every scroll last the duration given to the constructor. Both startScroll overloads pass
 * mDuration to Scroller, so neither the distance nor a caller's duration changes the time.
 */
package com.youku.lib.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滚动时长的 Scroller：ViewPager 换页时不论距离都用构造时给的时长（毫秒）。
 */
public class CustomSpeedScroller extends Scroller {

	private int mDuration;

	public CustomSpeedScroller(Context context, Interpolator interpolator, int duration) {
		super(context, interpolator);
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is ignored, and callers that ask for a specific time get mDuration
		// as well.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
