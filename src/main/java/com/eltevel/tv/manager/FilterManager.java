/*
 * Controls a filter fragment placed in the activity layout: the constructor finds it, sends its
 * results to the activity and hides it, then showFilter and hideFilter toggle it with fragment
 * transactions.
 */
package com.eltevel.tv.manager;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.fragment.FilterFragment;
import com.eltevel.tv.ui.fragment.IFilter;

public class FilterManager {
	public static final int FILTER_STYLE_VIDEOLIST = 0;
	public static final int FILTER_STYLE_UGC = 1;
	
	private FragmentActivity activity;
	private FilterFragment mFilter;
	private FrameLayout mFilterLayout;
	 
	/**
	 * The activity must implement IFilter.OnFilterResultListener and its layout must already hold
	 * filter_top_fragment and filter_top_layout, or the cast or registration fails.
	 */
	public FilterManager(FragmentActivity activity) {		
		this.activity = activity;
		mFilter = (FilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.filter_top_fragment);
		IFilter.OnFilterResultListener resultListener = (IFilter.OnFilterResultListener) activity;
		mFilter.registerOnFilterResultListener(resultListener);
		FragmentTransaction fTransaction = activity.getSupportFragmentManager().beginTransaction();
		fTransaction.hide(mFilter);
		fTransaction.commit();				
		mFilterLayout = (FrameLayout) activity.findViewById(R.id.filter_top_layout);
		
	}
	
	/**
	 * The container is always made visible and focus goes to it, then to the fragment; the
	 * fragment is shown only if hidden.
	 */
	public void showFilter() {
	
		mFilterLayout.setVisibility(View.VISIBLE);
		if (mFilter != null && !mFilter.isVisible()){
			FragmentTransaction fTransaction = activity.getSupportFragmentManager().beginTransaction();
			fTransaction.show(mFilter);
			fTransaction.commit();
		}
		mFilterLayout.requestFocus();
		mFilter.requestFocus();
	}
	
	//返回是否是直接隐藏
	public boolean hideFilter() {
		boolean directHide = false;
		if (mFilter != null && mFilter.isVisible()){
			FragmentTransaction fTransaction = activity.getSupportFragmentManager().beginTransaction();
			fTransaction.hide(mFilter);
			fTransaction.commit();
			directHide = true;
		}else {
			directHide = false;
		}
		return directHide;
	}
	
}
