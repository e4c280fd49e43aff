/*
 * Holds advertisement data as public fields: AdInfo carries a list of VAL_Item entries, each with
 * three lists of SU_Item_E entries that carry an isSend flag.
 */
package com.youku.player.data;

import java.util.ArrayList;

public class AdInfo {
	public int SKIP;
	public ArrayList<VAL_Item> VAL;
	
	public int totalAL_Seconds;
	public int totalAL_MilliSeconds;
	public int P;

	/**
	 * Keeps the millisecond copy in step, e.g. 15 gives 15000; assigning totalAL_Seconds directly
	 * skips this.
	 */
	public void setTotalAL_Seconds(int totalAL_Seconds) {
		this.totalAL_Seconds=totalAL_Seconds;
		totalAL_MilliSeconds=totalAL_Seconds*1000;
	}


	public class VAL_Item {
		public int AT;
		public String VQT;
		public String RST;
		public int AL;
		public int SDKID;
		public String VID;
		public String BRS;
		public String RS;
		public ArrayList<SU_Item_E> SU;
		public ArrayList<SU_Item_E> SUS;
		public ArrayList<SU_Item_E> SUE;
		public String CU;
		
		public class SU_Item {
			public int SDK;
			public int T;
			public String U;
		}
		
		public class SU_Item_E extends SU_Item{
			public boolean isSend;
		}
	}
	
	
}
