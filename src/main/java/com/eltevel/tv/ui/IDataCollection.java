/*
 * Contract for views that set or append item lists, report clicks with a separate click-item type
 * and signal when to load the next page.
 */
package com.eltevel.tv.ui;

import java.util.List;

public interface IDataCollection<Item, ClickItem>{
	public void setData(List<Item> data);
	public void appendData(List<Item> data);
	public void setOnDataClickListener(OnDataClickListener<ClickItem> listener);
	public interface OnDataClickListener<ClickItem> {
		public void onDataClick(ClickItem item);
	}
	public void setOnShoudGoNextPageListener(SubChannelModule.shouldGoNextPageListener listener);
}
