/*
 * Shows a channel page as a grid of poster rows for D-pad navigation, in one of two modes chosen
 * from the first page's data. In best-picked mode, each titled result is split into rows of at
 * most five items; in film library mode, the results of all pages are flattened into rows of five.
 * setData and appendData feed pages to synthesize, which builds the row list, and getView fills
 * and reuses five cells per row, asking a listener for the next page when the last library row is
 * drawn. Each cell carries a flat position (row * 5 + column), which focus listeners use to
 * highlight one cell at a time, remember the last focused column and save or restore focus through
 * a Bundle. Up and down key presses are throttled, and the last key's direction decides the fading
 * edge length.
 */
package com.eltevel.tv.ui;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.support.v4.widget.AbsListView;
import com.eltevel.tv.support.v4.widget.AbsListView.OnScrollListener;
import com.eltevel.tv.util.ViewUtil;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.MViewPagerList;
import com.eltevel.vo.MViewPagerList.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Library cells hold one result each, while best-picked cells hold result.Items entries taken from
 * a result's items list.
 */
public class SubChannelModule extends
		AbsGridModules<MViewPagerList, result> implements IFocusColleage,OnScrollListener {

	/**
	 * Receives clicked cells; performVideoClick drops clicks while this is null.
	 */
	private IDataCollection.OnDataClickListener<result> mListener;
	/**
	 * True only when the last key event seen was a D-pad down press; getVerticalFadingEdgeLength
	 * uses it to choose which edge distance to measure.
	 */
	private boolean mScrollDown;
	/**
	 * Starts as an empty Bundle, so restoreFocus reads position 0 until saveFocus supplies another
	 * bundle.
	 */
	private Bundle mState = new Bundle();

	private static final String TAG = "SubChannelModule";
	/**
	 * Kept by FocusChangeListener: true while focus is on this module or inside it. A blurred cell
	 * keeps its highlight while this is true.
	 */
	private boolean isFocusIndeed;
	/**
	 * Times in System.currentTimeMillis milliseconds of the last accepted down and up presses.
	 */
	private long lastPressDownTime;
	private long lastPressUpTime;
	
	/**
	 * Row count from the last film library synthesize; getView treats row totalLoop - 1 as the
	 * last row. Best-picked synthesize leaves it unchanged.
	 */
	private int totalLoop = 0 ;
	 shouldGoNextPageListener mshouldGoNextPageListener;
	
	/**
	 * A down or up press arriving within this many milliseconds of the last accepted one is
	 * swallowed.
	 */
	private long minPressInterval = 500;
	private static final int COLUMN = 5;
	private static final int BEST_PICKED_COLUMN = 5;
	/**
	 * Stored in SynthesizeItem.mListType so getView can tell best-picked rows from library rows.
	 */
	private static final int BEST_PICKED_LIST_TYPE = -1;
	/**
	 * Both constants name the same resource id, so a tag written under one can be read under the
	 * other.
	 */
	private static final int ITEM_POSITION = R.id.item_position;
	private static final int ID_ITEM_POSITION = R.id.item_position;
    /**
     * The cell currently drawn with focus styling. It is cleared when focus leaves the module, so
     * the next focused cell is always restyled.
     */
    private View lastFocusColum = null; 
	public SubChannelModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps isFocusIndeed and lastFocusColum in step with focus anywhere in the window.
		getViewTreeObserver().addOnGlobalFocusChangeListener(
				new FocusChangeListener());
		setOnScrollListener(this);
	}

	/**
	 * Measures the fading edge from the second visible child (index 1). Moving up, it uses the gap
	 * from that row's top to its thumb container's top; moving down, the gap from the thumb's
	 * bottom to the row's bottom; each gap gets one px1 added. With fewer than two children or no
	 * thumb container, it falls back to px70 or px50.
	 */
	@Override
	public int getVerticalFadingEdgeLength() {
		int fadingSize;
		Rect globalRect = null;
		if (!mScrollDown) {
			fadingSize = (int) getResources().getDimension(com.youku.lib.R.dimen.px70);
			if (getChildCount() > 1) {
				final View tempChild = getChildAt(1);
				globalRect = new Rect();
				tempChild.getDrawingRect(globalRect);
				offsetDescendantRectToMyCoords(tempChild, globalRect);
				Rect childRect = new Rect();
				// Assumes every row child is a ViewGroup so thumb_container can be searched inside
				// it.
				final ViewGroup p = (ViewGroup) tempChild;
				final View thumbContainer = p
						.findViewById(R.id.thumb_container);
				if (thumbContainer != null) {
					thumbContainer.getDrawingRect(childRect);
					offsetDescendantRectToMyCoords(thumbContainer, childRect);
					// Example: row top at 100 and thumb top at 130 in module coordinates give 30
					// plus px1.
					fadingSize = (childRect.top - globalRect.top)
							+ (int) getResources().getDimension(com.youku.lib.R.dimen.px1);
				}
			}
		} else {
			fadingSize = (int) getResources().getDimension(com.youku.lib.R.dimen.px50);
			if (getChildCount() > 1) {
				final View tempChild = getChildAt(1);
				globalRect = new Rect();
				tempChild.getDrawingRect(globalRect);
				offsetDescendantRectToMyCoords(tempChild, globalRect);
				Rect childRect = new Rect();
				final ViewGroup p = (ViewGroup) tempChild;
				final View thumbContainer = p
						.findViewById(R.id.thumb_container);
				if (thumbContainer != null) {
					thumbContainer.getDrawingRect(childRect);
					offsetDescendantRectToMyCoords(thumbContainer, childRect);
					fadingSize = (globalRect.bottom - childRect.bottom)
							+ (int) getResources().getDimension(com.youku.lib.R.dimen.px1);
				}
			}
		}
		return fadingSize;
	}

	@Override
	public void setOnDataClickListener(IDataCollection.OnDataClickListener<result> listener) {
		this.mListener = listener;
	}

	/**
	 * A down press within minPressInterval of the last accepted down press returns true without
	 * reaching super, so the list does not move; up presses are throttled separately.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final long curTime = System.currentTimeMillis();
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (curTime - lastPressDownTime < minPressInterval) {
				return true;
			}
			lastPressDownTime = curTime;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (curTime - lastPressUpTime < minPressInterval) {
				return true;
			}
			lastPressUpTime = curTime;
		}
		// Computed only for presses that passed the throttle.
		mScrollDown = (event.getAction() == KeyEvent.ACTION_DOWN)
				&& keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The event's action here is ACTION_MULTIPLE, so this always clears mScrollDown.
	 */
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		mScrollDown = (event.getAction() == KeyEvent.ACTION_DOWN)
				&& keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The action is ACTION_UP here, so releasing any key clears mScrollDown.
		mScrollDown = (event.getAction() == KeyEvent.ACTION_DOWN)
				&& keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	/** 当前显示的各页数据，appendData 在它后面接上新的页 */
	private List<MViewPagerList> mData = new ArrayList<MViewPagerList>();

	/**
	 * Keeps the list reference that appendData extends, then rebuilds rows through super and takes
	 * focus.
	 */
	@Override
	public void setData(List<MViewPagerList> data) {
		Log.i(TAG, "setData111");
		mData = data;
		super.setData(data);
		this.requestFocus();

	}

	/**
	 * Copies the current pages before adding, so the list passed to setData earlier is not
	 * changed. Pages A, B followed by C give A, B, C, and every row is synthesized again.
	 */
	@Override
	public void appendData(List<MViewPagerList> data) {
		List<MViewPagerList> all = new ArrayList<MViewPagerList>(mData);
		all.addAll(data);
		setData(all);
	}

	@Override
	protected int getColumn() {
		return COLUMN;
	}

	
	/*
	 * @data 最外面的那个大list
	 * @column 每行的个数*/
	@Override
	protected  List<SynthesizeItem> synthesize(List<MViewPagerList> data,
			int column) {
		// Chooses the mode from data.get(0).results.get(0).items. If it is non-empty, only page 0
		// is used and each of its results becomes titled best-picked rows. Otherwise, the results
		// of all pages are flattened into untitled library rows of column entries. Empty or null
		// data gives an empty list.
		Log.i(TAG, "subchannelmodule----synthesize--column:" +column);
		final List<SynthesizeItem> items = new ArrayList<SynthesizeItem>();
       
		if (data != null && data.size() != 0) {
		//这个页面可能有最佳推荐，有可能没有
		/*最佳推荐有三种,一种是存在不足一页,一种是为空不存在，一种是存在超过一页*/
		if (data.get(0).results.get(0).items != null
				&& data.get(0).results.get(0).items.size() != 0) {
			// The first page's type is copied into every best-picked row.
			String mType = data.get(0).type;
			for (int i = 0; i < data.get(0).results.size(); i++) {
				final int bestPickedItemSize = data.get(0).results
						.get(i).items.size();
				Log.i(TAG, "bestPickedItemSize is:" + bestPickedItemSize);
				final String mListTitle = data.get(0).results.get(i).title;
				// Sizes above five are split below. Size 0 also enters that loop but gives (0 + 4)
				// / 5 = 0 rows, so an empty result adds nothing.
				if (bestPickedItemSize == 0 || bestPickedItemSize > 5) {
					Log.i(TAG, "the best picked is > 5 , so add all it");
					// 超过5个情况，多页的情况
					int LoopBestPicked = (bestPickedItemSize + BEST_PICKED_COLUMN - 1) / BEST_PICKED_COLUMN;
					Log.i("jdoe_bp", "LoopBestPicked = " + LoopBestPicked);
					for (int j = 0; j < LoopBestPicked; j++) {
						final ArrayList<result.Items> mTmp = new ArrayList<result.Items>();
						for (int x = 0; x < BEST_PICKED_COLUMN; x++) {
							// Stops filling the short last row once the items run out.
							if (j * BEST_PICKED_COLUMN + x >= bestPickedItemSize) {
								break;
							}
							final result.Items tempItems = data.get(0).results.get(i).items
									.get(j * BEST_PICKED_COLUMN + x);
							mTmp.add(tempItems);
						}
						
						final ArrayList<result.Items> mDataList = mTmp;
						final SynthesizeItem itemsBP = new SynthesizeItem();
						// Only the first row of a result carries its title; the following rows
						// have a null mTitle, and getView hides the title view for those rows.
						if(j == 0){
							itemsBP.mTitle = mListTitle;
						}
						itemsBP.mData = mDataList;
						itemsBP.mType = mType;
						itemsBP.mListType = BEST_PICKED_LIST_TYPE;
						items.add(itemsBP);
					}

				} else {
					// only one row of best picked, at most 5
					Log.i(TAG, "the best picked is < 5 , so add all it");
					// One to five items: the row holds the result's own items list, not a copy.
					final ArrayList<result.Items> mDataList = data.get(0).results
							.get(i).items;
					final SynthesizeItem itemsBP = new SynthesizeItem();
					itemsBP.mTitle = data.get(0).results.get(i).title;
					itemsBP.mData = mDataList;
					itemsBP.mType = mType;
					itemsBP.mListType = BEST_PICKED_LIST_TYPE; 
					items.add(itemsBP);
				}
			}
		} else {
			// 片库
			ArrayList<result> mdataAllList = new ArrayList<result>();

			if (data == null || data.size() ==0) {
				return items;
			}
			// 把所有页的results集合到一个大List里
			
			for (int j = 0; j < data.size(); j++) {
				// Pages with 10 and 13 results give 23 entries in page order.
				mdataAllList.addAll(data.get(j).results);
			}
			
			final int size = mdataAllList.size();
			// Rows of column results, the last one possibly short. For 23 results and 5 columns this
			// gives 5 rows.
			final int loop = (size + column - 1) / column;
			// Kept so getView can recognise the last row and request the next page.
			totalLoop = loop;
			Log.i("jdoe_data", "size is:" + size+";;loop is:"+ loop +"totalLoop is:"+totalLoop);
		    for (int i = 0; i < loop; i++) {
		    	final ArrayList<result> mTmp = new ArrayList<result>();
				for (int j = 0; j < column; j++) {
					if (i * column + j >= size) {
						break;
					}
					final result tempItems = mdataAllList.get(i * column + j);
					mTmp.add(tempItems);
				}
				final ArrayList<result> mDataList = mTmp;
				final SynthesizeItem itemsTmp = new SynthesizeItem();
				itemsTmp.mData = mDataList;
				items.add(itemsTmp);
			}
		}
		}
		Log.i(TAG, "the final items size is:" + items.size());
		// Logs each row's title and size; each mData is cast to ArrayList, which both modes store.
		for(int i = 0;i < items.size(); i++){
			Log.i("jdoe_filter", "every item size is:" + items.get(i).mTitle);

			final ArrayList<result.Items> mTmp = (ArrayList<result.Items>) items.get(i).mData;
			Log.i("jdoe_filter", "every item size is:" + mTmp.size());
		}
		return items;
	}

	/*
	 * @return 最佳推荐类型和普通片库的View样式都在这里开始画
	 * 如果列表是最佳推荐，则用最佳推荐的样式
	 * 如果列表是普通片库列表，则用普通片库的样式，
	 * 一个ListItem内有好几个click item,每个click item可以被复用
	 * */
	@Override
	protected View getView(int position, View convertView, ViewGroup parent,
			ArrayAdapter<SynthesizeItem> adapter) {
		// Best-picked rows use their own layout with a title; library rows do not. Both kinds keep
		// up to five cell views in R.id.content, inflating only the missing ones, so reused views
		// keep their cells.
		Log.i(TAG, "getView--:" + position +";;--listType is:"+adapter.getItem(position).mListType);
		if(adapter.getItem(position) != null && adapter.getItem(position).mListType == BEST_PICKED_LIST_TYPE){
			Log.i(TAG, "step best-picked ");
			final SynthesizeItem dataBestPicked = adapter.getItem(position);
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.filmlib_subchannel_module_best_picked, null);
			}
			final  TextView mListItemTitle = (TextView) convertView.findViewById(R.id.list_item_title);
			if(dataBestPicked.mTitle != null){
				mListItemTitle.setText(dataBestPicked.mTitle);
			}else{
				// Rows after the first of a result have no title, so the title view is removed
				// from the layout.
				mListItemTitle.setVisibility(View.GONE);
			}
			for (int i = 0; i < BEST_PICKED_COLUMN; i++) {
				Log.i(TAG, "for createview---" +i);
				final ViewGroup content = (ViewGroup) convertView.findViewById(R.id.content);
				View container = null;
				// Cells beyond the current child count are inflated and added once with the
				// default horizontal margin.
				if (content.getChildCount() > i) {
					container = content.getChildAt(i);
				} else {
					container = createBestPickedVideoView();

					final int margin = mDefaultMargin;
					final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					p.leftMargin = margin;
					p.rightMargin = margin;
					content.addView(container, p);
				}
				final int bestPickedSize = ((ArrayList<result.Items>)dataBestPicked.mData).size();
				// Unused cells become INVISIBLE rather than GONE, so a short row keeps its five
				// slots aligned with the rows above.
				if (i >= bestPickedSize) {
					container.setVisibility(View.INVISIBLE);
				} else {
					container.setVisibility(View.VISIBLE);
					fillBestPickedVideoView(position, container, dataBestPicked,i);
				}
			}
			convertView.setTag(R.id.tag_item, 1);
		}else{
			Log.i(TAG, "step pianku  ");
			Object iData = adapter.getItem(position).mData;
			ArrayList<result> data = (ArrayList<result>) iData;
			// Reached whenever the last library row is built. For example, with totalLoop 5,
			// drawing row 4 saves the focused view and asks the listener for another page.
			// Building that row again asks again.
			if(totalLoop - 1 == position){
				Log.i(TAG, "goNextPage");
				mLastFocusView = IFocusColleage.Util.getSavedFocusViewFromColleage(SubChannelModule.this);
				mshouldGoNextPageListener.goNextPage();
			}
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.filmlib_subchannel_module, null);
			}
			for (int i = 0; i < COLUMN; i++) {
				Log.i(TAG, "for createview---" +i);

				final ViewGroup content = (ViewGroup) convertView
						.findViewById(R.id.content);
				View container = null;
				if (content.getChildCount() > i) {
					container = content.getChildAt(i);
				} else {
					container = createVideoView();

					final int margin = mDefaultMargin;
					final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					p.leftMargin = margin;
					p.rightMargin = margin;
					content.addView(container, p);
				}

				// Cells past data.size() in a short last row are hidden the same way.
				if (i >= data.size()) {
					container.setVisibility(View.INVISIBLE);
				} else {
					container.setVisibility(View.VISIBLE);
					fillVideoView(position, container, data.get(i), i);
				}
			}
			convertView.setTag(R.id.tag_item, 1);	
		}
		return convertView;
	}

	/**
	 * Both factory methods inflate the same item layout.
	 */
	private View createVideoView() {
		return View.inflate(getContext(),
				R.layout.filmlib_subchannel_module_item, null);
	}

	private View createBestPickedVideoView() {
		return View.inflate(getContext(),
				R.layout.filmlib_subchannel_module_item, null);
	}

	/**
	 * Binds one result to a cell and tags its thumb container with the flat position getColumn() *
	 * position + columnIndex. Row 2, column 3 gives 13. That position drives highlighting, the
	 * remembered column and focus restore.
	 */
	protected void fillVideoView(int position, View videoView,
			result video, int columnIndex) {
		final TextView title = (TextView) videoView.findViewById(R.id.title);
		title.setText(video.showname);

		final ImageView thumb = (ImageView) videoView.findViewById(R.id.thumb);
		Youku.getImageWorker((Application) null).loadImage(video.show_thumburl, thumb);

		// Both text lines show stripe_bottom.
		final String info = video.stripe_bottom;
		final String infoSecondary = video.stripe_bottom;
		final TextView infoView = (TextView) videoView.findViewById(R.id.info);
		infoView.setText(info);

		final TextView infoSecondaryView = (TextView) videoView
				.findViewById(R.id.info_secondary);
		infoSecondaryView.setText(infoSecondary);

		final View thumbContainer = videoView.findViewById(R.id.thumb_container);
		thumbContainer.setFocusable(true);
		final int fPositon = getColumn()*position + columnIndex;
		Log.i("jdoe_right", "fPositon is:"+fPositon);
		thumbContainer.setTag(ID_ITEM_POSITION,fPositon);
		thumbContainer
		.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i("jdoe_right", "onFocusChange hasFocus :" + hasFocus +";;v getTag is:" + v.getTag(ITEM_POSITION));
				// Reads the position back through ITEM_POSITION, the same id used for the tag
				// above.
				final int mTotalPosition = (Integer)v.getTag(ITEM_POSITION);
				final View p = ViewUtil.findParentWithId(v,R.id.listview_item);
				// hasFocus() here is the module's own method, not the callback argument. The row
				// and the static sLastFocusPosition are updated only while the module holds focus.
				if(hasFocus() == true && p != null && p instanceof ListViewItem){
					Log.i("jdoe_fix", "onFocusChange----save sLastFocusPosition is:" + sLastFocusPosition +";"+mTotalPosition);
					((ListViewItem)p).setFocusPositon(mTotalPosition);
					p.setTag(mTotalPosition);
					sLastFocusPosition = mTotalPosition;
				}
				// Gaining focus removes the highlight from the previous cell first, so only one
				// cell is highlighted at a time.
				if (hasFocus) {
					if(v != lastFocusColum){
						if(lastFocusColum != null){
						  doColumViewFocus(lastFocusColum,false);
						}
						Log.i("jdoe_why", "v can take Focusable :" + v.isFocusable() + ";;;v is focused is:" + v.isFocused() );
						doColumViewFocus(v,true);
						lastFocusColum = v;
					}

				} else {
	            // While focus stays inside the module, a blurred cell keeps its highlight until
	            // the next cell gains focus and clears it.
	            if(!isFocusIndeed){
	            	doColumViewFocus(v,false);
	            }
				}
			}
		});	

		thumbContainer.setClickable(true);
		// The plain tag holds the result for the click handler; the position sits under a keyed
		// tag, so the two do not overwrite each other.
		thumbContainer.setTag(video);
		thumbContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final result video = (result) v.getTag();
				performVideoClick(video);
			}
		});
	}

	/**
	 * Same binding as fillVideoView, but reads entry columnIndex from the row's result.Items list.
	 * Positions also use getColumn(), which equals BEST_PICKED_COLUMN.
	 */
	protected void fillBestPickedVideoView(int position, View videoView,
			SynthesizeItem video, int columnIndex) {
		final ArrayList<result.Items> mVideoList = (ArrayList<result.Items>)video.mData;
		final TextView title = (TextView) videoView.findViewById(R.id.title);
		title.setText(mVideoList.get(columnIndex).showname);

		final ImageView thumb = (ImageView) videoView.findViewById(R.id.thumb);
		Youku.getImageWorker((Application) null).loadImage(mVideoList.get(columnIndex).show_thumburl, thumb);

		final String info = mVideoList.get(columnIndex).stripe_bottom;
		final String infoSecondary = mVideoList.get(columnIndex).stripe_bottom;
		final TextView infoView = (TextView) videoView.findViewById(R.id.info);
		infoView.setText(info);

		final TextView infoSecondaryView = (TextView) videoView
				.findViewById(R.id.info_secondary);
		infoSecondaryView.setText(infoSecondary);

		final View thumbContainer = videoView.findViewById(R.id.thumb_container);
		thumbContainer.setFocusable(true);
		final int fPositon = getColumn()*position + columnIndex;
		Log.i("jdoe_right", "fPositon is:"+fPositon);
		thumbContainer.setTag(ID_ITEM_POSITION,fPositon);
		thumbContainer
		.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i("jdoe_right", "onFocusChange hasFocus :" + hasFocus +";;v getTag is:" + v.getTag(ITEM_POSITION));
				final int mTotalPosition = (Integer)v.getTag(ITEM_POSITION);
				final View p = ViewUtil.findParentWithId(v,R.id.listview_item);
				if(hasFocus() == true && p != null && p instanceof ListViewItem){
					Log.i("jdoe_fix", "onFocusChange----save sLastFocusPosition is:" + sLastFocusPosition +";"+mTotalPosition);
					((ListViewItem)p).setFocusPositon(mTotalPosition);
					p.setTag(mTotalPosition);
					sLastFocusPosition = mTotalPosition;
				}
				if (hasFocus) {
					if(v != lastFocusColum){
						if(lastFocusColum != null){
						  doColumViewFocus(lastFocusColum,false);
						}
						doColumViewFocus(v,true);
						lastFocusColum = v;
					}

				} else {
	            if(!isFocusIndeed){
	            	doColumViewFocus(v,false);
	            }
				}
			}
		});	

		thumbContainer.setClickable(true);
		// The plain tag holds the cell's own item; the click hands on its tid as a result.
		thumbContainer.setTag(mVideoList.get(columnIndex));
		thumbContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final result video = new MViewPagerList().new result();
				video.tid = ((result.Items) v.getTag()).tid;
				performVideoClick(video);
			}
		});
	}

	/**
	 * Forwards the clicked result to the listener if one is set.
	 */
	protected void performVideoClick(result video) {
		if (mListener != 	null) {
			mListener.onDataClick(video);
		}
	}

	/***
	 * Focus interface
	 * */
	@Override
	public void saveFocus(Bundle focusState) {
		// Keeps the given bundle itself; restoreFocus reads its "position" entry.
		mState = focusState;
	}

	/**
	 * Looks among the views currently tagged with a position for the one matching the saved
	 * position and returns that view's requestFocus result. Returns false for a negative value or
	 * when no shown cell matches. With no saved bundle, getInt yields 0, so the first cell is
	 * tried.
	 */
	@Override
	public boolean restoreFocus() {
		final int restorePositionId = mState.getInt("position");
		if (restorePositionId >= 0) {
			for (final View v : ViewUtil.findViewsWithTagId(this,
					ID_ITEM_POSITION)) {
				final int positionId = (Integer) v
						.getTag(ID_ITEM_POSITION);
				if (restorePositionId == positionId) {
					return v.requestFocus();
				}
			}
		}
		return false;
	}

	/**
	 * Marks focus as inside or outside the module on every global focus change.
	 */
	private class FocusChangeListener implements
			ViewTreeObserver.OnGlobalFocusChangeListener {

		@Override
		public void onGlobalFocusChanged(View oldFocus, View newFocus) {
			Logger.v("listItemFocus","oldFocus:"+ oldFocus+" newFocus :" + newFocus);
			if (newFocus == SubChannelModule.this) {
				isFocusIndeed = true;
			} else {
				if(ViewUtil.isParentOf(SubChannelModule.this, newFocus)){
					isFocusIndeed = true;
				}else{
					isFocusIndeed = false;
					// Focus left the module, so the remembered highlighted cell is forgotten.
					restViewFocus();
				}
			}
		}
	}
	private void restViewFocus(){
		if(lastFocusColum != null){
			lastFocusColum = null;
		}
	}
   /**
    * Static, so every module instance and every ListViewItem share the last focused position.
    */
   protected static int  sLastFocusPosition;
   /**
    * Set in getView just before the next page is requested.
    */
   private static View mLastFocusView = null;
   
   /**
    * Applies or removes focus styling on a cell. The title and info views are looked up in the
    * cell's parent, and the thumb overlay in the cell itself. On focus, it also saves a bundle
    * whose "position" key matches what restoreFocus reads.
    */
   public static void doColumViewFocus(View view,boolean hasFocus){
	   Log.i("jdoe_fix_focus", "doColumViewFocus----hasFocus:" + hasFocus);
		final View overlay = view.findViewById(R.id.thumb_overlay);
		final ViewGroup p = (ViewGroup)view.getParent();
		Log.i("jdoe_why", "overlay focused is:" + overlay.isFocused()+"overlay can takefocus is:" + overlay.isFocusable() );

		final MarqueeTextView title = (MarqueeTextView) p.findViewById(R.id.title);
		Log.i("jdoe_fix_focus", "title is:" + title.getText());
		Log.i("jdoe_why", "title focused is:" + title.isFocused()+"title can takefocus is:" + title.isFocusable() );
		final TextView info = (TextView) p.findViewById(R.id.info);
		final TextView infoSecondary = (TextView) p
				.findViewById(R.id.info_secondary);
		Log.i("jdoe_why", "info focused is:" + info.isFocused()+"info can takefocus is:" + info.isFocusable() );
		Log.i("jdoe_why", "infoSecondary focused is:" + infoSecondary.isFocused()+"infoSecondary can takefocus is:" + infoSecondary.isFocusable() );
	if (hasFocus) {
		Log.i("jdoe_fix_focus", "step hasFocus ");
		final Bundle b = new Bundle();
		b.putInt("position", (Integer)view.getTag(ITEM_POSITION));
		IFocusColleage.Util.saveFocus(view, b);
		// Focus styling: rim background, focus colours and a scrolling title.
		overlay.setBackgroundResource(R.drawable.poster_rim_focus);
		info.setTextColor(Youku.mContext.getResources().getColor(
				R.color.channel_video_detail_info_focus));
		title.setTextColor(Youku.mContext.getResources().getColor(
				R.color.channel_video_detail_info_focus));
		infoSecondary.setTextColor(Youku.mContext.getResources().getColor(
				R.color.channel_video_detail_info_focus));
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		title.setMarquee(true);
	} else {
		Log.i("jdoe_fix_focus", "step hasNoFocus");
		// Unfocused styling puts back the gradient overlay and unfocus colours and stops the
		// marquee.
		overlay.setBackgroundResource(R.drawable.channel_gradual_change);
		view.findViewById(R.id.thumb_overlay).setVisibility(View.VISIBLE);
		info.setTextColor(Youku.mContext.getResources().getColor(
				R.color.channel_video_detail_info_unfocus));
		title.setTextColor(Youku.mContext.getResources().getColor(
				R.color.channel_video_detail_info_unfocus));
		infoSecondary.setTextColor(Youku.mContext
				.getResources()
				.getColor(R.color.channel_video_detail_info_unfocus));
		title.setEllipsize(null);
		title.setMarquee(false);
	}
	Log.i("jdoe_fix_focus", "the last hasFocus :" + hasFocus);
   }


	/**
	 * Row container that sends incoming focus to the remembered column rather than using the
	 * default search.
	 */
	public static class ListViewItem extends LinearLayout{		
        private int mFocusPostion;

		public ListViewItem(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public void setFocusPositon(int position){
			mFocusPostion = position;
		}
		@Override
		public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
			Log.i("jdoe_fix", "requestFocus :sLastFocusPosition is:"+sLastFocusPosition);
			// Position 0, which is also the starting value, falls through to the default focus
			// search.
			if(sLastFocusPosition != 0){
				final List<View> vTmpView = ViewUtil.findViewsWithTagId(this, ID_ITEM_POSITION);
				// Keeps only the column. For example, position 12 gives 12 % 5 = 2, the third cell
				// of this row, as long as the row has at least three tagged cells.
				int index = sLastFocusPosition % COLUMN;
				Log.i("jdoe_fix", "index is:"+ index);
				if (vTmpView.size() > index) {
					View mFocusView = null;
					mFocusView = vTmpView.get(index);
					if (mFocusView.requestFocus()) {
						return true;
					}
				}
			}
			return super.requestFocus(direction, previouslyFocusedRect);
		}
		@Override
		public void requestChildFocus(View child, View focused) {
			super.requestChildFocus(child, focused);
		}
		
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}


	/**
	 * Only logs when the last item becomes visible; paging is started from getView instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i("jdoe_sc", "onScroll----firstVisibleItem ,visibleItemCount,totalItemCount :" + firstVisibleItem +";"+ visibleItemCount +";" +totalItemCount);
		//滑动到底部
		if((firstVisibleItem+ visibleItemCount)==(totalItemCount)){
			Log.e("jdoe_sc", "滑到底部");
		}
	}
	
	/**
	 * getView calls this listener without a null check, so it must be set before a library row at
	 * position totalLoop - 1 is built.
	 */
	@Override
	public  void setOnShoudGoNextPageListener( shouldGoNextPageListener l){
	    mshouldGoNextPageListener = l;
	}


	/**
	 * Called from getView each time the last film library row is built.
	 */
	public interface shouldGoNextPageListener{
		void goNextPage();
	}
}
