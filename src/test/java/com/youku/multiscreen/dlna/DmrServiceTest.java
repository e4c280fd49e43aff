/*
 * Starts a DmrService over a FakePlayer and talks to its HTTP port the way a UPnP control point
 * would. Each call opens a new loopback socket, sends one request with a byte-counted body and
 * reads one reply. soap wraps an action and its arguments in a SOAP envelope with the matching
 * SOAPACTION header. The first test follows a push from SetAVTransportURI through play, position,
 * seek and pause, then sends bad requests; the second fetches the device and service descriptions.
 * startService and stopService bracket every test, so each test gets a fresh server.
 */
package com.youku.multiscreen.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.youku.multiscreen.FakePlayer;
import com.youku.multiscreen.IMediaPlayer;
import com.youku.multiscreen.MediaListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DmrServiceTest {

	private FakePlayer player;
	private DmrService dmr;

	@Before
	public void start() {
		player = new FakePlayer(RuntimeEnvironment.getApplication());
		dmr = new DmrService(player);
		dmr.setServiceName("Living room");
		dmr.setDebug(false);
		dmr.startService(null, null);
	}

	@After
	public void stop() {
		dmr.stopService();
	}

	private String http(String head, String body) throws IOException {
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), dmr.getHttpPort());
		OutputStream out = socket.getOutputStream();
		byte[] bytes = body.getBytes("UTF-8");
		// Content-Length counts UTF-8 bytes, not chars.
		out.write((head + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes("UTF-8"));
		out.write(bytes);
		String response = FakePlayer.readMessage(socket.getInputStream());
		socket.close();
		return response;
	}

	private String soap(String service, String action, String arguments) throws IOException {
		String type = "urn:schemas-upnp-org:service:" + service + ":1";
		// The action appears twice: in the header as type#action, and as the body element in the
		// service's namespace.
		return http("POST /" + service + "/control HTTP/1.1\r\nSOAPACTION: \"" + type + "#" + action + "\"",
				"<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
						+ "<u:" + action + " xmlns:u=\"" + type + "\">" + arguments + "</u:" + action + "></s:Body></s:Envelope>");
	}

	@Test
	public void playStartsThePlayerAndTheProxyAnswersPositionAndSeek() throws Exception {
		// &amp; is the XML escape inside CurrentURI. The player must receive the unescaped URL,
		// while GetPositionInfo later echoes the escaped form.
		String uri = "http://host/v.m3u8?a=1&amp;b=2";
		assertTrue(soap("AVTransport", "SetAVTransportURI", "<InstanceID>0</InstanceID><CurrentURI>" + uri
				+ "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>").startsWith("HTTP/1.1 200 OK"));
		// a seek before the video started is kept for the player to ask for
		soap("AVTransport", "Seek", "<InstanceID>0</InstanceID><Unit>REL_TIME</Unit><Target>0:00:30</Target>");
		soap("AVTransport", "Play", "<InstanceID>0</InstanceID><Speed>1</Speed>");
		assertEquals("http://host/v.m3u8?a=1&b=2", player.url);
		assertEquals(IMediaPlayer.ServiceType.DLNA, player.serviceType);
		// After Play the player has been started but has not reported a start yet, so the state
		// reads TRANSITIONING.
		assertTrue(soap("AVTransport", "GetTransportInfo", "<InstanceID>0</InstanceID>")
				.contains("<CurrentTransportState>TRANSITIONING</CurrentTransportState>"));

		dmr.setMediaPlayerProxy(player.proxy);
		MediaListener listener = dmr.getMediaListener();
		listener.onPlayStart();
		// The early seek to 0:00:30 is handed over as 30 s once playback starts.
		assertEquals(30, listener.getStartedPosition());
		player.currentPosition = 75;
		player.duration = 3600;
		String position = soap("AVTransport", "GetPositionInfo", "<InstanceID>0</InstanceID>");
		assertTrue(position.contains("<TrackDuration>1:00:00</TrackDuration>"));
		assertTrue(position.contains("<TrackURI>" + uri + "</TrackURI>"));
		// 3600 s and 75 s are written as H:MM:SS, giving 1:00:00 and 0:01:15.
		assertTrue(position.contains("<RelTime>0:01:15</RelTime>"));

		soap("AVTransport", "Seek", "<InstanceID>0</InstanceID><Unit>REL_TIME</Unit><Target>0:02:05</Target>");
		// With the proxy set, a seek goes straight to it: 0:02:05 is 125 s.
		assertEquals(125, player.seekedTo);
		soap("AVTransport", "Pause", "<InstanceID>0</InstanceID>");
		assertTrue(player.paused);
		// Pause reaches the proxy at once, but the reported state changes only with the listener's
		// onPause.
		listener.onPause();
		assertTrue(soap("AVTransport", "GetTransportInfo", "<InstanceID>0</InstanceID>")
				.contains("<CurrentTransportState>PAUSED_PLAYBACK</CurrentTransportState>"));

		// Instance 5 is refused with status 500 and error code 718, and a volume of 101 gets error
		// code 402.
		String fault = soap("AVTransport", "Play", "<InstanceID>5</InstanceID><Speed>1</Speed>");
		assertTrue(fault.startsWith("HTTP/1.1 500") && fault.contains("<errorCode>718</errorCode>"));
		fault = soap("RenderingControl", "SetVolume", "<InstanceID>0</InstanceID><Channel>Master</Channel><DesiredVolume>101</DesiredVolume>");
		assertTrue(fault.contains("<errorCode>402</errorCode>"));
	}

	@Test
	public void descriptionsAreServed() throws Exception {
		String description = http("GET /description.xml HTTP/1.1", "");
		assertTrue(description.contains("<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"));
		// The friendly name is the one set in start.
		assertTrue(description.contains("<friendlyName>Living room</friendlyName>"));
		assertTrue(description.contains("<controlURL>/RenderingControl/control</controlURL>"));
		assertTrue(http("GET /AVTransport/scpd.xml HTTP/1.1", "").contains("<action><name>SetAVTransportURI</name>"));
		// A service that does not exist has no description, so the request gets 404.
		assertTrue(http("GET /Other/scpd.xml HTTP/1.1", "").startsWith("HTTP/1.1 404"));
	}
}
