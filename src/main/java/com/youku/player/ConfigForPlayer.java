/*
 * Carries the settings handed to the player: video id, platform id, version name, user agent,
 * system-player choice, collect-button visibility and a default video format. Each setter returns
 * this, so calls chain, e.g. new ConfigForPlayer().setPid(id).setUseSystemPlayer(false).
 * Implementing Serializable lets an instance travel as an Intent or Bundle extra.
 */
package com.youku.player;

import com.youku.lib.data.VideoFormat;

import java.io.Serializable;

public class ConfigForPlayer implements Serializable {
    private static final long serialVersionUID = -8745997227398267638L;

    /**标识要播放的视频的视频ID*/
    private String pid;

    /**标识转码平台版本*/
    private int platformId;

    /**标识支持播放的版本*/
    private String verName;

    /**标识游客的唯一ID*/
    private String userAgent;

    
    /**此参数默认都给true，是用系统播放器；如返回false值，是用优酷播放器*/
    private boolean useSystemPlayer = true;
    
    /**是否显示收藏按钮，默认都给true*/
    private boolean showCollect = true;
    
    public static final String VIDEO_LEVEL = "level";
    public static final int DEFAULT_SPECIAL_VIDEO_LEVEL = -1;
    
    /**视频默认的分辨率*/
    public VideoFormat defaultVideoFormat;

    public ConfigForPlayer() {
        super();
    }

    /**
     * Resets every field to its initial value except platformId, which becomes -1 rather than the
     * field default of 0, so a cleared instance and a new one differ in that field.
     */
    public void clear() {
        
        pid = null;
        
        platformId = -1;
        
        verName = null;
        
        userAgent = null;
        
        useSystemPlayer = true;
        
        defaultVideoFormat = null;
        
        showCollect = true;
    }
    
    public String getPid() {
        return pid;
    }

    public ConfigForPlayer setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public int getPlatformId() {
        return platformId;
    }

    public ConfigForPlayer setPlatformId(int platformId) {
        this.platformId = platformId;
        return this;
    }

    public String getVerName() {
        return verName;
    }

    public ConfigForPlayer setVerName(String verName) {
        this.verName = verName;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public ConfigForPlayer setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public boolean isUseSystemPlayer() {
        return useSystemPlayer;
    }

    public ConfigForPlayer setUseSystemPlayer(boolean useSystemPlayer) {
        this.useSystemPlayer = useSystemPlayer;
        return this;
    }

    public VideoFormat getDefaultVideoFormat() {
        return defaultVideoFormat;
    }

    /**
     * Stored as given; null is accepted and means no default format is set.
     */
    public ConfigForPlayer setDefaultVideoFormat(VideoFormat defaultVideoFormat) {
        this.defaultVideoFormat = defaultVideoFormat;
        return this;
    }

    public boolean isShowCollect() {
        return showCollect;
    }

    public ConfigForPlayer setShowCollect(boolean isShowCollect) {
        this.showCollect = isShowCollect;
        return this;
    }
    
    
}
