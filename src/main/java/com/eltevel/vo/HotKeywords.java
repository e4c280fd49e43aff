/*
 * Hot keyword response whose string form is the keyword titles.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class HotKeywords {
	public String status;
	public ArrayList<HotWord> keyword;
	
	public class HotWord {
		public String title;
		@Override
		public String toString() {
			return title;
		}
	}
	
	/**
	 * Delegates to the list, so a null keyword list throws NullPointerException here.
	 */
	@Override
	public String toString() {
		return keyword.toString();
	}
}
