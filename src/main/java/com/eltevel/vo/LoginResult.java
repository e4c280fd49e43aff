/*
 * Login response: status, code, message and the user's profile fields.
 */
package com.eltevel.vo;

public class LoginResult {
	public String status;
	public int code;
	public String msg;
	public User data;
	
	public class User {
		public String uid;
		public String nickname;
		public String logo_pic;
		public String yktk;
		public String email;
		public boolean is_vip;
		public String mobile;
		public String uidCode;
	}
}
