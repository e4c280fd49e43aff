/*
 * Server-side favorite shape that converts to and from Favorite by field mapping. code maps to
 * videoid, bigPic to img_hd, playTimes to total_pv and length to duration; title and
 * accountLocally are copied as they are. cats has no counterpart here, so a Favorite built from a
 * proxy has null cats, and cats is dropped going the other way. Both toFavorite overloads return
 * null for null input.
 */
package com.youku.lib.data;

import java.util.ArrayList;

public class FavoriteProxy {
    
    /**是哪个帐号存储的*/
    public String accountLocally = "";
    public String code;	
    public String title; 	
    public String bigPic; 	
    public String length; 	
    public String playTimes; 	
    
	public static Favorite toFavorite(FavoriteProxy favoriteProxy) {
		if (favoriteProxy != null) {
			Favorite favorite = new Favorite();
			favorite.accountLocally = favoriteProxy.accountLocally;
			favorite.videoid = favoriteProxy.code;
			favorite.title = favoriteProxy.title;
			favorite.img_hd = favoriteProxy.bigPic;
			favorite.total_pv = favoriteProxy.playTimes;
			favorite.duration = favoriteProxy.length;
			return favorite;
		}
		return null;
	}
	
	public static FavoriteProxy toFavorite(Favorite favorite) {
		if (favorite != null) {
			FavoriteProxy favoriteProxy = new FavoriteProxy();
			favoriteProxy.accountLocally = favorite.accountLocally;
			favoriteProxy.code = favorite.videoid;
			favoriteProxy.title = favorite.title;
			favoriteProxy.bigPic = favorite.img_hd;
			favoriteProxy.playTimes = favorite.total_pv;
			favoriteProxy.length = favorite.duration;
			return favoriteProxy;
		}
		return null;
	}
    
	/**
	 * A null list gives null; order is kept, and null elements become null entries.
	 */
	public static ArrayList<Favorite> toFavoriteList(ArrayList<FavoriteProxy> list) {
		if (list != null) {
			ArrayList<Favorite> favoriteList = new ArrayList<Favorite>();
			for (FavoriteProxy collect : list) {
				favoriteList.add(toFavorite(collect));
			}
			return favoriteList;
		}
		return null;
	}


}
