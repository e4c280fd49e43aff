/*
 * List response of shows or videos, with a total, an isVideo flag and result records. Each record
 * carries show names, images, cast, counts, episode data and first and last episode ids. Its
 * string form gives only tid, showname and show_vthumburl_hd.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class VideoList {	
	
	
	public String status;
	
	public int total;
	public boolean isVideo;
	/**
	 * Results are non-static inner objects, so each needs an enclosing list instance.
	 */
	public ArrayList<result> results;
	
	public class result {
	    public String showname;
	    public String deschead;
	    public String img;
	    public ArrayList<String> performer;
	    public String show_thumburl;
	    public String show_thumburl_hd;
	    public String show_vthumburl;
	    public String show_vthumburl_hd;
	    public String show_bannerurl;
	    public ArrayList<String> director;
	    public ArrayList<String> area;
	    public int showyesterday_vr;
	    public int episode_total;
	    public int episode_last;
	    public int showtotal_vv;
	    public int showtotal_up;
	    public int showtotal_commen;
	    public String showdesc;
	    public String showcategory;
	    public String showcreatetime;
	    public String tid;
	    public int showlength;
	    /**
	     * Reputation is a float, unlike the whole-number count fields around it.
	     */
	    public float reputation;
	    public int showtotal_fav;
	    public ArrayList<String> hasvideotype;
	    public ArrayList<String> tv_genre;
	    private String stripe_bottom;
	    public int showtotal_down;
	    public String showid;
	    public String type;
	    public String pk_odshow;
	    public String releasedate;
	    public String firstepisode_videoid;
	    public String firstepisode_videotitle;
	    public String lastepisode_videoid;
	    public String lastepisode_videotitle;
	    public int episode_collected;
	    public int completed;
	    
	    /**
	     * Label built from three fields; any unset field prints as null.
	     */
	    @Override
	    public String toString() {
	    	return "[tid=" + tid + ";showname=" + showname + ";show_vthumburl_hd" + show_vthumburl_hd +"]";
	    }
	}
}
