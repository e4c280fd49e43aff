/*
 * Serializable watch-history record, the type used in CloudPlayHistory records, that converts to
 * and from PlayHistory. The parent id is stored in aid or lid depending on viewrecordType, so set
 * the type before calling setParentId. The poster prefers picUrl_t and falls back to picUrl.
 */
package com.youku.lib.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 表示观看记录-详情数据
 */
public class PlayHistoryProxy implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**是哪个帐号存储的*/
	public String accountLocally;
	
	public long ct;
	public String aid;
	public int totalTime;
	public String ititle;
	public String picUrl;
	public String iid;
	public String itemCode;
	public int lvt;
	public long ownerId;
	public String lid;
	/**
	 * 2-3表示影片  1表示专辑 
	 */
	public int viewrecordType;
	public int done;
	public int device;
	public String playTimes; // 观看量
	public String picUrl_t;
	
	public PlayHistoryProxy(){}
	

	/**
	 * Sets the type first, so the one-argument overload stores the id in the matching field.
	 */
	public void setParentId(int recordType,String id){
		this.viewrecordType = recordType;
		setParentId(id);
	}
	
	public static PlayHistoryProxy toPlayHistoryProxy(PlayHistory history){
		PlayHistoryProxy proxy = null;
		if(history != null) {
			proxy = new PlayHistoryProxy();
			proxy.accountLocally = history.accountLocally;
			proxy.totalTime = history.getDuration();
			proxy.lvt = history.getPoint();
			try{
				// If playtime is not a valid long, including null, the current time in
				// milliseconds is used instead.
				proxy.ct = Long.valueOf(history.getPlaytime());
			}catch(Exception e){
				proxy.ct = System.currentTimeMillis();
			}
			proxy.itemCode = history.getVideoid();
			proxy.ititle = history.getShowname();
			proxy.setPoster(history.getImg());
			int type = (int) history.getType();
			// A negative type is derived from cats: empty gives 0, so no parent id is stored;
			// otherwise 2, so the show id goes into aid.
			if(type < 0) {
				type = TextUtils.isEmpty(history.getCats()) ? 0 : 2;
			}
			proxy.viewrecordType = type;
			proxy.setParentId(type, history.getShowid());
			// Done when at most 60 units remain, in the same units as duration and point: duration
			// 1500 and point 1450 leave 50, so done is 1.
			proxy.done = (Integer.valueOf(history.getDuration()) - history.getPoint() <= 60)?1:0;
			proxy.playTimes = history.getTotal_pv();
		}
		
		return proxy;
	}
	
	/**
	 * Fields not carried back include done, device and iid; the poster goes through getPoster, and
	 * showid is "" for types other than 1 to 3.
	 */
	public static PlayHistory toPlayHistory(PlayHistoryProxy proxy){
		PlayHistory history = null;
		if(proxy != null) {
			history = new PlayHistory();
			history.accountLocally = proxy.accountLocally;
			history.setDuration(proxy.getDuration());
			history.setImg(proxy.getPoster());
			history.setShowid(proxy.getParentId());
			history.setPlaytime(String.valueOf(proxy.getCreateTime()));
			history.setPoint(proxy.getLastViewTime());
			history.setShowname(proxy.getTitle());
			history.setType(proxy.getRecordType());
			history.setVideoid(proxy.getVideoCode());
			history.setTotal_pv(proxy.playTimes);
		}

		return history;
	}
	
	/**
	 * A null array gives null; otherwise the result has the same length, and null elements stay
	 * null.
	 */
	public static PlayHistory[] toPlayHistoryArray(PlayHistoryProxy[] proxys) {
		PlayHistory[] result = null;
		if(proxys != null) {
			result = new PlayHistory[proxys.length];
			for(int i = 0; i < proxys.length; i++) {
				result[i] = toPlayHistory(proxys[i]);
			}
		}
		return result;
	}

	public int getDevice() {
		return device;
	}

	public long getCreateTime(){
		return ct;
	}
	
	public int getRecordType(){
		return viewrecordType;
	}
	
	public int getDoneFlag(){
		return done;
	}
	
	public int getDuration(){
		return totalTime;
	}
	
	public int getLastViewTime(){
		return lvt;
	}
	
	public String getTitle(){
		return ititle;
	}
	
	public void setPoster(String icon){
		this.picUrl_t = icon;
	}
	
	public String getPoster(){
		// A null or empty picUrl_t falls back to picUrl.
		String url = (TextUtils.isEmpty(this.picUrl_t)) ? this.picUrl : this.picUrl_t;
		return url;
	}
	
	public String getVideoId(){
		return this.iid;
	}
	
	public String getVideoCode(){
		return this.itemCode;
	}
	
	/**
	 * Types 2 and 3 read aid, type 1 reads lid, and every other type gives "".
	 */
	public String getParentId(){
		switch(viewrecordType) {
		case 2:
		case 3:
			return this.aid;
		case 1:
			return this.lid;
		default:
			return "";
		}
		
	}
	
	/**
	 * For any type other than 1, 2 or 3, the id is dropped without error.
	 */
	public void setParentId(String pid){
		switch(viewrecordType) {
		case 2:
		case 3:
			this.aid = pid;
			break;
		case 1:
			this.lid = pid;
			break;
		}
		
	}
}
