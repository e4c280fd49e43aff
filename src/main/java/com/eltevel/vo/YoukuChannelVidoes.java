/*
 * Channel video response: status plus results with tid, show name, stripe text, view count and
 * thumbnail.
 */
package com.eltevel.vo;

import java.util.List;

public class YoukuChannelVidoes {
    public String status;
    
    /**
     * Static nested class, so results can be created without an enclosing response instance.
     */
    public static class Result {
        public String tid;
        public String showname;
        public String stripe_bottom_right;
        public String pv;
        public String show_thumburl;
    }
    
    public List<Result> results;
    
}
