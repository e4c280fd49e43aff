/*
 * Shows second-level channel entries as a pseudo list whose text items behave like those of
 * SimpleCategory: a click passes the item to performClick, selects it and enlarges its text.
 * setData picks the initial item by matching mysql_id against the value given to
 * setWhichOneShouldFocus, then clicks, selects and focuses it. Unlike SimpleCategory, focus
 * history uses the bundle path. Each item that loses focus stores its position in mFocusState, and
 * restoreFocus moves focus back to that position.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevel.tv.c.R;
import com.eltevel.tv.util.ViewUtil;
import com.eltevel.vo.FilmLibSecondList;

import java.util.List;

public class SimpleSubChannel extends
		BasePseudoListData<FilmLibSecondList.Data> implements IFocusColleage {
	public static final int ITEM_POSITION = R.id.item_position;
	private static final String TAG = "SimpleSubChannel";
	private Bundle mFocusState;
	protected float mNormalTextSize;
	protected float mLargeTextSize;
	private View mLastSelected;
	/**
	 * mysql_id of the entry to select first; setWhichOneShouldFocus must set it before setData.
	 */
	private int mSqlId;
	/**
	 * Position clicked by simulateClickInitData; when no entry matches mSqlId it keeps its
	 * previous value, 0 by default or whatever setInitPosition gave.
	 */
	private int initPosition;
	public SimpleSubChannel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public SimpleSubChannel(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(TAG, "SimpleSubChannel 2");
		init();
	}
	public SimpleSubChannel(Context context) {
		super(context);
		init();

	}
	void init() {
		// Dimensions are truncated to whole pixels and used with COMPLEX_UNIT_PX.
		mNormalTextSize = (int) getResources().getDimension(com.youku.lib.R.dimen.px36);
		mLargeTextSize = (int) getResources().getDimension(com.youku.lib.R.dimen.px50);
	}
	@Override
	public void appendData(List<FilmLibSecondList.Data> cats) {

	}
	@Override
	public void setData(List<FilmLibSecondList.Data> cats) {
		super.setData(cats);
		int leftListSize = cats.size();
		// Takes the first entry whose mysql_id equals mSqlId. Example: with ids 3, 7, 7 and mSqlId
		// 7, initPosition becomes 1.
		if(leftListSize!=0){
			for(int i=0;i<leftListSize;i++){
				if(mSqlId==cats.get(i).mysql_id){
					initPosition = i;
					Log.i(TAG,"initPosition is:"+i);
					break;
				}
			}
		}
		// Runs even when nothing matched, selecting whatever initPosition already holds.
		simulateClickInitData();
	}
	private void simulateClickInitData() {
		  Log.i(TAG, "simulateClickInitData");
		  // Only views already bound and tagged with a position are searched; if the item at
		  // initPosition is not among them, nothing is selected.
		  List<View> items = ViewUtil.findViewsWithTagId(this,R.id.item_position);
		  Log.i(TAG, "findviewWithTag items size :" + items.size());  
		  for (View v : items) {   
				  if (initPosition != ((Integer) v.getTag(R.id.item_position)).intValue()) {     continue;    } 
				  Log.i(TAG, "v.set performClick ----position---" + (Integer) v.getTag(R.id.item_position)); 
				  v.performClick();    
				  v.setSelected(true);    
				  v.requestFocus();    
				  Bundle b = new Bundle();    
				  b.putInt("position", initPosition);    
				  // Stores the position as the enclosing colleague's focus state, so restoreFocus
				  // can return to the initial item before any other item has lost focus.
				  IFocusColleage.Util.saveFocus(v, b);   
				  			break;   } }  
	@Override
	protected View getView(int position, View convertView, ViewGroup parent,
			BaseAdapter adapter) {
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_filmlibrary_left_secondlist, null);

		}
		Log.i(TAG, "getView---position" + position);
		// The tailer is shown only under the last item and hidden otherwise, so recycled views do
		// not keep it.
		if (position == adapter.getCount()-1) {
			convertView.findViewById(R.id.tailer).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.tailer).setVisibility(View.GONE);
		}
		// Captured so the focus listener records the position this view was bound to.
		final int fPosition = position;
		View target = convertView.findViewById(R.id.title);
		target.setBackgroundResource(com.youku.lib.R.drawable.background_channel_item);
		target.setTag(adapter.getItem(fPosition));
		target.setTag(ITEM_POSITION, Integer.valueOf(position));
		target.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i(TAG, "onClick");
				// target is v itself: the listener sits on the title view, and findViewById
				// matches the view's own id.
				View target = v.findViewById(R.id.title);

				FilmLibSecondList.Data item = (FilmLibSecondList.Data) target
						.getTag();

				performClick(item);
				updateSelectedState(v);
			}

		});

		target.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateTextSize(v, hasFocus);
				Log.i(TAG, "onFocusChange");
				if (hasFocus) {

				} else {
					Log.i("devtag_pianku", "hasFocus is false---:"+fPosition);
					Bundle b = new Bundle();
					b.putInt("position", fPosition);
					// Each focus loss overwrites the saved bundle, so restoreFocus returns to the
					// item that was focused last.
					IFocusColleage.Util.saveFocus(v,b);
				}
			}
		});

		TextView title = (TextView) convertView.findViewById(R.id.title);
		Log.i(TAG,
				"name is:" + ((FilmLibSecondList.Data) adapter.getItem(position)).name);
		title.setText(((FilmLibSecondList.Data) adapter.getItem(position)).name);
		// Reset on every bind, even for a reused view that was enlarged.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);

		return convertView;
	}

	@Override
	public void clearFocus() {
	}

	@Override
	public boolean restoreFocus() {
		if (mFocusState != null) {
			// getInt yields 0 when the key is absent.
			int position = mFocusState.getInt("position");
			List<View> items = ViewUtil.findViewsWithTagId(this,
					R.id.item_position);
			for (View v : items) {
				if (position == (Integer) v.getTag(R.id.item_position)) {

					v.requestFocus();
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void saveFocus(Bundle focusState) {
		mFocusState = focusState;
	}
	public void setWhichOneShouldFocus(int mSqlId){
		this.mSqlId = mSqlId;
	}
	private void updateSelectedState(View v) {
		Log.i(TAG,
				"updateSelectedState----v is:" + (((TextView) v).getText()));
		// The previous selection returns to normal size unless the same item is clicked again.
		if (mLastSelected != null && mLastSelected != v) {
			mLastSelected.setSelected(false);
			((TextView) mLastSelected).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mNormalTextSize);
		}
		mLastSelected = v;
		v.requestFocus();
		v.setSelected(true);
		((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, mLargeTextSize);
	}
	/**
	 * Selected items stay large after losing focus.
	 */
	private void updateTextSize(View v, boolean hasFocus) {
		TextView title = (TextView) v.findViewById(R.id.title);
		if (hasFocus) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLargeTextSize);
		} else {

			if (!v.isSelected()) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize);
			}
		}
	}
	public void setInitPosition(int initPosition) {
		this.initPosition = initPosition;
	}
	@Override
	public void setOnShoudGoNextPageListener(
			SubChannelModule.shouldGoNextPageListener shoudGoNextPageListener) {
		
	}
}
