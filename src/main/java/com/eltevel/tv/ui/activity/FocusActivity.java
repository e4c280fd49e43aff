/*
 * Routes D-pad focus moves between focus-colleague containers for every activity built on it.
 * onKeyDown lets the superclass try first. For an unhandled arrow key it asks FocusFinder for the
 * next view. When that move would cross from one IFocusColleage ancestor to a different one, focus
 * goes to the target colleague's restoreFocus() instead. Leftward crossings are swallowed unless
 * the focused view carries the first_module tag.
 */
package com.eltevel.tv.ui.activity;

import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.IFocusColleage;

public abstract class FocusActivity extends BaseActivity {
    private static final String TAG = FocusActivity.class.getSimpleName();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass gets the first chance. The focus logic below runs only when it returns
        // false, and its result becomes the method's return value.
        boolean handled = super.onKeyDown(keyCode, event);
        // -1 marks a key that is not an arrow, so other keys fall straight through with the
        // superclass result.
        int direction = -1;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            direction = View.FOCUS_DOWN;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            direction = View.FOCUS_UP;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            direction = View.FOCUS_LEFT;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            direction = View.FOCUS_RIGHT;
        }
        if (!handled && -1 != direction) {
            View decorView = getWindow().getDecorView();
            View focus = decorView.findFocus();
            View nFocus = FocusFinder.getInstance().findNextFocus(
                    (ViewGroup) decorView, focus, direction);
            if (nFocus != null) {
                IFocusColleage focusColleage = IFocusColleage.Util
                        .findFocusColleageUp(focus);
                IFocusColleage nFocusColleage = IFocusColleage.Util
                        .findFocusColleageUp(nFocus);
                // Only a move from one colleague to a different one is intercepted. Moves inside
                // the same colleague, or to or from a view with no colleague, leave handled false.
                if (focusColleage != null && focusColleage != nFocusColleage
                        && nFocusColleage != null) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                        Log.d(TAG, "focus escape from " + focusColleage
                                + " to " + nFocusColleage);
                        View colleageView = (View) focusColleage;
                        int nextId = -1;
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            nextId = colleageView.getNextFocusDownId();
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            nextId = colleageView.getNextFocusUpId();
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            nextId = colleageView.getNextFocusLeftId();
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            nextId = colleageView.getNextFocusRightId();
                        }
                        // an explicit next-focus id on the colleague wins over the found one
                        if (nextId != -1) {
                            View nColleageView = decorView.findViewById(nextId);
                            if (nColleageView != null
                                    && nColleageView instanceof IFocusColleage) {
                                nFocusColleage = (IFocusColleage) nColleageView;
                            }
                        }
                        // Whatever restoreFocus returns becomes the key's handled result.
                        handled = nFocusColleage.restoreFocus();
                    } else if (focus.getTag(R.id.first_module) != null) {
                        handled = decorView.findViewById(
                                R.id.editor_recommend).requestFocus();
                    } else {
                        Log.d(TAG,
                                "prevent focus transfer from right to left.");
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }
}
