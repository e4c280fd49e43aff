/*
 * Lays out an adapter's items as a grid of equal-width cells. setAdapter stores the adapter and
 * calls fillUI, which rebuilds all content on each call. fillUI clears the old children and the
 * item list, asks the adapter for one view per position, puts mColumn views in each horizontal
 * row, and stacks the rows in one vertical container. onInitContainer sees the container before it
 * is attached. mItemViews keeps the item views by adapter position, and setRow changes the row
 * width only for the next fill.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.eltevel.tv.c.R;

import java.util.ArrayList;
import java.util.List;

public class BogusGridView<T extends Adapter> extends XScrollView_search {
	private final static String TAG = BogusGridView.class.getSimpleName();
	private List<View> mItemViews;
	private Adapter mAdapter;
	private int mColumn;

	public BogusGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttr(context, attrs);
		init();
	}

	public BogusGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttr(context, attrs);
		init();
	}

	public BogusGridView(Context context) {
		super(context);
		mColumn = 1;
		init();
	}

	private void parseAttr(Context context, AttributeSet attrs) {
		TypedArray ta =
				context.obtainStyledAttributes(attrs, R.styleable.HorizontalGrid);
		// Reads the styleable's first attribute and falls back to 1 when the layout leaves it
		// unset; recycle then returns the TypedArray for reuse.
		mColumn = ta.getInt(0, 1);
		Log.d(TAG, "parsed column: " + mColumn);
		ta.recycle();
	}

	private void init() {
		mItemViews = new ArrayList<View>();
		this.setSmoothScrollingEnabled(true);
	}

	public void setRow(int r) {
		mColumn = r;
	}

	public int getRow() {
		return mColumn;
	}

	/**
	 * Returns the live list, not a copy. fillUI clears and refills it on every fill.
	 */
	public List<View> getItemViews() {
		return mItemViews;
	}

	public void setAdapter(T a) {
		mAdapter = a;
		fillUI();
	}

	void fillUI() {
		this.removeAllViews();
		mItemViews.clear();

		LinearLayout.LayoutParams container_lp;
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		container_lp =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

		int it_count = 0;
		it_count = (mAdapter != null) ? mAdapter.getCount() : 0;
		if (it_count != 0) {
			LinearLayout current_row;
			LinearLayout.LayoutParams row_lp;
			LinearLayout.LayoutParams it_lp;

			int it_index;
			int row_count;
			// Ceiling division: 7 items at 3 per row gives 2 full rows plus 1 for the remainder,
			// so 3 rows. mColumn must be nonzero or this throws ArithmeticException.
			row_count = it_count / mColumn;
			if (it_count % mColumn != 0) {
				row_count++;
			}

			boolean last_focus_set = true;
			for (int row = 0; row < row_count; row++) {
				current_row = new LinearLayout(getContext());
				current_row.setOrientation(LinearLayout.HORIZONTAL);
				for (int loc = 0; loc < mColumn; loc++) {
					it_index = row * mColumn + loc;

					if (it_index < it_count) {
						final View it_v = items2view(it_index);
						mItemViews.add(it_index, it_v);

						// A null view is still stored in mItemViews, and then the rest of this row
						// is skipped; later rows are still built.
						if (it_v == null) {
							break;
						}
						if (!last_focus_set) {
							last_focus_set = true;
							post(new Runnable() {
								@Override
								public void run() {
									if(it_v != null){
										it_v.requestFocus();
									}
								}
							});
						}

						// Width 0 with weight 1 splits the row width equally among its mColumn
						// cells.
						it_lp = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						it_lp.gravity = Gravity.CENTER;
						it_lp.weight = 1.0F;
						current_row.addView(it_v, it_lp);
					} else {
						// pad the last row with an invisible copy of the first item
						final View it_v = items2view(0);
						if (it_v == null) {
							break;
						}

						// The view is invisible rather than gone, so it still takes its weighted
						// share. With 7 items at 3 per row, cells 7 and 8 hold such views, and
						// item 6 keeps the same width as every other item. These views are not
						// stored in mItemViews.
						it_v.setVisibility(View.INVISIBLE);

						if (!last_focus_set) {
							last_focus_set = true;
							post(new Runnable() {
								@Override
								public void run() {
									if(it_v != null){
										it_v.requestFocus();
									}
								}
							});
						}

						it_lp = new LinearLayout.LayoutParams(0,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						it_lp.gravity = Gravity.CENTER;
						it_lp.weight = 1.0F;
						current_row.addView(it_v, it_lp);
					}
				}
				row_lp =
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				row_lp.gravity = Gravity.CENTER;
				container.addView(current_row, row_lp);
			}

			onInitContainer(container);
			
			this.addView(container, container_lp);
			this.requestLayout();
			this.invalidate();
		}
	}
	
	/**
	 * Subclass hook run on the filled container just before it is attached; it does nothing by
	 * default.
	 */
	protected void onInitContainer(ViewGroup container){
		
	}

	/**
	 * Passes no view to reuse and no parent. Returns null when no adapter is set.
	 */
	private View items2view(int i) {
		View it_v = null;
		it_v = (mAdapter != null) ? mAdapter.getView(i, null, null) : null;
		return it_v;
	}
}
