/*
 * Constants for a login round trip: the request code, result-bundle keys, the success value, and
 * keys for avatar and user name.
 */
package com.eltevel.tv.util;

public class TDConstants {
	public static final int REQUEST_CODE_TO_LOGIN = 1000;
	public static final String RESULT_INFO_KEY = "resultInfoKey";
	public static final String RESULT_CODE_KEY = "resultCodeKey";
	public static final String SUCCESS_LOGIN = "success";
	public static final String AVATAR_FOR_LAUNCHER = "iconUrl";
	public static final String USERNAME_FOR_LAUNCHER = "userName";
}
