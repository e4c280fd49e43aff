/*
 * List whose focusable rows can steer D-pad up/down. onKeyDown asks findNewFocusView for a target,
 * gives it focus, then makes its row the selection and scrolls the row fully into view. When no
 * usable target comes back, the framework ListView handles the key as usual.
 */
package com.eltevel.tv.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * 条目可获焦时，上/下键的下一个焦点可以由子类的 findNewFocusView 决定。
 */
public class ListView extends AbsListView {

	public ListView(Context context) {
		super(context);
	}

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 焦点在 selectedView（有焦点的那一行）里、按 direction 方向移动时应该获得焦点的View。
	 * 返回 null 时按列表默认的方式查找和滚动。
	 */
	protected View findNewFocusView(int direction, View selectedView) {
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key other than up/down maps to 0 and skips the custom path.
		int direction = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) ? FOCUS_DOWN
				: (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? FOCUS_UP : 0;
		View row = getFocusedChild();
		// Only used when items can take focus, a row currently holds focus, and the key is pressed
		// without modifiers.
		if (direction != 0 && getItemsCanFocus() && row != null && event.hasNoModifiers()) {
			View next = findNewFocusView(direction, row);
			// The target must differ from the current focus, lie inside a row of this list (a
			// valid position), and actually accept focus. If any check fails, super handles the
			// key.
			if (next != null && next != row.findFocus() && getPositionForView(next) != INVALID_POSITION
					&& next.requestFocus(direction)) {
				showRowOf(next);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 让 view 所在的行成为选中行，并整行显示在列表里
	 */
	private void showRowOf(View view) {
		View row = view;
		// Climbs from the view to this list's direct child, which is the row. The position check
		// in onKeyDown has already shown the view is inside this list, so the loop ends.
		while (row.getParent() != this) {
			row = (View) row.getParent();
		}
		int top = row.getTop();
		int bottom = getHeight() - getListPaddingBottom();
		// Rows running past the bottom are pulled up: with height 600 and bottom padding 20,
		// bottom is 580; a row at top 500 and 120 high ends at 620, so top becomes 460. The top
		// clamp comes after, so a row taller than the space lines up with the top.
		if (top + row.getHeight() > bottom) {
			top = bottom - row.getHeight();
		}
		if (top < getListPaddingTop()) {
			top = getListPaddingTop();
		}
		// setSelectionFromTop measures its offset from inside the top padding, so the padding is
		// taken off.
		setSelectionFromTop(getPositionForView(row), top - getListPaddingTop());
	}
}
