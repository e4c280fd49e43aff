/*
 * Exercises AmazonListView inside a plain Robolectric activity, with TextAdapter items of fixed
 * size and MARGIN pixels apart. show builds the list from an orientation attribute, records every
 * selection and click position, and drains the main looper. press sends a key down and up pair and
 * drains again. start reads an item's leading edge along the list's axis.
 */
package com.eltevel.tv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmazonListViewTest {

	/**
	 * With ITEM 100, MARGIN 10 and LENGTH 250, items 0 and 1 fit whole (0–100, 110–210). Item 2
	 * would span 220–320, past the end, so reaching it forces a scroll.
	 */
	private static final int ITEM = 100;
	private static final int MARGIN = 10;
	private static final int LENGTH = 250;

	/** items of ITEM x ITEM pixels showing their text */
	static class TextAdapter extends AbstractAdapter<String> {
		/**
		 * Read by every holder in initView, so show sets it before setAdapter triggers the first
		 * layout.
		 */
		boolean focusable;

		TextAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		protected int getLayoutId(int position) {
			return android.R.layout.simple_list_item_1;
		}

		@Override
		protected ViewHolder<String> createViewHolder(int position) {
			return new ViewHolder<String>() {
				TextView text;

				@Override
				public void initView(int position, View convertView) {
					text = (TextView) convertView;
					// Overrides the layout's own size with a fixed square, so every item's
					// position can be computed exactly.
					text.getLayoutParams().width = ITEM;
					text.getLayoutParams().height = ITEM;
					text.setFocusable(focusable);
				}

				@Override
				public void updateView(String item, int position, int count) {
					text.setText(item);
				}
			};
		}
	}

	private final List<Integer> selections = new ArrayList<Integer>();
	private final List<Integer> clicks = new ArrayList<Integer>();
	private AmazonListView list;
	private TextAdapter adapter;

	private void show(String orientation, boolean itemsFocusable, String... items) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new AmazonListView(activity,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.orientation, orientation).build());
		adapter = new TextAdapter(activity, new ArrayList<String>(Arrays.asList(items)));
		adapter.focusable = itemsFocusable;
		list.setItemMargin(MARGIN);
		list.setItemsCanFocus(itemsFocusable);
		list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Checks that the view passed to the listener is the list's selected view at the
				// moment of the callback.
				assertSame(list.getSelectedView(), view);
				selections.add(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicks.add(position);
			}
		});
		list.setAdapter(adapter);
		boolean vertical = "vertical".equals(orientation);
		// The list is ITEM thick across its axis and LENGTH along it; horizontal gives 250 by 100.
		activity.setContentView(list, new ViewGroup.LayoutParams(vertical ? ITEM : LENGTH, vertical ? LENGTH : ITEM));
		// Focus and a drained looper let the first layout and the initial selection of item 0
		// happen before any test step.
		list.requestFocus();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int start(int position) {
		// The child index is the position minus the first visible one, so this works only for an
		// item currently laid out.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		return list.isVertical() ? child.getTop() : child.getLeft();
	}

	private boolean press(int keyCode) {
		// Only the down event's result is returned. The up is still sent so the key is not left
		// held.
		boolean handled = list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
		return handled;
	}

	@Test
	public void horizontalListMovesSelectionKeepsItInViewAndClicksIt() {
		show("horizontal", false, "a", "b", "c", "d", "e");
		assertFalse(list.isVertical());
		assertEquals(0, start(0));
		// 100 + 10 = 110 for the second item's leading edge.
		assertEquals(ITEM + MARGIN, start(1));
		assertEquals(Arrays.asList(0), selections);

		assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(ITEM + MARGIN, list.getSelectedViewOffset());
		assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT));
		// the third item did not fit: the list scrolled until it ends at the list's end
		assertEquals(2, list.getSelectedItemPosition());
		// 250 - 100 = 150, so the list moved by 70 from item 2's unscrolled start of 220.
		assertEquals(LENGTH - ITEM, start(2));
		assertEquals(LENGTH - ITEM, list.getSelectedViewOffset());
		// DOWN across a horizontal list is not handled, leaving it to the view's parent.
		assertFalse(press(KeyEvent.KEYCODE_DPAD_DOWN));
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertFalse("nothing after the last item", press(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(4, list.getSelectedItemPosition());
		// One selection callback per move; the refused RIGHT adds none.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), selections);

		// CENTER clicks the selected item, whose position is reported to the click listener.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Arrays.asList(4), clicks);
		assertEquals("e", ((TextView) list.getSelectedView()).getText().toString());
	}

	@Test
	public void selectionFromOffsetIsRestoredWithoutGapsAtTheEnds() {
		show("horizontal", false, "a", "b", "c", "d", "e");
		// Item 3 starts at 40, and item 2 at 40 - 10 - 100 = -70, partly off the start.
		list.setSelectionFromOffset(3, 40);
		idle();
		assertEquals(40, start(3));
		assertEquals(40 - MARGIN - ITEM, start(2));
		// Item 4 at 0 would leave 150 pixels empty after it, so it is placed at 150 to end at the
		// list's end.
		list.setSelectionFromOffset(4, 0);
		idle();
		assertEquals(LENGTH - ITEM, start(4));
		// Item 0 at 120 would leave a gap before it, so it is pinned at 0.
		list.setSelectionFromOffset(0, 120);
		idle();
		assertEquals(0, start(0));
	}

	@Test
	public void focusInsideItemsFollowsAndDrivesTheSelection() {
		show("vertical", true, "a", "b", "c", "d");
		// With focusable items, focus moving into a child makes that child the selection.
		list.getChildAt(1).requestFocus();
		idle();
		assertEquals(1, list.getSelectedItemPosition());
		assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(2, list.getSelectedItemPosition());
		assertTrue(list.getSelectedView().isFocused());
		// Focus follows the selection, and the list scrolls so item 2 ends at the list's end: 250
		// - 100 = 150.
		assertEquals(LENGTH - ITEM, start(2));
		// LEFT across a vertical list is not handled.
		assertFalse(press(KeyEvent.KEYCODE_DPAD_LEFT));
	}

	@Test
	public void updateListRefreshesANewListOrWhenForced() {
		show("vertical", false, "a", "b");
		// mLocalData is the adapter's own list. Passing the same list back unforced leaves the
		// count at 2, a forced update shows 3, and a different list refreshes without force.
		List<String> data = adapter.mLocalData;
		data.add("c");
		adapter.updateList(data);
		idle();
		assertEquals(2, list.getCount());
		adapter.updateList(data, true);
		idle();
		assertEquals(3, list.getCount());
		adapter.updateList(new ArrayList<String>(Arrays.asList("x")));
		idle();
		assertEquals(1, list.getCount());
		assertEquals("x", ((TextView) list.getChildAt(0)).getText().toString());
	}
}
