/*
 * Callback interface whose single method, onHourlyChimeSignal, takes and returns nothing.
 */
package com.youku.lib.widget;

public abstract interface HourlyChimeListener
{
  public abstract void onHourlyChimeSignal();
}
