/*
 * Selected video entry: ids, title, thumbnail, categories, background image, layout and position
 * index.
 */
package com.eltevel.vo;

public class SelectVideo {

	
	public String videoid;
	public String current_update;
	public String title;
	public String show_thumburl;
	public String cats;

	public String sid;
	public String showid;
	
	public String background_image;

	public int layout;

	public int index;
}
