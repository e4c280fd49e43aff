/*
 * Static helpers built around the current playback in PlayData. They read and save play history
 * through an IPlayRecord hook, build PlayHistory and Favorite objects, compose the player title,
 * the sid query string and a fixed language table, and send HTTP logs whose callbacks only write
 * to the log. implPlayRecord and implCollectVideo are static hooks assigned from outside. When
 * implPlayRecord is null, getRecord starts playback at 0, and addRecord skips the local save but
 * still pushes the play log. updatePlayHistory gates the whole of addRecord.
 */
package com.youku.player.utils;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.lib.util.YoukuUtil;
import com.youku.player.R;
import com.youku.player.data.ChannelVideos;
import com.youku.player.data.Language;
import com.youku.player.data.PlayData;
import com.youku.player.data.ShowRelated;

import java.util.ArrayList;

public class CommUtil {
    public static final String TAG = "CommUtil";
    
    /**
     * May be null; every shown use checks for null first.
     */
    public static IPlayRecord implPlayRecord;
    /**
     * Defaults to true; setUpdatePlayHistory(false) makes addRecord do nothing until it is set
     * back to true.
     */
    private static boolean updatePlayHistory = true;

    public static void setUpdatePlayHistory(boolean updatePlayHistory) {
        CommUtil.updatePlayHistory = updatePlayHistory;
    }

    /**
     * 查询该视频的播放记录，将记录中的播放位置设置到 PlayData，然后通过 handler 执行 doit
     */
    public static void getRecord(final String vid, Handler handler, Runnable doit) {
            // The record lookup runs synchronously on the caller's thread, and doit is posted only
            // afterwards, so it runs after PlayData progress is already set.
            Logger.d(TAG,"vid=="+vid);
            PlayHistory history = null;
            if(implPlayRecord!=null){
                history = implPlayRecord.checkRecord(vid);
            }
            // With no hook or no stored record, progress becomes 0 and playback starts from the
            // beginning.
            int point = 0;
            if (history != null) {
                point = history.getPoint();
            }
            Log.d(TAG,"point="+point);
            PlayData.setProgress(point);
            handler.post(doit);
    }

    public static void addRecord() {
    	// Any exception, whether from building the history, the hook or the log request, is caught
    	// and logged, so callers never see a failure.
    	try {
        Logger.d(TAG,"addRecord updatePlayHistory="+updatePlayHistory);
        if(updatePlayHistory){
            PlayHistory playHistory = createHistory();
            if (implPlayRecord != null) {
                implPlayRecord.addRecord(playHistory);
            }
            // Runs after createHistory, which may just have raised progress to the full duration,
            // so the play log sends that adjusted value.
            pushPlaylog(PlayData.getVid(), PlayData.getProgress());
        }
    	} catch (Exception e) {
            Logger.e(TAG,"CommUtil.checkNative()", e);
        }
    }
    
    public static PlayHistory createHistory(){
        PlayHistory playHistory = new PlayHistory();
        playHistory.setVideoid(PlayData.getVid());
        playHistory.setTitle(PlayData.getTitle());
        // Treats the last 2000 ms as finished: with a duration of 600000 and progress of 598500,
        // progress is at least 598000, so it becomes 600000 and the saved point is 600. This
        // changes PlayData itself.
        if(PlayData.getProgress()>=PlayData.getDuration()-2000){
        	PlayData.setProgress(PlayData.getDuration());
        }
        // Milliseconds are converted to seconds by integer division, which truncates (59999 gives
        // 59).
        playHistory.setPoint(PlayData.getProgress() / 1000);
        Logger.d(TAG,"addRecord setPoint:"+playHistory.getPoint());
        playHistory.setDuration(PlayData.getDuration() / 1000);
        playHistory.setPlaytime(YoukuUtil.getStringDateTime());
        playHistory.setShowid(PlayData.getShowId());
        playHistory.setType(PlayData.getViewrecordType());
        // lastupdate is stored in epoch seconds, while playtime is a formatted string.
        playHistory.setLastupdate(System.currentTimeMillis() / 1000);
        playHistory.setCats(PlayData.getCategory());
        if(PlayData.videoUrl!=null){
        	playHistory.setImg(PlayData.videoUrl.img_hd);
        }
        Logger.d(TAG,"addRecord playHistory:"+playHistory);
        return playHistory;
    }
    

    /**
     * 获取收藏对象
     */
    public static Favorite createFavorite() {
        Favorite mFavorite = new Favorite();
        mFavorite.videoid = PlayData.getVid();
        mFavorite.title = PlayData.getTitle();
        mFavorite.cats = PlayData.getCategory();
        // Duration in whole seconds, stored as a String; the image and total_pv fields are set
        // only when videoUrl exists.
        mFavorite.duration = PlayData.getDuration() / 1000 + "";
        if(PlayData.videoUrl!=null){
            mFavorite.img_hd = PlayData.videoUrl.img_hd;
            mFavorite.total_pv = PlayData.videoUrl.total_vv;
        }
        return mFavorite;
    }
    
    /**
     * 获得播放视频的标题
     * 
     * @param isDebuggable
     *            是否可调试
     * @return 视频的标题
     */
    public static String createVideoTitle(boolean isDebuggable) {
        StringBuilder title = new StringBuilder();
        Logger.d(TAG,"createVideoTitle title="+PlayData.getTitle());
        if (!TextUtils.isEmpty(PlayData.getTitle())) { // 标题有值
            title.append(PlayData.getTitle());
        } else { // 标题无值
            title.append(YoukuTVBaseApplication.getStr(R.string.player_no_video_title));
        }

        Logger.d(TAG,"createVideoTitle info="+PlayData.getInfo());
        if (!TextUtils.isEmpty(PlayData.getInfo())) { // 视频中心信息有值
            title.append(" [" + PlayData.getInfo() + "]");
        }

		// Requires finalFormatAndUrl and its videoFormat to be set before this is called; they are
		// dereferenced without checks.
		String videoLevel = Utils_TVPlayer.levelToQualityCh(PlayData.finalFormatAndUrl.videoFormat.videoLevel);
        if (!TextUtils.isEmpty(videoLevel)) { // 视频清晰度
            title.append("   " + videoLevel);
        }
        Logger.d(TAG,"isDebuggable=="+isDebuggable);
        if (isDebuggable) {
            title.append(" " + PlayData.debugTitle);
        }
        // With title "A", info "B" and a non-empty level "X", the result is "A [B]   X", with the
        // debug title appended after a space when isDebuggable is true.
        return title.toString();
    }

    public static void pushPlaylog(String vid, int videoStartPoint) {
        // The endpoint URL comes from URLContainer for this vid and start point and is sent as a
        // POST; the outcome is only logged.
        StringBuffer mStringBuffer = new StringBuffer(URLContainer.getPlayLogUrl(vid, videoStartPoint));
        Logger.d(TAG,"pushPlaylog "+mStringBuffer.toString());
        HttpIntent httpIntent = new HttpIntent(mStringBuffer.toString(),"POST");
        IHttpRequest httpRequest = new HttpRequestManager<String>();
        httpRequest.request(httpIntent,new IHttpRequest.IHttpRequestCallBack<String>() {

            @Override
            public void onSuccess(HttpRequestManager<String> httpRequestManager) {
                Logger.d(TAG,"pushPlaylog onSuccess "+httpRequestManager.getDataString());
            }

            @Override
            public void onFailed(String failReason) {
                Logger.d(TAG,"pushPlaylog onFailed onFailed"+failReason);            
            }});
    }
    /**
     * Built on the first call to getLanguages and then returned unchanged on later calls; the ids
     * are listed as given, from 0 to 16 with no 5.
     */
    private static ArrayList<Language> languages = null;
    /**
     * Favorites hook assigned from outside, in the same way as implPlayRecord.
     */
    public static ICollectVideo implCollectVideo;
    
	public static ArrayList<Language> getLanguages() {
		if(languages==null){
			languages = new ArrayList<Language>();
			languages.add(new Language(0,"default","默认语言"));
			languages.add(new Language(1,"guoyu","国语"));
			languages.add(new Language(2,"yue","粤语"));
			languages.add(new Language(3,"chuan","川话"));
			languages.add(new Language(4,"tai","台湾"));
			languages.add(new Language(6,"en","英语"));
			languages.add(new Language(7,"ja","日语"));
			languages.add(new Language(8,"kr","韩语"));
			languages.add(new Language(9,"in","印度"));
			languages.add(new Language(10,"ru","俄语"));
			languages.add(new Language(11,"fr","法语"));
			languages.add(new Language(12,"de","德语"));
			languages.add(new Language(13,"it","意大利语"));
			languages.add(new Language(14,"es","西班牙语"));	
			languages.add(new Language(15,"th","泰国语"));
			languages.add(new Language(16,"po","葡萄牙语"));
			}
		return languages;
	}
	/**
	 * PlayUrlService权限认证sid参数
	 * */
	 public static String getSidParams() {
	    	// Every key is always present, but values are added only when videoUrl and sid_data
	    	// exist; without them the result is "sid=&ctype=34&ev=1&token=&oip=".
	    	StringBuffer params = new StringBuffer();
	    	try{
	            params.append("sid=");
	            if(PlayData.videoUrl!=null&&PlayData.videoUrl.sid_data!=null)params.append(PlayData.videoUrl.sid_data.sid);
	            params.append("&ctype=34");
	            params.append("&ev=1");
	            params.append("&token=");
	            if(PlayData.videoUrl!=null&&PlayData.videoUrl.sid_data!=null)params.append(PlayData.videoUrl.sid_data.token);
	            params.append("&oip=");
	            if(PlayData.videoUrl!=null&&PlayData.videoUrl.sid_data!=null)params.append(PlayData.videoUrl.sid_data.oip);
	    	}catch(Exception e){
	    		Logger.d(TAG,"getSidParams e="+e);
	    		e.printStackTrace();
	    	}
	 
	        return params.toString();
	    }
	 public static void setVisibilityOfView(View view, int visibility) {
        // Ignores a null view and calls setVisibility only when the visibility actually changes.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
	 }
	 
	 /**
	  * 相关视频点击log日志
	  * @param item 被点击的相关视频
	  */
	 public static void onRelatedClickLog(ShowRelated.ShowRelatedItem item) {
		 	// A null item is logged and ignored, and no request is sent.
		 	if (item == null) {
		 		Logger.d(TAG, "onRelatedClickLog item is null!!");
		 		return;
		 	}
	        StringBuffer sb = new StringBuffer();
	        // Page-level fields come from ChannelVideos.showRelated, which must already be parsed
	        // and non-null; per-click fields come from item. uid is empty when the user is not
	        // logged in, and rand is an MD5 of the current time, the vid and the GUID.
	        sb.append("http://log.example/tvclick?")
	                .append("cookie_id=").append(URLContainer.GUID)
	                .append("&uid=").append(YoukuTVBaseApplication.isLogined ? YoukuUtil.getUIDNumber(YoukuTVBaseApplication.UID) : "")
	                .append("&apt=").append(ChannelVideos.showRelated.apptype)
	                .append("&pg=").append(ChannelVideos.showRelated.pg)
	                .append("&md=").append(ChannelVideos.showRelated.module)
	                .append("&pos=").append(item.index)
	                .append("&dvid=").append(item.id)
	                .append("&dsid=").append(item.pk_odshow)
	                .append("&dct=").append(item.dct)
	                .append("&abver=").append(item.ver)
	                .append("&dma=").append(item.dma)
	                .append("&ord=").append(item.ord)
	                .append("&req_id=").append(ChannelVideos.showRelated.req_id)
	                .append("&algInfo=").append(item.algInfo)
	                .append("&rand=").append(Util.getMD5Str(Util.getTime() + item.getVideoid() + URLContainer.GUID));
	        Logger.d(TAG, "onRelatedClickLog url=" + sb.toString());
	        HttpRequestManager<Object> httpRequest = new HttpRequestManager<Object>();
	        httpRequest.setUseEtagCache(false);
	        // No retries and no ETag cache, so each click sends one request whose result is only
	        // logged.
	        httpRequest.setRetryTimes(0);
	        httpRequest.request(new HttpIntent(sb.toString()),new IHttpRequest.IHttpRequestCallBack<Object>() {

	            @Override
	            public void onSuccess(HttpRequestManager<Object> httpRequestManager) {
	                Logger.d(TAG,"onRelatedClickLog onSuccess "+httpRequestManager.getDataString());
	            }

	            @Override
	            public void onFailed(String failReason) {
	                Logger.d(TAG,"onRelatedClickLog onFailed "+failReason);
	            }
	        
	        });
	 }
}
