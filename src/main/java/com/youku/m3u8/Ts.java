/*
 * A mutable holder for one playlist segment with public fields. The tag list starts empty rather
 * than null, so tags can be appended at once and the list can be iterated without a check.
 */
package com.youku.m3u8;

import java.util.ArrayList;
import java.util.List;

/**
 * One media segment of the playlist held in M3u8: its number in the list, its absolute address,
 * its duration in seconds and the tag lines that stood before its address in the playlist.
 */
public class Ts {
	public int no;
	public String url;
	public float duration;
	/**
	 * Tag lines (#EXTINF, #EXT-X-DISCONTINUITY …) written again, in this order, before the
	 * segment's address when the playlist is rewritten.
	 */
	public List<String> list = new ArrayList<String>();

	public Ts(int no, String url, float duration) {
		this.no = no;
		this.url = url;
		this.duration = duration;
	}
}
