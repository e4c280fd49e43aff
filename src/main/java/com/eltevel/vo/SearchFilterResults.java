/*
 * Search filter options: order, filter and duration lists, each nested under one result.
 */
package com.eltevel.vo;

import java.util.List;

public class SearchFilterResults {
	public String status;
	public Result results;
	
	/**
	 * Order and Duration share the value and title shape; Filter uses id and name.
	 */
	public class Result {
		public List<Order> order;
		
		public class Order {
			public String value;
			public String title;
		}
		
		public List<Filter> filter;
		public class Filter {
			public String id;
			public String name;
		}
		
		public List<Duration> duration;
		public class Duration {
			public String value;
			public String title;
		}
		
		
		
	}
}
