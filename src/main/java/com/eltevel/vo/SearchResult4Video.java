/*
 * Video search response whose string form lists each video's id, image and title.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class SearchResult4Video {
	public String status;
	public int total;
	public int pg;
	public ArrayList<Video> results;
	
	public class Video {
		public String cats;
		public String duration;
		public String videoid;
		public String img;
		public String title;
		public String total_pv;
		
		@Override
		public String toString() {
			// Only videoid, img and title appear in the label; other fields are left out.
			StringBuffer sb = new StringBuffer();
			sb.append("[videoid=" + videoid + ", ")
				.append("img=" + img + ", ")
				.append("title=" + title+ "]")
			;
			return  sb.toString();
		}
	}
	
	
	/**
	 * Throws NullPointerException when results is null.
	 */
	@Override
	public String toString() {
		return results.toString();
	}
}
