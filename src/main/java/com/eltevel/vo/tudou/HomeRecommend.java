/*
 * Holds a list of home-page video entries, and each Video picks which image to show.
 * useSpecialImage and getImageUrl test the same three special_image fields, so whenever
 * useSpecialImage returns true, getImageUrl returns special_image.
 */
package com.eltevel.vo.tudou;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 视频内容
 */
public class HomeRecommend {

    public ArrayList<Video> videos;

    public class Video{
        public String show_id;
        public String url;
        public String title;
        /**大水平图片*/
        public String large_horizontal_image;
        /**中水平图片*/
        public String middle_horizontal_image;
        /**中垂直图片*/
        public String middle_vertical_image;
        /**大垂直图片*/
        public String large_vertical_image;
        public String special_image;
        public String special_image_width;
        public String special_image_height;
        public String current_update;
        public String desc;
        public String module_name;
        public String video_id;

        /**是否强制使用 special_image */
        public boolean useSpecialImage(){
            // All three must be non-empty, so a special image with no width or height counts as
            // absent.
            if(!TextUtils.isEmpty(special_image) && !TextUtils.isEmpty(special_image_height) && !TextUtils.isEmpty(special_image_width)){
                return true;
            }else{
                return false;
            }
        }

        /**
         * Falls back in the order large horizontal, large vertical, middle horizontal, then middle
         * vertical. For example, with special_image_width empty and only middle_horizontal_image
         * set, it returns middle_horizontal_image. The last branch is unchecked, so it may return
         * null or empty.
         */
        public String getImageUrl(){
            if(!TextUtils.isEmpty(special_image) && !TextUtils.isEmpty(special_image_height) && !TextUtils.isEmpty(special_image_width)){
                return special_image;
            }else if(!TextUtils.isEmpty(large_horizontal_image)){
                return large_horizontal_image;
            }else if(!TextUtils.isEmpty(large_vertical_image)){
                return large_vertical_image;
            }else if(!TextUtils.isEmpty(middle_horizontal_image)){
                return middle_horizontal_image;
            }else
                return middle_vertical_image;
        }
    }
}
