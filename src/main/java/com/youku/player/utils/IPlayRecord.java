package com.youku.player.utils;

import com.youku.lib.data.PlayHistory;

/**
 * Play history store used by CommUtil; with none set, history is neither read nor saved.
 */
public interface IPlayRecord {

    /**
     * 根据视频的vid 查询该视频的播放记录
     * 
     * @param videoid
     *            当前视频的vid
     */
    public PlayHistory checkRecord(String videoid);

    /**
     * 添加播放记录
     * 
     * @param mPlayHistory
     *            播放记录
     */
    public void addRecord(PlayHistory mPlayHistory);

}
