/*
 * Plain data holder that serves both as a program's details and as one subscription row. Every
 * field is public and set by whatever code fills it; the datas, pg, pz and total fields carry the
 * latest videos shown on a subscription row and their paging, and play_log holds where the
 * logged-in user last stopped.
 */
package com.youku.lib.data;

import java.util.ArrayList;

/**
 * 节目详情（详情接口的 detail），也是一条订阅（本地库 my_concerns 的一行、订阅列表的一行）。
 */
public class Details {

	/**是哪个帐号存储的*/
	public String accountLocally;

	/** 订阅id：节目为专辑id，播客为uid */
	public int id;
	/** 1 节目，2 播客 */
	public int type;
	public int sub_type;
	public String albumid;
	public String album_code;
	public String itemCode;
	public String showid;
	public String videoid;
	public String title;
	public String img;
	public String smallPic;
	public String item_img_hd;
	public int cid;
	public String cats;
	public String episode_total;
	public int completed;
	public String stripe_bottom;
	/** 时长，秒 */
	public int duration;
	public String showdate;
	public String desc;
	public String total_vv;
	public String total_fav;
	public ArrayList<String> area;
	public ArrayList<String> genre;
	public ArrayList<String> director;
	public ArrayList<String> performer;
	public ArrayList<String> original;
	public ArrayList<String> voice;
	public ArrayList<String> station;
	public ArrayList<String> host;
	public ArrayList<String> production;
	public ArrayList<String> teacher;
	public int paid;
	public int is_subed;
	public int is_favor;
	public long updateTime;
	public PlayLog play_log;

	/** 订阅行上显示的最新视频及其分页 */
	public ArrayList<UserConcernVideos.Result.ConcernVideo> datas;
	public int pg;
	public int pz;
	public int total;

	/**
	 * 登录用户上次看到的视频和位置（秒）
	 */
	public static class PlayLog {
		public String last_videoid;
		public int last_point;
	}
}
