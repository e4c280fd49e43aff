/*
 * TextView that runs its marquee without holding focus. isFocused reports true while the flag is
 * set, and setMarquee re-applies ellipsize so TextView checks focus again and starts or stops
 * scrolling.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不必获得焦点也能跑马灯的 TextView：setMarquee(true) 时按已获得焦点处理，
 * 文字在 ellipsize="marquee" 且放不下时滚动；setMarquee(false) 停下。
 */
public class MarqueeTextView extends TextView {

	private boolean mMarquee;

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMarquee(boolean marquee) {
		// Setting the same value again does nothing, so a running marquee is not restarted.
		if (mMarquee != marquee) {
			mMarquee = marquee;
			// TextView 重新排版时先停下跑马灯，再按焦点（isFocused）决定是否开始
			TextUtils.TruncateAt ellipsize = getEllipsize();
			setEllipsize(null);
			setEllipsize(ellipsize);
		}
	}

	@Override
	public boolean isFocused() {
		return mMarquee || super.isFocused();
	}
}
