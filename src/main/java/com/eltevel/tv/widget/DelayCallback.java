/*
 * Callback contract whose one method takes no arguments and returns nothing.
 */
package com.eltevel.tv.widget;

public interface DelayCallback {
    public void callback();
}
