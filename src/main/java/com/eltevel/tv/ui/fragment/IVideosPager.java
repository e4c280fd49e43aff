/*
 * Contract for a pager of video entries that can be replaced with setVideos or extended with
 * appendVideos. It reports clicks to listeners added with registerVideoListener.
 */
package com.eltevel.tv.ui.fragment;

import com.eltevel.vo.MViewPagerList;

import java.util.List;

public interface IVideosPager {


	public static interface VideoListener {
		public void onVideoClick(MViewPagerList mViewPagerList);
	}

	public void setVideos(List<MViewPagerList> videos);

	public void appendVideos(List<MViewPagerList> videos);
	
	public void registerVideoListener(IVideosPager.VideoListener listener);

	/**
	 * 注销由{@link #registerVideoListener(IVideosPager.VideoListener)}注册的listener
	 * 
	 * @param listener
	 */
	public void unregisterVideoListener(IVideosPager.VideoListener listener);
	
}
