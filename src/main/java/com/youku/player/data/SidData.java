/*
 * Plain holder for the token, sid and oip strings, used as VideoUrl's sid_data.
 */
package com.youku.player.data;

public class SidData {

	public String token;
	public String sid;
	public String oip;

}
