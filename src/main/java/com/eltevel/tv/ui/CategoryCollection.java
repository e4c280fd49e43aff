/*
 * Grid of category tags where each cell shows the tag name, reports clicks to an OnCategoryClick
 * listener and marks the clicked cell as selected. Focusing a cell enlarges its text; losing focus
 * shrinks it and saves a bundle with the cell position through IFocusColleage.Util. restoreFocus
 * uses a bundle handed in through saveFocus to find the view tagged with that position and request
 * focus on it.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltevel.tv.c.R;
import com.eltevel.tv.util.ViewUtil;
import com.eltevel.tv.widget.BogusGridView;
import com.eltevel.vo.HomeFirstTags;

import java.util.List;

public class CategoryCollection extends BogusGridView implements
		ICategoryCollection, IFocusColleage {

	private static final String TAG = GridModules.class.getSimpleName();
	private OnCategoryClick mListener;
	/**
	 * The last clicked view; it is deselected when another view is clicked, so one clicked cell at
	 * a time stays selected.
	 */
	private View mLastSelected;
	private Bundle mFocusState;
	private int mIndex = 0;

	public CategoryCollection(Context context) {
		super(context);
	}

	public CategoryCollection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryCollection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCategories(List<HomeFirstTags.TagItem> cats) {
		CategoryAdapter adapter = new CategoryAdapter(getContext(),
				android.R.layout.simple_list_item_1, cats);
		setAdapter(adapter);
	}

	@Override
	public void setOnCategoryClickListener(OnCategoryClick listener) {
		this.mListener = listener;
	}

	private void performClick(HomeFirstTags.TagItem item) {
		Log.d(TAG, "performClick. item: " + item);
		if (mListener != null) {
			mListener.onCategoryClick(item);
		}
	}

	class CategoryAdapter extends ArrayAdapter<HomeFirstTags.TagItem> {
		public CategoryAdapter(Context context, int resource, List<HomeFirstTags.TagItem> cats) {
			super(context, resource, cats);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.category_item, null);
			}
			final int fPosition = position;
			View target = convertView.findViewById(R.id.title);
			target.setBackgroundResource(com.youku.lib.R.drawable.background_channel_item);
			// The item and its position are stored on the title view: clicks read the item back,
			// and restoreFocus searches for views carrying the position tag.
			target.setTag(getItem(position));
			target.setTag(R.id.item_position, position);
			target.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is the title view itself, and findViewById also matches the view it is
					// called on, so target is v.
					View target = v.findViewById(R.id.title);
					HomeFirstTags.TagItem item = (HomeFirstTags.TagItem) target.getTag();
					CategoryCollection.this.performClick(item);
					updateSelectedState(v);
				}

				private void updateSelectedState(View v) {
					if (mLastSelected != null && mLastSelected != v) {
						mLastSelected.setSelected(false);
					}
					mLastSelected = v;
					v.setSelected(true);
				}
			});
			target.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					updateTextSize(v, hasFocus);
					// Position is saved on focus loss, so the bundle describes the cell that was
					// focused last.
					if (!hasFocus) {
						Bundle b = new Bundle();
						b.putInt("position", fPosition);
						IFocusColleage.Util.saveFocus(v, b);
					}
				}
			});
			TextView tv = (TextView) convertView.findViewById(R.id.title);
			tv.setText(getItem(position).name);
			return convertView;
		}

		protected void updateTextSize(View v, boolean hasFocus) {
			TextView title = (TextView) v.findViewById(R.id.title);
			if (hasFocus) {
				title.setTextSize((int) getResources().getDimension(
						com.youku.lib.R.dimen.px40));
			} else {
				title.setTextSize((int) getResources().getDimension(
						com.youku.lib.R.dimen.px26));
			}
		}
	}

	@Override
	public void saveFocus(Bundle focusState) {
		this.mFocusState = focusState;
	}

	@Override
	public boolean restoreFocus() {
		if (mFocusState != null) {
			int position = mFocusState.getInt("position");
			List<View> items = ViewUtil.findViewsWithTagId(this,
					R.id.item_position);
			for (View v : items) {
				// The cast unboxes the tag; the first view whose position matches gets focus and
				// its requestFocus result is returned. With no match or no saved state the result
				// is false.
				if (position == (Integer) v.getTag(R.id.item_position)) {
					return v.requestFocus();
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public void setSelectedItem(int index) {
		mIndex = index;
	}

}
