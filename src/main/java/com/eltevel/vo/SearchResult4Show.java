/*
 * Show search response whose string form lists each show's id, thumbnail, category and name.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class SearchResult4Show {
	public String status;
	public int total;
	public ArrayList<Show> results;
	
	public class Show {
		public String show_vthumburl_hd;
		public String showname;
		public String showcategory;
		public String showid;
		public String show_vthumburl;
		
		@Override
		public String toString() {
			// Builds the label by appending pieces; an unset field prints as null, not an empty
			// string.
			StringBuffer sb = new StringBuffer();
			sb.append("[showid=" + showid + ", ")
				.append("show_vthumburl=" + show_vthumburl + ", ")
				.append("showcategory = " + showcategory + ", ")
				.append("showname=" + showname + "]")
			;
			return  sb.toString();
		}
	}
	
	/**
	 * Delegates to the list, so a null results list throws NullPointerException.
	 */
	@Override
	public String toString() {
		return results.toString();
	}

	
}
