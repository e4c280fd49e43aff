/*
 * Paged list of ItemVideo entries with episode and status fields; getTotal simply returns
 * episode_total.
 */
package com.youku.player.data;

import java.util.ArrayList;

public class Temp {
	public int pg;
	public int episode_total;
	public int pz;
	public boolean show_update;
	public String status;
	public ArrayList<ItemVideo> items;
	public String title;
	public String showcats;
	public int getTotal() {
		return episode_total;
	}
	
}
