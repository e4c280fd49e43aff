/*
 * Holds one playlist video as public fields, with itemCode serving as its video id.
 */
package com.youku.player.data;

import android.text.TextUtils;

public class ItemVideo {
	public String code;
	public String vcode;
	public String pubdate;// 发布时间
	public String video_date;//视频的播放时间
	
	public String picUrl;
	public String title;
	public String itemCode;
	public String cats;
	public String total_pv;
	
	
	public String showid;
	public float duration;
	public int show_videoseq;//节数
	public String show_videostage;//期数
	/**
	 * Parses show_videostage as an integer; null, empty or non-numeric text gives 0, e.g. "12"
	 * gives 12.
	 */
	public int getVideoStage() {
		int da = 0;
		if(!TextUtils.isEmpty(show_videostage)) {
			try {
				da = Integer.valueOf(show_videostage);
			}catch(NumberFormatException e){
				
			}
		}
		
		return da;
	}

	public String getVideoid() {
		return itemCode;
	}
	
	public String img;
	public String img_hd;
	public boolean is_new;
	
	public boolean hasHistory;
	public int index;
	
	/**
	 * Clears only display and id fields; code, vcode, picUrl, dates, duration and the sequence
	 * fields keep their values.
	 */
	public void destroyData(){
		img_hd=null;
		is_new=false;
		img=null;
		title=null;
		itemCode=null;
		cats=null;
		total_pv=null;
		showid=null;
	}
	
	
}
