/*
 * Looks the optional remote-controller class up by name and calls its methods through reflection,
 * so the class never has to exist when this code is built. getRemoteObject gives the service
 * object or null, and each remote_* call hands that object with a method name to invoke. A null
 * object makes every call return at once, and every reflection error is only logged.
 */
package com.youku.lib.util;

import android.app.Activity;

import com.baseproject.utils.Logger;

import java.lang.reflect.Method;

/**
 * 电视厂商的遥控器接口（系统服务"remotecontroller"，类 android.os.RemoteController）只在部分电视上有，
 * 这里通过反射调用：没有这个类或服务的设备上，每个调用都什么也不做。
 */
public class ReflectionUtils {

	private static final String TAG = "ReflectionUtils";

	private static final String REMOTE_CONTROLLER_CLASS = "android.os.RemoteController";
	private static final String REMOTE_CONTROLLER_SERVICE = "remotecontroller";

	/**
	 * 取遥控器服务对象；没有时返回 null
	 */
	public static Object getRemoteObject(Activity activity) {
		try {
			// Checked first, so devices without the class return null before asking for the
			// service; any Throwable, including linkage errors, is caught.
			Class.forName(REMOTE_CONTROLLER_CLASS);
			return activity.getSystemService(REMOTE_CONTROLLER_SERVICE);
		} catch (Throwable e) {
			Logger.d(TAG, "no remote controller: " + e);
			return null;
		}
	}

	/**
	 * 显示或隐藏遥控器的光标
	 */
	public static void remote_displayCursor(Object remote, boolean display) {
		// The boolean is boxed into the varargs array and unboxed again by Method.invoke for the
		// boolean parameter.
		invoke(remote, "displayCursor", new Class<?>[]{boolean.class}, display);
	}

	/**
	 * 遥控器回到默认模式
	 */
	public static void remote_SetDefaultMode(Object remote) {
		invoke(remote, "setDefaultMode", new Class<?>[0]);
	}

	/**
	 * 遥控器只作手势（方向键）用
	 */
	public static void remote_SetRcGestureOnly(Object remote) {
		invoke(remote, "setRcGestureOnly", new Class<?>[0]);
	}

	/**
	 * Shared by all remote_* calls; the method is looked up again on every call, with nothing
	 * cached.
	 */
	private static void invoke(Object remote, String name, Class<?>[] types, Object... args) {
		if (remote == null) {
			return;
		}
		try {
			// getMethod finds only public methods with exactly these parameter types; a missing
			// method or a failure inside it is logged and ignored.
			Method method = Class.forName(REMOTE_CONTROLLER_CLASS).getMethod(name, types);
			method.invoke(remote, args);
		} catch (Throwable e) {
			Logger.d(TAG, name + " failed: " + e);
		}
	}
}
