/*
 * Plain holder for one uploaded video's display fields; every field is public and starts as null.
 */
package com.youku.lib.data;

/**
 * 我的上传中的一个视频，由 UserUploadProxy 转换而来。
 */
public class UserUpload {

	public String videoid;
	public String title;
	public String img_hd;
	public String cats;//分类
	public String pubdate;//发布日期
	public String total_pv;//播放量
	public String total_comment;//评论数
}
