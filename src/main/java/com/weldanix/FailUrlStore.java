/*
 * Keeps failed request URLs in a private SharedPreferences file, each mapped to how many resends
 * it has had. Creating a store on a file that is not empty starts a background thread that
 * requests every stored URL once. A 200 response removes the URL; any other result stores it with
 * a count one higher, and saveFailUrl drops it once the count reaches MAX_RESEND_COUNT.
 */
package com.weldanix;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldanix.util.Logger2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Keeps the URLs whose request failed, each with the number of times it has been sent again, in a
 * preferences file of the given name. A store made on a file that holds URLs sends them again on a
 * thread of its own (so at each SessionTracker start). A URL is dropped once its request goes
 * through, or after MAX_RESEND_COUNT more failures.
 */
public final class FailUrlStore {

	static final int MAX_RESEND_COUNT = 3;

	private final SharedPreferences prefs;

	public FailUrlStore(final Context context, final String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		if (!prefs.getAll().isEmpty()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					resendFailUrls();
				}
			}, "TGFailUrlResend").start();
		}
	}

	/** resendCount: how many times the url has already been sent again. */
	public final void saveFailUrl(final String url, final int resendCount) {
		final SharedPreferences.Editor editor = prefs.edit();
		// A URL stored with 0 is resent at most three times: failures store it as 1, then 2, and
		// then 3, which removes it.
		if (resendCount >= MAX_RESEND_COUNT) {
			Logger2.log("TG", "drop fail url:" + url);
			editor.remove(url);
		} else {
			editor.putInt(url, resendCount);
		}
		// commit writes synchronously, so the calling thread waits for the write to finish.
		editor.commit();
	}

	final void resendFailUrls() {
		for (final Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			final String url = entry.getKey();
			if (send(url)) {
				prefs.edit().remove(url).commit();
			} else {
				// This class stores counts only with putInt, so for a file it wrote, every value
				// is an Integer.
				saveFailUrl(url, (Integer) entry.getValue() + 1);
			}
		}
	}

	private static boolean send(final String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second limits on connecting and on reading, so one unresponsive server holds the
			// resend thread for a bounded time.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			// Only HTTP 200 counts as sent; other codes, timeouts or malformed URLs return false.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (final Exception e) {
			Logger2.logException(e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
