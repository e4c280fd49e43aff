/*
 * A list that, when focus moves up or down, searches from a point at the right edge of the
 * currently focused element instead of using the superclass's choice; left and right moves still
 * use the superclass. It also takes its fading edge length from a dimension resource and fixes its
 * maximum scroll amount at 1000.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewParent;

import com.eltevel.tv.support.v4.widget.ListView;
import com.youku.lib.R;

public class UserConcernsListView extends ListView {

    public UserConcernsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserConcernsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserConcernsListView(Context context) {
        super(context);
    }
    
    @Override
    public int getVerticalFadingEdgeLength() {
        return (int)getResources().getDimension(R.dimen.px500);
    }

    @Override
    public int getMaxScrollAmount() {
        return 1000;
    }
    
    @Override
    protected View findNewFocusView(int direction, View previouslyFocusedRect) {
        View view = null;
        if ((direction == FOCUS_DOWN)
                || (direction == FOCUS_UP)) {
            int ySearchPoint = 0;
            int currentFocusTop =0;
            int currentFocusBottom= 0;
            int currentFocusRight=0;
            int currentFocusLeft=0;
            // previouslyFocusedRect is the row view. When the row holds focus, the bounds of its
            // focused descendant are converted into the row's coordinates by adding the offsets of
            // each parent up to the row; otherwise all offsets stay 0.
            if(previouslyFocusedRect!=null && previouslyFocusedRect.hasFocus())
            {
                 view = previouslyFocusedRect.findFocus();
                 if(view!=null)
                 {   
                     currentFocusTop = view.getTop();
                     currentFocusBottom = view.getBottom();
                     currentFocusRight = view.getRight();
                     currentFocusLeft = view.getLeft();
                     // convert the focused child's bounds into the selected row's coordinates
                     ViewParent viewParent = view.getParent();
                     while(viewParent!=null&&!viewParent.equals(previouslyFocusedRect))
                     {
                         currentFocusTop += ((View)viewParent).getTop();
                         currentFocusBottom += ((View)viewParent).getTop();
                         currentFocusLeft += ((View)viewParent).getLeft();
                         currentFocusRight += ((View)viewParent).getLeft();
                         viewParent = viewParent.getParent();
                     }
                 }
            }
            Rect mTempRect =new Rect();
            // The search rect is a single point at the focused element's right edge. Example: row
            // top 200, height 100, focused element top 20, bottom 60, right 150 within the row.
            // Moving down gives (150, 320), and moving up gives (150, 200 + 60 - 100) = (150,
            // 160).
            if (direction == FOCUS_DOWN) {
                ySearchPoint = previouslyFocusedRect.getBottom();
                mTempRect.set(currentFocusRight, ySearchPoint+currentFocusTop, currentFocusRight, ySearchPoint+currentFocusTop);
            } else if (direction == FOCUS_UP) {
                ySearchPoint = previouslyFocusedRect.getTop();
                mTempRect.set(currentFocusRight, ySearchPoint+currentFocusBottom-previouslyFocusedRect.getHeight(), currentFocusRight, ySearchPoint+currentFocusBottom-previouslyFocusedRect.getHeight());
            }
            Log.d("focus", "mTempRect:"+mTempRect);
            // FocusFinder searches this list from that point in the given direction, and its
            // result, possibly null, is returned as is.
            view = FocusFinder.getInstance().findNextFocusFromRect(this, mTempRect, direction);
        } else {
            view = super.findNewFocusView( direction,  previouslyFocusedRect);
        }
        return view;
    }

}
