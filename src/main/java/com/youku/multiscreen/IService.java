/*
 * A lifecycle contract for one protocol service. The name and debug flag are plain settings.
 * startService receives the connectivity manager and the network manager, and stopService ends the
 * service.
 */
package com.youku.multiscreen;

import android.net.ConnectivityManager;

/**
 * A multiscreen protocol service (DLNA renderer, AirPlay receiver) that AbstractMultisreenService
 * starts on a connected network and restarts when the network changes.
 */
public interface IService {

	/**
	 * wifiManager is the WifiManager, or the ethernet manager on wired networks, passed as Object.
	 */
	void startService(ConnectivityManager connectivityManager, Object wifiManager);

	void stopService();

	void setServiceName(String name);

	String getServiceName();

	void setDebug(boolean isDebug);

	boolean isDebug();
}
