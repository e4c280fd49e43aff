/*
 * Horizontal row model: a title, a layout type and the list of items shown in that row. Each item
 * carries image, size, count, tag and identifier strings plus its own layout type.
 */
package com.eltevel.vo;

import java.util.ArrayList;
import java.util.List;

public class HorizonalDataChannel {
    public String title;
    public List<Item> items;
    public int layoutType;

    public HorizonalDataChannel() {
        super();
    }
    
    /**
     * Stores the given list reference as-is; later changes to that list show up in this channel.
     */
    public HorizonalDataChannel(String title, List<Item> items, int layoutType) {
        this.title = title;
        this.items = items;
        this.layoutType = layoutType;
    }

    /**
     * Non-static inner class, so each Item needs an enclosing channel instance, created as
     * channel.new Item().
     */
    public class Item {
        public int imageResourceId;
        public String itemName;
        public String imageHeight;
        public String imageWidth;
        public String count;
        /**
         * Defaults to -1 instead of zero when nothing assigns it.
         */
        public int video_point = -1;
        public int mysql_id;
        public String first_tag_name;
        public String first_tagid;
        public ArrayList<String> tags;
        public int type;
        public String tag_type;
        public String sort;
        public String itemImageUrl;
        public String itemVideoid;
        public String itemShowid;
        public String actionType;
        public String tid;
        /**
         * Separate from the channel's own layoutType; the two can differ.
         */
        public int layoutType;
        public String stripe_bottom;
    }
}
