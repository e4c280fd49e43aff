/*
 * Vertical ScrollView for search results. Its one addition returns to the top, animated or at once
 * depending on whether smooth scrolling is enabled.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 搜索结果页的纵向滚动容器
 */
public class XScrollView_search extends ScrollView {

	public XScrollView_search(Context context) {
		super(context);
	}

	public XScrollView_search(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScrollView_search(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 滚回顶部，焦点不动；开启平滑滚动时动画滚过去
	 */
	public void scrollToTop() {
		if (isSmoothScrollingEnabled()) {
			smoothScrollTo(0, 0);
		} else {
			scrollTo(0, 0);
		}
	}
}
