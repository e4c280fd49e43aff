/*
 * A GridView that measures itself tall enough to show every row rather than a fixed scrolling
 * window; its scroll-metric overrides return the superclass values unchanged.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StrechedGridView extends GridView {
    
    public StrechedGridView(Context context) {
        super(context);
    }
    
    public StrechedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public StrechedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits. AT_MOST with this very large limit lets the grid report the full height of its
        // content.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
    
    @Override
    protected int computeVerticalScrollExtent() {
        int extent = super.computeVerticalScrollExtent();
        return extent;
    }
    
    @Override
    protected int computeVerticalScrollOffset() {
        int offset = super.computeVerticalScrollOffset();
        return offset;
    }
    
    @Override
    protected int computeVerticalScrollRange() {
        int range = super.computeVerticalScrollRange();
        return range;
    }
    
}
