/*
 * Plain data holders for a channel listing: a list of results, each pairing one Info block of
 * channel metadata with a list of Data entries. Every field is public and there is no logic, so
 * code outside this class sets and reads each value directly.
 */
package com.eltevel.vo.tudou;

import java.util.ArrayList;

public class ChannelBody {

    public ArrayList<Results> results;

    /**
     * Results is a non-static inner class, so each instance needs an enclosing ChannelBody
     * instance.
     */
    public class Results {

        public Info info;
        public ArrayList<Data> data;

        public class Info {
            /**
             * name : 儿童
             * first_tag_name : 儿童动画
             * sort : 0
             * type : 186
             * first_tagid : 6
             * tags : ["儿童动画","益智百科","卡通动画","亲子教育","其它"]
             * count : 320
             * layout_type : 0
             * tag_type : 0
             * stripe_bottom : 儿童频道1
             * mysql_id : 8
             */

            public String name;
            public String first_tag_name;
            public String sort;
            /**
             * type and mysql_id are ints, while number-like values such as sort, count and
             * first_tagid stay Strings.
             */
            public int type;
            public String first_tagid;
            public ArrayList<String> tags;
            public String count;
            public String layout_type;
            public String tag_type;
            public String stripe_bottom;
            public String image;
            public int mysql_id;
        }

        public class Data {
            /**
             * showname : 儿童动画
             * tid : 6
             * stripe_bottom : 儿童频道1
             */

            public String showname;
            public String tid;
            public String stripe_bottom;
            public String show_thumburl;
        }
    }
}
