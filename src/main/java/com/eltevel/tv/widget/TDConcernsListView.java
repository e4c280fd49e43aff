/*
 * A list that ignores D-pad up or down presses that arrive too soon after the last accepted press
 * in the same direction. It also uses a fixed fading edge length and a fixed maximum scroll
 * amount.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.eltevel.tv.support.v4.widget.ListView;
import com.youku.lib.R;

public class TDConcernsListView extends ListView {

    private long lastPressDownTime;
    private long lastPressUpTime;
    private long minPressInterval = 600;

    public TDConcernsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TDConcernsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDConcernsListView(Context context) {
        super(context);
    }

    @Override
    public int getVerticalFadingEdgeLength() {
        return (int)getResources().getDimension(R.dimen.px290);
    }

    @Override
    public int getMaxScrollAmount() {
        return 1000;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example with the 600 ms interval: a down press at 1000 ms is accepted, and one at 1400
        // ms is consumed and dropped without updating the time. One at 1650 ms is then accepted.
        // Up and down keep separate times, so an up press right after a down press goes through.
        long curTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (curTime - lastPressDownTime < minPressInterval) {
                return true;
            }
            lastPressDownTime = curTime;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (curTime - lastPressUpTime < minPressInterval) {
                return true;
            }
            lastPressUpTime = curTime;
        }
        return super.onKeyDown(keyCode, event);
    }
}
