/*
 * Starts the given YoukuHTTPD with the configured socket timeout on daemon threads and logs the
 * host and port it listens on. A failed start is logged and swallowed, never thrown.
 */
package com.youku.m3u8;

import com.baseproject.utils.Logger;

import java.io.IOException;

/**
 * Starts a local server on daemon threads and returns at once (the caller is the player's UI
 * thread); the server runs until its stop().
 */
public class ServerRunner {

	private static final String TAG = "ServerRunner";

	public static void executeInstance(YoukuHTTPD server) {
		try {
			server.start(ProxyConfig.socketTimeout, true);
			Logger.d(TAG, "server started on " + server.getHostname() + ":" + server.getListeningPort());
		} catch (IOException e) {
			Logger.e(TAG, "couldn't start server", e);
		}
	}
}
