/*
 * Search history response; its string form is the result list.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class SearchHistory {
	public String status;
	public int total;
	public ArrayList<String> results;
	
	/**
	 * Throws NullPointerException when results is null.
	 */
	@Override
	public String toString() {
	    return results.toString();
	}
}
