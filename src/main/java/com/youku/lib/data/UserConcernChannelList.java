/*
 * Holds a status string plus one page of Details entries, with page number and total count.
 */
package com.youku.lib.data;

import java.util.ArrayList;

public class UserConcernChannelList {
	public String status;
	public Data data;

	public class Data {
		public int page;
		public int total_count;
		public ArrayList<Details> subs;
	}
}
