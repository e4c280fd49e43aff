/*
 * Holds a list of video entries, each a public-field record with a title, link, ids and four image
 * sizes, with no logic of its own.
 */
package com.eltevel.vo.tudou;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 视频内容
 */
public class ChannelRecommend {
    /**
     * fastjson maps the JSON key results onto this field, whose Java name differs.
     */
    @JSONField(name="results")
    public ArrayList<Video> videos;

    public class Video{
        public String show_id;
        public String url;
        public String title;
        /**水平大图*/
        public String large_horizontal_image;
        /**水平中图*/
        public String middle_horizontal_image;
        /**垂直中图*/
        public String middle_vertical_image;
        /**垂直大图*/
        public String large_vertical_image;
        public String current_update;
        /**第几集*/
        public String order_position;
        public String module_name;
        public String video_id;
    }
}
