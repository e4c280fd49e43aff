/*
 * Drives one AirplayHandler over a real loopback socket, with a FakePlayer as the service context.
 * It checks the requests a sender makes: play with XML and binary property lists, scrub, rate, an
 * unknown path, and the reverse connection that carries events back. Each step sends one raw
 * request through request and reads exactly one reply with FakePlayer.readMessage. Scrub and rate
 * are answered through the player proxy, so the test hands it to the service before sending them.
 */
package com.youku.multiscreen.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.youku.multiscreen.FakePlayer;
import com.youku.multiscreen.IMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AirplayHandlerTest {

	private FakePlayer player;
	private AirplayService service;
	private InputStream in;
	private OutputStream out;

	@Before
	public void connect() throws IOException {
		player = new FakePlayer(RuntimeEnvironment.getApplication());
		service = new AirplayService(player, null);
		AirplayThread thread = new AirplayThread(service, "aa:bb:cc:dd:ee:ff", "TV");
		// Backlog 1 on a free loopback port: the client connects before accept, and the listener
		// is closed once its single connection is taken.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		// The handler runs on its own thread so this thread can write requests and block on the
		// replies.
		new Thread(new AirplayHandler(thread, server.accept())).start();
		server.close();
		in = client.getInputStream();
		out = client.getOutputStream();
	}

	private String request(String head, byte[] body) throws IOException {
		// Content-Length is always written, even for empty bodies, so every message states where
		// it ends.
		out.write((head + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		return FakePlayer.readMessage(in);
	}

	@Test
	public void playStartsThePlayerAndScrubRateGoToTheProxy() throws Exception {
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>Content-Location</key><string>http://host/a.mp4</string>"
				+ "<key>Start-Position</key><real>0.25</real></dict></plist>";
		assertTrue(request("POST /play HTTP/1.1", plist.getBytes("UTF-8")).startsWith("HTTP/1.1 200 OK"));
		assertEquals("http://host/a.mp4", player.url);
		assertEquals(0.25f, player.position, 0.0001f);
		assertEquals(IMediaPlayer.ServiceType.AIRPLAY, player.serviceType);

		// The content-type header switches parsing to the binary form that binaryPlist builds.
		request("POST /play HTTP/1.1\r\nContent-Type: application/x-apple-binary-plist", binaryPlist("http://h/b.mp4", 0.5));
		assertEquals("http://h/b.mp4", player.url);
		assertEquals(0.5f, player.position, 0.0001f);

		service.setMediaPlayerProxy(player.proxy);
		player.currentPosition = 42;
		player.duration = 100;
		// Scrub reports the proxy's duration and position in seconds with six decimals.
		assertTrue(request("GET /scrub HTTP/1.1", new byte[0]).endsWith("duration: 100.000000\r\nposition: 42.000000\r\n"));
		request("POST /scrub?position=20.5 HTTP/1.1", new byte[0]);
		// 20.5 s reaches seek as 20, with the fraction dropped.
		assertEquals(20, player.seekedTo);
		request("POST /rate?value=0.000000 HTTP/1.1", new byte[0]);
		// A rate of zero pauses the player.
		assertTrue(player.paused);
		assertTrue(request("GET /nothing HTTP/1.1", new byte[0]).startsWith("HTTP/1.1 404"));
	}

	@Test
	public void reverseConnectionCarriesThePlayerState() throws Exception {
		// The upgrade turns the connection around, and from then on the receiver sends requests on
		// it.
		String answer = request("POST /reverse HTTP/1.1\r\nUpgrade: PTTH/1.0\r\nX-Apple-Session-ID: s-1", new byte[0]);
		assertTrue(answer.startsWith("HTTP/1.1 101 Switching Protocols"));
		// the sender's answer to the event, read by handleResponse
		out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
		// The pause is announced as an event request that carries the session id from the reverse
		// request and the state inside a property list.
		service.getMediaListener().onPause();
		String event = FakePlayer.readMessage(in);
		assertTrue(event.startsWith("POST /event HTTP/1.1"));
		assertTrue(event.contains("X-Apple-Session-ID: s-1"));
		assertTrue(event.contains("<string>paused</string>"));
	}

	/** {Content-Location: url (under 15 chars), Start-Position: position} as a binary plist. */
	private static byte[] binaryPlist(String url, double position) throws IOException {
		ByteArrayOutputStream plist = new ByteArrayOutputStream();
		// Layout: the bplist00 magic, then five objects, a table of one-byte offsets, and the
		// 32-byte trailer.
		plist.write("bplist00".getBytes("ISO-8859-1"));
		int[] offsets = new int[5];
		offsets[0] = plist.size();
		// Object 0 is a two-entry dict (0xD2), followed by one-byte references to keys 1 and 2 and
		// to values 3 and 4.
		plist.write(new byte[] { (byte) 0xD2, 1, 2, 3, 4 });
		offsets[1] = plist.size();
		// 16 chars do not fit the marker's 4-bit length, so 0x5F is followed by a one-byte integer
		// (0x10) holding 16.
		plist.write(new byte[] { 0x5F, 0x10, 16 });
		plist.write("Content-Location".getBytes("ISO-8859-1"));
		offsets[2] = plist.size();
		// 14 chars fit in the marker's low nibble. The URL uses the same short form, which is why
		// it must be under 15 chars.
		plist.write(0x50 + 14);
		plist.write("Start-Position".getBytes("ISO-8859-1"));
		offsets[3] = plist.size();
		plist.write(0x50 + url.length());
		plist.write(url.getBytes("ISO-8859-1"));
		offsets[4] = plist.size();
		// 0x23 marks a real of 2^3 = 8 bytes, and ByteBuffer writes the double big-endian as the
		// format requires.
		plist.write(0x23);
		plist.write(ByteBuffer.allocate(8).putDouble(position).array());
		int table = plist.size();
		for (int offset : offsets) {
			// write(int) keeps only the low byte, so every offset must stay under 256.
			plist.write(offset);
		}
		ByteBuffer trailer = ByteBuffer.allocate(32);
		// In the trailer, byte 6 is the offset size and byte 7 the reference size, then the object
		// count 5 sits at 8 and the table's start at 24. The top-object field at 16 is left 0,
		// which makes the dict the root.
		trailer.put(6, (byte) 1).put(7, (byte) 1).putLong(8, offsets.length).putLong(24, table);
		plist.write(trailer.array());
		return plist.toByteArray();
	}
}
