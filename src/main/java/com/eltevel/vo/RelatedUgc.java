/*
 * Related videos response: status, pg, pz and video items with id, code, play count, title and
 * picture.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class RelatedUgc {
	public String status;
	public int pg;
	public int pz;
	public ArrayList<Video> items;

	public class Video {
		public String itemid;
		public String itemCode;
		public String playtimes;
		public String title;
		public String picurl;
	}
}
