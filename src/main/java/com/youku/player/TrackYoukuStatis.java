/*
 * Static front for play analytics: each event method reads the video id, user id and Context from
 * one registered IGetStatisData provider and forwards them to AnalyticsAgent. setStatisData() has
 * to be called first; while no provider is set, every call only logs an error and the event is
 * dropped. The provider is shared static state, so registering another one redirects all later
 * events, and its getters are read at the moment each event fires.
 */
package com.youku.player;

import android.content.Context;
import android.util.Log;

import com.youku.analytics.AnalyticsAgent;
import com.youku.analytics.data.PlayActionData;

import java.util.ArrayList;

public class TrackYoukuStatis {

    /**提醒实现接口的私有常量STATISDATA_IS_NULL */
    private static final String STATISDATA_IS_NULL = "Please implement the interface 'IGetStatisData' first！";
    /**日志输出的私有常量TAG */
    private static final String TAG = TrackYoukuStatis.class.getSimpleName();
    
    /**操作状态统计需要的数据接口实现体*/
    private static IGetStatisData statisData;
    
    /**
     * Also sends the provider's play type, which no other event here uses.
     */
    public static void playRequest() {
        if (statisData == null) {
            Log.e(TAG, STATISDATA_IS_NULL);
        } else {
            AnalyticsAgent.playRequest(statisData.getContext(), statisData.getVid(),
                    statisData.getPlayType(), statisData.getUserID());
        }
    }
    
    /**
     * Builds the action data from the current vid, adds the caller's play code and the five
     * anti-link fields (sid, ctype, ev, token, oip) from the provider.
     */
    public static void playStart(String playCode) {
        if (statisData == null) {
            Log.e(TAG, STATISDATA_IS_NULL);
        } else {
            PlayActionData.Builder playData = new PlayActionData.Builder(statisData.getVid());
            playData.setPlaycode(playCode);
            playData.setAntiLink(
                statisData.getSidData_sid(),
                statisData.getSidData_ctype(),
                statisData.getSidData_ev(),
                statisData.getSidData_token(),
                statisData.getSidData_oip());
            AnalyticsAgent.playStart(statisData.getContext(), playData, statisData.getUserID());
        }
    }

    public static void playPause() {
        if (statisData == null) {
            Log.e(TAG, STATISDATA_IS_NULL);
        } else {
            AnalyticsAgent.playPause(statisData.getContext(), statisData.getVid(), statisData.getUserID());
        }
    }
    
    /**
     * The "200" argument is fixed; it does not come from the provider or the caller.
     */
    public static void playContinue() {
        if (statisData == null) {
            Log.e(TAG, STATISDATA_IS_NULL);
        } else {
            AnalyticsAgent.playContinue(statisData.getContext(), statisData.getVid(), "200", statisData.getUserID());
        }
    }
    
    /**
     * The caller builds the end data, including the video id; only the Context and user id come
     * from the provider.
     */
    public static void playEnd(PlayActionData.Builder playEndData) {
        if (statisData == null) {
            Log.e(TAG, STATISDATA_IS_NULL);
        } else {
            AnalyticsAgent.playEnd(statisData.getContext(), playEndData, statisData.getUserID());
        }
    }
    
    /**
     * The caller's video list and P2P flag are passed through unchanged along with the provider's
     * vid.
     */
    public static void adPlayStart(boolean isP2P, ArrayList<String> tempVideoList) {
        if (statisData == null) {
            Log.e(TAG, STATISDATA_IS_NULL);
        } else {
            AnalyticsAgent.adPlayStart(statisData.getContext(), statisData.getVid(), isP2P, tempVideoList, statisData.getUserID());
        }
    }
    
    public static void adPlayEnd(boolean isP2P, ArrayList<String> tempVideoList) {
        if (statisData == null) {
            Log.e(TAG, STATISDATA_IS_NULL);
        } else {
            AnalyticsAgent.adPlayEnd(statisData.getContext(), statisData.getVid(), isP2P, tempVideoList, statisData.getUserID());
        }
    }
    
    /**
     * Same anti-link data as playStart but without a play code, rebuilt from the provider on every
     * heartbeat.
     */
    public static void playHeart() {
        if (statisData == null) {
            Log.e(TAG, STATISDATA_IS_NULL);
        } else {
            PlayActionData.Builder playData = new PlayActionData.Builder(statisData.getVid());
            playData.setAntiLink(
                statisData.getSidData_sid(),
                statisData.getSidData_ctype(),
                statisData.getSidData_ev(),
                statisData.getSidData_token(),
                statisData.getSidData_oip());
            AnalyticsAgent.playHeart(statisData.getContext(), playData, statisData.getUserID());
        }
    }

    public static IGetStatisData getStatisData() {
        return statisData;
    }

    /**
     * Passing null turns every event method back into a log-only call.
     */
    public static void setStatisData(IGetStatisData statisData) {
        TrackYoukuStatis.statisData = statisData;
    }
    
    /**
     * Each getter is called anew for every event, so the values sent are those current when the
     * event fires.
     */
    public static interface IGetStatisData {
        
        public String getVid();
        public String getUserID();
        public Context getContext();

        public String getPlayType();
        
        public String getSidData_sid();
        public String getSidData_ctype();
        public String getSidData_ev();
        public String getSidData_token();
        public String getSidData_oip();
    }
    
}
