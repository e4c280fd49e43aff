/*
 * Favorites response whose nested DataHolder holds the items and count; the accessors return null
 * or 0 when data is absent, and setTotal then does nothing.
 */
package com.youku.lib.data;

import java.util.ArrayList;

public class FavoriteList {
	public String status;
	public DataHolder data;

	public ArrayList<FavoriteProxy> getResult() {
		return data == null ? null : data.result;
	}

	public int getTotal() {
		return data == null ? 0 : data.count;
	}

	public void setTotal(int total) {
		if (data != null)
			data.count = total;
	}

	private static class DataHolder {
		public boolean showSort;
		public int count;
		public ArrayList<FavoriteProxy> result;

	}

}
