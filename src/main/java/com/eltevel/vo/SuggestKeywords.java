/*
 * Suggested words response; the result's string form lists the suggested names.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class SuggestKeywords {
	public String status;
	public String keyword;
	public Result dropWordResult;
	
	public class Result {
		public ArrayList<Suggest> dropWords;
		public class Suggest {
			public String name;
			
			@Override
			public String toString() {
				return name;
			}
		}
		/**
		 * Delegates to dropWords, so a null list throws NullPointerException.
		 */
		@Override
		public String toString() {
			return dropWords.toString();
		}
	}
}
