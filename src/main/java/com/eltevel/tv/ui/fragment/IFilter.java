/*
 * Contract for a filter view that receives channel filter options, optionally with preselected
 * ids, and is told before it closes. Choices go to registered OnFilterResultListener instances as
 * a FilterResult. That result holds a sort key, a comma-joined filter string and a plus-joined
 * description.
 */
package com.eltevel.tv.ui.fragment;

import android.text.TextUtils;

import com.eltevel.vo.ChannelFilterList;

public interface IFilter {
	public void setFilterContent(ChannelFilterList.ChannelFilterHolder filterContent);

	public void fragmentGoingToClose();

	public void registerOnFilterResultListener(
			OnFilterResultListener l);

	public void unRegisterOnFilterResultListener(
			OnFilterResultListener l);

	public static class FilterResult {

		private String sort;

		private String filter;
		private String filterDesc;

		public String getFilterDesc() {
 			return filterDesc;
		}

		public void setFilterDesc(String sortDesc) {
			this.filterDesc = sortDesc;
		}

		/**
		 * The first value is stored as is and later ones are joined with "+", for example "A" then
		 * "B" gives "A+B".
		 */
		public void appendFilterDesc(String f) {
			if (TextUtils.isEmpty(filterDesc)) {
				filterDesc = f;
			} else {
				filterDesc = filterDesc + "+" + f;
			}
		}
	

		/**
		 * Joined with commas, for example "a" then "b" gives "a,b"; an empty or null current value
		 * is replaced.
		 */
		public void appendFilter(String f) {
			if (TextUtils.isEmpty(filter)) {
				filter = f;
			} else {
				filter = filter + "," + f;
			}
		}

		public void setSort(String sort) {

			this.sort = sort;
		}

		public String getSort() {
			return sort;
		}

		public String getFilter() {
			return filter;
		}

		/**
		 * Resets only filter and sort; the description keeps its text.
		 */
		public void clear() {
			filter = null;
			sort = null;
		}

	}

	public static interface OnFilterResultListener {
		public void onFilterResult(FilterResult result);
	}

	public void setFilterContent(ChannelFilterList.ChannelFilterHolder filterContent,
			int[] selectedIds);
}
