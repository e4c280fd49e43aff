/*
 * Recommendation response with a total and two result lists, one of movies and one of subjects.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class Recommend {

    public String status;
    public int total;

    public ArrayList<ResultMovie> result_movie;
    public ArrayList<ResultSubject> result_subject;

    /**
     * Movie entry: video and show ids, title, category, description and thumbnail and banner URLs.
     */
    public class ResultMovie {


        public String videoid;
        public String title;
        public String show_thumburl;
        public String showid;
        public String category;
        public String desc;
        public String show_vthumburl;
        public String show_bannerurl;
    }

    /**
     * Subject entry: sid, title, layout number and several image URLs for thumbnails, banners and
     * backgrounds.
     */
    public class ResultSubject {


        public String show_bannerurl;
        public String sid;
        public String background_image;
        public String launcher_banner_image;
        public String show_thumburl;
        public int layout;
        public String title;
        public String show_vthumburl;
    }
}
