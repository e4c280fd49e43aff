/*
 * One video item of a list, with numbers and dates also held as strings.
 */
package com.youku.lib.data;

public class PadcastDetailVideoData {
	
	public String icode;
	public String itemId;
	public String title;
	public String picUrl;
	public String bigPicUrl;
	public String playTimes;
	public String totalTime;
	public String pubDate;
	public String commentNum;

}
