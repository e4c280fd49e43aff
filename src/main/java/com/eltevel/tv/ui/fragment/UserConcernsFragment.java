/*
 * The user's subscriptions in a list with its loading and empty hints. The adapter is created only
 * when onViewVisible runs after the view exists. A call with reload builds a new adapter, which
 * fetches the list again; a repeat call without reload keeps the list already shown.
 */
package com.eltevel.tv.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.adapter.UserConcernAdapter;

/**
 * 个人中心的“我的订阅”页：订阅的频道列表（UserConcernAdapter），带加载中和空提示。
 * 由 UserCenterActivity 的布局直接放入，切到这一页时调用 onViewVisible。
 */
public class UserConcernsFragment extends Fragment {

	private UserConcernAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_concerns, container, false);
		// 焦点进到条目里：标题图和每个视频各自可选、可按确认键
		((ListView) view.findViewById(R.id.user_concern_list)).setItemsCanFocus(true);
		return view;
	}

	/**
	 * @param reload 为 true 时（第一次显示，或登录状态变了之后）重新取订阅列表；
	 *               否则保留已经显示的列表
	 */
	public void onViewVisible(boolean reload) {
		// Before onCreateView, or after the view is gone, getView is null and nothing happens; a
		// later call made while the view exists does the load.
		if (getView() == null || (!reload && mAdapter != null)) {
			return;
		}
		// adapter 在构造时从窗口里找加载中和空提示的View，并开始取数据
		mAdapter = new UserConcernAdapter(getActivity());
		((ListView) getView().findViewById(R.id.user_concern_list)).setAdapter(mAdapter);
	}
}
