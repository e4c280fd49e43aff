/*
 * Details with an added type string.
 */
package com.youku.lib.data;

public class DetailTmp extends Details{
	public String type;// 记录该视频是否是VIP收费等
}
