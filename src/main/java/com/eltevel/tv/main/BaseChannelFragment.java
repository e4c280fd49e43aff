/*
 * Base of the home page's channel pages: each subclass builds its whole page in getContentView,
 * and onCreateView returns that view to the Fragment without using the inflater, container or
 * saved state.
 */
package com.eltevel.tv.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 首页频道页的基类：页面内容由子类的 getContentView 建好后交给 Fragment
 */
public abstract class BaseChannelFragment extends Fragment {

	public abstract View getContentView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getContentView();
	}
}
