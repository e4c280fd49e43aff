/*
 * Holds string constants for a URI scheme, launch-source identifiers and page names, plus one
 * mutable static, `from`, recording which source started the app. Youku compares `from` with `==`
 * against FROM_CORPERATION, so it must be assigned one of these constant instances, not an equal
 * string built elsewhere.
 */
package com.eltevel.tv;

public class From {
	public final static String SCHEME = "tudoutv";
	
	public final static String FROM_TV = "youku_tv";
	public final static String FROM_LAUNCHER = "youku_launcher";
	public final static String FROM_CORPERATION = "youku_corperation";
	
	/**
	 * Starts as FROM_TV and, as shown, is only read. Youku reads it to decide on the open
	 * animation, the NEW_TASK flag and cooperation broadcasts.
	 */
	public static String from = FROM_TV;
	
	public final static String PAGE_NAME = "page";
	
	public final static String PAGE_TV = "tv";
	public final static String PAGE_CARTOON = "cartoon";
	public final static String PAGE_MOVIE = "movie";
	public final static String PAGE_VARIETY = "variety";
	
	public final static String PAGE_PLAY = "player";
	
	public final static String PAGE_UGC = "ugc";
	
	public final static String PAGE_SEARCH = "search";
	
	public final static String PAGE_SUBJECT = "subject";
	
	public final static String PAGE_DETAIL_TV = "detail_tv";
	public final static String PAGE_DETAIL_MOVIE = "detail_movie";
	
	
	public final static String PAGE_DETAIL_VARIETY = "movie_variety";
	public final static String PAGE_DETAIL_CARTOON = "detail_cartoon";
	public final static String PAGE_CHANNEL = "channel";
	public final static String PAGE_HISTORY = "history";
	
	public static String DETAIL = "detail";
	public static String LOGIN = "login";
	public static String MYCONCERNS = "myConcerns";
	public static String MYFAVORIES = "myFavories";
	public static String MYUPLOADS = "myUploads";
	public static String PLAYHISTORY = "playHistory";
	public static String PLAY = "play";
	public static String SEARCH = "search";
	
}
