package com.youku.player.utils;

import com.youku.lib.data.Favorite;

/**
 * Favorites store used by the player; set through CommUtil.implCollectVideo.
 */
public interface ICollectVideo {

    /**
     * 根据视频的vid 检查该视频是否已收藏
     * 
     * @param videoid
     *            当前视频的vid
     */
	boolean checkCollection(String videoid);

    /**
     * 收藏该视频
     * 
     * @param mFavorite
     *            视频的收藏对象
     */
	void addCollection(Favorite mFavorite);

    /**
     * 删除收藏该视频
     * 
     * @param videoid
     *            视频vid
     */
	void removeCollection(String videoid);
}
