/*
 * Episode list response: status, completion and total counts, and the episode items.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class DetailTVList {
    public String status;
    public int    completed;
    public int    episode_total;
    public ArrayList<DramaVideoItem> items;
}
