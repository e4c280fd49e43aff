/*
 * Runs an RTSPResponder on one end of a loopback socket pair and plays the client by hand. The
 * test writes RTSP requests and reads each reply with FakePlayer.readMessage, in the order
 * OPTIONS, SETUP, SET_PARAMETER, GET_PARAMETER, TEARDOWN. It verifies the Apple-Response by
 * undoing the private-key signature with the public key. At the end it expects the responder to
 * close the connection.
 */
package com.youku.airplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.youku.multiscreen.FakePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RTSPResponderTest {

	@Test
	public void challengeIsSignedWithTheKeyAndTheSessionRunsToTeardown() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		byte[] hwaddr = { 1, 2, 3, 4, 5, 6 };
		// A backlog of 1 and port 0 on loopback give one connection on a free port.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		new RTSPResponder(hwaddr, server.accept(), keys.getPrivate()).start();
		// Closing the listening socket leaves the already accepted connection open.
		server.close();
		InputStream in = client.getInputStream();
		OutputStream out = client.getOutputStream();

		byte[] challenge = new byte[16];
		for (int i = 0; i < challenge.length; i++) {
			// The bytes run 0, 17, 34 up to 255, a known pattern to compare against after
			// decryption.
			challenge[i] = (byte) (i * 17);
		}
		// The padding characters are stripped, so the responder has to accept unpadded Base64.
		String encoded = Base64.encodeToString(challenge, Base64.NO_WRAP).replace("=", "");
		out.write(("OPTIONS * RTSP/1.0\r\nCSeq: 1\r\nApple-Challenge: " + encoded + "\r\n\r\n").getBytes("ISO-8859-1"));
		String options = FakePlayer.readMessage(in);
		assertTrue(options.startsWith("RTSP/1.0 200 OK\r\nCSeq: 1\r\n"));
		Matcher response = Pattern.compile("Apple-Response: (\\S+)").matcher(options);
		assertTrue(response.find());
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Decrypting with the public key undoes the PKCS#1 signature made with the private key and
		// yields the signed bytes.
		cipher.init(Cipher.DECRYPT_MODE, keys.getPublic());
		byte[] signed = cipher.doFinal(Base64.decode(response.group(1), Base64.DEFAULT));
		// challenge, 127.0.0.1, hardware address, zero-padded to 32 bytes
		byte[] expected = new byte[32];
		// The layout is 16 challenge bytes, then the 4-byte address at offset 16, then the 6-byte
		// hardware address at offset 20. That fills 26 bytes, and the remaining 6 stay zero.
		System.arraycopy(challenge, 0, expected, 0, 16);
		System.arraycopy(new byte[] { 127, 0, 0, 1 }, 0, expected, 16, 4);
		System.arraycopy(hwaddr, 0, expected, 20, 6);
		assertArrayEquals(expected, signed);

		// The client offers its control and timing ports; the reply must give the server's own
		// ports in the same format.
		out.write("SETUP rtsp://x/1 RTSP/1.0\r\nCSeq: 2\r\nTransport: RTP/AVP/UDP;unicast;mode=record;control_port=6001;timing_port=6002\r\n\r\n"
				.getBytes("ISO-8859-1"));
		assertTrue(FakePlayer.readMessage(in).matches(
				"(?s).*Transport: RTP/AVP/UDP;unicast;mode=record;server_port=\\d+;control_port=\\d+;timing_port=\\d+\r\n.*"));
		String volume = "volume: -15.000000\r\n";
		// Content-Length uses the string length, which equals the byte count because the text is
		// ASCII in ISO-8859-1.
		out.write(("SET_PARAMETER rtsp://x/1 RTSP/1.0\r\nCSeq: 3\r\nContent-Length: " + volume.length() + "\r\n\r\n" + volume)
				.getBytes("ISO-8859-1"));
		// The reply is read and discarded; it is only consumed so the next read gets the
		// GET_PARAMETER reply.
		FakePlayer.readMessage(in);
		out.write("GET_PARAMETER rtsp://x/1 RTSP/1.0\r\nCSeq: 4\r\n\r\n".getBytes("ISO-8859-1"));
		// GET_PARAMETER returns the stored volume line as its body.
		assertTrue(FakePlayer.readMessage(in).endsWith("\r\n\r\n" + volume));
		out.write("TEARDOWN rtsp://x/1 RTSP/1.0\r\nCSeq: 5\r\n\r\n".getBytes("ISO-8859-1"));
		assertTrue(FakePlayer.readMessage(in).contains("Connection: close"));
		// -1 means the responder closed the socket after TEARDOWN.
		assertEquals(-1, in.read());
	}
}
