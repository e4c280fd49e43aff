/*
 * Declares page-selection callbacks: listeners get page changes and index updates, and a
 * dispatcher adds, removes and notifies them.
 */
package com.eltevel.tv.main;

public class PagerHelper {

	public interface PagerSelectListener {
		public void onPageChanged(int position);
		public void setPageIndex(int index);
	}
	
	public static interface PageListenerDispatcher{
		public void addPagerListener(PagerSelectListener pagerSelectListener);
		public void removePagerListener(PagerSelectListener pagerSelectListener);
		public void dispatchPageSelected(int position);
	}
}
