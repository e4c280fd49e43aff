/*
 * Reads a binary property list held in a String, one char per byte, and returns its top-level
 * dictionary as string pairs. binaryPlistPlayParser reads the 32-char trailer for the offset table
 * position, entry width and top object. It follows the table to the dictionary, then resolves each
 * key and value reference through the table and decodes it with parseObject. The nibble, power and
 * big-endian helpers decode markers, lengths and offsets along the way, and any failure yields
 * null.
 */
package com.youku.multiscreen.airplay;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PlistParser {
	private static final String TAG = "PlistParser";
	
	/**
	 * Returns the high nibble of the low byte, which is the object type in a marker: 0xD3 gives
	 * 0xD.
	 */
	private static int getHeadFourBits(int b) {
		int data = (b >> 4) & 0x0f;
		return data;
	}

	private static int getTailFourBits(int b) {
		int data = b & 0x0f;
		return data;
	}
	
	/**
	 * Maps an int marker to its byte count: 0x10 to 0x1F give 2^(n-16), so 0x11 gives 2. Anything
	 * else gives -1, which callers treat as invalid.
	 */
	private static int getFvalue(int n) {
		if (n >= 16 && n < 32) {
			return (int) Math.pow(2, n - 16);
		} else {
			return -1;
		}
	}

	/**
	 * Reads len chars as a big-endian unsigned number, so chars 0x01,0x2C give 300. An
	 * out-of-range read is swallowed and the partial sum is returned.
	 */
	private static int getObjectLength(String playString, int pointer, int len) {
		int result = 0;
		try {
			for (int i = 0; i < len; i++) {
				result = result * 16 * 16
						+ (playString.charAt(pointer + i) & 0xff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static int getOffsetValue(String s, int pointer, int len)
			throws Exception {
		int result = 0;
		for (int i = 0; i < len; i++) {
			result = result * 16 * 16 + (s.charAt(pointer + i) & 0xff);
		}
		return result;
	}
	
	/**
	 * Decodes the object at offsetValue. Only ASCII strings (type 0x5) and reals (type 0x2) are
	 * handled; other types give null.
	 */
	private static String parseObject(String playString, int offsetValue)
			throws Exception {
		String result = null;
		int objVal = playString.charAt(offsetValue);
		int first = getHeadFourBits(objVal);
		int second = getTailFourBits(objVal);
		if (first == 0x05) {
			// a length of 0x0F means the real length follows as an int object
			if (second == 0x0F) {
				int fvalue = getFvalue(playString.charAt(offsetValue + 1));
				if (fvalue <= 0) {
					return result;
				}
				second = getObjectLength(playString, offsetValue + 2, fvalue);
				// Moves past the int marker and its fvalue length bytes so the substring below
				// starts at the first character. With fvalue 1, the text begins three chars after
				// the string marker.
				offsetValue = offsetValue + 1 + fvalue;
			}
			result = playString.substring(offsetValue + 1, offsetValue + second + 1);
		} else if (first == 0x02) {
			// Reals store 2^second bytes: a tail of 2 or 3 gives a 4-byte float or an 8-byte double,
			// rendered as lowercase hex pairs.
			int len = 1 << second;
			byte[] content_bytes = playString.getBytes("ISO8859-1");
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= len; i++) {
				sb.append(String.format("%02x", content_bytes[offsetValue + i]));
			}
			return sb.toString();
		}
		return result;
	}
	
	/**
	 * Big-endian value of the string's bytes. For the 8-char trailer fields the int wraps, so only
	 * the low four bytes remain.
	 */
	private static int hexStringToInt(String s) {
		int result = 0;
		try {
			if (s != null) {
				byte[] bs = s.getBytes("ISO8859-1");
				for (int i = 0; i < bs.length; i++) {
					result = result * 16 * 16 + (bs[i] & 0xff);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static Map<String, String> binaryPlistPlayParser (String playString) {
		try {
			if (TextUtils.isEmpty(playString) || !playString.startsWith("bplist")) {
				return null;
			}

			int length = playString.length();
			if (length < 32) {
				return null;
			}
			// the last 32 chars form the trailer
			int trailerStart = length - 32;
			// only single-byte object references are supported
			if (playString.charAt(trailerStart + 7) != 0x01) {
				return null;
			}
			int offsetUnit = playString.charAt(trailerStart + 6);

			// entries of the offset table must be 1 or 2 bytes wide
			if (offsetUnit != 0x01 && offsetUnit != 0x02) {
				return null;
			}

			int offsetTableOffset = hexStringToInt(playString.substring(trailerStart + 24,
					trailerStart + 32));
			int topObject = hexStringToInt(playString.substring(
					trailerStart + 16, trailerStart + 24));

			int tablePointer = getOffsetValue(playString, offsetTableOffset + topObject, offsetUnit);
			int infoTableObjectFlag = playString.charAt(tablePointer);

			int firstNum = getHeadFourBits(infoTableObjectFlag);
			int secondNum = getTailFourBits(infoTableObjectFlag);
			if (firstNum != 0x0D) {
				return null;
			}
			if (secondNum == 0) {
				return null;
			}
			if (secondNum == 0x0F) {
				int fvalue = getFvalue(playString.charAt(tablePointer + 1));
				if (fvalue <= 0) {
					return null;
				}
				secondNum = getObjectLength(playString, tablePointer + 2, fvalue);
				tablePointer = tablePointer + 1 + fvalue;
			}
			Map<String, String> map = new HashMap<String, String>();
			String key;
			String value;
			int keyObjOffset;
			int valueObjOffset;
			// Dictionary refs are laid out as all key refs, then all value refs, one byte each, so
			// key i pairs with the ref secondNum places later. Each ref is scaled by offsetUnit to
			// find its offset table entry.
			for (int i = 1; i <= secondNum; i++) {
				keyObjOffset = getOffsetValue(playString,
						offsetTableOffset
								+ playString.charAt(tablePointer + i)
								* offsetUnit, offsetUnit);
				key = parseObject(playString, keyObjOffset);
				valueObjOffset = getOffsetValue(playString,
						offsetTableOffset
								+ playString.charAt(tablePointer + i + secondNum)
								* offsetUnit, offsetUnit);
				value = parseObject(playString, valueObjOffset);
				// Entries with undecodable keys or values, or with blank values, are dropped. A
				// repeated key keeps its last value.
				if (key != null && value != null && !value.trim().equals("")) {
					map.put(key, value);
				}
			}
			return map;
		} catch (final Exception e) {
			Log.i(TAG, "Exception now, msg = " + e.toString());
			e.printStackTrace();
			return null;
		}
	}
}
