/*
 * Turns channel ids and slot positions into VVFrom label strings, and reads a page history of
 * PageRef entries, newest last, to find which page a video view came from. sendVVStat and
 * getLastVVRef both scan that list from the end for the first entry with a non-empty tag.
 * sendVVStat passes that tag and its data to Youku.umengStat, while getLastVVRef just returns it.
 * The three tran methods are plain switch lookups over the TAG_ID and TAG_VV constants, and
 * isFromHomeNavigatorChannel checks only the final entry.
 */
package com.eltevel.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.eltevel.tv.Youku;
import com.youku.lib.ui.TVBaseActivity.PageRef;

import java.util.ArrayList;
import java.util.HashMap;

public class StatUtils 
{
	
	
	/**
	 * Channel ids matched by both tranVideoListTagId2VVFrom and tranHomeNavigatorTagId2VVFrom; an
	 * id not listed here falls into their OTHER branches.
	 */
	private static final int TAG_ID_CARTOON = 4;
	private static final int TAG_ID_KIDS = 1000;
	private static final int TAG_ID_TELEPLAY = 3;
	private static final int TAG_ID_MOVIE = 5;
	private static final int TAG_ID_ENTERTAIN = 6;
	private static final int TAG_ID_DOCUMENTARY = 8;
	private static final int TAG_ID_MUSIC = 12;
	
	
	public static final String TAG_VV_MYFAV = "MYFAV_VV";
	public static final String TAG_VV_HISTORY = "HISTORY_VV";
	public static final String TAG_VV_SEARCH = "SEARCH_RESULT_VV";
	public static final String TAG_VV_DETAIL_RECOMMEND = "DETAIL_RECOMMEND_VV";
	public static final String TAG_VV_CONCERNS_DETAIL = "CONCERNS_DETAIL_VV";
	
	//主页频道VVFrom
	public static final String TAG_VV_HOME_HISTORY = "HOME_HISTORY_VV";
	public static final String TAG_VV_GUESS_ULIKE = "HOME_GUESS_ULIKE_VV";//主页上方猜你喜欢
	
	
	//订阅
	public static final String TAG_VV_SUBSCRIPT = "SUBSCRIPT_VV";
	
	//上传
	public static final String TAG_VV_UPLOAD = "UPLOAD_VV";
	
	
	//查看全部进入的播放界面
	public static final String TAG_VV_ALLVIDEO = "ALLVIDEO_VV";
	
	//每个频道的VVFrom，VV页面
	public static final String TAG_VV_CARTOON = "CARTOON_VV";
	public static final String TAG_VV_TELEPALY = "TELEPLAY_VV";
	public static final String TAG_VV_MOVIE = "MOVIE_VV";
	public static final String TAG_VV_ENTERTAIN = "ENTERTAIN_VV";
	public static final String TAG_VV_DOCUMENTARY = "DOCUMENTARY_VV";
	public static final String TAG_VV_MUSIC = "MUSIC_VV";
	
	public static final String TAG_VV_KIDS = "KIDS_VV";
	
	//VVFrom=OTHER_CHANNEL_VV
	public static final String TAG_VV_OTHER_CHANNEL = "OTHER_CHANNEL_VV";
	
	/**
	 * sendVVStat treats this tag as a stop marker: it ends the search but nothing is sent.
	 */
	public static final String TAG_VV_SERIAL = "SERIAL_VV"; 
	//首页频道页面，推荐及子频道的VVFrom
	public static final String TAG_VV_HOME_NAVIGATOR_TELEPALY_RECOMMEND = "HOME_NAVIGATOR_TELEPLAY_RECOMMEND_VV";//电视剧推荐
	public static final String TAG_VV_HOME_NAVIGATOR_TELEPALY_SUBCHANNEL = "HOME_NAVIGATOR_TELEPLAY_SUBCHANNEL_VV";//电视剧子频道
	
	public static final String TAG_VV_HOME_NAVIGATOR_CARTOON_RECOMMEND = "HOME_NAVIGATOR_CARTOON_RECOMMEND_VV";
	public static final String TAG_VV_HOME_NAVIGATOR_CARTOON_SUBCHANNEL = "HOME_NAVIGATOR_CARTOON_SUBCHANNEL_VV";
	
	public static final String TAG_VV_HOME_NAVIGATOR_MOVIE_RECOMMEND = "HOME_NAVIGATOR_MOVIE_RECOMMEND_VV";
	public static final String TAG_VV_HOME_NAVIGATOR_MOVIE_SUBCHANNEL = "HOME_NAVIGATOR_MOVIE_SUBCHANNEL_VV";
	
	public static final String TAG_VV_HOME_NAVIGATOR_ENTERTAIN_RECOMMEND = "HOME_NAVIGATOR_ENTERTAIN_RECOMMEND_VV";
	public static final String TAG_VV_HOME_NAVIGATOR_ENTERTAIN_SUBCHANNEL = "HOME_NAVIGATOR_ENTERTAIN_SUBCHANNEL_VV";
	
	public static final String TAG_VV_HOME_NAVIGATOR_DOCUMENTARY_RECOMMEND = "HOME_NAVIGATOR_DOCUMENTARY_RECOMMEND_VV";
	public static final String TAG_VV_HOME_NAVIGATOR_DOCUMENTARY_SUBCHANNEL = "HOME_NAVIGATOR_DOCUMENTARY_SUBCHANNE_VV";
	
	public static final String TAG_VV_HOME_NAVIGATOR_MUSIC_RECOMMEND = "HOME_NAVIGATOR_MUSIC_RECOMMEND_VV";
	public static final String TAG_VV_HOME_NAVIGATOR_MUSIC_SUBCHANNEL = "HOME_NAVIGATOR_MUSIC_SUBCHANNE_VV";
	
	public static final String TAG_VV_HOME_NAVIGATOR_KIDS_RECOMMEND = "HOME_NAVIGATOR_KIDS_RECOMMEND_VV";
	public static final String TAG_VV_HOME_NAVIGATOR_KIDS_SUBCHANNEL = "HOME_NAVIGATOR_KIDS_SUBCHANNEL_VV";
	
	public static final String TAG_VV_HOME_NAVIGATOR_OTHER_RECOMMEND = "HOME_NAVIGATOR_OTHER_RECOMMEND_VV";
	public static final String TAG_VV_HOME_NAVIGATOR_OTHER_SUBCHANNEL = "HOME_NAVIGATOR_OTHER_SUBCHANNE_VV";
	
	//首页推荐位VVFrom
	public static final String TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND1 = "HOME_NAVIGATOR_HOME_RECOMMEND_VV1";
	public static final String TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND2 = "HOME_NAVIGATOR_HOME_RECOMMEND_VV2";
	public static final String TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND3 = "HOME_NAVIGATOR_HOME_RECOMMEND_VV3";
	public static final String TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND4 = "HOME_NAVIGATOR_HOME_RECOMMEND_VV4";
	public static final String TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND5 = "HOME_NAVIGATOR_HOME_RECOMMEND_VV5";
	public static final String TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND6 = "HOME_NAVIGATOR_HOME_RECOMMEND_VV6";
	public static final String TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND_OTHER = "HOME_NAVIGATOR_HOME_RECOMMEND_VV_OTHER";
	
	
	/**
	 * 用最近一个带tag的页面发送VV统计（SERIAL_VV除外）
	 * @param ctx
	 * @param pageRefs 
	 */
	public static void sendVVStat(Context ctx,ArrayList<PageRef> pageRefs)
	{
		if (pageRefs != null && pageRefs.size() > 0) 
		{
			// Walks from the newest entry backwards, skipping null entries and entries with an
			// empty tag.
			for (int i = pageRefs.size() - 1; i >= 0; i--) 
			{
				PageRef pageRef = pageRefs.get(i);
				if (pageRef != null && !TextUtils.isEmpty(pageRef.tag)) 
				{
					// The loop breaks after the first tagged entry whether or not it was sent, so
					// if the newest tagged page is SERIAL_VV, older pages are not checked and
					// nothing is reported. Example: tags [MOVIE_VV, null, SERIAL_VV] send nothing,
					// while [MOVIE_VV, null] send MOVIE_VV.
					if(!TAG_VV_SERIAL.equals(pageRef.tag))
					{
						HashMap<String,String> data = null;
						// A non-empty datas map is passed on as the same object; otherwise a
						// one-entry map {tag: tag} is built, so this call always gets a non-null
						// map.
						if(pageRef.datas != null && pageRef.datas.size() > 0)
						{
							data = pageRef.datas;
						}
						else
						{
							data = new HashMap<String, String>();
							data.put(pageRef.tag, pageRef.tag);
						}
						Youku.umengStat(ctx,pageRef.tag,data);					
					}
					break;
				}
			}
		}
	}
	
	
	
	/**
	 * Returns the tag of the newest entry with a non-empty tag, SERIAL_VV included, or null when
	 * the list is null, empty or has no tagged entry; it uses the same backward scan as
	 * sendVVStat.
	 */
	public static String getLastVVRef(ArrayList<PageRef> pageRefs)
	{
		String tag = null;
		if (pageRefs != null && pageRefs.size() > 0) 
		{
			for (int i = pageRefs.size() - 1; i >= 0; i--) 
			{
				PageRef pageRef = pageRefs.get(i);
				if (pageRef != null && !TextUtils.isEmpty(pageRef.tag)) 
				{
					tag = pageRef.tag;
					if(!TextUtils.isEmpty(tag))
					{
						break;
					}
				}
			}
		}
		return tag;
	}
	
	/**
	 * 把视频列表的TagID值转成VVFrom的对应值
	 * @param tagId
	 * @return 
	 */
	public static String tranVideoListTagId2VVFrom(int tagId)
	{		
		// Example: tagId 5 gives MOVIE_VV, 1000 gives KIDS_VV, and an unlisted id such as 7 gives
		// OTHER_CHANNEL_VV through the default branch, so the result is never null.
		String value = TAG_VV_OTHER_CHANNEL;
		switch(tagId)
		{
		case TAG_ID_TELEPLAY:
			value = TAG_VV_TELEPALY;
			break;
		case TAG_ID_MOVIE:
			value = TAG_VV_MOVIE;
			break;
		case TAG_ID_CARTOON:
			value = TAG_VV_CARTOON;
			break;
		case TAG_ID_ENTERTAIN:
			value = TAG_VV_ENTERTAIN;
			break;
		case TAG_ID_DOCUMENTARY:
			value = TAG_VV_DOCUMENTARY;
			break;
		case TAG_ID_MUSIC:
			value = TAG_VV_MUSIC;
			break;
		case TAG_ID_KIDS:
			value = TAG_VV_KIDS;
			break;
		default:
			value = TAG_VV_OTHER_CHANNEL;
			break;
		}
		return value;
	}
	/**
	 * Maps a zero-based recommendation slot to its label: 0 gives
	 * HOME_NAVIGATOR_HOME_RECOMMEND_VV1, 5 gives VV6, and 6 or any negative number gives
	 * HOME_NAVIGATOR_HOME_RECOMMEND_VV_OTHER.
	 */
	public static String tranHomeRecommend2VVFrom(int posion)
	{
		String value = TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND_OTHER;
		switch(posion)
		{
		case 0:
			value = TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND1;
			break;
		case 1:
			value = TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND2;
			break;
		case 2:
			value = TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND3;
			break;
		case 3:
			value = TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND4;
			break;
		case 4:
			value = TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND5;
			break;
		case 5:
			value = TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND6;
			break;
		default:
			value = TAG_VV_HOME_NAVIGATOR_HOME_RECOMMEND_OTHER;
			break;
		}
		return value;
	}
	// pageViewId: 0 = 推荐, 1 = 子频道
	public static String tranHomeNavigatorTagId2VVFrom(int tagId,int pageViewId)
	{
		// Starts empty and changes only when pageViewId is 0 or 1, so any other pageViewId returns
		// an empty string for every tagId rather than a fallback label.
		String value = "";
		// Picks the channel first, then the view: tagId 1000 with pageViewId 1 gives
		// HOME_NAVIGATOR_KIDS_SUBCHANNEL_VV, and an unlisted id such as 7 with pageViewId 0 gives
		// HOME_NAVIGATOR_OTHER_RECOMMEND_VV.
		switch(tagId)
		{
		case TAG_ID_TELEPLAY:	//电视剧频道
			switch(pageViewId)
			{
			case 0:
				value = TAG_VV_HOME_NAVIGATOR_TELEPALY_RECOMMEND;
				break;
			case 1:
				value = TAG_VV_HOME_NAVIGATOR_TELEPALY_SUBCHANNEL;
				break;
			}
			break;
		case TAG_ID_CARTOON:	//动漫频道
			switch(pageViewId)
			{
			case 0:
				value = TAG_VV_HOME_NAVIGATOR_CARTOON_RECOMMEND;
				break;
			case 1:
				value = TAG_VV_HOME_NAVIGATOR_CARTOON_SUBCHANNEL;
				break;
			}
			break;	
		case TAG_ID_MOVIE:		//电影频道
			switch(pageViewId)
			{
			case 0:
				value = TAG_VV_HOME_NAVIGATOR_MOVIE_RECOMMEND;
				break;
			case 1:
				value = TAG_VV_HOME_NAVIGATOR_MOVIE_SUBCHANNEL;
				break;
			}
			break;
		case TAG_ID_ENTERTAIN:		//综艺频道
			switch(pageViewId)
			{
			case 0:
				value = TAG_VV_HOME_NAVIGATOR_ENTERTAIN_RECOMMEND;
				break;
			case 1:
				value = TAG_VV_HOME_NAVIGATOR_ENTERTAIN_SUBCHANNEL;
				break;
			}
			break;	
		case TAG_ID_DOCUMENTARY:	//纪录片、记录片频道
			switch(pageViewId)
			{
			case 0:
				value = TAG_VV_HOME_NAVIGATOR_DOCUMENTARY_RECOMMEND;
				break;
			case 1:
				value = TAG_VV_HOME_NAVIGATOR_DOCUMENTARY_SUBCHANNEL;
				break;
			}
			break;		
		case TAG_ID_MUSIC:		//音乐频道
			switch(pageViewId)
			{
			case 0:
				value = TAG_VV_HOME_NAVIGATOR_MUSIC_RECOMMEND;
				break;
			case 1:
				value = TAG_VV_HOME_NAVIGATOR_MUSIC_SUBCHANNEL;
				break;
			}
			break;
		case TAG_ID_KIDS:	//少儿频道
			switch(pageViewId)
			{
			case 0:
				value = TAG_VV_HOME_NAVIGATOR_KIDS_RECOMMEND;
				break;
			case 1:
				value = TAG_VV_HOME_NAVIGATOR_KIDS_SUBCHANNEL;
				break;
			}
			break;	
		default:			//其他频道
			switch(pageViewId)
			{
			case 0:
				value = TAG_VV_HOME_NAVIGATOR_OTHER_RECOMMEND;
				break;
			case 1:
				value = TAG_VV_HOME_NAVIGATOR_OTHER_SUBCHANNEL;
				break;
			}
			break;
		}
		return value;
	}
	
	
	/**
	 * 判断最后一个页面的tag是否来自首页频道（含HOME_NAVIGATOR）
	 * @param pageRefs
	 * @return 
	 */
	public static boolean isFromHomeNavigatorChannel(ArrayList<PageRef> pageRefs)
	{
		// Unlike the backward scans above, only the final entry is checked: if it is null or
		// untagged the result is false even when an earlier entry carries a HOME_NAVIGATOR tag.
		boolean result = false;
		if(pageRefs != null && pageRefs.size() > 0)
		{
			PageRef lastPageRef = pageRefs.get(pageRefs.size() - 1);
			if(lastPageRef != null && !TextUtils.isEmpty(lastPageRef.tag))
			{
				// Substring match, so the home recommendation slot tags such as
				// HOME_NAVIGATOR_HOME_RECOMMEND_VV1 count as well as the channel RECOMMEND and
				// SUBCHANNEL tags.
				if(lastPageRef.tag.contains("HOME_NAVIGATOR"))
				{
					result = true;
				}
			}
		}
		return result;
		
	} 

}
