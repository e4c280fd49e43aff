/*
 * Status plus a Data block with the video items and a total count kept as a string.
 */
package com.youku.lib.data;

import java.util.ArrayList;

public class PadcastDetailVideoList {
	
	public String status;
	
	public Data data;
	
	public class Data {
		public ArrayList<PadcastDetailVideoData> list;
		public String totalItemCount;
	}

}
