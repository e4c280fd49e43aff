/*
 * Common base for this package's lists, built on the framework ListView, so subclasses keep its
 * layout, focus and adapter behavior. The only addition is a scroll listener type whose callbacks
 * receive this package's list class instead of the framework one.
 */
package com.eltevel.tv.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 本包列表的公共基类，建在框架的 ListView 上（android.widget.AbsListView 的布局方法不对包外开放）。
 * 滚动监听收到的是本包的列表类型。
 */
public abstract class AbsListView extends android.widget.ListView {

	public AbsListView(Context context) {
		super(context);
	}

	public AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		// A null listener clears the framework listener instead of wrapping null. Otherwise each
		// callback forwards AbsListView.this in place of the framework's view argument; the
		// framework passes this same list, so only the static type changes.
		super.setOnScrollListener(listener == null ? null : new android.widget.AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
				listener.onScrollStateChanged(AbsListView.this, scrollState);
			}

			@Override
			public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				listener.onScroll(AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}
}
