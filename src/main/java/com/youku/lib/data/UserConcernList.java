/*
 * Holds status and total as strings, two Details lists, and a nested Data page with an int page,
 * an int total and a subs list.
 */
package com.youku.lib.data;

import java.util.ArrayList;
import java.util.List;

public class UserConcernList {
	public String status;
	public String total;
	public List<Details> detail;
	public List<Details> results;
	public Data data;
	
	public class Data{
		public int page;
		public int total;
		public ArrayList<Details> subs;
	}
}
