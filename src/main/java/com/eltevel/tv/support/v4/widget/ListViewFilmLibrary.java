/*
 * Film library list on this package's base list; only the two-argument constructor exists, so it
 * is created from layout XML.
 */
package com.eltevel.tv.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 片库的列表（AbsGridModules 的基类）
 */
public class ListViewFilmLibrary extends AbsListView {

	public ListViewFilmLibrary(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
