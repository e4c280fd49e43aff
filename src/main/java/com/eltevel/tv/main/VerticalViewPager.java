/*
 * A ViewPager that pages up and down while keeping ViewPager's own horizontal paging logic
 * underneath. The page transformer cancels each page's horizontal offset and moves the page
 * vertically by the same number of pages. Touch events have their axes swapped before ViewPager
 * sees them. D-pad up/down first move focus inside the current page and only change page when no
 * focus target is left. onLayout applies the transform again, so pages that had no size when first
 * transformed end up in place.
 */
package com.eltevel.tv.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的 ViewPager：页面变换把横向排列的页面画成上下排列，触摸事件交换横纵坐标，
 * 方向键上/下在页内找不到下一个焦点时翻到上一页/下一页（左右键不翻页）。
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Field initializers run after super() returns and before the constructor calls init(), so
	 * setPageTransformer always receives this object, never null; onLayout reuses the same
	 * instance.
	 */
	private final VerticalPageTransformer mTransformer = new VerticalPageTransformer();

	private void init() {
		setPageTransformer(true, mTransformer);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * 新加的页面在滚动时可能还没有尺寸：排好之后按当前位置重新变换一次
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Width of one page's area. Before measuring this is zero or less, so the loop never runs
		// and the division below never sees zero.
		int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		for (int i = 0; clientWidth > 0 && i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Decor children stay fixed on screen; only real pages are moved.
			if (!((LayoutParams) child.getLayoutParams()).isDecor) {
				// Gives the position value ViewPager itself would pass: a page whose left is 1080
				// with scrollX 0 and a client width of 1080 gives 1, meaning one page below the
				// current one.
				mTransformer.transformPage(child, (float) (child.getLeft() - getScrollX()) / clientWidth);
			}
		}
	}

	/**
	 * position 是页面左边离当前位置有几个页宽（页间距也算在里面）：
	 * 抵消横向的位移，换成同样页数的纵向位移
	 */
	private class VerticalPageTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			int width = page.getWidth();
			// A page with no width yet is left as it is; the next onLayout transforms it again
			// once it is measured.
			if (width == 0) {
				return;
			}
			// Turns the offset into whole pages including the margin. With width 1000 and margin
			// 20, a page one step away has position 1020/1000 = 1.02, so pages = 1.02*1000/1020 =
			// 1. translationX = -1020 moves it back over the current page, and translationY =
			// 1*(height+20) places it one page below.
			float pages = position * width / (width + getPageMargin());
			page.setTranslationX(width * -position);
			page.setTranslationY(pages * (page.getHeight() + getPageMargin()));
		}
	}

	/**
	 * 把纵向的手势换成 ViewPager 认识的横向手势（再换一次就还原）
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Before layout the size is zero; the event then passes through unchanged instead of
		// dividing by zero.
		if (width > 0 && height > 0) {
			// Scales each axis onto the other. On a 1920x1080 pager a touch at (100, 270) becomes
			// (480, 56.25); applying the swap again gives back (100, 270). onInterceptTouchEvent
			// relies on this to restore the event.
			float newX = (ev.getY() / height) * width;
			float newY = (ev.getX() / width) * height;
			ev.setLocation(newX, newY);
		}
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// 子View收到的还是原来的坐标
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Here ViewPager's own drag and fling handling works on the swapped coordinates, so a
		// vertical swipe drives its horizontal paging.
		return super.onTouchEvent(swapXY(ev));
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		// Only key down is remapped; key up and every other key go to ViewPager's default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				return arrowScrollVertical(FOCUS_UP);
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return arrowScrollVertical(FOCUS_DOWN);
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// 页面上下排列，左右键留给普通的焦点移动
				return false;
			default:
				break;
			}
		}
		return super.executeKeyEvent(event);
	}

	/**
	 * 页内还有下一个焦点就移过去，否则翻页
	 */
	private boolean arrowScrollVertical(int direction) {
		View currentFocused = findFocus();
		// findFocus returns this pager when the pager itself holds focus; passing null makes
		// FocusFinder search from the pager's edge instead.
		if (currentFocused == this) {
			currentFocused = null;
		}
		View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);
		// A result equal to the current focus means nothing new can take focus in that direction
		// inside the page.
		if (nextFocused != null && nextFocused != currentFocused) {
			return nextFocused.requestFocus(direction);
		}
		// On item 2, down asks for item 3. On item 0, up asks for -1, which fails the bounds
		// check; false is returned, so the key is not consumed and can be handled elsewhere.
		int item = getCurrentItem() + (direction == FOCUS_DOWN ? 1 : -1);
		if (getAdapter() == null || item < 0 || item >= getAdapter().getCount()) {
			return false;
		}
		// Smooth scroll; the vertical look comes from the transformer being applied as the pager
		// scrolls.
		setCurrentItem(item, true);
		return true;
	}
}
