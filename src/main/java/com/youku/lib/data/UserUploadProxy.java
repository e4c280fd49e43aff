/*
 * Holds one upload record as strings and converts it, or a list of such records, into UserUpload
 * objects; toUploadList maps each element through toUserUpload in order.
 */
package com.youku.lib.data;

import java.util.ArrayList;

public class UserUploadProxy {

	public String commentNum;
	public String icode;
	public String picUrl;
	public String playTimes;
	public String pubDate;
	public String title;
	public String totalTime;
	public String itemId;

	/**
	 * Copies six fields with renamed targets, such as icode into videoid and picUrl into img_hd;
	 * totalTime and itemId are not copied. A null proxy yields null.
	 */
	public static UserUpload toUserUpload(UserUploadProxy proxy) {
		UserUpload item = null;
		if (null != proxy) {
			item = new UserUpload();
			item.videoid = proxy.icode;
			item.title = proxy.title;
			item.pubdate = proxy.pubDate;
			item.total_pv = proxy.playTimes;
			item.total_comment = proxy.commentNum;
			item.img_hd = proxy.picUrl;
		}

		return item;
	}

	/**
	 * Returns null for a null list. A null element becomes a null entry, so the result keeps the
	 * input's size and order.
	 */
	public static ArrayList<UserUpload> toUploadList(ArrayList<UserUploadProxy> proxies) {
		ArrayList<UserUpload> list = null;
		if (null != proxies) {
			list = new ArrayList<UserUpload>();
			for (UserUploadProxy proxy : proxies) {
				list.add(UserUploadProxy.toUserUpload(proxy));
			}
		}

		return list;
	}
}
