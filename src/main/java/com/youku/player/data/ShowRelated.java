/*
 * Data holder for a related-shows response, carrying paging and request fields, ShowRelatedItem
 * entries that extend ItemVideo with extra string fields, and a paramID pair.
 */
package com.youku.player.data;

import java.util.ArrayList;

public class ShowRelated {
	public String req_id;
	public int pg;
	public int module;
	public int apptype;
	public String status;
	public ArrayList<ShowRelatedItem> results;
	public paramID param_id;

	public class ShowRelatedItem extends ItemVideo {
		public String ord;
		public String id;
		public String ver;
		public String algInfo;
		public String pk_odshow;
		public String dma;
		public String dct;
	}

	public class paramID {
		public String id;
		public String vid;
	}
	

}
