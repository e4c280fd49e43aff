/*
 * Holds a category id and label; toString returns the label for display.
 */
package com.eltevel.tv.ui;

public class CategoryItem {
	String mCid;
	String mLabel;
	
	public CategoryItem(String cid, String label) {
		this.mCid = cid;
		this.mLabel = label;
	}

	@Override
	public String toString() {
		return mLabel;
	}
}
