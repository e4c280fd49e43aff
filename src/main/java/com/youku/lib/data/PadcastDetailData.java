/*
 * Holds a status and a Data block of user profile fields, with counts and flags all kept as
 * strings. Data is an inner, non-static class, so it needs an enclosing instance when created
 * directly.
 */
package com.youku.lib.data;

public class PadcastDetailData {
	
	public String status;
	public Data data;
	
	public class Data {
		public String uid;
		public String uidCode;
		public String username;
		public String nickname;
		public String userpic;
		public String sex;
		public String desc;
		public String location;
		public String level;
		public String verifyType;
		public String updatetime;
		public String homeUrl;
		public String regDate;
		public String isMember;
		public String playlistNum;
		public String isLandlord;
		public String isVuser;
		public String isDirector;
		public String totalPlayTimes;
		public String subNum;
		public String subedNum;
		public String actNum;
		public String itemNum;
		public String sub_type;
		public String userpic_220_220;
	}
}
