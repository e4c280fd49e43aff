/*
 * Search response: the keyword plus one result holding totals, pg and pz, albums, filter groups
 * with their options, sort options and video items. All nested types are non-static inner classes,
 * so each needs an instance of its enclosing class. Nothing here fills them; values come from
 * whatever sets the public fields.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class SearchResult {
	public String status;
	public String keyword;
	public Result wirelessSearchResult;
	
	public class Result {
		public int total;
		public int pg;
		public int pz;
		
		public ArrayList<Album> albums;
		public  class Album {
			public String picurl;
			public String title;
			public String albumid;
			public String cid;
		}
		
		public ArrayList<Filter> filter;
		/**
		 * Each filter group has a category key and title, and its items are the options that can
		 * be chosen within that group.
		 */
		public class Filter {

		    public String cat;
		    public String title;
		    
		    public ArrayList<FilterCategory> items;
            public class FilterCategory {

                public String title;
                public String value;
            }
		}
		
		public ArrayList<Sort> sort;
		public class Sort {
			public String value;
			public String title;
		}
		
		/**
		 * Video hits live in items, separate from albums; each has a picture, play count, title,
		 * code and duration.
		 */
		public ArrayList<UGC> items;
		public class UGC {
            public String picurl;
            public String playtimes;
            public String title;
            public String itemCode;
            public String totaltime;
		}
	}
}
