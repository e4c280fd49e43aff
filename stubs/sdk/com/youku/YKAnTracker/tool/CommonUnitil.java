// Stand-in for the YKAnTracker SDK's device helpers (no registry serves it): the MAC address of a
// network interface and a device id made from it, the Android id and the build.
package com.youku.YKAnTracker.tool;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.youku.YKAnTracker.data.Device;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

public class CommonUnitil {

	/** The MD5 of MAC, Android id, maker and model, in hex; kept in Device.guid. */
	public static String getGUID(Context context) {
		if (Device.guid.length() == 0) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Device.guid = md5(getMAC(context) + "&" + androidId + "&" + Build.MANUFACTURER + "&" + Build.MODEL);
		}
		return Device.guid;
	}

	/** The first hardware address of a non-loopback interface, as "aa:bb:cc:dd:ee:ff"; "" when none can be read. */
	public static String getMAC(Context context) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = networkInterface.getHardwareAddress();
				if (networkInterface.isLoopback() || address == null || address.length != 6) {
					continue;
				}
				StringBuilder mac = new StringBuilder();
				for (byte b : address) {
					if (mac.length() > 0) {
						mac.append(':');
					}
					mac.append(String.format("%02x", b & 0xff));
				}
				return mac.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
