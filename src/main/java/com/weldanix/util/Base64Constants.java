/*
 * Standard Base64 alphabet and padding character used by Base64OutputStream.
 */
package com.weldanix.util;

final class Base64Constants {
	static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char padding = '=';
}
