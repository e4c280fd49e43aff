/*
 * Process-wide player preferences held in static fields, read and written through static getters
 * and setters. Nothing here loads or saves them, so each value stays at its Java default (false, 0
 * or null) until a setter runs. ALWAYSHOOKUP, NOHOOKUP and LOOP are the play-mode values 1, 2 and
 * 3 described on playMode.
 */
package com.youku.player;

/**
 * 电视播放器信息存储
 * 
 */
public class Profile_TVPlayer {
	//是否跳过片头片尾
	private static boolean skipHeadAndTail;
	//播放模式1为自动连播 ，2为单个播放 ，3为循环播放
	private static int playMode;
	/**
	 * No comment on the allowed values exists; the string is stored and returned exactly as given.
	 */
	private static String language;
	//画面比例
    private static int aspectRatio;
    //DLNA设置
    private static String dlnaName;
    //自带播放器和优酷播放器切换设置
    private static String playerType;
    //上下按键切换==上下按键调节音量 0 ，上下按键切换 1
    private static String dpadKeyUpDownFunction;
    
    // 自动播放下一个视频
    public static final int ALWAYSHOOKUP = 1;
    // 回到视频列表
    public static final int NOHOOKUP = 2;
    // 循环播放单视频
    public static final int LOOP = 3;
    
    
	public static boolean isSkipHeadAndTail() {
		return skipHeadAndTail;
	}
	public static void setSkipHeadAndTail(boolean skipHeadAndTail) {
		Profile_TVPlayer.skipHeadAndTail = skipHeadAndTail;
	}
	public static int getPlayMode() {
		return playMode;
	}
	/**
	 * No range check: any int is stored, so values outside 1 to 3 reach whoever reads the mode.
	 */
	public static void setPlayMode(int playMode) {
		Profile_TVPlayer.playMode = playMode;
	}
	public static String getLanguage() {
		return language;
	}
	public static void setLanguage(String language) {
		Profile_TVPlayer.language = language;
	}
	public static int getAspectRatio() {
		return aspectRatio;
	}
	/**
	 * Stored as given; 0 is the value before any call.
	 */
	public static void setAspectRatio(int aspectRatio) {
		Profile_TVPlayer.aspectRatio = aspectRatio;
	}
	public static String getDlnaName() {
		return dlnaName;
	}
	public static void setDlnaName(String dlnaName) {
		Profile_TVPlayer.dlnaName = dlnaName;
	}
	public static String getPlayerType() {
		return playerType;
	}
	public static void setPlayerType(String playerType) {
		Profile_TVPlayer.playerType = playerType;
	}
	public static String getDpadKeyUpDownFunction() {
		return dpadKeyUpDownFunction;
	}
	public static void setDpadKeyUpDownFunction(String dpadKeyUpDownFunction) {
		Profile_TVPlayer.dpadKeyUpDownFunction = dpadKeyUpDownFunction;
	}
	
    
}
