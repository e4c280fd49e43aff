/*
 * Start-up response: status, guid, format, decoder flag, optional update details, code and
 * description.
 */
package com.eltevel.vo;

public class Initial {
	public String status;
	public String guid;
	public String format;
	
	/**
	 * Starts true, so it stays true when no value is assigned.
	 */
	public boolean soft_decoder = true;

	public Update update;

	public class Update {
		public int type;
		public String version;
		public String desc;
		public String market;
		public String download;
	}

	public int code;
	public String desc;


}
