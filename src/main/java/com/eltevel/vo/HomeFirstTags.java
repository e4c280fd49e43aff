/*
 * Tag lists for the home screen: the JSON keys "album_tags" and "item_tags" fill the two lists.
 * Each TagItem carries display images and defines equality by id and type alone, so tags can be
 * compared or deduplicated in sets and maps regardless of name or images.
 */
package com.eltevel.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class HomeFirstTags {
    public String status;
    
    @JSONField(name="album_tags")
    public ArrayList<TagItem> homeTags;
    @JSONField(name="item_tags")
    public ArrayList<TagItem> itemTags;

    public static class TagItem {
        public int id;
        public String name;
        public String image;
        public String selected_image;
        public int type;

        /**
         * Hash uses only id and type, matching equals. For id 3 and type 1: 31*1+3 = 34, then
         * 31*34+1 = 1055.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + id;
            result = prime * result + type;
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class comparison, so a subclass instance never equals a plain TagItem even
            // with the same id and type.
            if (getClass() != obj.getClass())
                return false;
            TagItem other = (TagItem) obj;
            // Names and images are ignored, so two tags with equal id and type but different names
            // are equal.
            if (id != other.id)
                return false;
            if (type != other.type)
                return false;
            return true;
        }
    }
}
