/*
 * Local favorite video record; toString lists the id, title, image, category and duration, leaving
 * out accountLocally and total_pv.
 */
package com.youku.lib.data;

public class Favorite {
    
    /**是哪个帐号存储的*/
    public String accountLocally = "";
	public String videoid;
    public String title;
    public String img_hd;
    public String cats;//分类
    public String duration;//播放时长
    public String total_pv;//播放量
    
    @Override
    public String toString(){
        return "videoid="+videoid + ",title="+title + ",img_hd="+img_hd + ",cats="+cats + ",duration="+duration;
    }
	
}
