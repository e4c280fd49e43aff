/*
 * Plain record of one video entry: id, title, image and stage, plus a position index.
 */
package com.eltevel.vo;

public class Data {
	public String videoid;
	public String title;
	public String img;
	public int    video_stage;

	public int index;
	
	@Override
	public String toString() {
		return "Data [title=" + title + ", videoid=" + videoid +  "]";
	}
    
	
}
