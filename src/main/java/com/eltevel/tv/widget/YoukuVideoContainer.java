/*
 * Restores keyboard focus inside a container of video items from a Bundle handed in through
 * saveFocus. restoreFocus tries, in order, the view with a positive saved "id", then an item whose
 * R.id.item_position tag equals the saved "position", then selecting that position in the
 * video_container GridView. With no saved state it focuses the container itself.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.IFocusColleage;
import com.eltevel.tv.util.ViewUtil;

public class YoukuVideoContainer extends LinearLayout implements IFocusColleage{
    private static final String TAG = YoukuVideoContainer.class.getSimpleName();

    private Bundle mSavedFocusState;

    public YoukuVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YoukuVideoContainer(Context context) {
        super(context);
    }

    @Override
    public void saveFocus(Bundle savedState) {
        // Keeps the caller's Bundle reference; passing null makes restoreFocus fall back to
        // focusing this container.
        mSavedFocusState = savedState;
    }

    @SuppressWarnings("unused")
    private boolean isChildOf(ViewGroup parentView, View childView) {
        if (childView == null || parentView == null) {
            return false;
        }
        boolean isChild = false;
        ViewParent p = childView.getParent();
        while (p != null) {
            if (p instanceof ViewGroup) {
                if ((ViewGroup)p == parentView) {
                    return true;
                }
            } else {
                break;
            }
            p = p.getParent();
        }
        return isChild;
    }

    @Override
    public boolean restoreFocus() {
        boolean success = false;
        if (mSavedFocusState != null) {
            // Bundle.getInt returns 0 for a missing key, so a state without "id" takes the
            // position path, and one without "position" matches the item tagged 0.
            int id = mSavedFocusState.getInt("id");
            // A positive id has priority over position; if findViewById returns null here, focus
            // is not restored.
            if (id > 0) {
                View target = findViewById(id);
                success = target != null && target.requestFocus();
            } else {
                int restorePositionId = mSavedFocusState.getInt("position", 0);
                if (restorePositionId >= 0) {
                    for (View v : ViewUtil.findViewsWithTagId(this, R.id.item_position)) {
                        // Each tag must be an Integer; the first match returns its requestFocus
                        // result directly, even false, skipping the GridView fallback.
                        int position = (Integer)v.getTag(R.id.item_position);
                        if (restorePositionId == position) {
                            return v.requestFocus();
                        }
                    }
                }
                // Reached when no tagged item matches or the position is negative; if the layout
                // has no video_container view, g is null and success stays false.
                int position = mSavedFocusState.getInt("position");
                GridView g = ((GridView)findViewById(R.id.video_container));
                if (g != null) {
                    g.setSelection(position);
                    success = g.requestFocus();
                }
            }
        } else {
            success = requestFocus();
        }
        return success;
    }
}
