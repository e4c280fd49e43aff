/*
 * ViewPager adapter over a caller-owned list of page slots, inflating the layout id it was given
 * whenever a slot is empty. getCount is the list size, so the caller sets the page count by how
 * many slots, null or filled, it puts in the list. instantiateItem fills and caches a slot, while
 * destroyItem removes the page and empties its slot again.
 */
package com.eltevel.tv.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baseproject.utils.Logger;

import java.util.ArrayList;

public class HistoryViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<ViewGroup> views;
	/**
	 * Layout inflated for every page this adapter creates.
	 */
	private int mId;
	private final static String TAG = "ProgramListViewPagerAdapter";

	public HistoryViewPagerAdapter(Context context, ArrayList<ViewGroup> view,
			int id) {
		this.mContext = context;
		views = view;
		mId = id;
	}

	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public int getCount() {
		return views.size();
	}

	public void destroyItem(View arg0, int arg1, Object arg2) {
		Logger.d(TAG, "destroyItem:" + arg1);
		// Skips positions beyond the list, e.g. when the caller shrank it after the page was
		// shown.
		if (arg1 < views.size()) {
			((ViewPager) arg0).removeView(views.get(arg1));
			// Emptying the slot makes the next instantiateItem inflate a fresh page.
			views.set(arg1, null);
		}
	}

	public Object instantiateItem(View arg0, int arg1) {
		Logger.d(TAG, "instantiateItem:" + arg1);
		ViewGroup vg = views.get(arg1);
		if (vg == null) {
			// Cached back into the caller's list so the same view is returned while the page stays
			// alive.
			vg = (ViewGroup) LayoutInflater.from(mContext).inflate(mId, null);
			views.set(arg1, vg);
		}
		((ViewPager) arg0).addView(views.get(arg1), 0);
		return views.get(arg1);
	}

	public void finishUpdate(ViewGroup arg0) {
		super.finishUpdate(arg0);
	}

	/**
	 * The inherited default reports pages as unchanged, so notifyDataSetChanged does not rebuild
	 * them.
	 */
	public int getItemPosition(Object object) {
		Logger.d(TAG, "getItemPosition");
		return super.getItemPosition(object);
	}

	public CharSequence getPageTitle(int position) {
		Logger.d(TAG, "getPageTitle:" + position);
		return super.getPageTitle(position);
	}

	public float getPageWidth(int position) {
		Logger.d(TAG, "getPageWidth:" + position);
		return super.getPageWidth(position);
	}

	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

}
