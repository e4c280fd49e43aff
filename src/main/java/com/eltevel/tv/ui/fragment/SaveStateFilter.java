/*
 * Horizontal grid that keeps D-pad left/right focus inside itself, marks one child as selected
 * with a recolored title, and sends incoming focus to a remembered child. Key handling first lets
 * the grid move focus, then consumes the key when the next target would lie outside.
 * setLastFocusView and cleanBeforeClose share mLastFocusView, and requestFocus prefers mSavedView,
 * then mLastFocusView, then the normal search. On attach, every nested ViewGroup is set to take
 * its drawable state from its children.
 */
package com.eltevel.tv.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.eltevel.tv.c.R;

public class SaveStateFilter extends BogusHorizontalGridView {
	private static final String TAG = SaveStateFilter.class.getSimpleName();
	public static final int COLOR_NORMAL = Color.rgb(140, 140, 140);
	/**
	 * -1 is 0xFFFFFFFF as an ARGB int, which is opaque white, the same value as Color.WHITE.
	 */
	public static final int COLOR_SELECTED = -1;
	private View mLastFocusView;
	/**
	 * Set from outside; when non-null it takes priority over mLastFocusView in requestFocus.
	 */
	public View mSavedView;

	public SaveStateFilter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SaveStateFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SaveStateFilter(Context context) {
		super(context);
		init();
	}

	void init() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The grid handles the key first; its result is then ORed with commonKeyEvent, so the key
		// counts as handled if either the grid used it or focus would have left.
		boolean ret = super.dispatchKeyEvent(event);

		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Only ACTION_DOWN is checked, so key-up events return super's result unchanged.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				boolean consumed = commonKeyEvent(event);
				ret |= consumed;
			}
			break;
		}

		return ret;
	}

	// Consumes the key when the next focus in that direction would leave this view
	private boolean commonKeyEvent(KeyEvent event) {
		boolean consumed = false;
		// findFocus may return null when no descendant holds focus; FocusFinder then searches from
		// the edge of this view.
		View currentFocused = findFocus();
		View nextFocused = null;
		int key = event.getKeyCode();
		if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
			nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, View.FOCUS_LEFT);
			// A null next target also gives consumed = true, because isParentOf returns false for
			// null; at the leftmost child the key is swallowed instead of moving focus out.
			consumed = !isParentOf(this, nextFocused);
		} else if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
			nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, View.FOCUS_RIGHT);
			consumed = !isParentOf(this, nextFocused);
		}

		return consumed;
	}

	/**
	 * check if the child is descendant of the parent
	 */
	public static boolean isParentOf(ViewGroup parent, View child) {
		if (parent == null || child == null) {
			return false;
		}

		boolean found = false;
		ViewParent _parent = child.getParent();
		if (_parent != null && _parent instanceof View) {
			if (parent == _parent) {
				found = true;
			} else {
				found = isParentOf(parent, (View) _parent);
			}
		}

		return found;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs only on attach, so ViewGroups added as children afterwards do not get the flag.
		traverse(this);
	}

	private void traverse(ViewGroup parent) {
		// With this flag the group's drawable state includes its children's states, so a focused
		// child also shows as focused on each ancestor down to this view.
		parent.setAddStatesFromChildren(true);
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				traverse((ViewGroup) child);
			}
		}
	}

	/**
	 * v must be non-null, since it is dereferenced below; passing the current view again skips the
	 * deselect and just reapplies selection and color.
	 */
	public void setLastFocusView(View v) {
		if (mLastFocusView != v && mLastFocusView != null) {
			mLastFocusView.setSelected(false);
			View title = mLastFocusView.findViewById(R.id.title);
			if (title != null && title instanceof TextView) {
				((TextView) title).setTextColor(COLOR_NORMAL);
			}
		}
		mLastFocusView = v;
		mLastFocusView.setSelected(true);
		View title = mLastFocusView.findViewById(R.id.title);
		if (title != null && title instanceof TextView) {
			((TextView) title).setTextColor(COLOR_SELECTED);
		}

	}

	public View getLastFocusView() {
		return mLastFocusView;
	}

	/**
	 * Picks the focused or normal bar background depending on whether this view or a descendant
	 * holds focus.
	 */
	void updateBackgroudBasedOnChildState() {
		int bgRes;
		if (hasFocus()) {
			bgRes =com.youku.lib.R.drawable.bar_filter_focused;
		} else {
			bgRes = com.youku.lib.R.drawable.bar_button_normal;
		}
		setBackgroundResource(bgRes);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// Returns true whenever a saved or last view exists, whatever that view's own requestFocus
		// returns.
		boolean ret = true;
		if (mSavedView != null) {
			mSavedView.requestFocus();
		} else {
			if (mLastFocusView != null) {
				mLastFocusView.requestFocus();
			} else {
				ret = super.requestFocus(direction, previouslyFocusedRect);
			}
		}

		return ret;
	}

	/**
	 * clear the selected state of the last focused view
	 */
	public void cleanBeforeClose() {
		if (mLastFocusView != null) {
			mLastFocusView.setSelected(false);
			View title = mLastFocusView.findViewById(R.id.title);
			if (title != null && title instanceof TextView) {
				((TextView) title).setTextColor(COLOR_NORMAL);
			}
		}
		// Clearing it makes the next requestFocus fall back to mSavedView or the default search.
		mLastFocusView = null;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
}
