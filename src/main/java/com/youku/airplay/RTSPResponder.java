/*
 * Serves one RTSP connection from an AirTunes sender on its own thread. It reads requests until
 * TEARDOWN or the end of the stream and answers each with the CSeq echoed back. An Apple-Challenge
 * header in any request is answered by signing it with the private key. SETUP opens three UDP
 * sockets whose threads discard every packet, and SET_PARAMETER stores the volume text that
 * GET_PARAMETER returns. When the loop ends, through teardown or an error, the UDP sockets and the
 * TCP socket are closed.
 */
package com.youku.airplay;

import android.util.Base64;
import android.util.Log;

import com.youku.multiscreen.HttpMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * One AirTunes (RAOP) RTSP connection: OPTIONS with the Apple-Challenge answered by the key,
 * ANNOUNCE, SETUP, RECORD, SET_PARAMETER/GET_PARAMETER volume, FLUSH and TEARDOWN. This side has
 * no sound output: the UDP audio, control and timing packets are received and dropped.
 */
public class RTSPResponder extends Thread {

	private static final String TAG = "AirtunesThread";
	private static final String CRLF = "\r\n";

	/**
	 * Appended to the challenge in appleResponse; null is treated as an empty array.
	 */
	private final byte[] hwaddr;
	private final Socket socket;
	private final PrivateKey pk;

	/**
	 * Every read or change of this list happens while synchronized on the list itself.
	 */
	private final List<DatagramSocket> udpSockets = new ArrayList<DatagramSocket>();
	/**
	 * Last volume text received through SET_PARAMETER, returned as is by GET_PARAMETER.
	 */
	private String volume = "0.000000";

	public RTSPResponder(byte[] hwaddr, Socket socket, PrivateKey pk) {
		this.hwaddr = hwaddr;
		this.socket = socket;
		this.pk = pk;
	}

	@Override
	public void run() {
		try {
			InputStream input = new BufferedInputStream(socket.getInputStream());
			OutputStream output = socket.getOutputStream();
			boolean teardown = false;
			while (!teardown) {
				String line = HttpMessage.readLine(input);
				// Blank lines between requests are skipped; null means the stream ended, and that
				// ends the loop.
				while (line != null && line.length() == 0) {
					line = HttpMessage.readLine(input);
				}
				if (line == null) {
					break;
				}
				// For a request line such as "OPTIONS * RTSP/1.0" the method is the first word.
				String method = line.split(" ")[0];
				Map<String, String> headers = HttpMessage.readHeaders(input);
				// ISO-8859-1 maps each byte to exactly one char, so the body keeps its bytes
				// unchanged.
				String body = new String(HttpMessage.readBody(input, headers), "ISO-8859-1");
				Log.i(TAG, "rtsp request: " + line);

				Map<String, String> reply = new HashMap<String, String>();
				String status = "200 OK";
				String replyBody = null;
				// Headers are looked up by lowercase names here and below.
				String challenge = headers.get("apple-challenge");
				if (challenge != null) {
					// Answered for whatever method carries the header, not only OPTIONS.
					reply.put("Apple-Response", appleResponse(challenge));
				}
				if (method.equals("OPTIONS")) {
					reply.put("Public", "ANNOUNCE, SETUP, RECORD, PAUSE, FLUSH, TEARDOWN, OPTIONS, GET_PARAMETER, SET_PARAMETER");
				} else if (method.equals("ANNOUNCE")) {
					announce(body);
				} else if (method.equals("SETUP")) {
					reply.put("Transport", setup(headers.get("transport")));
					reply.put("Session", "1");
				} else if (method.equals("SET_PARAMETER")) {
					String value = parameter(body, "volume");
					if (value != null) {
						volume = value;
						Log.i(TAG, "volume = " + volume);
					}
				} else if (method.equals("GET_PARAMETER")) {
					replyBody = "volume: " + volume + CRLF;
					reply.put("Content-Type", "text/parameters");
				} else if (method.equals("TEARDOWN")) {
					reply.put("Connection", "close");
					teardown = true;
				} else if (!method.equals("RECORD") && !method.equals("FLUSH") && !method.equals("PAUSE")) {
					status = "501 Not Implemented";
				}
				// The TEARDOWN reply is also sent before the loop stops.
				respond(output, status, headers.get("cseq"), reply, replyBody);
			}
		} catch (Exception e) {
			// Any exception, from the socket or from signing the challenge, ends this connection
			// quietly; finally still releases the sockets.
			Log.i(TAG, "rtsp connection ended, " + e);
		} finally {
			closeUdp();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The challenge bytes, the local IP address and the hardware address, zero-padded to 32 bytes
	 * and encrypted with the private key (PKCS#1 type 1, as a signature); base64 without padding.
	 */
	private String appleResponse(String challenge) throws Exception {
		byte[] challengeBytes = Base64.decode(challenge, Base64.DEFAULT);
		byte[] ip = socket.getLocalAddress().getAddress();
		byte[] hw = hwaddr == null ? new byte[0] : hwaddr;
		// Zero padding up to 32 bytes: a 16-byte challenge, 4-byte IPv4 address and 6-byte
		// hardware address make 26, padded to 32. With a 16-byte IPv6 address the total is 38 and
		// no padding is added.
		byte[] message = new byte[Math.max(32, challengeBytes.length + ip.length + hw.length)];
		System.arraycopy(challengeBytes, 0, message, 0, challengeBytes.length);
		System.arraycopy(ip, 0, message, challengeBytes.length, ip.length);
		System.arraycopy(hw, 0, message, challengeBytes.length + ip.length, hw.length);

		// A new Cipher on each call; the private key is only used in ENCRYPT_MODE here.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pk);
		String response = Base64.encodeToString(cipher.doFinal(message), Base64.NO_WRAP);
		// Trailing base64 '=' padding is stripped: a 256-byte result encodes to 344 characters
		// ending in "==", which leaves 342.
		return response.replace("=", "");
	}

	/**
	 * Reads the stream's format and its (RSA-encrypted) AES key and IV from the SDP body; with no
	 * sound output, the audio is not decrypted.
	 */
	private void announce(String sdp) {
		String fmtp = null;
		String aesKey = null;
		String aesIv = null;
		// Each line is trimmed, so CRLF endings lose their \r before the prefixes are checked.
		for (String line : sdp.split("\n")) {
			line = line.trim();
			if (line.startsWith("a=fmtp:")) {
				// The substring offsets equal the prefix lengths (7, 12, 8), so only the value
				// after the prefix remains.
				fmtp = line.substring(7);
			} else if (line.startsWith("a=rsaaeskey:")) {
				aesKey = line.substring(12);
			} else if (line.startsWith("a=aesiv:")) {
				aesIv = line.substring(8);
			}
		}
		// The key and IV are only reported as present or absent; nothing else uses them.
		Log.i(TAG, "announce, fmtp = " + fmtp + ", encrypted = " + (aesKey != null && aesIv != null));
	}

	/**
	 * Opens the audio (server), control and timing UDP ports and answers them in the Transport
	 * header.
	 */
	private String setup(String transport) throws IOException {
		// A repeated SETUP closes the earlier sockets first, so only the newest three stay open.
		closeUdp();
		int serverPort = openUdp();
		int controlPort = openUdp();
		int timingPort = openUdp();
		StringBuilder sb = new StringBuilder("RTP/AVP/UDP;unicast;mode=record");
		sb.append(";server_port=").append(serverPort);
		sb.append(";control_port=").append(controlPort);
		sb.append(";timing_port=").append(timingPort);
		Log.i(TAG, "setup, client transport = " + transport + ", answer = " + sb);
		return sb.toString();
	}

	private int openUdp() throws IOException {
		// Port 0 lets the system choose a free port, which getLocalPort reports back for the
		// Transport header.
		final DatagramSocket udp = new DatagramSocket(0);
		synchronized (udpSockets) {
			udpSockets.add(udp);
		}
		new Thread("AirtunesUdp") {
			@Override
			public void run() {
				// One 2048-byte buffer is reused for every packet; its contents are never read.
				DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
				try {
					while (true) {
						// receive blocks until a packet arrives. Closing the socket in closeUdp
						// makes it throw, which ends this thread.
						udp.receive(packet);
					}
				} catch (IOException e) {
					// closed at TEARDOWN
				}
			}
		}.start();
		return udp.getLocalPort();
	}

	private void closeUdp() {
		synchronized (udpSockets) {
			for (DatagramSocket udp : udpSockets) {
				udp.close();
			}
			udpSockets.clear();
		}
	}

	private void respond(OutputStream output, String status, String cseq, Map<String, String> headers, String body)
			throws IOException {
		// Only the GET_PARAMETER reply passes a body; a null body sends no Content-Length header.
		byte[] bodyBytes = body == null ? new byte[0] : body.getBytes("ISO-8859-1");
		StringBuilder sb = new StringBuilder();
		sb.append("RTSP/1.0 ").append(status).append(CRLF);
		if (cseq != null) {
			sb.append("CSeq: ").append(cseq).append(CRLF);
		}
		// Sent with every reply, whatever the method.
		sb.append("Audio-Jack-Status: connected; type=analog").append(CRLF);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			sb.append(header.getKey()).append(": ").append(header.getValue()).append(CRLF);
		}
		if (bodyBytes.length > 0) {
			sb.append("Content-Length: ").append(bodyBytes.length).append(CRLF);
		}
		// The empty line ends the header block.
		sb.append(CRLF);
		output.write(sb.toString().getBytes("ISO-8859-1"));
		output.write(bodyBytes);
		output.flush();
	}

	private static String parameter(String body, String name) {
		// For a body "volume: -11.123456\r\n" the name matches case-insensitively and the value
		// comes back as "-11.123456", with trim removing the \r. Requiring colon > 0 skips lines
		// that start with a colon.
		for (String line : body.split("\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}
}
