/*
 * Play history response: a status, a total count and the record array.
 */
package com.youku.lib.data;

public class CloudPlayHistory {
	public String status;
	public int total;//播放总数
	public PlayHistoryProxy[] records;//播放记录列表	

}
