// Stand-in for the YKAnTracker SDK's device record (no registry serves it): the screen size from the
// display metrics, and the device id that CommonUnitil.getGUID computes.
package com.youku.YKAnTracker.data;

import android.content.res.Resources;

public class Device {

	/** Screen width and height in pixels. */
	public static int WT = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int HT = Resources.getSystem().getDisplayMetrics().heightPixels;

	/** Set by CommonUnitil.getGUID; empty until then. */
	public static String guid = "";
}
