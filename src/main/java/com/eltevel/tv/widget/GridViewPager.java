/*
 * Pages a data list across a ViewPager, one inflated grid page per page of items, with page-number
 * labels, left/right arrows and D-pad focus handling. The caller sets a Listener, a
 * PageSizeListener and a FocusView, then calls setAdapter. That call inflates the outer layout
 * once, asks the PageSizeListener how many items fit a page and installs a SearchAdapter, which
 * asks the Listener to fill each item slot as pages are created. Page changes update
 * currentPageNo, the labels and the arrows, and move focus to the matching slot when the pager
 * holds focus. Focus changes on item images record the focused index and set the edge flags that
 * onKey uses to swallow D-pad presses.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.BaseActivity;

import java.util.ArrayList;

public class GridViewPager extends RelativeLayout implements View.OnFocusChangeListener, View.OnKeyListener, View.OnClickListener {

	private static final String TAG = GridViewPager.class.getSimpleName();
	/** 按钮布局 */
	private int item_rid;
	/** 主布局 */
	private int main_rid;
	private Listener mListener;
	private PageSizeListener mPageSizeListener;
	// 页码
	private TextView tvPageNo, tvTotalPage;
	private ViewPager viewPager;
	// 当前页
	protected int currentPageNo,prePageNo;
	// 总页数
	protected int totalPage;
	/**
	 * One slot per page, null until SearchAdapter inflates that page and null again once it is
	 * destroyed; setFocus reads the current page's view from here.
	 */
	protected ArrayList<ViewGroup> viewLists = new ArrayList<ViewGroup>();
	private Context mContext;
	private int mRowNum = 1;
	protected ImageView leftArrow, rightArrow;
	public boolean isLeftMost,isRightMost;
	/**
	 * Items per page, set in init from the PageSizeListener; every page count and slot calculation
	 * divides by it, so it must be positive before data is set.
	 */
	private int pageSize;
	/** 焦点状态 */
	private BaseActivity.FocusView mFocusView;

	public boolean isBottom = false;

	private ArrayList mDataList;
	private TextView mEmptyText;
	private View mContentView;
	private LinearLayout result_layout;

	private ViewGroup mGroup;

	public String TEXT_COLOR_NORMAL = "#aaaaaa";
	public String TEXT_COLOR_SELECTED = "#ffffff";

	/**
	 * When true, setData leaves the arrows' visibility as it is.
	 */
	private boolean alwaysShowNavigateButton = false;
	/**
	 * Limits init to the first setAdapter, so later calls with other layout ids keep the first
	 * layouts.
	 */
	private boolean is_init = false;

	public void setAlwaysShowNavigateButton(boolean alwaysShowNavigateButton) {
		this.alwaysShowNavigateButton = alwaysShowNavigateButton;
	}

	public GridViewPager(Context context) {
		super(context);
		mContext = context;
	}
	
	public GridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Must run after item_rid, main_rid and mPageSizeListener are set; if the listener is null or
	 * throws, the exception is swallowed and pageSize keeps its earlier value, 0 at first.
	 */
	private void init() {
		// 加载外层布局
		mContentView = LayoutInflater.from(mContext).inflate(main_rid, this, true);

		mEmptyText = (TextView) mContentView.findViewById(R.id.empty_text);
		result_layout = (LinearLayout)mContentView.findViewById(R.id.result_layout);
		leftArrow = (ImageView) mContentView.findViewById(R.id.left_arrow);
		rightArrow = (ImageView) mContentView.findViewById(R.id.right_arrow);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		
		viewPager = (ViewPager) mContentView.findViewById(R.id.viewpager);

		tvPageNo = (TextView) mContentView.findViewById(R.id.tvPageNo);
		tvTotalPage = (TextView) mContentView.findViewById(R.id.tvTotalPage);

		// Inflated with no parent only to count its children and measure the page size; it is
		// never shown.
		mGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(item_rid, null);
		mRowNum = mGroup.getChildCount();
		try {
			pageSize = mPageSizeListener.getPageSize(mGroup);
		} catch (Exception e) {

		}
		is_init = true;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_arrow:
			if (currentPageNo - 1 >= 0) {
				viewPager.setCurrentItem(currentPageNo - 1);
				prePageNo = currentPageNo - 1;
			}
			break;
		case R.id.right_arrow:
			if (currentPageNo + 1 < totalPage) {
				viewPager.setCurrentItem(currentPageNo + 1);
				prePageNo = currentPageNo + 1;
			}
			break;
		}
	}

	public int getPrePageNo() {
		return prePageNo;
	}
	
	/**
	 * Uses the list's own size as the total and stores this list itself rather than a copy;
	 * dataList must not be null, since its size is read first.
	 */
	public void notifyDataChange(ArrayList dataList) {
		notifyDataChange(dataList.size(), dataList);
	}

	private void notifyDataChange(int tatalcount, ArrayList dataList) { // 无数据的情况显示mEmptyText
		// With no data the empty text is shown and the results hidden, while the earlier adapter,
		// page count and page state stay as they were.
		if (dataList == null || dataList.size() <= 0 || mEmptyText == null) {
			mEmptyText.setVisibility(View.VISIBLE);
			result_layout.setVisibility(View.INVISIBLE);
			return;
		}

		mDataList = dataList;
		mEmptyText.setVisibility(View.GONE);
		result_layout.setVisibility(View.VISIBLE);

		// Ceiling division: 23 items with 8 per page gives 2 full pages and a remainder of 7, so
		// totalPage is 3.
		int size = tatalcount / pageSize;// list数/每页显示的item数
		int remainder = tatalcount % pageSize;
		/** 总页数 */
		totalPage = size + (remainder == 0 ? 0 : 1);

		if (viewLists.size() > 0) {
			viewLists.clear();
		}
		
		// 为每一页预留ViewGroup的位置
		for (int i = 0; i < totalPage; i++) {
			viewLists.add(null);
		}

		adapter = new SearchAdapter(mContext, item_rid, viewLists, pageSize, mListener);
		// Keeps two pages on each side of the current one, so at most five page views exist at
		// once.
		viewPager.setOffscreenPageLimit(2);
		// 设置ViewPager的适配器
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

		// setFocusView must have been called; the remembered selection restarts at index 0.
		mFocusView.focusView = viewPager;
		mFocusView.selectIndex = 0;
		// The page-change listener is attached only below, so setCurrentItem(0) cannot reach it
		// and page 0 is set up here.
		setData(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// setData runs first, so currentPageNo already equals position when it is copied
				// into prePageNo.
				setData(position);

				prePageNo = currentPageNo;

				// A page change made while focus is outside the pager does not pull focus in.
				if (viewPager.hasFocus()) {
					setFocus(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int index) {

			}
		});
	}

	/**
	 * Inflates a fresh page layout per position and calls the Listener once per item slot on it;
	 * pages go into the shared viewLists so the outer class can reach their children.
	 */
	class SearchAdapter  extends BugFixAdapter {
		private Context mContext;
		private ArrayList<ViewGroup> views;

		/** 每页个数 */
		private int pageSize;
		/** 每页的布局xml */
		private int mId;
		/** 接口 处理数据变换 **/
		private Listener mListener;
		private int mChildCount = 0;

		/**
		 * @param context
		 *            上下文环境
		 * @param id
		 *            每页的布局xml
		 * @param viewLists
		 *            View的集合
		 * @param pageSize
		 *            每页的按钮
		 * @param listener
		 *            实现数据变换的界面
		 */
		public SearchAdapter(Context context, int id, ArrayList<ViewGroup> viewLists, int pageSize,
				Listener listener) {
			super(viewPager);
			mContext = context;
			views = viewLists;

			mId = id;
			this.pageSize = pageSize;
			mListener = listener;
		}

		// 返回总页数
		@Override
		public int getCount() {
			// Same ceiling division as totalPage but from the current mDataList size, so items
			// added by appendData add pages; a null list gives zero pages.
			int count = 0;
			if (mDataList != null) {
				int size = mDataList.size() / pageSize;
				int remainder = mDataList.size() % pageSize;
				count = size + (remainder == 0 ? 0 : 1);
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object returned by instantiateItem is the page view itself, so identity is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewGroup v = null;
			boolean isinit = false;
			if (position < views.size()) {
				v = views.get(position);
			} else {
				// Grows the list with null slots for positions past its end, so the set below
				// stays in bounds.
				while (views.size() <= position) {
					views.add(null);
				}
			}
			if (!isinit) {
				v = (ViewGroup) LayoutInflater.from(mContext).inflate(mId, null);
				if (mDataList != null) {
					// The last page binds only the leftover items: 23 items, 8 per page, position
					// 2 gives 23 - 16 = 7, so slots 0 to 6 are bound and slot 7 stays as inflated.
					if (mDataList.size() - pageSize * position < pageSize) {
						for (int i = 0; i < mDataList.size() - pageSize * position; i++)
							mListener.setDataChanged(v, i, pageSize, position);
					} else {
						for (int i = 0; i < pageSize; i++)
							mListener.setDataChanged(v, i, pageSize, position);
					}
				} else {
					for (int i = 0; i < pageSize; i++)
						mListener.setDataChanged(v, i, pageSize, position);
				}
				views.set(position, v);
			}
			// 在viewpager中添加view（对应的ViewGroup）
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

		@Override
		public int getItemPosition(Object object) {
			int result = super.getItemPosition(object);
			return result;
		}

		// 代表把 ViewPager 中页码为 position 的对应的 View 从这个 ViewPager 中移除掉
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Only positions inside the current page count and the slot list are removed; the
			// reset slot is refilled by a later instantiateItem.
			if (position < getCount()) {
				if (position < views.size()) {
					((ViewPager) container).removeView(views.get(position));
					views.set(position, null);// 释放空间
				}
			}
		}

	}

	/** list的根据pager的下标来显示 */
	private void setNavigate(int pageNum, int totalPage) {
		// pageNum + 1 is added before the string concatenation, so page 0 shows "1".
		if (tvPageNo != null) {
			tvPageNo.setText(pageNum + 1 + "");
			tvTotalPage.setText(totalPage + "");
		}
	}

	/** 数据改变 */
	private void setData(int pageNum) {

		// viewPager的item改变, 数据改变
		if (!alwaysShowNavigateButton) {
			setPageRightLeftNav(pageNum);
		}
		setNavigate(pageNum, totalPage);

		currentPageNo = pageNum;
		int maxIndex = pageSize - 1;
		// On the last page isRightMost is true when that page holds exactly one item: with 17
		// items and 8 per page, (17 - 1) % 8 is 0; other pages leave the flag unchanged.
		if (pageNum == totalPage - 1) {
			if((mDataList.size() -1) % pageSize == 0){
				isRightMost = true;
			}else{
				isRightMost = false;
			}
		}
	}

	public void setEmptyText(String str) {
		mEmptyText.setText(str);
	}

	/** 设置焦点 */
	protected void setFocus(int currentPage) {
		// The remembered index becomes a slot on the page, and the slot picks the row: the first
		// half is row 0, the second row 1, with pageSize / 2 items per row.
		int selectIndex = mFocusView.selectIndex % pageSize;
		int index = 0;
		if (selectIndex >= pageSize / 2) {
			index = 1;
		} else {
			index = 0;
		}

		// 获取 对应的viewGroup(包含有对应的row)
		ViewGroup row = viewLists.get(currentPageNo);
		// 系统获取对应的child(ViewGroup row)
		row = (ViewGroup) row.getChildAt(index);

		int ii = row.getChildCount();
		Logger.e("index", "共有" + ii + "个子布局");
		Logger.e("index", "currentPage=" + currentPage + ",totalPage=" + totalPage);

		// Except on the last page, focus goes to the child in that row whose column matches: with
		// 8 per page and a remembered index of 13, 13 % 8 = 5 picks row 1 and 13 % 4 = 1 picks its
		// child 1.
		if (currentPage + 1 != totalPage)
			for (int i = 0; i < ii; i++) {
				if (1 == index) {
					selectIndex = mFocusView.selectIndex % (pageSize / 2);
					if (selectIndex == i % (pageSize / 2)) {
						row.getChildAt(i).requestFocus();
						break;
					}
				}

				if (0 == index) {
					selectIndex = mFocusView.selectIndex % (pageSize / 2);
					if (selectIndex % (pageSize / 2) == i % (pageSize / 2)) {
						row.getChildAt(i).requestFocus();
						break;
					}
				}
			}
		else {
			//最后一页
			ViewGroup row1 = viewLists.get(currentPageNo);
			// The last page may be short, so focus goes to its first item instead.
			row1 = (ViewGroup) row1.getChildAt(0);
			row1.getChildAt(0).requestFocus();
		}
	}

	/** 页码下标的左右布局控制 */
	protected void setPageRightLeftNav(int pageNum) {

		// Otherwise the left arrow hides on the first page and the right one on the last, so a
		// single page hides both.
		if (totalPage == 0) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		} else {
			if(totalPage - 1 == pageNum){
				rightArrow.setVisibility(View.INVISIBLE);
			}else {
				rightArrow.setVisibility(View.VISIBLE);
			}
			if(pageNum == 0){
				leftArrow.setVisibility(View.INVISIBLE);
			}else {
				leftArrow.setVisibility(View.VISIBLE);
			}
		}
	}


	/** 是否锁定按键 */
	private boolean lockLeft, lockRight, lockTop, lockBottom;

	/**
	 * Handles only ImageView items, each tagged with its Integer list index under
	 * R.id.search_list4History, whose parent's child 1 must be a MarqueeTextView.
	 */
	public void onFocusChange(View v, boolean hasFocus) {

		if (v instanceof ImageView) {
			// 设置移动图片的焦点方向
			int index = (Integer) v.getTag(R.id.search_list4History);
			ViewGroup pv = (ViewGroup) v.getParent();
			MarqueeTextView textView = (MarqueeTextView) pv.getChildAt(1);
			textView.setMarquee(true);
			if (hasFocus) {
				textView.setTextColor(Color.parseColor(TEXT_COLOR_SELECTED));

				textView.setMarquee(true);
				if (v.getTag(R.id.search_list4History) != null) {
					if(mDataList == null || index == mDataList.size() - 1){
						isRightMost = true;
					}else {
						isRightMost = false;
					}
					
					if(mDataList == null || index == 0){
						isLeftMost = true;
					}else {
						isLeftMost = false;
					}
				}
			} else {
				textView.setMarquee(false);
				// 记住当前焦点
				mFocusView.focusView = v;
				mFocusView.selectIndex = index;

				textView.setTextColor(Color.parseColor(TEXT_COLOR_NORMAL));
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning true consumes the key so focus cannot move. Left and right are blocked only at
		// the list's edge and only when locked, up and down whenever their lock is set.
		boolean isLock = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (isRightMost) {
				isLock = lockRight;
			} else {
				isLock = false;
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (isLeftMost) {
				isLock = lockLeft;
			} else {
				isLock = false;
			}
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			isLock = lockTop;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			isLock = lockBottom;
		}
		return isLock;
	}

	public void setFocusLock(boolean left, boolean right, boolean top, boolean bottom) {
		lockLeft = left;
		lockRight = right;
		lockTop = top;
		lockBottom = bottom;
	}

	private SearchAdapter adapter = null;

	public void setAdapter(ArrayList mList, int item_rid, int main_rid) {
		setAdapter(mList, mList.size(), item_rid, main_rid);
	}

	public void setAdapter(ArrayList mList, int tatalcount,int item_rid, int main_rid) {
		Log.d(TAG,"setAdapter. tatalcount: "+tatalcount +" ");
		// Copied, so later appends do not change the caller's list; tatalcount sets totalPage
		// while getCount follows the copy's size.
		mDataList = new ArrayList(mList);
		this.item_rid = item_rid;
		this.main_rid = main_rid;
		if (!is_init)
			init();
		
		notifyDataChange(tatalcount, mDataList);
		
	    // Makes BugFixAdapter count the pager's current children before the pager re-queries its
	    // pages.
	    PagerAdapter adapter = viewPager.getAdapter();
	    if (adapter != null) {
	    	adapter.notifyDataSetChanged();
	    }

	}

	/**
	 * Must follow setAdapter, which sets the adapter and pageSize; the labels take their count
	 * from currentTotal, so 30 items with 8 per page give 4.
	 */
	public void appendData(ArrayList mList, int currentTotal) {
		mDataList.addAll(mList);
		int size = currentTotal / pageSize;// list数/每页显示的item数
		int remainder = currentTotal % pageSize;
		/** 总页数 */
		totalPage = size + (remainder == 0 ? 0 : 1);

		setNavigate(currentPageNo, totalPage);
		adapter.notifyDataSetChanged();
	}


	public int getTotalPage() {
		return totalPage;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mDataList != null)
			Youku.clearList(mDataList);
		if (viewLists != null)
			Youku.clearList(viewLists);
		super.onDetachedFromWindow();
	}

	public interface Listener {

		public void setDataChanged(ViewGroup root_view, int view_index, int page_size, int pageIndex);

	}

	public interface BottomListener {

		public void setBottom(boolean isLastPage);
	}

	
	/**
	 * Receives the page layout inflated in init and returns how many items one page shows; the
	 * result must be positive.
	 */
	public interface PageSizeListener {

		public int getPageSize(ViewGroup group);
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}


	public void setPageSizeListener(PageSizeListener pageSizeListener) {
		mPageSizeListener = pageSizeListener;

	}

	public void setFocusView(BaseActivity.FocusView mFocusView) {
		this.mFocusView = mFocusView;
	}

	public BaseActivity.FocusView getFocusView() {
		return this.mFocusView;
	}
	
	/**
	 * Turns a 1-based item count into a zero-based page: index 9 with pagesize 8 gives 1, index 8
	 * gives 0, index 0 gives -1; pagesize 0 or below returns 0.
	 */
	public int getCurrentPageNo(int index,int pagesize){
		int currentpageno = 0;
		if(pagesize>0){
			int size = index/pagesize;
			int remainder = index%pagesize;
			currentpageno = size+(remainder==0?0:1) -1 ;
		}
		return currentpageno;
	}

	/**
	 * Records the pager's child count on each notifyDataSetChanged; each getItemPosition call then
	 * counts down, and the one reaching zero returns POSITION_NONE so that page is rebuilt while
	 * others keep PagerAdapter's default: with three children, the third query is rebuilt.
	 */
	abstract class BugFixAdapter  extends PagerAdapter {


	    private int mExistedPageCount;
	    private ViewPager mPager;

	    

		public BugFixAdapter (ViewPager pager) {
	        mPager = pager;
	    }

	    @Override
	    public int getItemPosition(Object object) {
	        mExistedPageCount--;
	        return (mExistedPageCount == 0 ? POSITION_NONE : super.getItemPosition(object));
	    }

	    @Override
	    public void notifyDataSetChanged() {
	        mExistedPageCount = mPager.getChildCount();
	        super.notifyDataSetChanged();
	    }
	}

}
