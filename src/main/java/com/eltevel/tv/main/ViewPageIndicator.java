package com.eltevel.tv.main;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baseproject.utils.Logger;
import com.nineoldandroids.animation.ObjectAnimator;
import com.eltevel.tv.c.R;
import com.youku.lib.focuslayer.FocusUtil;

import java.lang.reflect.Field;

/**
 * <p>
 * A view that represents each page in a view pager and can bind a
 * ViewPager.<br>
 * 这个View代表viewPager中的每一页，可以绑定一个viewPager
 * <p>
 * 
 * <p>
 * A ViewPageIndicator must be associated with a ViewPager.<br>
 * 一个viewPageIndicator要和一个ViewPager相关联
 * </p>
 * 
 * <p>
 * {@link ViewPagerIndicatorAdapter} Creates and assigns items<br>
 * {@link ViewPagerIndicatorAdapter} 创建和分配items。
 * </p>
 * 
 * @see ViewPager, ViewPagerIndicatorAdapter
 */
public class ViewPageIndicator extends LinearLayout implements PageIndicator {

	private static final int ANIM_DURATION = 200;

	private final static String TAG = "ViewPageIndicator";

	public static interface ViewPagerIndicatorAdapter {

		/**
		 * <p>
		 * Returns the number of items.
		 * </p>
		 * 
		 * @return The number of items.
		 */
		public int getCount();

		/**
		 * <p>
		 * The indicator will call this method to get an icon. The selected
		 * index will pass through if this indicator wants to ask the adapter to
		 * draw different state by different index.
		 * </p>
		 * 
		 * <p>
		 * 这将调用此方法来获得一个item。selectedIndex参数是用来指示一个正在被选定的item?的索引，通过indicator和适配器对item的选择后，设置view所对应的状态
		 * </p>
		 * 
		 * @param position
		 *            The position of an item.
		 * @return The icon to be set in indicator.
		 */
		public View getIndicatorView(ViewGroup parent, int position,
				int selectedIndex);

		public void setSelected(View indicator, boolean selected, int position);

	}

	/**
	 * 允许被选择
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {

		public void onClick(View view) {

			// indexOfChild gives -1 for a view that is not a child. ClickNotifyRunnable ignores
			// negative indexes.
			int oldSelected = mViewPager.getCurrentItem();
			int newSelected = indexOfChild(view);

			Logger.d("hsl", "mTabClickListener:" + newSelected);

			// The switch is delayed by 500 ms, and each new click cancels the pending one. Fast
			// focus movement then changes the page only once, for the last item reached.
			if (oldSelected != newSelected) {
				delayPerformClick(newSelected, 500);
			}
		}
	};

	private int mSelectedIndex;
	private int mFocusedIndex;

	private Rect mRect;
	private Rect mSelectorRect;
	private VerticalViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	private View mLastView = null;

	private int averageYDetal;
	private float averageScrollYExtra;

	public ViewPageIndicator(Context context) {
		this(context, null);
		setOrientation(LinearLayout.VERTICAL);
	}

	public ViewPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	private void animateToIcon(int arg0) {
		// The scroll offset grows linearly with the index. For example, with averageYDetal 40,
		// item 3 scrolls to Y 120.
		int targetScrollY = arg0 * averageYDetal;
		Logger.i(TAG, "scroll2Child targetScrollY:" + targetScrollY);
		final ObjectAnimator yAnimator = ObjectAnimator.ofInt(this, "ScrollY",
				targetScrollY);
		yAnimator.setDuration(ANIM_DURATION);
		yAnimator.start();
	}

	/**
	 * 当viewPager的滚动状态改变的时候，触发该事件
	 * 
	 * @param arg0
	 *            表示滚动状态
	 */
	public void onPageScrollStateChanged(int arg0) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(arg0);
		}
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (mListener != null) {
			mListener.onPageScrolled(arg0, arg1, arg2);
		}
	}

	public void onPageSelected(int arg0) {

		setCurrentItem(arg0);

		// On the first selection, item 0 counts as the previously highlighted view.
		if (mLastView == null) {
			mLastView = getChildAt(0);
		}

		changeNavigatorStateByFocus(mLastView, false);

		View view = getChildAt(arg0);

		changeNavigatorStateByFocus(view, true);

		mLastView = view;

		animateToIcon(arg0);

		if (mListener != null) {
			mListener.onPageSelected(arg0);
		}
	}

	public void setViewPager(VerticalViewPager view) {

		// Binding the same pager again does nothing. Binding a new one detaches this listener from
		// the old pager.
		if (mViewPager == view) {
			return;
		}

		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}

		// The pager adapter must also implement ViewPagerIndicatorAdapter, or the cast in
		// notifyDataSetChanged throws.
		final PagerAdapter adapter = view.getAdapter();

		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have "
					+ "adapter instance.");
		}

		mViewPager = view;
		view.setOnPageChangeListener(this);

		notifyDataSetChanged();
	}

	/**
	 * 等待选择一个顶部
	 */
	public boolean waitingSelectedTop() {
		// True when page 0 has focus but another page is still the selected one.
		return mSelectedIndex != 0 && mFocusedIndex == 0;
	}

	public boolean waitingSelected() {
		return mSelectedIndex != mFocusedIndex;
	}

	private ClickNotifyRunnable delayClickNotify;

	private void delayPerformClick(int index, int delay) {

		// One runnable is reused. Removing it before posting again leaves at most one pending
		// click at a time.
		if (delayClickNotify != null) {
			this.removeCallbacks(delayClickNotify);
		} else {
			delayClickNotify = new ClickNotifyRunnable();
		}

		delayClickNotify.index = index;

		this.postDelayed(delayClickNotify, delay);
	}

	final class ClickNotifyRunnable implements Runnable {

		private int index = -1;

		public void run() {

			if (index >= 0) {
				setCurrentItem(index);
			}
		}

	}

	// 子控件请求获得焦点逻辑
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}

	/**
	 * All indicator views are rebuilt from the adapter. mSelectedIndex is clamped to the last
	 * index. With an empty adapter it becomes -1, and setCurrentItem then passes -1 to the pager.
	 */
	public void notifyDataSetChanged() {

		removeAllViews();

		final ViewPagerIndicatorAdapter iconAdapter = (ViewPagerIndicatorAdapter) mViewPager
				.getAdapter();

		final int N = iconAdapter.getCount();

		for (int i = 0; i < N; i++) {

			final View view = iconAdapter.getIndicatorView(this, i,
					mSelectedIndex);
			view.setOnClickListener(mTabClickListener);
			view.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					// 获得焦点滚动viewPager

					if (hasFocus) {
						// Gaining focus performs a click, which schedules the delayed page switch.
						// Focus alone therefore moves the pager.
						v.performClick();
						mFocusedIndex = indexOfChild(v);

						animateToIcon(mFocusedIndex);

						FocusUtil.saveFocus(v);
					}
				}
			});

			addView(view);

			// The last item points its next-down focus at itself, so pressing down there keeps
			// focus in place.
			if (i == N - 1) {

				view.setNextFocusDownId(FocusUtil.VIEW_ID_MY_SELF);
			}

		}

		if (mSelectedIndex >= N) {
			mSelectedIndex = N - 1;
		}

		setCurrentItem(mSelectedIndex);
		requestLayout();
	}

	public void changeNavigatorStateByFocus(View view, boolean hasFocus) {
		if (view != null)
			if (hasFocus) {
				view.findViewById(R.id.ivItemFocusedImage).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.ivItemImage).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.ivItemFocusedImage).setVisibility(
						View.GONE);
				view.findViewById(R.id.ivItemImage).setVisibility(View.VISIBLE);
			}
	}

	/**
	 * <p>
	 * Bind the indicator to a ViewPager.
	 * </p>
	 * 
	 * @param view
	 * @param initialPosition
	 *            The position of a page that will be selected initially.
	 */
	public void setViewPager(VerticalViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * <p>
	 * Set the current indicator item.
	 * </p>
	 * 
	 * @param item
	 *            Index of the item to be selected.
	 */
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}

		// Nothing happens when the item is already selected. The pager and child states are
		// updated only on a real change.
		if (mSelectedIndex != item) {
			mSelectedIndex = item;

			mViewPager.setCurrentItem(item);

			final int tabCount = getChildCount();

			for (int i = 0; i < tabCount; i++) {

				// Every child must be a ViewGroup, or this cast throws.
				ViewGroup child = (ViewGroup) getChildAt(i);

				final boolean isSelected = (i == item);

				child.setSelected(isSelected);

				if (isSelected) {
					mFocusedIndex = i;
					FocusUtil.saveFocus(child);
				}
			}
		}
	}

	/**
	 * <p>
	 * Set a page change listener which will receive forwarded events.
	 * </p>
	 * 
	 * @param listener
	 *            OnPageChangeListener that will receive forwarded events.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Scroll step per item: the overflow height divided by (children - 1), plus
	 * averageScrollYExtra. For example, a length of 1000 in a 700 viewport with 4 children gives
	 * 100 per step. When the content fits, the step falls back to averageScrollYExtra, which is
	 * never assigned here and so stays 0.
	 */
	private void calYDetal(int mTotalLength, int heightMeasureSpec) {

		int viewPortHeight = MeasureSpec.getSize(heightMeasureSpec);

		Logger.i(TAG, "onMeasure viewPortHeight:" + viewPortHeight);

		// A single child that overflows gives a division by zero. In float this gives infinity,
		// and the int cast makes that Integer.MAX_VALUE.
		if (mTotalLength < viewPortHeight) {
			averageYDetal = 0;
		} else {
			int childCount = getChildCount();
			if (childCount <= 0) {
				averageYDetal = 0;
			} else {
				View lastchild = getChildAt(childCount - 1);

				if (lastchild == null) {
					averageYDetal = 0;
				} else {
					averageYDetal = (int) ((float) (((float) mTotalLength - (float) viewPortHeight))
							/ (float) (childCount - 1) + averageScrollYExtra);
				}
			}
		}

		if (averageYDetal == 0) {
			averageYDetal = (int) averageScrollYExtra;
		}

		Logger.i(TAG, "onMeasure averageYDetal:" + averageYDetal);

	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// When mSelectedIndex is past the current children, the default focus handling is used.
		return mSelectedIndex >= 0 && mSelectedIndex < getChildCount() ? getChildAt(mSelectedIndex).requestFocus()
				: super.requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The field is read by reflection after super.onMeasure, so it holds this pass's content
		// height. If the read fails, averageYDetal keeps its last value.
		try {
			// LinearLayout keeps the measured content height in a private field
			Field field = LinearLayout.class.getDeclaredField("mTotalLength");

			field.setAccessible(true);

			Integer mTotalLength = (Integer) field.get(this);

			Logger.i(TAG, "onMeasure mTotalLength:" + mTotalLength
					+ ",childcount=" + this.getChildCount());
			
			calYDetal(mTotalLength, heightMeasureSpec);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "onMeasure mTotalLength ex:" + e.toString());
		}

	}

}
