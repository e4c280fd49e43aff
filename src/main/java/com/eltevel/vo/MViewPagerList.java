/*
 * Paged list response whose results are nested records that can themselves hold child results and
 * item lists. The same result type serves shows and videos, with the isVideo and type fields at
 * the top level. Nothing here fills or reads them besides toString; values come only from whatever
 * sets the public fields.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class MViewPagerList {
	public String status;
	public int pg;
	public int pz;
	public int totalcount;
	public String type;
	public boolean isVideo;
	/**
	 * Each result is a non-static inner class, so creating one needs an enclosing list instance.
	 */
	public ArrayList<result> results;
	public class result {
		@Override
		public String toString() {
			// Builds a short label from tid, showname and show_vthumburl_hd only; other fields are
			// left out.
			return "[tid=" + tid + ";showname=" + showname + ";show_vthumburl_hd" + show_vthumburl_hd +"]";
		}
		public int albumid;
		/**
		 * Same type as the parent, so results can nest to any depth; code walking them must handle
		 * null at each level.
		 */
		public ArrayList<result> results;
		public String showname;
		public String show_thumburl;
		public String type;
		public String pk_odshow;
		public String show_bannerurl;
		public String showdesc;
		public String show_vthumburl;
		public String lastepisode_videoid;
		public int showtotal_up;
		public ArrayList<Items> items;
		public String lid;
		public ArrayList<String> tv_genre;
		public String status;
		public int showtotal_vv;
		public String releasedate;
		public String lastepisode_videotitle;
		public String img_hd;
		public int episode_collected;
		public boolean is_favorite;
		public String img;
		public String showcategory;
		public int showtotal_commen;
		public int showyesterday_vr;
		public int showlength;
		public String firstepisode_videotitle;
		public int showtotal_fav;
		public String show_vthumburl_hd;
		public ArrayList<String> performer;
		public String firstepisode_videoid;
		public int showtotal_down;
		/**
		 * Declaration spans two lines but is a single String field named title.
		 */
		public String
		title;
		public ArrayList<String> hasvideotype;
		public String show_thumburl_hd;
		public int pg;
		public int pz;
		public int total;
		public int completed;
		public String deschead;
		public ArrayList<String> director;
		public ArrayList<String> area;
		public int episode_total;
		public String showcreatetime;
		public int episode_last;
		public String tid;
		public String itemCode;
		/**
		 * Nested inside result, so an Items instance needs an enclosing result object.
		 */
		public class Items {
			public String show_thumburl;
			public String pv;
			public String stripe_bottom;
			public String showname;
			public String tid;
			public String stripe_bottom_right;
		}
		public String stripe_bottom;
		public String stripe_bottom_right;
		public String pv;
		public String picUrl;
	}

}
