/*
 * Models a channel filter response: a status string plus a holder with the channel's sort options
 * and its filter groups, each group holding selectable tags. Sort options and filter tags both
 * implement IWithAValue, so code can treat them alike, showing the name and sending the value. The
 * two outer getters reach through the holder and return null when the holder is absent.
 */
package com.eltevel.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class ChannelFilterList {
    public String status;
    
    /**
     * The JSON key "results" fills this holder, not a field named after it.
     */
    @JSONField(name="results")
    public ChannelFilterHolder filterHolder;
    
    /**
     * Shared contract for selectable entries: getName is the label, getValue is the value that
     * selection produces.
     */
    public interface IWithAValue {
        public String getName();
        public String getValue();
    }
    
    public static class ChannelSortItem implements IWithAValue{
        
        public String name;
        public String value;
        
        @Override
        public String getValue() {
            return value;
        }
        
        @Override
        public String getName() {
            return name;
        }
        
        /**
         * The string form is the display name, not the value, so anything that renders entries via
         * toString shows the label.
         */
        @Override
        public String toString() {
            return this.getName();
        }
    }
    
    public static class ChannelFilterHolder{
        @JSONField(name="sort")
        public ArrayList<ChannelSortItem> sortItems;
        
        @JSONField(name="filters")
        public ArrayList<ChannelFilter> filters;
    }
    
    /**
     * A filter tag has no value field of its own; getValue returns its id.
     */
    public static class ChannelFilterItem implements IWithAValue {
        public String id;
        public String name;
        
        @Override
        public String getValue() {
            return id;
        }
        
        @Override
        public String getName() {
            return name;
        }
        
        @Override
        public String toString() {
            return this.getName();
        }
    }
    
    /**
     * The JSON key "categoryTagName" fills name and "secondTags" fills the tag list.
     */
    public static class ChannelFilter {
        @JSONField(name="categoryTagName")
        public String name;
        
        @JSONField(name="secondTags")
        public ArrayList<ChannelFilterItem> filterItems;
    }
    
    /**
     * Returns null rather than an empty list when no holder was parsed, so callers must check for
     * null before iterating.
     */
    public ArrayList<ChannelSortItem> getSortItems() {
        return filterHolder == null ? null: filterHolder.sortItems;
    }
    
    public ArrayList<ChannelFilter> getFilters() {
        return filterHolder == null ? null: filterHolder.filters;
    }
    
}
