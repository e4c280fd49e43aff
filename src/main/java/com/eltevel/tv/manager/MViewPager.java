/*
 * Shows a paged grid of video items in a ViewPager and fills it by fetching results in groups of
 * pz items from a channel URL. Each response is appended to dataList, and the pager adapter grows
 * to match. Selecting a page updates a "current/total" label, moves focus into the new page and
 * calls checkNextGroupDate. That method requests the next group while fewer than 8 loaded pages
 * remain ahead, and reports an error after three failures in a row. Clicking an item passes its
 * SelectVideo to the caller's CallBack.
 */
package com.eltevel.tv.manager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.image.ImageWorker;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.adapter.GridPagerAdapter;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.MViewPagerList;
import com.eltevel.vo.SelectVideo;
import com.youku.lib.http.URLContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MViewPager {

	public interface CallBack {
		public void selectCallBack(SelectVideo video);

		public void networkErrCallBack(Exception ex);

		public void JsonErrCallBack(Exception ex);
	}

	private static final String TAG = "MViewPager";
	private BaseActivity context;
	private View mViewPager;
	private ViewPager viewPager;
	private ImageView mEmptyImage;
	private boolean isLandscape;
	private GridPagerAdapter mViewPagerAdapter;
	private ImageClickListener mListener;
	private String mUrl;
	private int mCurrentPageNo = 0;
	private int mPrePageNo = 0;
	private int mFailTimes = 0;
	private int mLines;
	private int mRow;

	private int pz; // 每次请求的数据条数
	private boolean fromFilter;

	private ArrayList<MViewPagerList.result> dataList = new ArrayList<MViewPagerList.result>();
	ArrayList<ViewGroup> mViewLists = new ArrayList<ViewGroup>();
	private CallBack mCallBack;

	/**
	 * initUI must run before excuteTask, because the response callbacks use mLines, mRow and
	 * mEmptyImage, which it sets.
	 */
	public MViewPager(BaseActivity context, View view, String url, boolean isLandscape, int pz, CallBack callback) {
		this.context = context;
		this.pz = pz;
		mViewPager = view;
		mUrl = url;
		this.isLandscape = isLandscape;
		mCallBack = callback;
		initUI(R.id.pager);
		setScroller(200);
		excuteTask();
	}

	/**
	 * Unlike the other constructor, this one sets no URL and starts no request. It only reports a
	 * network error at once when there is no connection.
	 */
	public MViewPager(BaseActivity context, View view, boolean isLandscape, int pz, CallBack callback) {
		this.context = context;
		this.pz = pz;
		mViewPager = view;
		this.isLandscape = isLandscape;
		mCallBack = callback;
		initUI(R.id.pager);
		setScroller(200);
		if (!Util.hasInternet()) {
			Logger.i("tv_fixbug", "mViewPager the network is off");
			mCallBack.networkErrCallBack(null);
			loadingFinish();
		}
	}

	public MViewPagerList.result getResult(int position) {
		return dataList.get(position);
	}

	public void setDescendantFocusability(int value) {
		((ViewGroup) mViewPager).setDescendantFocusability(value);
	}

	public boolean requestFocus() {
		return (null != viewPager) ? viewPager.requestFocus() : false;
	}

	public void steFromFilter(boolean filter) {
		this.fromFilter = filter;
	}

	public void retry() {
		excuteTask();
	}

	/**
	 * mPrePageNo changes only when the page really changes, so it keeps naming the page that was
	 * just left. The label uses the server's totalCount; for example, totalCount 50 with a 2x5
	 * grid gives 5 pages, shown as "1/5" on page 0.
	 */
	private void setPag(int position) {
		if (mCurrentPageNo != position) {
			mPrePageNo = mCurrentPageNo;
			mCurrentPageNo = position;
		}

		if (0 < totalCount) {
			((TextView) mViewPager.findViewById(R.id.page)).setText(((mCurrentPageNo + 1) + "/" + getTotalPage()));
		} else {
			((TextView) mViewPager.findViewById(R.id.page)).setText(("0/0"));
		}
	}

	/**
	 * Counts pages from the items loaded so far, rounding up. For example, 23 items at 10 per page
	 * gives 2 full pages plus 1, so 3.
	 */
	private int getTotalPag() {
		final int i = 1;
		final int j = 0;
		int pag = 0;

		if (null != dataList) {
			int count = dataList.size() / (mLines * mRow);
			if ((dataList.size() % (mLines * mRow)) != 0)
				pag = i;
			pag += count;
			Logger.d(TAG, pag + "");
			return pag;
		} else {
			return j;
		}
	}

	private int totalCount = 0;

	/**
	 * Uses the same rounding up as getTotalPag, but over the server's totalCount. Its result is
	 * used only for the page label.
	 */
	private int getTotalPage() {
		final int i = 1;
		final int j = 0;
		int pag = 0;

		int count = totalCount / (mLines * mRow);
		if ((totalCount % (mLines * mRow)) != 0) {
			pag = i;
		} else {
			pag = j;
		}

		pag += count;
		
		Logger.d(TAG, "" + (pag));
		return pag;
	}

	/**
	 * Resets the image of each cell in the page's first two grid lines to the placeholder. The
	 * view path is page, container, line, cell, wrapper, image. An index out of range or a missing
	 * view is caught, so that cell or page is skipped.
	 */
	private void recycleImg(int pag) {
		ViewGroup mGroup = null;
		try {
			mGroup = mViewLists.get(pag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != mGroup) {
			ImageView mImageView;

			// GridView1
			for (int j = 0; j < mRow; j++) {
				try {
					mImageView = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) mGroup.getChildAt(0))
							.getChildAt(0)).getChildAt(j % (mRow))).getChildAt(0)).getChildAt(0);
					mImageView.setImageResource(R.drawable.sl_image_home);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

			// GridView2
			for (int j = (mRow); j < (mRow * (mLines)); j++) {
				try {
					mImageView = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) mGroup.getChildAt(0))
							.getChildAt(1)).getChildAt(j % (mRow))).getChildAt(0)).getChildAt(0);
					mImageView.setImageResource(R.drawable.sl_image_home);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Marks images in the page's first line as not loading and cancels their pending image loads.
	 * The loop runs once per child of the page root, using j % mRow as the cell index.
	 */
	private void cancleImg(int pag) {
		ViewGroup mGroup = null;
		try {
			mGroup = mViewLists.get(pag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != mGroup) {
			int count = mGroup.getChildCount();
			ImageView mImageView;

			// GridView One
			for (int j = 0; j < count; j++) {
				try {
					mImageView = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) mGroup.getChildAt(0))
							.getChildAt(0)).getChildAt(j % (mRow))).getChildAt(0)).getChildAt(0);
					mImageView.setTag(R.id.webloading_tag, false);
					ImageWorker.cancelWork(mImageView);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置viewpager图片滑动时候的速度
	 * 
	 */
	FixedSpeedScroller mScroller;
	private final int scrollerDruation = 200;

	/**
	 * Swaps the ViewPager's private mScroller field for a FixedSpeedScroller through reflection.
	 * If the field lookup or set fails, the error is logged and the default scroller stays.
	 */
	public void setScroller(int second) {
		Field mField;
		try {
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			if (null != context && null != mViewPager) {
				mScroller = new FixedSpeedScroller(context, new AccelerateInterpolator(), second);
				mField.set((ViewPager) mViewPager.findViewById(R.id.pager), mScroller);
			}
		} catch (Exception e) {
			Log.e(TAG, "!!==!!    setScroller exception : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * viewpager图片滑动的速度控制
	 * 
	 */
	public class FixedSpeedScroller extends Scroller {
		/**
		 * Ignores any duration that ViewPager passes in and always scrolls for mDuration
		 * milliseconds.
		 */
		private int mDuration = 500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
			super(context, interpolator);
			mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int mDuration) {
			this.mDuration = mDuration;
		}

		public int getmDuration() {
			return mDuration;
		}
	}

	/**
	 * Wires the arrow buttons, the page listener and the empty image. It also derives the grid
	 * shape that all the page arithmetic depends on.
	 */
	private void initUI(int id) {

		viewPager = (ViewPager) mViewPager.findViewById(id);
		viewPager.setVisibility(View.VISIBLE);

		// On screens under 700 pixels high, the arrow buttons and the page label are hidden.
		if (Youku.getScreenHeight() < 700) {
			mViewPager.findViewById(R.id.leftbutton).setVisibility(View.GONE);
			mViewPager.findViewById(R.id.rightbutton).setVisibility(View.GONE);
			mViewPager.findViewById(R.id.page).setVisibility(View.GONE);
		}

		mViewPager.findViewById(R.id.leftbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				paging(-1);
			}
		});

		mViewPager.findViewById(R.id.rightbutton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paging(1);
			}
		});

		mEmptyImage = (ImageView) mViewPager.findViewById(R.id.emptytext);
		viewPager.requestFocus();

		mListener = new ImageClickListener();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setPag(position);
				updateFocus();
				checkNextGroupDate();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once scrolling settles, image loads for the page just left are cancelled.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					cancleImg(mPrePageNo);
				}
			}
		});

		loading();
		ViewGroup mViewPageItem;
		// 用于初始化两个参数，因为GridView的Lines和Row都是固定的
		if (isLandscape)
			mViewPageItem = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.gridview_pager_landscape, null);
		else
			mViewPageItem = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.gridview_pager_portrait, null);
		// Inflates a throwaway page layout only to count its lines and the cells per line. For
		// example, a layout with 2 lines of 5 cells gives 10 items per page.
		mLines = ((ViewGroup) mViewPageItem.getChildAt(0)).getChildCount();
		mRow = ((ViewGroup) ((ViewGroup) mViewPageItem.getChildAt(0))
				.getChildAt(0)).getChildCount();
	}

	private boolean tasking = false;

	/**
	 * The loading indicator lives in the activity's layout, not in this pager's view.
	 */
	private void loading() {
		context.findViewById(R.id.loading).setVisibility(View.VISIBLE);
	}

	private void loadingFinish() {
		if (null != context) {
			context.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
		}
		if (null != viewPager) {
			viewPager.requestFocus();
		}
	}

	/**
	 * Requests the next 1-based group and counts a partly filled group as whole. For example, with
	 * pz 30, 30 loaded items request pg "2" and 45 request pg "3". The tasking flag allows only
	 * one request at a time.
	 */
	private void excuteTask() {
		if (!Util.hasInternet()) {
			mCallBack.networkErrCallBack(null);
			loadingFinish();
		} else {
			if (!tasking) {
				tasking = true;
				int groupindex = (dataListSize() / pz) + ((dataListSize() % pz == 0) ? 0 : 1);
				String pg = (groupindex + 1) + "";

				String url = URLContainer.getChannelVideo(mUrl, pg, pz);
				Logger.d(TAG, url);
				HttpIntent httpIntent = new HttpIntent(url);
				final HttpRequestManager httpTask = new HttpRequestManager();
				httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

					@Override
					public void onSuccess(HttpRequestManager request) {
						// tasking is cleared before checkNextGroupDate runs, so that method can
						// start the next request.
						tasking = false;
						if (addDate(request)) {
							mFailTimes = 0;
							mEmptyImage.setVisibility(View.INVISIBLE);
						} else {
							// A response with no usable results counts as a failure, just like a
							// network error.
							mFailTimes++;
							checkNextGroupDate();
						}
					}

					@Override
					public void onFailed(String errStr) {
						tasking = false;
						mFailTimes++;
						checkNextGroupDate();
					}
				});
			}
		}
	}

	/*
	 * 当剩余已加载的页数不足时去请求下一分组的数据；连续失败三次后提示错误。
	 */
	public void checkNextGroupDate() {
		// After three failures in a row, no more requests are started from here. Only a later
		// success resets the count, and retry() bypasses this check by calling excuteTask
		// directly. An error is shown only when offline or when nothing has loaded yet.
		if (mFailTimes >= 3) {
			if (!Util.hasInternet()) {
				mCallBack.networkErrCallBack(null);
				loadingFinish();
			} else if (dataList.size() == 0) {
				if (fromFilter) {
					mEmptyImage.setVisibility(View.VISIBLE);
				} else {
					mCallBack.JsonErrCallBack(null);
				}

				loadingFinish();
			}
		} else {
			// Prefetches while fewer than 8 loaded pages remain ahead. For example, 60 items at 10
			// per page give 6 pages, and 6 - 0 < 8 triggers a request on page 0.
			if (totalPages() - mCurrentPageNo < 8) {
				excuteTask();
			}
		}

	}

	/**
	 * Any parse error or missing field is caught and returns false, which the caller counts as a
	 * failure. totalCount is updated on every parsed response.
	 */
	private boolean addDate(HttpRequestManager request) {
		boolean result = false;
		try {
			MViewPagerList tvLists = JSON.parseObject(request.getDataString(),
					MViewPagerList.class);

			totalCount = tvLists.totalcount;
			// Sets the page label on the first response only. The server's pg counts groups of pz
			// items, not grid pages, so it does not change the current page number.
			if (tvLists.pg - 1 == 0) {
				setPag(mCurrentPageNo);
			}
			if (addDataList(tvLists)) {
				addViewTVList(tvLists);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Accepts only a "success" status with a non-empty result list, and appends the results in
	 * order.
	 */
	private boolean addDataList(MViewPagerList tvLists) {

		if (tvLists != null && "success".equals(tvLists.status) &&
				tvLists.results != null && tvLists.results.size() > 0) {
			for (int i = 0; i < tvLists.results.size(); i++) {
				dataList.add(tvLists.results.get(i));
			}
			return true;
		}

		return false;
	}

	private int totalPages() {
		int i = dataListSize() % (mLines * mRow) > 0 ? 1 : 0;
		return i + dataListSize() / (mLines * mRow);
	}

	private int dataListSize() {
		return dataList != null ? dataList.size() : 0;
	}

	/**
	 * Adds results.size() + 1 null slots to mViewLists for each response. The first response
	 * creates the adapter over dataList and mViewLists and shows page 0. Later responses only
	 * append slots and notify the adapter.
	 */
	private void addViewTVList(MViewPagerList tvLists) {
		if (mViewLists.size() == 0) {
			for (int i = 0; i <= tvLists.results.size(); i++) {
				mViewLists.add(null);
			}
			mViewPagerAdapter = new GridPagerAdapter(context, mViewLists, isLandscape, dataList,
					mLines * mRow, Youku.getImageWorker(context), 500, mListener);
			viewPager.setAdapter(mViewPagerAdapter);
			viewPager.setCurrentItem(0);
			loadingFinish();
		} else {
			for (int i = 0; i <= tvLists.results.size(); i++) {
				mViewLists.add(null);
			}
			mViewPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Detaches the adapter, resets and cancels the current page's images and clears both lists.
	 * Afterwards viewPager is null; paging and requestFocus check for that.
	 */
	public void onDestroyView() {
		viewPager.setVisibility(View.INVISIBLE);
		viewPager.setAdapter(null);
		recycleImg(mCurrentPageNo);
		cancleImg(mCurrentPageNo);
		Youku.clearList(dataList);
		Youku.clearList(mViewLists);
		viewPager = null;
		mViewPagerAdapter = null;
		System.gc();
	}

	/**
	 * Forward moves are limited by the pages loaded so far, not by the server total. For example,
	 * with 23 items at 10 per page, moving forward is allowed only from pages 0 and 1.
	 */
	private void paging(final int i) {
		if (viewPager != null) {
			try {
				if (i > 0 && viewPager.getCurrentItem() < getTotalPag() - 1 ||
						(i < 0 && viewPager.getCurrentItem() > 0)) {
					viewPager
							.setCurrentItem((viewPager.getCurrentItem() + i), true);
					mScroller.setmDuration(200);
				}

			} catch (Exception e) {
				Logger.e(TAG, e);
			}
		}
	}

	/**
	 * onClick reads the SelectVideo the adapter stored under TAG_SELECT_VIDEO. onFocusChange
	 * styles the marquee title, which is the second child of the image's grandparent.
	 */
	public class ImageClickListener implements View.OnClickListener, View.OnFocusChangeListener {

		@Override
		public void onClick(View v) {
			SelectVideo sv = (SelectVideo) v.getTag(GridPagerAdapter.TAG_SELECT_VIDEO);
			if (null != sv) {
				mCallBack.selectCallBack(sv);
			} else {
				Log.e(TAG, "onClick=== nullll");
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ViewGroup vg = (ViewGroup) v.getParent().getParent();
			MarqueeTextView tv = (MarqueeTextView) vg.getChildAt(1);
			tv.setMarquee(hasFocus);
			if (hasFocus) {
				tv.setTextColor(context.getResources().getColor(com.youku.lib.R.color.login_text_focus));
			} else {
				// Records the line of the item losing focus, so updateFocus can restore focus to
				// the same line on the next page.
				FocusLine = (Integer) v.getTag(GridPagerAdapter.TAG_LINE);
				tv.setTextColor(context.getResources().getColor(com.youku.lib.R.color.login_text_normal));
			}
		}

	}

	private int FocusLine = 0;

	/**
	 * Moving forward targets the last cell of the line (index mRow - 1). Moving backward, or
	 * reaching an index equal to the loaded page count, targets cell 0. At that index, FocusLine 1
	 * drops to 0 only if the loaded items, modulo one page, exceed one line.
	 */
	private void updateFocus() {
		int row = 0;
		if (mPrePageNo < mCurrentPageNo) {
			row = (mRow) - 1;
			if ((getTotalPag()) == mCurrentPageNo) {
				row = 0;
				if (FocusLine == 1 &&
						dataList.size() % (mLines * mRow) > mRow) {
					// 说明是在下面一行，而且不是最后一层，所以可以变更
					FocusLine = 0;
				}
			}
		}
		requestItemFocus(FocusLine, row);
	}

	/**
	 * Moves focus only if the current page already holds it. A missing page or cell is caught and
	 * ignored.
	 */
	private void requestItemFocus(int line, int row) {
		ImageView mImageView;
		try {
			ViewGroup mGroup = mViewLists.get(mCurrentPageNo);

			if (mGroup.hasFocus()) {
				mImageView = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) mGroup.getChildAt(0))
						.getChildAt(line)).getChildAt(row)).getChildAt(0)).getChildAt(0);
				mImageView.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
