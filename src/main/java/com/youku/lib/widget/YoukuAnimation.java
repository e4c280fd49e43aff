/*
 * Holds the screen-change animation: activityOpen asks the Activity for a fade-in and fade-out,
 * and does nothing for other Context types.
 */
package com.youku.lib.widget;

import android.app.Activity;
import android.content.Context;

/**
 * 界面切换动画。
 */
public class YoukuAnimation {

	/**
	 * 打开新界面时淡入淡出；context 不是 Activity 时不做
	 */
	public static void activityOpen(Context context) {
		// overridePendingTransition takes effect only right after startActivity or finish, so this
		// must be called just after one of them.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
