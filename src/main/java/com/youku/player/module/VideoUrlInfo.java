/*
 * The open video's state in mutable fields. The public ones are written directly by other code and
 * the private ones through accessors. showId, haveNext and show_videoseq have only getters here,
 * and cached has only a setter.
 */
package com.youku.player.module;

/**
 * The video the player has open: its id and title, the address it plays (cachePath), the resume
 * point and the flags of its VV reports. Times are in milliseconds.
 */
public class VideoUrlInfo {
	public String cachePath;
	public String playType;
	public boolean isFirstLoaded;
	public boolean IsSendVV;
	public boolean isSendVVEnd;

	private String vid;
	private String title;
	private String showId;
	private int progress;
	private int durationMills;
	private int haveNext;
	private int show_videoseq;
	private boolean cached;

	/**
	 * Returns the object to the state of a fresh instance: nulls, zeros and false. A field added
	 * to the class must also be reset here, or its value carries over into the next video.
	 */
	public void clear() {
		cachePath = null;
		playType = null;
		isFirstLoaded = false;
		IsSendVV = false;
		isSendVVEnd = false;
		vid = null;
		title = null;
		showId = null;
		progress = 0;
		durationMills = 0;
		haveNext = 0;
		show_videoseq = 0;
		cached = false;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShowId() {
		return showId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getDurationMills() {
		return durationMills;
	}

	public void setDurationMills(int durationMills) {
		this.durationMills = durationMills;
	}

	public int getHaveNext() {
		return haveNext;
	}

	public int getShow_videoseq() {
		return show_videoseq;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}
}
