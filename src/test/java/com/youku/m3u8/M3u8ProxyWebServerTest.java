package com.youku.m3u8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The proxy against a video server on localhost: it fetches a playlist, rewrites it, serves it and
 * its segments, and tells the listener about speed, errors and bad playlists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class M3u8ProxyWebServerTest {

	private static final byte[] SEG0 = "segment-zero-bytes".getBytes();

	private final Map<String, String> upstreamFiles = new HashMap<String, String>();
	private final List<String> events = new ArrayList<String>();
	private final List<Exception> exceptions = new ArrayList<Exception>();
	private NanoHTTPD upstream;
	private M3u8ProxyWebServer proxy;
	private int savedPort;

	@Before
	public void setUp() throws IOException {
		upstream = new NanoHTTPD("127.0.0.1", 0) {
			@Override
			public Response serve(IHTTPSession session) {
				String uri = session.getUri();
				if (uri.equals("/vod/seg0.ts")) {
					return newFixedLengthResponse(Response.Status.OK, "video/mp2t", new ByteArrayInputStream(SEG0), SEG0.length);
				}
				String body = upstreamFiles.get(uri);
				return body == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "")
						: newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", body);
			}
		};
		// 5000 is the socket read timeout in milliseconds, and true runs the server threads as
		// daemons so they cannot keep the JVM alive.
		upstream.start(5000, true);
		// Port 0 lets the proxy take any free port, which is read back later through
		// getListeningPort.
		proxy = new M3u8ProxyWebServer("127.0.0.1", 0, new File(System.getProperty("java.io.tmpdir")), true);
		proxy.setNetWorkListener(new YoukuHTTPD.NetWorkListener() {
			@Override
			public void netSpeedStatus(int averageSpeed, int currentSpeed, int segNo, int segCount, int downloaded) {
				events.add("speed " + segNo + "/" + segCount + " done " + downloaded);
			}

			@Override
			public void netException(Exception e, int code, String ip, int segNo, int segCount, int downloaded, int average,
					int current, int contentLength, int downloadedLength, String url, String server, String notYouku) {
				exceptions.add(e);
				events.add("exception " + code + " seg " + segNo + " " + ip);
			}

			@Override
			public void notifyNotValidateM3u8(String vid, String type, String url, int targetDuration) {
				events.add("invalid target " + targetDuration);
			}

			@Override
			public void updateTotalDuration(double duration) {
				events.add("duration " + duration);
			}

			@Override
			public void notifyM3U8Unusual(String comment) {
				events.add("comment " + comment);
			}
		});
		ServerRunner.executeInstance(proxy);
		// The global value is kept so tearDown can put it back for other tests.
		savedPort = ProxyConfig.localPort;
		ProxyConfig.localPort = proxy.getListeningPort();
	}

	@After
	public void tearDown() {
		ProxyConfig.localPort = savedPort;
		proxy.stop();
		upstream.stop();
		// Clears the playlist state the proxy kept in the M3u8 singleton, which the first test
		// reads through getInstance.
		M3u8.destoryM3u8();
	}

	private String upstreamUrl(String path) {
		return "http://127.0.0.1:" + upstream.getListeningPort() + path;
	}

	/**
	 * The status comes back through the one-element array, so callers get it as well as the body.
	 * From 400 up the body is read from the error stream, which HttpURLConnection may return as
	 * null; the loop checks for that.
	 */
	private static byte[] get(String url, int[] code) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		code[0] = conn.getResponseCode();
		InputStream in = code[0] < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; in != null && (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		conn.disconnect();
		return out.toByteArray();
	}

	@Test
	public void compatibleModeRewritesSegmentsToProxyAndServesThem() throws Exception {
		upstreamFiles.put("/vod/a.m3u8", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n# cdn note\n"
				+ "#EXTINF:9.5,\nseg0.ts\n#EXT-X-DISCONTINUITY\n#EXTINF:4.25,\n/vod/missing.ts\n#EXT-X-ENDLIST\n");
		int[] code = new int[1];
		// Requesting the address getLocalURL builds makes the proxy fetch, rewrite and serve the
		// upstream playlist.
		String local = M3u8ProxyWebServer.getLocalURL(upstreamUrl("/vod/a.m3u8?vid=X1&type=hd2"));

		String playlist = new String(get(local, code));
		assertEquals(200, code[0]);
		// Durations are rounded to whole seconds, 9.5 up to 10 and 4.25 down to 4. Segment URIs
		// become ts/<index>.ts under the proxy, and the comment line is removed.
		assertEquals("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nts/0.ts\n"
				+ "#EXT-X-DISCONTINUITY\n#EXTINF:4,\nts/1.ts\n#EXT-X-ENDLIST\n", playlist);
		M3u8 m3u8 = M3u8.getInstance();
		// The proxy keeps the real segment address, resolved against the playlist's directory. It
		// records the discontinuity as index 1, the segment after it.
		assertEquals(upstreamUrl("/vod/seg0.ts"), m3u8.tsList.get(0).url);
		assertEquals(1, (int) m3u8.discontinuityList.get(0));
		assertTrue(m3u8.isEndList);
		// The total duration, 9.5 + 4.25 = 13.75, is reported first, followed by the removed
		// comment.
		assertEquals("[duration 13.75, comment # cdn note]", events.toString());

		// Cutting at /playlist.m3u8 leaves the proxy base under which the rewritten ts/ paths are
		// served.
		String base = local.substring(0, local.indexOf("/playlist.m3u8"));
		assertArrayEquals(SEG0, get(base + "/ts/0.ts", code));
		// Fetching segment 0 of 2 reports its progress as the third event.
		assertEquals("speed 0/2 done 1", events.get(2));

		get(base + "/ts/1.ts", code);
		// The upstream 404 for segment 1 becomes a 503 from the proxy. HttpURLConnection raises
		// FileNotFoundException for that 404, and the listener gets the code, the segment index
		// and the upstream IP.
		assertEquals(503, code[0]);
		assertTrue(exceptions.get(0) instanceof FileNotFoundException);
		assertEquals("exception 404 seg 1 127.0.0.1", events.get(3));
		get(base + "/ts/7.ts", code);
		// Index 7 lies beyond the two-segment list, so the proxy answers 404.
		assertEquals(404, code[0]);
	}

	@Test
	public void hardwareModeKeepsAbsoluteSegments() throws Exception {
		upstreamFiles.put("/vod/a.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n");
		int[] code = new int[1];
		// The second argument to getLocalURL picks the mode the test name calls hardware. Segment
		// lines keep their absolute upstream URL, and no end tag is added when the source has
		// none.
		String playlist = new String(get(M3u8ProxyWebServer.getLocalURL(upstreamUrl("/vod/a.m3u8"), true), code));
		assertTrue(playlist.contains("\n" + upstreamUrl("/vod/seg0.ts") + "\n"));
		assertFalse(playlist.contains("#EXT-X-ENDLIST"));
	}

	@Test
	public void rejectsSegmentLongerThanTargetAndUnreachablePlaylist() throws Exception {
		// The 8 s segment exceeds the 5 s target, so the playlist is refused with 503 and reported
		// as invalid along with its target.
		upstreamFiles.put("/vod/bad.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:8,\nseg0.ts\n");
		int[] code = new int[1];
		get(M3u8ProxyWebServer.getLocalURL(upstreamUrl("/vod/bad.m3u8")), code);
		assertEquals(503, code[0]);
		assertEquals("[invalid target 5]", events.toString());

		get(M3u8ProxyWebServer.getLocalURL(upstreamUrl("/vod/none.m3u8")), code);
		assertEquals(503, code[0]);
		assertEquals("exception 404 seg -1 127.0.0.1", events.get(1));
	}
}
