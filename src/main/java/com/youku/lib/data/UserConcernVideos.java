/*
 * Holds a status and message plus a Result page whose pageNumber, pageSize and
 * totalNumberOfElements describe a list of ConcernVideo items. Each item keeps numeric pubDate and
 * totalTime alongside the string fields formatPubDate and formatTotalTime.
 */
package com.youku.lib.data;

import java.util.ArrayList;

public class UserConcernVideos {
	public String status;
	public String msg;
	public Result result;
	public class Result {
		public int pageNumber;
		public int pageSize;
		public int totalNumberOfElements;
		public ArrayList<ConcernVideo> data;
		public class ConcernVideo{
			public long pubDate;
			public int itemID;
			public String code;
			public String title;
			public String total_pv;
			public String picurl;
			public long totalTime;
			public int episode;
			public int aid;
			public int playNum;
			public String playLink;
			public String formatPubDate;
			public String formatTotalTime;
		}
	}
}
