/*
 * Abstract list view that turns raw page data into row items through a subclass's synthesize step,
 * using a column count of 5 unless overridden. Rows are shown through an inner adapter that
 * delegates view creation to the subclass's getView. setData stores the synthesized list in a
 * field that the adapter reads for its count and items. A transparent selector and focusable items
 * let row children take focus.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.eltevel.tv.c.R;
import com.eltevel.tv.support.v4.widget.ListViewFilmLibrary;
import com.eltevel.vo.MViewPagerList;

import java.util.List;

public abstract class AbsGridModules<T, U> extends ListViewFilmLibrary implements IDataCollection<T, U> {

	private static final String TAG = "AbsGridModules";

	/**
	 * Tag key marking a child as an item row; getVerticalFadingEdgeLength only measures children
	 * carrying this id.
	 */
	protected static final int ID_ITEM_VIEW = R.id.tag_item;

	protected int mDefaultMargin;

	private int mFadingEdgeLength;

	/**
	 * Shared with the adapter: getCount and getItem read this list, so setData must fill it before
	 * the adapter is queried.
	 */
	List<SynthesizeItem> synthesizeItems;

	private static final int REQUEST_ITEM_COUNT = 8;

	private static final boolean DEBUG_VIEW_REUSE = true;

	private SynthesizedAdatper mSynthesizedAdatper;

	public AbsGridModules(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDefaultMargin = (int) getResources().getDimension(com.youku.lib.R.dimen.px2);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setItemsCanFocus(true);
	}

	@Override
	public int getVerticalFadingEdgeLength() {
		// Computed once and cached: while it is zero and more than two children exist, it is the
		// space above a centred row plus the margin, with the second child's value taking
		// precedence. Example: list height 600, row height 200, margin 2 gives (600-200)/2+2 =
		// 202.
		if (mFadingEdgeLength == 0 && getChildCount() > 2) {
			View v = getChildAt(0);
			if (v.getTag(R.id.tag_item) != null) {
				mFadingEdgeLength = (getHeight() - v.getHeight()) / 2 + mDefaultMargin;
			}
			v = getChildAt(1);
			if (v.getTag(R.id.tag_item) != null) {
				mFadingEdgeLength = (getHeight() - v.getHeight()) / 2 + mDefaultMargin;
			}
		}
		return mFadingEdgeLength;
	}

	@Override
	public int getMaxScrollAmount() {
		// One scroll step may move up to a full list height.
		return getHeight();
	}

	@Override
	public void setData(List<T> data) {
		Log.i(TAG, "super setData");
		// The unchecked cast treats every element handed in as an MViewPagerList, whatever T is.
		synthesizeItems = synthesize((List<MViewPagerList>) data, getColumn());
		Log.i("yangmao_filter", "after synthesize :" + synthesizeItems.size());
		// More than eight items reuses the existing adapter with a refresh; eight or fewer builds
		// a new one. The refresh path builds one first if none is set yet.
		if (synthesizeItems == null || synthesizeItems.size() > REQUEST_ITEM_COUNT) {
			Log.i(TAG, "shold notifydataSetChanged");
			setItemsCanFocus(true);

			if (mSynthesizedAdatper == null) {
				mSynthesizedAdatper = new SynthesizedAdatper(getContext(), -1);
				setAdapter(mSynthesizedAdatper);
			} else {
				mSynthesizedAdatper.notifyDataSetChanged();
			}
		} else {
			mSynthesizedAdatper = new SynthesizedAdatper(getContext(), -1);
			setAdapter(mSynthesizedAdatper);
		}
	}

	public static class SynthesizeItem {
		public String mType;
		public int mListType = 0;
		public Object mData;
		public String mTitle;
	}

	/**
	 * 
	 * @param objects
	 *            data from api
	 * @param columns
	 *            num of columns (default 5).
	 * @return synthesized view items with data. if return empty, there is no
	 *         list.
	 */
	protected abstract List<SynthesizeItem> synthesize(List<MViewPagerList> objects, int columns);

	/**
	 * Passed to synthesize as its column count; subclasses may override it.
	 */
	protected int getColumn() {
		return 5;
	}

	abstract protected View getView(int position, View convertView,
			ViewGroup parent, ArrayAdapter<SynthesizeItem> adapter);
	
	protected View getItemView(int position,
			View convertView, ArrayAdapter<SynthesizeItem> synthesizedAdatper,
			int columnIndex) {
		return null;
	}

	/**
	 * Adapter whose items come from the enclosing view's synthesizeItems field rather than from
	 * ArrayAdapter's own storage.
	 */
	class SynthesizedAdatper extends ArrayAdapter<SynthesizeItem> {

		public SynthesizedAdatper(Context context, int resource) {
			super(context, -1);
		}

		private static final boolean DEBUG_VIEW_REUSE = true;

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return synthesizeItems.size();
		}

		@Override
		public SynthesizeItem getItem(int position) {
			return synthesizeItems.get(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i(TAG, "super getView" + "--" + position);
			// Row construction is delegated to the subclass, which receives this adapter so it can
			// look up items.
			return AbsGridModules.this.getView(position, convertView,
					parent, this);
		}
	}
}
