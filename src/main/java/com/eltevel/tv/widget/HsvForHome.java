/*
 * Horizontal scroll view that reports a fixed 200-pixel fading edge and a fixed 500-pixel maximum
 * scroll amount instead of the defaults.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HsvForHome extends HorizontalScrollView {

	public HsvForHome(Context context) {
		super(context);
	}

	public HsvForHome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HsvForHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getHorizontalFadingEdgeLength() {
		return 200;
	}
	@Override
	public int getMaxScrollAmount() {
		return 500;
	}

}
