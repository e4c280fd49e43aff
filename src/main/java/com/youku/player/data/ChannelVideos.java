/*
 * Keeps one static playlist of ItemVideo entries and the current position in it, shared by every
 * caller. init starts an empty list, the two setSelectedChannelVideosPos variants derive page,
 * in-page offset and absolute index from a video id or from the 1-based sequence, and getIndex,
 * getNext and getBefore look entries up by video id. nowSize is a cached size that changes only in
 * updateSize, init and destroyData.
 */
package com.youku.player.data;

import com.baseproject.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChannelVideos {
	
	private static final String TAG = "ChannelVideos";
	
	public static int currentVideoSeq;
	public static int currentPageIndex;
	public static int currentVideoIndexOffset;
	public static int currentVideoIndex;
	
	public static ArrayList<ItemVideo> videoList;
	
	private static int nowSize;
	private static String url;
	
	public static int pg;//第几页
	public static int pz;//每页多少条数据
	public static int total;//总条数
	
	public static String showcats;
	public static String status;
	public static boolean show_update;
	public static ShowRelated showRelated;
	public static String firstPlayVideoId;
	
	/**
	 * Position is reset to 0 first, so a null list or unknown vid leaves page, offset and index at
	 * 0. Example: pageSize 10 with vid at index 23 gives page 2, offset 3. A pageSize of 0 throws
	 * ArithmeticException once a match is found.
	 */
	public static void setSelectedChannelVideosPos(String vid,int pageSize){
		currentPageIndex = 0;
		currentVideoIndexOffset = 0;
		currentVideoIndex = 0;
		if (null != videoList) {
			
			for (int i=0;i<videoList.size();i++){
				if (null!=videoList.get(i)) {
					if (videoList.get(i).getVideoid().equals(vid)) {
						currentPageIndex = i/pageSize; 
						currentVideoIndexOffset = i%pageSize;
						currentVideoIndex = i;
						break;
					}
				}
			}
			
			Logger.d(TAG, "setSelected currentVideoSeq="+currentVideoSeq);
			Logger.d(TAG, "setSelected currentPageIndex="+currentPageIndex);
			Logger.d(TAG, "setSelected currentVideoIndex="+currentVideoIndex);
			Logger.d(TAG, "setSelected currentVideoIndexOffset="+currentVideoIndexOffset);
		}
	}
	
	public static void init() {
		videoList = new ArrayList<ItemVideo>();
		nowSize = 0;
		currentPageIndex = 0;
		currentVideoIndexOffset = 0;
		currentVideoIndex = 0;
	}
	
	/**
	 * Unlike the vid variant, this leaves the position unchanged when the sequence or page size is
	 * 0. Example: seq 15, def 10 gives index 14, offset 4, page 1.
	 */
	public static void setSelectedChannelVideosPos(int def) {
		if(currentVideoSeq==0 || def==0) return;
		currentVideoIndex = currentVideoSeq-1;//currentVideoSeq is 1-based
		currentVideoIndexOffset = currentVideoIndex%def;
		currentPageIndex = currentVideoIndex/def; 
		
		Logger.d(TAG, "setSelected currentVideoSeq" +currentVideoSeq);
		Logger.d(TAG, "setSelected currentPageIndex" +currentPageIndex);
		Logger.d(TAG, "setSelected currentVideoIndex" +currentVideoIndex);
		Logger.d(TAG, "setSelected currentVideoIndexOffset" +currentVideoIndexOffset);
	}
	
	public static void setUrl(String url) {
		ChannelVideos.url = url;
	}
	
	public static String getUrl() {
		Logger.d(TAG, "url=" + url);
		return url;
	}
	
	public static int getSize() {
		return nowSize;
	}
	
	/**
	 * Returns false and caches 0 when the list is null.
	 */
	public static boolean updateSize() {
		try {
			if (videoList != null) {
				nowSize = videoList.size();
				return true;
			}
		} catch (Exception e) {
			Logger.e("YoukuUtil","ChannelVideos.updateSize(),ERROR updateSize()!!",e);
		}
		nowSize = 0;
		return false;
	}
	
	public static boolean isContinuous() {
		return true;
	}

	/**
	 * Each item's destroyData runs before it is removed; the list is then nulled, so init must run
	 * before items are added again.
	 */
	public static void destroyData(){
		try {
			if (videoList!=null){
				while(videoList.size()>0){
					ItemVideo item=videoList.get(0);
					if (item!=null)item.destroyData();
					videoList.remove(0);
				}
				videoList = null;
			}
			url = null;
			nowSize = 0;
			showcats=null;
			status=null;
			show_update=false;
			ChannelVideos.pg=0;
			ChannelVideos.pz=0;
			ChannelVideos.total=0;
			currentPageIndex = 0;
			currentVideoIndexOffset = 0;
			currentVideoIndex = 0;
			currentVideoSeq = 0;
			showRelated=null;
		} catch (Exception e) {
			Logger.e("YoukuUtil","ChannelVideos.destroyData()",e);
		}
	}

	//获取position
	public static int getIndex(String videoid) {
		// Returns the first matching position, or -1 for a null id, a null list or no match.
		int position = -1;
		if (videoList != null && videoid!=null) {
			for (int i=0;i<videoList.size();i++){
				if(videoList.get(i) != null && videoList.get(i).getVideoid().equals(videoid)){
					position = i;
					break;
				}
			}
			return position;
		}
		return position;
	}

	public static ItemVideo getNext(String currentId) {
		ItemVideo result = null;
		try{
			if (videoList != null) {
				int selectIndex = -1;
				if(videoList.size() == 0){
					return result;
				}else{
					for(int j = 0; j < videoList.size(); j++){
						if(videoList.get(j) != null){
							if(videoList.get(j).getVideoid().equals(currentId)){
								selectIndex = j;
								break;
							}
						}
					}	
				}
				
				Logger.d(TAG, "getNext selectIndex==" + selectIndex);
				// An id not in the list yields the first item, the last item yields null, and any
				// other yields the following item.
				if(selectIndex == -1){
					selectIndex = 0;
					result = videoList.get(selectIndex);
				}else if(selectIndex ==  videoList.size()-1){
					result = null;
				}else{
					result = videoList.get(selectIndex+1);
				}
			}
		}catch(Exception e){
			Logger.e(TAG,"ChannelVideos.getNext()",e);
		}
		
		return result;
	}

	/**
	 * Returns the item before the first match found past index 0, or null when the id matches only
	 * at index 0, is absent, or the list is empty or null. Entries are not null-checked here, so a
	 * null entry is caught, logged and gives null.
	 */
	public static ItemVideo getBefore(String currentId) {
		try {
			if (videoList != null) {
				ItemVideo reItem = null;
				List<ItemVideo> items = videoList;
				if (items.size() == 0)
					return null;
				ItemVideo item = null;
				for (int i = 0; i < items.size(); i++) {
					item = items.get(i);
					if (item.getVideoid().equals(currentId)) {
						if (i > 0) {
							reItem = items.get(i - 1);
							break;
						}else if(i == 0){
							reItem = null;
						}
					}
				}
				
				return reItem;
			}
		} catch (Exception e) {
			Logger.e(TAG,"ChannelVideos.getBefore()",e);
			return null;
		}
		return null;
	}
	
}
