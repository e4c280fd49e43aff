/*
 * Runs FailUrlStore against a real local HTTP server. startServer binds the server and records
 * each request path in received. A path starting with /ok gets 200 and every other path gets 500.
 * The test saves URLs with starting counts, calls resendFailUrls, and reads the named
 * SharedPreferences back to see which URLs remain and with what count.
 */
package com.weldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FailUrlStoreTest {

	private HttpServer server;
	private final List<String> received = new ArrayList<String>();
	private String base;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port on loopback; the base URL below reads the chosen
		// one back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// The handler runs on the server's threads, so additions to the shared list are
				// synchronized.
				synchronized (received) {
					received.add(path);
				}
				// A length of -1 sends headers with no response body.
				exchange.sendResponseHeaders(path.startsWith("/ok") ? 200 : 500, -1);
				exchange.close();
			}
		});
		server.start();
		base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once so the port is freed between tests.
		server.stop(0);
	}

	@Test
	public void resendClearsSentUrlsCountsFailuresAndDropsAfterTheLastTry() {
		Context context = RuntimeEnvironment.getApplication();
		FailUrlStore store = new FailUrlStore(context, "TGFailUrlStoreTest");
		store.saveFailUrl(base + "/ok", 0);
		store.saveFailUrl(base + "/fail-new", 0);
		// A stored count of MAX_RESEND_COUNT - 1 means one more failure reaches the limit.
		store.saveFailUrl(base + "/fail-last", FailUrlStore.MAX_RESEND_COUNT - 1);

		store.resendFailUrls();

		// The check right after the call relies on all three requests having been made before
		// resendFailUrls returns.
		assertEquals(3, received.size());
		SharedPreferences kept = context.getSharedPreferences("TGFailUrlStoreTest", Context.MODE_PRIVATE);
		assertFalse(kept.contains(base + "/ok"));
		// The failed new URL stays, its count raised from 0 to 1.
		assertEquals(1, kept.getInt(base + "/fail-new", -1));
		assertFalse(kept.contains(base + "/fail-last"));
		// Only fail-new is left: the sent URL and the one that ran out of tries are both gone.
		assertEquals(1, kept.getAll().size());
	}
}
