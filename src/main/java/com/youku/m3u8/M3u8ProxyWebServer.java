/*
 * Serves every player request on one server whose state all requests share. A playlist request
 * fills the singleton M3u8 under the M3u8.class lock and resets the speed counters under this
 * object's lock. Segment numbers in later ts requests index that singleton, so they always refer
 * to the playlist served last. Each served segment is wrapped in a SegmentStream, which adds its
 * bytes and time to the counters and reports speeds or failures to netWorkListener. A preload
 * thread can leave one fetched playlist text that the next matching playlist request takes instead
 * of fetching again.
 */
package com.youku.m3u8;

import com.baseproject.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The local proxy the player plays m3u8 streams through (127.0.0.1:ProxyConfig.localPort).
 * <p>
 * /playlist.m3u8?url=…&hw=0|1 fetches the playlist from the video server, parses it into the
 * shared M3u8, checks it and serves it again. In compatible mode (hw=0) every segment address is
 * rewritten to ts/&lt;no&gt;.ts on this server, which fetches the segment and measures the
 * download for the listener; in hardware mode (hw=1) the segments keep their absolute addresses
 * and the player fetches them itself. Other addresses are files under wwwroot.
 */
public class M3u8ProxyWebServer extends YoukuHTTPD {

	private static final String TAG = "M3u8ProxyWebServer";
	private static final String PLAYLIST_PATH = "/playlist.m3u8";
	private static final String TS_PATH = "/ts/";
	private static final String TS_SUFFIX = ".ts";
	/**
	 * Content type of HLS playlists, sent with every served playlist.
	 */
	private static final String MIME_M3U8 = "application/vnd.apple.mpegurl";
	private static final String MIME_TS = "video/mp2t";

	private final File wwwroot;
	/**
	 * Only turns off the per-request log line; errors are still logged.
	 */
	private final boolean quiet;

	// Download figures of the playlist being played; reset when a new playlist is served.
	private long sumBytes;
	private long sumMillis;
	private int downloadedSegCount;
	/**
	 * kbit/s of the last finished segment.
	 */
	private int currentSpeed;

	/**
	 * At most one preloaded playlist is held; a newer preload replaces it, and takePreloaded hands
	 * it out once.
	 */
	private String preloadedUrl;
	private String preloadedText;

	public M3u8ProxyWebServer(String host, int port, File wwwroot, boolean quiet) {
		super(host, port);
		this.wwwroot = wwwroot;
		this.quiet = quiet;
	}

	public static String getLocalURL(String url) {
		return getLocalURL(url, false);
	}

	/**
	 * @param hardware true for the hardware player type: the segments are not proxied
	 */
	public static String getLocalURL(String url, boolean hardware) {
		return "http://" + ProxyConfig.localHost + ":" + ProxyConfig.localPort + PLAYLIST_PATH
				+ "?url=" + encode(url) + "&hw=" + (hardware ? 1 : 0);
	}

	/**
	 * The address of a pre-roll playlist that also names the feature to follow and its start point
	 * (seconds): with ProxyConfig.usePreLoad the feature's playlist is fetched while the pre-roll
	 * plays.
	 */
	public static String getLocalURL(String url, boolean hardware, String nextUrl, int nextPoint) {
		// A null nextUrl encodes to "", and servePlaylist then starts no preload.
		return getLocalURL(url, hardware) + "&next=" + encode(nextUrl) + "&point=" + nextPoint;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		if (!quiet) {
			Logger.d(TAG, "serve " + uri + "?" + session.getQueryParameterString());
		}
		if (PLAYLIST_PATH.equals(uri)) {
			return servePlaylist(session.getParms());
		}
		// "/ts/12.ts" gives "12"; anything that does not parse becomes -1 and gets 404 in
		// serveSegment.
		if (uri.startsWith(TS_PATH) && uri.endsWith(TS_SUFFIX)) {
			return serveSegment(uri.substring(TS_PATH.length(), uri.length() - TS_SUFFIX.length()));
		}
		return serveFile(uri);
	}

	private Response servePlaylist(Map<String, String> params) {
		String url = params.get("url");
		if (url == null || url.length() == 0) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "url missing");
		}
		// Any hw value other than "1", including none, means compatible mode.
		boolean hardware = "1".equals(params.get("hw"));

		// Used only when the url equals the preloaded one exactly, and taking it clears it, so a
		// second request for the same url fetches again.
		String text = takePreloaded(url);
		if (text == null) {
			Upstream upstream = new Upstream(url);
			try {
				text = readText(upstream.open());
			} catch (IOException e) {
				Logger.e(TAG, "playlist " + url, e);
				// -1 stands for the playlist itself rather than a segment in the report.
				reportException(e, upstream, -1, 0, 0);
				return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, String.valueOf(e));
			} finally {
				upstream.close();
			}
		}

		M3u8 m3u8 = M3u8.getInstance();
		String playlist;
		// Holding M3u8.class from the reset to the rewrite means a segment request never sees a
		// half-filled list. Locks are always taken as M3u8.class, then this, never the other way
		// round.
		synchronized (M3u8.class) {
			M3u8.initM3u8(url);
			List<String> header = parse(m3u8, url, text);
			synchronized (this) {
				sumBytes = 0;
				sumMillis = 0;
				downloadedSegCount = 0;
				currentSpeed = 0;
			}
			// An invalid playlist is reported with its target duration and answered with 503; the
			// counters were already reset.
			if (!m3u8.isValidateM3u8) {
				if (netWorkListener != null) {
					netWorkListener.notifyNotValidateM3u8(m3u8.vid, m3u8.type, url, m3u8.targetDuration);
				}
				return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "invalid m3u8");
			}
			playlist = rewrite(m3u8, header, hardware);
		}

		// Listener calls run outside both locks.
		if (netWorkListener != null) {
			netWorkListener.updateTotalDuration(m3u8.totalDuration);
			if (m3u8.comment != null) {
				netWorkListener.notifyM3U8Unusual(m3u8.comment);
			}
		}
		String next = params.get("next");
		// The next playlist is fetched only after this one is parsed, so the two fetches do not
		// share the connection time.
		if (ProxyConfig.usePreLoad && next != null && next.length() > 0) {
			preload(next);
		}

		// The catch cannot be reached, since UTF-8 always exists; the fixed-length response below
		// is used only when chunked mode is off.
		if (ProxyConfig.m3u8TransferEncodingChunked) {
			try {
				return newChunkedResponse(Response.Status.OK, MIME_M3U8, new ByteArrayInputStream(playlist.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always there
			}
		}
		return newFixedLengthResponse(Response.Status.OK, MIME_M3U8, playlist);
	}

	/**
	 * Fills m3u8 (already reset by initM3u8) from the playlist text and returns the header lines
	 * to write again. The playlist is valid when it starts with #EXTM3U, has a target duration and
	 * at least one segment, and no segment, rounded, lasts longer than the target duration.
	 */
	static List<String> parse(M3u8 m3u8, String url, String text) {
		List<String> header = new ArrayList<String>();
		// Tags seen since the last URI; they are attached to the next segment and written again
		// right before its address.
		List<String> pending = new ArrayList<String>();
		// Duration from the latest #EXTINF, 0 when a segment has none.
		float pendingDuration = 0;
		// Plain # comments, joined by spaces and handed to the listener as unusual content.
		StringBuilder comment = null;
		boolean first = true;
		for (String raw : text.split("\r?\n")) {
			String line = raw.trim();
			if (line.length() == 0) {
				continue;
			}
			// Only the first non-blank line may be #EXTM3U; any other first line is handled like
			// the rest and leaves isExtM3U8 false, which makes the playlist invalid.
			if (first) {
				first = false;
				if (line.equals("#EXTM3U")) {
					m3u8.isExtM3U8 = true;
					header.add(line);
					continue;
				}
			}
			if (line.startsWith("#EXTINF:")) {
				// A second #EXTINF before one URI replaces the duration, but both lines stay in
				// pending.
				pendingDuration = parseDuration(line);
				pending.add(line);
			} else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
				// A value that does not parse becomes -1, which fails the target-duration check.
				m3u8.targetDuration = parseInt(line.substring(line.indexOf(':') + 1));
				header.add(line);
			} else if (line.startsWith("#EXT-X-VERSION:")) {
				m3u8.version = parseInt(line.substring(line.indexOf(':') + 1));
				header.add(line);
			} else if (line.equals("#EXT-X-ENDLIST")) {
				// Not kept here; rewrite adds it back after the last segment.
				m3u8.isEndList = true;
			} else if (line.equals("#EXT-X-DISCONTINUITY")) {
				if (m3u8.discontinuityList == null) {
					m3u8.discontinuityList = new ArrayList<Integer>();
				}
				// Records the index of the segment that follows; after two segments the tag stores
				// 2.
				m3u8.discontinuityList.add(m3u8.tsList.size());
				pending.add(line);
			} else if (line.startsWith("#EXT")) {
				// Other #EXT tags before the first segment go to the header, those after it travel
				// with the next segment, and tags after the last URI are not written again.
				if (m3u8.tsList.isEmpty() && pending.isEmpty()) {
					header.add(line);
				} else {
					pending.add(line);
				}
			} else if (line.startsWith("#")) {
				comment = comment == null ? new StringBuilder(line) : comment.append(' ').append(line);
			} else {
				Ts ts = new Ts(m3u8.tsList.size(), resolve(url, line), pendingDuration);
				ts.list.addAll(pending);
				pending.clear();
				pendingDuration = 0;
				m3u8.tsList.add(ts);
				m3u8.totalDuration += ts.duration;
				try {
					// Collects each segment's host; MalformedURLException is an IOException, so an
					// address that does not parse is skipped.
					m3u8.server.add(new URL(ts.url).getHost());
				} catch (IOException ignored) {
				}
			}
		}
		// Ad segments are not marked in the playlist, so the real duration is the whole one.
		m3u8.realTotalDuration = m3u8.totalDuration;
		m3u8.comment = comment == null ? null : comment.toString();

		boolean valid = m3u8.isExtM3U8 && m3u8.targetDuration > 0 && !m3u8.tsList.isEmpty();
		for (int i = 0; valid && i < m3u8.tsList.size(); i++) {
			// Example with target duration 10: 10.4 rounds to 10 and passes, while 10.5 rounds to
			// 11 and makes the playlist invalid.
			valid = Math.round(m3u8.tsList.get(i).duration) <= m3u8.targetDuration;
		}
		m3u8.isValidateM3u8 = valid;
		return header;
	}

	private static String rewrite(M3u8 m3u8, List<String> header, boolean hardware) {
		StringBuilder sb = new StringBuilder();
		for (String line : header) {
			sb.append(line).append('\n');
		}
		for (Ts ts : m3u8.tsList) {
			for (String tag : ts.list) {
				if (ProxyConfig.roundTSDuration && tag.startsWith("#EXTINF:")) {
					int comma = tag.indexOf(',');
					// "#EXTINF:9.6,title" becomes "#EXTINF:10,title", and a tag without a comma
					// gets "#EXTINF:10,".
					tag = "#EXTINF:" + Math.round(ts.duration) + (comma == -1 ? "," : tag.substring(comma));
				}
				sb.append(tag).append('\n');
			}
			// "ts/3.ts" is relative, so the player resolves it against /playlist.m3u8 to /ts/3.ts,
			// which serve routes to serveSegment.
			sb.append(hardware ? ts.url : "ts/" + ts.no + TS_SUFFIX).append('\n');
		}
		if (m3u8.isEndList) {
			sb.append("#EXT-X-ENDLIST\n");
		}
		return sb.toString();
	}

	private Response serveSegment(String number) {
		int segNo;
		String url;
		int segCount;
		// The lock covers only the lookup; the download below runs without it, so a new playlist
		// can replace the list meanwhile.
		synchronized (M3u8.class) {
			M3u8 m3u8 = M3u8.getInstance();
			segNo = parseInt(number);
			segCount = m3u8.tsList.size();
			if (segNo < 0 || segNo >= segCount || m3u8.tsList.get(segNo) == null) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no segment " + number);
			}
			url = m3u8.tsList.get(segNo).url;
		}

		IOException last = null;
		Upstream upstream = null;
		// Makes at least one try even when tsTryCount is 0 or less; with 3 there are three tries,
		// each failure followed by the retry sleep, the last one included.
		for (int i = 0; i < Math.max(1, ProxyConfig.tsTryCount); i++) {
			upstream = new Upstream(url);
			try {
				InputStream body = upstream.open();
				// -1 means the server sent no length, so the segment is sent chunked.
				int length = upstream.conn.getContentLength();
				// From here the stream owns the connection: closing it disconnects the upstream.
				InputStream in = new SegmentStream(upstream, body, segNo, segCount, length);
				return length >= 0 ? newFixedLengthResponse(Response.Status.OK, MIME_TS, in, length)
						: newChunkedResponse(Response.Status.OK, MIME_TS, in);
			} catch (IOException e) {
				last = e;
				upstream.close();
				Logger.e(TAG, "segment " + segNo + " try " + i + ": " + e);
				sleep(ProxyConfig.reTrySleepMilliSecond);
			}
		}
		// Reports the last try's error and connection with nothing downloaded.
		reportException(last, upstream, segNo, segCount, 0);
		return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, String.valueOf(last));
	}

	private Response serveFile(String uri) {
		try {
			// Both paths are canonical, so ".." and links are resolved before the check; only a
			// regular file strictly inside the root is served, so root /w rejects /w2/x, and
			// anything else gets 404.
			File root = wwwroot.getCanonicalFile();
			File file = new File(root, uri).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
				return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri), new FileInputStream(file), file.length());
			}
		} catch (IOException e) {
			Logger.e(TAG, "file " + uri, e);
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found " + uri);
	}

	private void preload(final String url) {
		// Runs on its own thread; a failure is only logged, and servePlaylist then fetches the
		// playlist itself.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Upstream upstream = new Upstream(url);
				try {
					String text = readText(upstream.open());
					synchronized (M3u8ProxyWebServer.this) {
						preloadedUrl = url;
						preloadedText = text;
					}
				} catch (IOException e) {
					Logger.e(TAG, "preload " + url + ": " + e);
				} finally {
					upstream.close();
				}
			}
		}, "m3u8-preload").start();
	}

	private synchronized String takePreloaded(String url) {
		if (!url.equals(preloadedUrl)) {
			return null;
		}
		String text = preloadedText;
		preloadedUrl = null;
		preloadedText = null;
		return text;
	}

	/**
	 * Speeds are copied under the lock and the listener is called outside it; without a listener
	 * or an error nothing happens.
	 */
	private void reportException(Exception e, Upstream upstream, int segNo, int segCount, int downloadedLength) {
		if (netWorkListener == null || e == null) {
			return;
		}
		int average;
		int current;
		int downloaded;
		synchronized (this) {
			average = kbps(sumBytes, sumMillis);
			current = currentSpeed;
			downloaded = downloadedSegCount;
		}
		int code = upstream != null ? upstream.code : 0;
		// An unknown length of -1 is reported as 0.
		int contentLength = upstream != null && upstream.conn != null ? Math.max(0, upstream.conn.getContentLength()) : 0;
		netWorkListener.netException(e, code, upstream != null ? upstream.ip() : "", segNo, segCount, downloaded, average,
				current, contentLength, downloadedLength, upstream != null ? upstream.url : "", getResponseServer(),
				getNotYoukuCdnResponseServer());
	}

	private static int kbps(long bytes, long millis) {
		// Bits per millisecond equal kbit/s: 500000 bytes in 2000 ms gives 4000000 / 2000 = 2000.
		return millis <= 0 ? 0 : (int) (bytes * 8 / millis);
	}

	/**
	 * Does not close the stream; callers release it through Upstream.close.
	 */
	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static String resolve(String base, String address) {
		try {
			return new URL(new URL(base), address).toString();
		} catch (IOException e) {
			// An address that cannot be resolved is kept as written.
			return address;
		}
	}

	private static float parseDuration(String extinf) {
		int comma = extinf.indexOf(',');
		// "#EXTINF:9.76,title" gives 9.76; a value that does not parse gives 0.
		String value = extinf.substring("#EXTINF:".length(), comma == -1 ? extinf.length() : comma).trim();
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, but the caller's retry loop still carries on.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * One request to the video server with the cookie, the timeouts of ProxyConfig and at most
	 * ProxyConfig.maxRedirectCount redirects.
	 */
	private class Upstream {
		final String url;
		HttpURLConnection conn;
		int code;

		Upstream(String url) {
			this.url = url;
		}

		InputStream open() throws IOException {
			String current = url;
			// Redirects are followed by hand so every hop gets the cookie and the timeouts and has
			// its server recorded. With maxRedirectCount 2, a third redirect falls through to the
			// status checks and throws "HTTP 302".
			for (int redirects = 0; ; redirects++) {
				conn = (HttpURLConnection) new URL(current).openConnection();
				conn.setConnectTimeout(ProxyConfig.connTimeout);
				conn.setReadTimeout(ProxyConfig.readTimeout);
				conn.setInstanceFollowRedirects(false);
				if (cookie != null && cookie.length() > 0) {
					conn.setRequestProperty("Cookie", cookie);
				}
				// getResponseCode makes the connection and sends the request.
				code = conn.getResponseCode();
				recordResponseServer(conn.getURL().getHost(), conn.getHeaderField("Server"));
				String location = conn.getHeaderField("Location");
				if (code >= 300 && code < 400 && location != null && redirects < ProxyConfig.maxRedirectCount) {
					conn.disconnect();
					current = new URL(new URL(current), location).toString();
					continue;
				}
				if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					// FileNotFoundException is an IOException, so callers handle 404 like any
					// other failure.
					throw new FileNotFoundException(current);
				}
				// 206 is accepted alongside 200.
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " " + current);
				}
				return conn.getInputStream();
			}
		}

		/**
		 * Resolves the host of the first url, not of a redirect target, and the DNS lookup can
		 * block.
		 */
		String ip() {
			try {
				return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
			} catch (IOException e) {
				return "";
			}
		}

		void close() {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Counts a segment's bytes on their way to the player; at the end of the segment (its last byte
	 * when the length is known, the end of the stream otherwise) the speeds go to the listener, a
	 * failure midway goes to it as an exception.
	 */
	private class SegmentStream extends FilterInputStream {
		private final Upstream upstream;
		private final int segNo;
		private final int segCount;
		/**
		 * -1 when the server sent no length; finishing then waits for the end of the stream.
		 */
		private final int expected;
		/**
		 * Set when the stream is built, after the response headers arrived, so connecting is not
		 * part of the measured time.
		 */
		private final long start = System.currentTimeMillis();
		private int length;
		/**
		 * Makes sure finish or the error report runs once per segment.
		 */
		private boolean done;

		SegmentStream(Upstream upstream, InputStream in, int segNo, int segCount, int expected) {
			super(in);
			this.expected = expected;
			this.upstream = upstream;
			this.segNo = segNo;
			this.segCount = segCount;
		}

		@Override
		public int read() throws IOException {
			// Routes single-byte reads through the counting read below.
			byte[] one = new byte[1];
			int n = read(one, 0, 1);
			return n == -1 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n;
			try {
				n = super.read(b, off, len);
			} catch (IOException e) {
				if (!done) {
					done = true;
					reportException(e, upstream, segNo, segCount, length);
				}
				throw e;
			}
			if (n != -1) {
				length += n;
			}
			// Example with expected 1000: the read that brings the total to 1000 finishes the
			// segment before the player ever reads -1.
			if (n == -1 || (expected >= 0 && length >= expected)) {
				finish();
			}
			return n;
		}

		private void finish() {
			if (done) {
				return;
			}
			done = true;
			// At least 1 ms, so each segment adds time and its own speed has a divisor.
			long millis = Math.max(1, System.currentTimeMillis() - start);
			int average;
			int current;
			int downloaded;
			synchronized (M3u8ProxyWebServer.this) {
				sumBytes += length;
				sumMillis += millis;
				downloadedSegCount++;
				currentSpeed = kbps(length, millis);
				average = kbps(sumBytes, sumMillis);
				current = currentSpeed;
				downloaded = downloadedSegCount;
			}
			if (netWorkListener != null) {
				netWorkListener.netSpeedStatus(average, current, segNo, segCount, downloaded);
			}
		}

		@Override
		public void close() throws IOException {
			try {
				super.close();
			} finally {
				// Disconnects the upstream even when closing the body throws.
				upstream.close();
			}
		}
	}
}
