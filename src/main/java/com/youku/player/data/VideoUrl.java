/*
 * Fastjson-mapped model of the play-info response: metadata, skip points, sid data, an ad result
 * and, in VideoUrlResults, one list of VideoUrlBean segments per stream format. isTudouVideo
 * compares type with TYPE_TUDOU ignoring case, and PlayData uses that check to choose which
 * results lists make up its quality levels.
 */
package com.youku.player.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class VideoUrl {
	public static final String TYPE_YOUKU = "youku";
	public static final String TYPE_TUDOU = "tudou";

	public String status;
	public String albumid;
	public String itemCode;
	public SidData sid_data;
	public int show_videoseq;
	public ArrayList<PointBean> points;
	public VideoUrlResults results;
	public ShowHistory show_history;
	public String title;
	/**
	 * Defaults to 0; PlayData.hasEpisode treats only the value 1 as true.
	 */
	public int has_episode = 0;
	public ItemVideo next_video;
	public String mediaType;
	public int is_favor;
	public AdInfo adv_result;
	public String type;
	public String total_vv;
	public String lang;
	public String item_img;
	public String show_vthumburl;
	public String cats;
	public String weburl;
	public String showname;
	public int limit;
	public int code;
	public ArrayList<LanguageBean> audiolang;
	public String cid;
	public int totalseconds;
	public int itemid;
	public String videoid;
	public String stripe_bottom;

	/**
	 * The field name differs from its JSON key, so this annotation is what binds the two.
	 */
	@JSONField(name = "item_img_hd")
	public String img_hd;

	public boolean isTudouVideo() {
		// A null type gives false, since equalsIgnoreCase returns false for null.
		return TYPE_TUDOU.equalsIgnoreCase(type);
	}

	/**
	 * start is a float that PlayData truncates to int for head and tail points.
	 */
	public class PointBean {
		public String desc;
		public float start;
		public String type;
		public String title;
	}

	public class LanguageBean {
		public boolean isplay;
		public String lang;
		public String langcode;
		public String langid;
		public String videoid;
	}

	public class VideoUrlResults {
		public ArrayList<VideoUrlBean> m3gphd;
		public ArrayList<VideoUrlBean> m3u8;

		public ArrayList<VideoUrlBean> m3u8_flv;

		public ArrayList<VideoUrlBean> m3u8_mp4;

		public ArrayList<VideoUrlBean> m3u8_hd2;

		public ArrayList<VideoUrlBean> m3u8_hd3;

		public ArrayList<VideoUrlBean> flvhd;

		public ArrayList<VideoUrlBean> mp4;

		public ArrayList<VideoUrlBean> hd2;

		public ArrayList<VideoUrlBean> m3u8_f4v_2;

		public ArrayList<VideoUrlBean> m3u8_f4v_3;

		public ArrayList<VideoUrlBean> m3u8_f4v_5;

		/**
		 * The JSON key 3gphd starts with a digit and can't be a Java field name, so this annotated
		 * getter and setter bind it to m3gphd; the annotation name, not the setter name setId,
		 * sets the property.
		 */
		@JSONField(name = "3gphd")
		public ArrayList<VideoUrlBean> getM3gphd() {
			return m3gphd;
		}

		@JSONField(name = "3gphd")
		public void setId(ArrayList<VideoUrlBean> m3gphd) {
			this.m3gphd = m3gphd;
		}

		public class VideoUrlBean {
			public int seconds;
			public int id;
			public String adv;
			public String adv_url;
			public String url;
			public long size;
			public boolean watermark;
		}
	}

	public class ShowHistory {
		public int point;
	}
}
