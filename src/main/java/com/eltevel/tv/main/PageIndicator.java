package com.eltevel.tv.main;

import android.support.v4.view.ViewPager;

/**
 * Vertical pager indicator. It listens to page changes itself, and setOnPageChangeListener lets
 * one extra listener receive the same events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void notifyDataSetChanged();

	public abstract void setViewPager(VerticalViewPager view);
	
	public abstract void setViewPager(VerticalViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current indicator item.
	 * </p>
	 * 
	 * @param item
	 *            Index of the item to be selected.
	 */
	public abstract void setCurrentItem(int item);

	/**
	 * <p>
	 * Set a page change listener which will receive forwarded events.
	 * </p>
	 * 
	 * @param listener
	 *            OnPageChangeListener that will receive forwarded events.
	 */
	public abstract void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener);

}
