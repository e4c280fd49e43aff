/*
 * Checks the device maker through Build.MANUFACTURER, ignoring letter case.
 */
package com.youku.lib.util;

import android.os.Build;

/**
 * 按厂商区分设备。
 */
public class DeviceUtil {

	/**
	 * 小米的电视和盒子（厂商名 Xiaomi）
	 */
	public static boolean isXiaoMi() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
