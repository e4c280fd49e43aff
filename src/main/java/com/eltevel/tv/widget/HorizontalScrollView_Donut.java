/*
 * Plain HorizontalScrollView with the three standard constructors, so it can be created from code
 * or layout XML and subclassed; it adds no behavior of its own.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的容器（BogusHorizontalGridView 的基类）
 */
public class HorizontalScrollView_Donut extends HorizontalScrollView {

	public HorizontalScrollView_Donut(Context context) {
		super(context);
	}

	public HorizontalScrollView_Donut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollView_Donut(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
