/*
 * Remembers, for each focus colleague, which colleague to go back to when a D-pad key is pressed,
 * keyed by the opposite of the key that brought focus in. onSaveRoute records an arrival and
 * getRouteView looks a route up. clearRoute and clearAllRoute drop entries, and colleagues stay
 * strongly referenced until then.
 */
package com.eltevel.tv.ui;

import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class ViewRouteRecorder {
	/**
	 * Keyed by colleague, then by D-pad key code.
	 */
	private Map<IFocusColleage, Map<Integer, IFocusColleage>> records = new HashMap<IFocusColleage, Map<Integer, IFocusColleage>>();

	public void onSaveRoute(IFocusColleage view, int fromDirection,
			IFocusColleage fromView) {
		int toDirection = mirrorDirection(fromDirection);
		Map<Integer, IFocusColleage> route = records.get(view);
		if (route == null) {
			route = new HashMap<Integer, IFocusColleage>();
		}
		// Example: arriving with KEYCODE_DPAD_RIGHT from A stores A under KEYCODE_DPAD_LEFT, so
		// getRouteView(view, KEYCODE_DPAD_LEFT) returns A; a later arrival by the same key
		// overwrites it.
		route.put(toDirection, fromView);
		records.put(view, route);
	}

	public IFocusColleage getRouteView(IFocusColleage view, int toDirection) {
		Map<Integer, IFocusColleage> route = records.get(view);
		if (route == null) {
			return null;
		}
		return route.get(toDirection);
	}

	public void clearRoute(IFocusColleage view) {
		records.remove(view);
	}

	public void clearAllRoute() {
		records.clear();
	}
	/**
	 * 将 "从哪里来"转化为"到哪里去"
	 */
	private int mirrorDirection(int direction) {
		// Codes other than the four D-pad keys give -1, so such routes are stored under -1.
		int mirror = -1;
		switch (direction) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mirror = KeyEvent.KEYCODE_DPAD_RIGHT;

			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			mirror = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mirror = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mirror = KeyEvent.KEYCODE_DPAD_UP;
			break;
		default:
			break;
		}
		return mirror;
	}
}
