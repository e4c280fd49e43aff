// Stand-in for the newspm log/crash SDK's settings (no registry serves it): its version, and whether
// it has been started (nothing in the app starts it, so logs are not written).
package com.selrodex.newspm.dao;

public class AppConfig {

	public static String appVersion = "1.0";

	public static boolean ready = false;
}
