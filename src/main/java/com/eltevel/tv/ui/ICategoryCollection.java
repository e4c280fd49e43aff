/*
 * Contract for a category view: it accepts tag items, reports clicks through OnCategoryClick and
 * receives a selected index.
 */
package com.eltevel.tv.ui;

import com.eltevel.vo.HomeFirstTags;

import java.util.List;

public interface ICategoryCollection {
	void setCategories(List<HomeFirstTags.TagItem> types);
	void setOnCategoryClickListener(OnCategoryClick listener);
	public void setSelectedItem(int index);
	interface OnCategoryClick {
		void onCategoryClick(HomeFirstTags.TagItem item);
	}
}
