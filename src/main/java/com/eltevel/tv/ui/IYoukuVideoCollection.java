/*
 * Contract for a view listing video results: setVideos and addVideos take lists of
 * MViewPagerList.result, and clicks go to one OnVideoClickListener.
 */
package com.eltevel.tv.ui;

import com.eltevel.vo.MViewPagerList;

import java.util.List;

public interface IYoukuVideoCollection {
    void setOnVideoClickListener(OnVideoClickListener l);
    
    void setVideos(List<MViewPagerList.result> results);
    
    void addVideos(List<MViewPagerList.result> results);
    
    public interface OnVideoClickListener {
        void onVideoClickListener(MViewPagerList.result v);
    }
}
