/*
 * Checks that this package's ListView lets a subclass choose where DPAD_DOWN moves focus through
 * findNewFocusView, and that the row holding the chosen view becomes selected. RightColumnListView
 * always picks the second button of the next visible row. The test builds three rows of two
 * buttons, focuses the first row's left button and expects focus to land on the second row's right
 * button at position 1. It also checks that the scroll listener received the list itself after the
 * first layout.
 */
package com.eltevel.tv.support.v4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListViewTest {

	/** moving down goes to the right-hand button of the row below, not the one under the focus */
	static class RightColumnListView extends ListView {
		RightColumnListView(Context context) {
			super(context);
		}

		@Override
		protected View findNewFocusView(int direction, View selectedView) {
			// Adapter position of the row that holds the focused button.
			int row = getPositionForView(selectedView);
			// Any other direction, or no visible row below, returns null; for example, from row 2
			// of 3, row + 1 = 3 is greater than the last visible position 2.
			if (direction != FOCUS_DOWN || row + 1 > getLastVisiblePosition()) {
				return null;
			}
			// Subtracting the first visible position turns the adapter position into a child
			// index; child 1 of the row is its right button.
			return ((ViewGroup) getChildAt(row + 1 - getFirstVisiblePosition())).getChildAt(1);
		}
	}

	@Test
	public void downKeyFocusesTheViewTheSubclassPicksAndSelectsItsRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ListView list = new RightColumnListView(activity);
		// A one-element array so the anonymous listener can store the view it was given.
		final AbsListView[] scrolled = new AbsListView[1];
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrolled[0] = view;
			}
		});
		// Lets the buttons inside a row take focus instead of the row itself.
		list.setItemsCanFocus(true);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(parent.getContext());
				for (int i = 0; i < 2; i++) {
					Button button = new Button(parent.getContext());
					button.setText(position + "-" + i);
					// Two 100-wide buttons fill the 200-wide list, 60 high each.
					row.addView(button, new LinearLayout.LayoutParams(100, 60));
				}
				return row;
			}
		});
		// At 400 high, all three 60-high rows are visible, so getLastVisiblePosition is 2.
		activity.setContentView(list, new ViewGroup.LayoutParams(200, 400));
		// Idling runs the posted layout, which is what calls onScroll.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(list, scrolled[0]);

		View firstLeft = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		assertTrue(firstLeft.requestFocus());
		assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
		shadowOf(Looper.getMainLooper()).idle();
		View secondRight = ((ViewGroup) list.getChildAt(1)).getChildAt(1);
		assertTrue(secondRight.isFocused());
		// The row of the newly focused button, position 1, is now the selected item.
		assertEquals(1, list.getSelectedItemPosition());
	}
}
