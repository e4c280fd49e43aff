/*
 * Splits a flat list of results into fixed-size grid pages for a ViewPager. The constructor
 * inflates the chosen layout once to count rows and cells per row, and getCount uses that cell
 * count to work out the number of pages. instantiateItem reuses a page cached in the caller's
 * views list or inflates a new one, then fills it through updateView after a delay. destroyItem
 * removes the page and empties its slot, so the next visit inflates and fills it again. The views
 * list must have at least getCount slots, because both methods index it by page position.
 */
package com.eltevel.tv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baseproject.image.ImageWorker;
import com.baseproject.utils.Logger;
import com.eltevel.tv.c.R;
import com.eltevel.tv.manager.MViewPager;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.MViewPagerList;
import com.eltevel.vo.SelectVideo;

import java.util.ArrayList;

public class GridPagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<ViewGroup> views;
	private ArrayList<MViewPagerList.result> dataList;
	private int pageSize;
	private ImageWorker imageFetcher;
	/**
	 * Delay in milliseconds before a newly inflated page is filled; instantiateItem reads this
	 * static value.
	 */
	private static int scrollerDuration = 500;
	/**
	 * Created on the constructing thread, so the delayed fills run on that thread's looper.
	 */
	private Handler msgHandler = new Handler();
	private boolean isLandscape;
	private int mLines;
	private int mRow;
	private int mLayoutId;
	private final static String TAG = "GridPagerAdapter";
	private MViewPager.ImageClickListener mListener;
	/**
	 * Keys for per-ImageView tags that updateView sets: loaded flag, SelectVideo record and row
	 * within the page.
	 */
	public static final int TAG_IMAGE_LOADED = 1111111101;
	public static final int TAG_HAS_ONCLICK_LISTENER = 1111111102;
	public static final int TAG_SELECT_VIDEO = 1111111103;
	public static final int TAG_LINE = 1111111104;

	public GridPagerAdapter(Context context, ArrayList<ViewGroup> view,
			boolean isLandscape, ArrayList<MViewPagerList.result> data,
			int pageSize, ImageWorker imageFetcher, int scrollerDuration,
			MViewPager.ImageClickListener listener) {
		this.mContext = context;
		mListener = listener;
		views = view;
		this.dataList = data;
		this.pageSize = pageSize;
		this.imageFetcher = imageFetcher;
		this.isLandscape = isLandscape;
		if (isLandscape) {
			mLayoutId = R.layout.gridview_pager_landscape;
		} else {
			mLayoutId = R.layout.gridview_pager_portrait;
		}
		// Inflates a throwaway page to measure the grid: child 0 holds one group per row, and the
		// first row's child count gives the cells per row, e.g. 2 rows of 4 give mLines 2 and mRow
		// 4.
		ViewGroup dd = (ViewGroup) LayoutInflater.from(context).inflate(
				mLayoutId, null);
		mLines = ((ViewGroup) dd.getChildAt(0)).getChildCount();
		mRow = ((ViewGroup) ((ViewGroup) dd.getChildAt(0)).getChildAt(0))
				.getChildCount();
		Logger.d(TAG, "mLines" + mLines);
		Logger.d(TAG, "mRow" + mRow);
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public int getCount() {
		int viewSize = 0;
		if (dataList != null) {
			// Ceiling division: with 8 cells per page, 17 items give 2 + 1 = 3 pages and 16 items
			// give 2.
			viewSize = dataList.size() / (mLines * mRow)
					+ (dataList.size() % (mLines * mRow) != 0 ? 1 : 0);
			Logger.d(TAG, "dataList.size()" + dataList.size());
			Logger.d(TAG, "views.size():" + viewSize);
		}
		return viewSize;
	}

	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(views.get(arg1));
		// Emptying the slot means a revisited page is inflated fresh, with none of the tags set on
		// its old views.
		views.set(arg1, null);
	}

	/**
	 * Cell j sits at row j / mRow, column j % mRow and shows item pageSize * page + j; e.g.
	 * pageSize 8, mRow 4, page 1, j 5 gives row 1, column 1, item 13. Cells past the list end or
	 * holding null are hidden.
	 */
	private void updateView(ViewGroup vg, int pageSelected) {
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		for (int j = 0; j < pageSize; j++) {
			ViewGroup layout = (ViewGroup) ((ViewGroup) ((ViewGroup) vg.getChildAt(0))
					.getChildAt(j / mRow)).getChildAt(j % mRow);
			ImageView iv = (ImageView) ((ViewGroup) layout.getChildAt(0))
					.getChildAt(0);
			MarqueeTextView mt = (MarqueeTextView) layout.getChildAt(1);
			if (pageSize * pageSelected + j < dataList.size()) {
				MViewPagerList.result data = dataList.get(pageSize * pageSelected + j);
				if (data != null) {
					// The last item's cell points its right focus at itself, so D-pad right stops
					// there.
					if (pageSize * pageSelected + j == dataList.size() - 1) {
						layout.setNextFocusRightId(layout.getId());
					}
					iv.setVisibility(View.VISIBLE);
					mt.setVisibility(View.VISIBLE);
					Logger.d(TAG, "for  ");
					// The image, the click and focus handling and the row tag are set only when
					// tid is non-empty; the title is set either way.
					if (!TextUtils.isEmpty(data.tid)) {
						// The flag is set before loading, so a later fill of the same view never
						// starts a second load, even if this one throws.
						Boolean b = (iv.getTag(TAG_IMAGE_LOADED) == null) ? false
								: (Boolean) iv.getTag(TAG_IMAGE_LOADED);
						if (!b) {
							iv.setTag(TAG_IMAGE_LOADED, true);
							try {
								imageFetcher.loadImage(
										(isLandscape ? data.show_thumburl
												: data.show_thumburl), iv);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Records the item's absolute index and tid on the view; mListener
						// receives both clicks and focus changes for it.
						if (iv.getTag(TAG_SELECT_VIDEO) == null) {
							SelectVideo s_video = new SelectVideo();
							s_video.index = pageSize * pageSelected + j;
							s_video.showid = data.tid;
							iv.setTag(TAG_SELECT_VIDEO, s_video);
							iv.setOnClickListener(mListener);
							iv.setOnFocusChangeListener(mListener);
						}
						if (iv.getTag(TAG_LINE) == null) {
							// Row index within the page, counted from 0.
							iv.setTag(TAG_LINE, j / mRow);
						}

					}
					if (!TextUtils.isEmpty(data.showname)) {
						mt.setText(data.showname);
					} else {
						mt.setText(R.string.noinfo);
					}
				} else {
					iv.setVisibility(View.GONE);
					mt.setVisibility(View.GONE);
				}

			} else {
				iv.setVisibility(View.GONE);
				mt.setVisibility(View.GONE);
			}

		}

	}

	public Object instantiateItem(View arg0, final int arg1) {
		Logger.d(TAG, "instantiateItem:" + arg1);
		// An empty slot means the page was never built or was destroyed; inflate it and queue the
		// fill.
		if (views.get(arg1) == null) {
			final ViewGroup tmpvg = (ViewGroup) LayoutInflater.from(mContext)
					.inflate(mLayoutId, null);
			// fill the page after the scroll animation has had time to finish
			msgHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					updateView(tmpvg, arg1);
				}
			}, scrollerDuration);
			views.set(arg1, tmpvg);
		}
		((ViewPager) arg0).addView(views.get(arg1), 0);
		// The page view itself is the key, matching the identity check in isViewFromObject.
		return views.get(arg1);
	}

	/**
	 * The overrides from here down only delegate to PagerAdapter, some after logging.
	 */
	public void finishUpdate(ViewGroup arg0) {
		super.finishUpdate(arg0);
	}

	/**
	 * The inherited default reports every page as unchanged, so notifyDataSetChanged does not
	 * rebuild pages already shown.
	 */
	public int getItemPosition(Object object) {
		Logger.d(TAG, "getItemPosition");
		return super.getItemPosition(object);
	}

	public CharSequence getPageTitle(int position) {
		Logger.d(TAG, "getPageTitle:" + position);
		return super.getPageTitle(position);
	}

	public float getPageWidth(int position) {
		Logger.d(TAG, "getPageWidth:" + position);
		return super.getPageWidth(position);
	}

	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	/**
	 * The support PagerAdapter forwards this overload and the next to the View-based destroyItem
	 * and instantiateItem above.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
}
