/*
 * Checks VerticalViewPager with three Button pages, WIDTH by HEIGHT, separated by MARGIN. The
 * adapter adds and removes the same fixed Button objects. layout forces an exact measure and
 * layout between two drains of the main looper. drawnLeft and drawnTop add each page's translation
 * to its laid-out edge. Across, they also subtract the pager's horizontal scroll; no vertical
 * scroll is subtracted, so expected tops are already relative to the visible area.
 */
package com.eltevel.tv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerticalViewPagerTest {

	private static final int WIDTH = 300;
	private static final int HEIGHT = 200;
	private static final int MARGIN = 10;

	private VerticalViewPager pager;
	private final View[] pages = new View[3];

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		pager = new VerticalViewPager(activity, null);
		for (int i = 0; i < pages.length; i++) {
			Button button = new Button(activity);
			button.setText("page " + i);
			pages[i] = button;
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity works because instantiateItem returns the page view itself as its key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same Button instances are reused, so destroyItem must detach them before
				// they can be added again.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setPageMargin(MARGIN);
		activity.setContentView(pager, new ViewGroup.LayoutParams(WIDTH, HEIGHT));
		layout();
		// The first page holds focus, so key events dispatched to the pager have a focused child
		// to move from.
		pages[0].requestFocus();
	}

	private void layout() {
		// Drains queued work, then measures exactly WIDTH by HEIGHT and lays out, then drains what
		// the layout posted.
		shadowOf(Looper.getMainLooper()).idle();
		pager.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, WIDTH, HEIGHT);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** where the page is drawn, relative to the pager's visible area */
	private static int drawnLeft(VerticalViewPager pager, View page) {
		// Translations are floats, so positions are rounded before comparing.
		return Math.round(page.getLeft() + page.getTranslationX()) - pager.getScrollX();
	}

	private static int drawnTop(View page) {
		return Math.round(page.getTop() + page.getTranslationY());
	}

	@Test
	public void pagesAreDrawnOneBelowTheOther() {
		pager.setCurrentItem(1, false);
		layout();
		for (int i = 0; i <= 2; i++) {
			assertEquals(0, drawnLeft(pager, pages[i]));
			// With page 1 current, tops are -210, 0 and 210: one page height of 200 plus the
			// margin of 10 per step.
			assertEquals((i - 1) * (HEIGHT + MARGIN), drawnTop(pages[i]));
		}
	}

	@Test
	public void upAndDownKeysTurnPagesLeftAndRightDoNot() {
		// DOWN turns to the next page and reports the key handled.
		assertTrue(pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
		assertEquals(1, pager.getCurrentItem());
		// Sideways keys are not consumed and leave the page where it is.
		assertFalse(pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
		assertFalse(pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertEquals(0, pager.getCurrentItem());
		// the first page has nothing above it
		assertFalse(pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void swipingUpShowsTheNextPageSwipingSidewaysDoesNot() {
		// A 160-pixel upward drag at fixed x turns to page 1. A sideways drag of 260 pixels leaves
		// the page unchanged.
		swipe(150, 180, 150, 20);
		assertEquals(1, pager.getCurrentItem());
		swipe(280, 100, 20, 100);
		assertEquals(1, pager.getCurrentItem());
	}

	private void swipe(float fromX, float fromY, float toX, float toY) {
		// All events share the down time, with ten moves 10 ms apart and the up at 110 ms. Step 5
		// of the first swipe gives y = 180 + (20 - 180) * 5 / 10 = 100. The final drain lets the
		// resulting page change finish.
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			float x = fromX + (toX - fromX) * step / 10;
			float y = fromY + (toY - fromY) * step / 10;
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
