/*
 * Contract for shifting a ViewGroup's children vertically or horizontally by an offset.
 */
package com.eltevel.tv.support.v4.widget;

import android.view.ViewGroup;

interface IViewCompat {

	void offsetChildrenTopAndBottom(ViewGroup vg, int offset);
		
	void offsetChildrenLeftAndRight(ViewGroup vg, int offset);
}
