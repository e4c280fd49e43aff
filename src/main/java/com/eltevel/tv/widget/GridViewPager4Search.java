/*
 * Search-page GridViewPager that hides the left arrow, shows the right one whenever there is more
 * than one page, focuses the first or last item by paging direction and reports D-pad up to a
 * ScrollEventHandler.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class GridViewPager4Search extends GridViewPager {

    private ScrollEventHandler handler;

    public GridViewPager4Search(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewPager4Search(Context context) {
    	
        super(context);
    }

    /** 页码下标的左右布局控制 */
    protected void setPageRightLeftNav(int pageNum) {

        if (totalPage > 1) {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }
    
   
    /** 设置焦点 */
	protected void setFocus(int currentPage) {
		ViewGroup row = viewLists.get(currentPage);
		// prePageNo below currentPage focuses the page's first child and above it the last; equal
		// values leave focus alone.
		if (prePageNo < currentPage) {
			row.getChildAt(0).requestFocus();
		} else if (prePageNo > currentPage) {
			row.getChildAt(row.getChildCount() - 1).requestFocus();
		}
	}

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Fires on both press and release of up, before the base lock check decides whether the
        // key is consumed.
        if (keyCode==KeyEvent.KEYCODE_DPAD_UP && handler != null) {
            handler.onScrollToTop();
        }
        return super.onKey(v, keyCode, event);
    }

    public void setScrollEventHandler(ScrollEventHandler handler) {
        this.handler = handler;
    }

    public interface ScrollEventHandler {
         void onScrollToTop();
    }


}
