package com.youku.lib.data;

/**
 * 视频格式的数据结构封装
 */
public class VideoFormat {
	/**视频清晰度：标清*/
	public static final int VIDEO_LEVEL_SD = 0;
	/**视频清晰度：高清*/
	public static final int VIDEO_LEVEL_HD = 1;
	/**视频清晰度：超清*/
	public static final int VIDEO_LEVEL_HD2 = 2;
	/**视频清晰度：1080P*/
	public static final int VIDEO_LEVEL_1080P = 3;
	/**视频类型: m3u8*/
	public static final int VIDEO_TYPE_M3U8 = 0;
	/**视频类型: mp4 flv*/
	public static final int VIDEO_TYPE_SEG = 1;
	
	/**
	 * Column index into FORMATS and NAME; must be 0..3, or getFormat, isSegMp4 and getName throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public int videoLevel;
	/**
	 * Row index into FORMATS and NAME; must be VIDEO_TYPE_M3U8 or VIDEO_TYPE_SEG.
	 */
	public int videoType;
	
	/**m3u8 format规范*/
	private static final String FORMAT_M3U8_FLV = "6-5";
	private static final String FORMAT_M3U8_MP4 = "6-1";
	private static final String FORMAT_M3U8_HD = "6-7";
	private static final String FORMAT_M3U8 = "6";
	private static final String FORMAT_M3U8_1080P = "8";

	/**segments format规范*/
	private static final String FORMAT_SEG_FLV_HD = "5";
	private static final String FORMAT_SEG_MP4 = "1";
	private static final String FORMAT_SEG_HD2 = "7";
	private static final String FORMAT_SEG_1080P = "8";

	private static final String TYPE_M3U8_FLV = "M3U8_FLV";
	private static final String TYPE_M3U8_MP4 = "M3U8_MP4";
	private static final String TYPE_M3U8_HD2 = "M3U8_HD2";
	private static final String TYPE_SEG_FLV = "SEG_FLV_HD";
	private static final String TYPE_SEG_MP4 = "SEG_MP4";
	private static final String TYPE_SEG_HD2 = "SEG_HD2";
	private static final String TYPE_M3U8_1080P = "M3U8_1080P";
	private static final String TYPE_SEG_1080P = "SEG_1080P";
	
	/**
	 * Rows are indexed by videoType and columns by videoLevel; NAME below must keep this same
	 * shape and order.
	 */
	private static final String[][] FORMATS = {
		{FORMAT_M3U8_FLV,FORMAT_M3U8_MP4,FORMAT_M3U8_HD, FORMAT_M3U8_1080P},
		{FORMAT_SEG_FLV_HD,FORMAT_SEG_MP4, FORMAT_SEG_HD2, FORMAT_SEG_1080P}
	};
	
	/**清晰度对应名称*/
	private static final String[][] NAME={
		{TYPE_M3U8_FLV,TYPE_M3U8_MP4,TYPE_M3U8_HD2, TYPE_M3U8_1080P},
		{TYPE_SEG_FLV, TYPE_SEG_MP4, TYPE_SEG_HD2, TYPE_SEG_1080P}
	};
	
	/**
	 * No range check is done here; a bad type or level only fails on the first lookup.
	 */
	public VideoFormat(int type,int level){
		videoType = type;
		videoLevel = level;
	}

	public String getFormat(){
		return FORMATS[videoType][videoLevel];
	}
	public boolean ism3u8(){
		// True for every type 0 entry, including level 3, whose code is "8". It is false for
		// every type 1 entry.
		return videoType == VIDEO_TYPE_M3U8;
	}
	public boolean isSegMp4(){
		// True only for type 1 at level 1, which gives "1"; type 0 level 1 gives "6-1" and does
		// not match.
		return FORMATS[videoType][videoLevel].equals(FORMAT_SEG_MP4);
	}
	
	public String getName(){
		return NAME[videoType][videoLevel];
	}
}
