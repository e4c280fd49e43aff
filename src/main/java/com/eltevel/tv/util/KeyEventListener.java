/*
 * Contract for components that take a key event with a code and return an int telling the caller
 * what to do next: DISPATCH_KEYEVENT or one of the show, hide or light action codes.
 */
package com.eltevel.tv.util;

import android.view.KeyEvent;

public interface KeyEventListener {
    /**
     * 0xf0 is 240, outside the 1 to 10 range of the action codes, so it cannot be confused with
     * any of them.
     */
    public static final int DISPATCH_KEYEVENT = 0xf0;
    public static final int SHOW_FILTER = 1;// 显示筛选条
    public static final int HIDE_FILTER = 2;// 隐藏筛选条
    public static final int SHOW_TABBAR = 3;// 显示标签栏
    public static final int HIDE_TABBAR = 4;// 隐藏标签栏
    public static final int SHOW_RELATED = 5;
    public static final int HIDE_RELATED = 6;
    public static final int HIDE_CHILD_TABBAR = 7;
    public static final int TURN_ON_LIGHT = 8;
    public static final int SHOW_All_VIDEOS_FILTER = 9;
    public static final int HIDE_All_VIDEOS_FILTER = 10;

    public int OnKeyEvent(int what, KeyEvent event);
}
