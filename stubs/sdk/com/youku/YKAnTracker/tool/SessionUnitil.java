// Stand-in for the YKAnTracker SDK's session helper (no registry serves it): a new session id.
package com.youku.YKAnTracker.tool;

import java.util.Random;

public class SessionUnitil {

	private static final Random random = new Random();

	/** The current time in milliseconds followed by four random digits. */
	public static String creatSession() {
		return System.currentTimeMillis() + String.format("%04d", random.nextInt(10000));
	}
}
