/*
 * Drives a media renderer and the mDNS services under test the way a phone would, over loopback.
 * search() sends one SSDP M-SEARCH and keeps the answer's LOCATION in the location field. http()
 * and soap() use that field for every request, so a search must succeed first. listen() joins the
 * SSDP multicast group and notification() reads announcements from that socket, so listen() must
 * come first and close() releases it. bonjour() and event() stand alone; every HTTP request goes
 * through exchange(), which frames it and lets FakePlayer.readMessage read the reply.
 */
package com.youku.player;

import com.youku.multiscreen.FakePlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * The phone that pushes videos to the TV, on the loopback (the TV's LAN under the tests): finds the
 * DLNA renderer with an SSDP search, hears its SSDP announcements and drives it with SOAP actions;
 * browses Bonjour for the AirPlay services and speaks AirPlay's HTTP.
 */
class Phone {

	/** The renderer's description URL, from the last search. */
	String location;
	/**
	 * Null until listen(); notification() reads from it and close() releases it.
	 */
	private MulticastSocket notifications;

	/**
	 * Browses Bonjour for AirPlay and AirTunes services, as the phone's AirPlay menu does when it
	 * opens: the names and ports found, once there are as many as expected or after the time given.
	 */
	static Map<String, Integer> bonjour(int expected, long millis) throws IOException, InterruptedException {
		// Listener callbacks run on JmDNS threads while the caller polls the size below, hence a
		// concurrent map; it is keyed by name, so one name found under both types counts once.
		final Map<String, Integer> found = new ConcurrentHashMap<String, Integer>();
		final JmDNS dns = JmDNS.create(InetAddress.getLoopbackAddress(), "phone");
		try {
			for (String type : new String[] { "_airplay._tcp.local.", "_raop._tcp.local." }) {
				dns.addServiceListener(type, new ServiceListener() {
					public void serviceAdded(ServiceEvent event) {
						// Adding only announces the name; asking for its info leads to
						// serviceResolved, where the port becomes known.
						dns.requestServiceInfo(event.getType(), event.getName());
					}

					public void serviceRemoved(ServiceEvent event) {
						found.remove(event.getName());
					}

					public void serviceResolved(ServiceEvent event) {
						found.put(event.getName(), event.getInfo().getPort());
					}
				});
			}
			// Example: expected 2 and millis 3000 polls every 50 ms and returns as soon as two
			// names are resolved, or after about 3 s with however many there are.
			long deadline = System.currentTimeMillis() + millis;
			while (found.size() < expected && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			// A sorted copy, so the result no longer changes when listeners fire later.
			return new TreeMap<String, Integer>(found);
		} finally {
			// Closing runs on its own thread so the caller gets its result without waiting for the
			// close.
			new Thread() {
				@Override
				public void run() {
					try {
						dns.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/** From now on hears the renderers' SSDP announcements. */
	void listen() throws IOException {
		InetAddress group = InetAddress.getByName("239.255.255.250");
		// Created unbound so address reuse can be switched on before binding; reuse lets this
		// socket share port 1900 with other sockets on the host.
		notifications = new MulticastSocket(null);
		notifications.setReuseAddress(true);
		// Bound to the group address, so only datagrams sent to the SSDP group arrive here.
		notifications.bind(new InetSocketAddress(group, 1900));
		NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
		notifications.joinGroup(new InetSocketAddress(group, 1900), loopback);
		// This limit is what makes notification() give up with null after 5 s.
		notifications.setSoTimeout(5000);
	}

	/** The next announcement of a root device heard ("ssdp:alive", "ssdp:byebye"), or null after 5 s. */
	String notification() throws IOException {
		try {
			// Needs listen() first. Messages that are not root-device announcements, such as
			// searches, are skipped and the wait goes on.
			while (true) {
				// Datagrams longer than 2048 bytes are cut to that length.
				DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
				notifications.receive(packet);
				String message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				if (message.contains("\r\nNT: upnp:rootdevice\r\n")) {
					// Example: a message with the lines "NT: upnp:rootdevice" and "NTS:
					// ssdp:alive" yields "ssdp:alive".
					return message.split("\r\nNTS: ")[1].split("\r\n")[0];
				}
			}
		} catch (SocketTimeoutException none) {
			return null;
		}
	}

	void close() {
		if (notifications != null) {
			notifications.close();
		}
	}

	/** Searches for a media renderer; the LOCATION of the answer, or null with none in a second. */
	String search() throws IOException {
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setSoTimeout(1000);
			// MX: 1 lets responders wait up to a second, matching the one-second receive timeout;
			// only the first answer is read.
			byte[] message = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
					+ "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes("UTF-8");
			// Sent straight to port 1900 on loopback rather than to the group.
			socket.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), 1900));
			DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
			socket.receive(answer);
			// Cleared first so an answer without a LOCATION line returns null instead of the
			// previous search's value.
			location = null;
			for (String line : new String(answer.getData(), 0, answer.getLength(), "UTF-8").split("\r\n")) {
				if (line.startsWith("LOCATION: ")) {
					// 10 is the length of "LOCATION: "; the header name must match in exactly this
					// case.
					location = line.substring(10);
				}
			}
		} catch (SocketTimeoutException none) {
			location = null;
		} finally {
			socket.close();
		}
		return location;
	}

	/** One HTTP exchange with the renderer (request line and headers, body), on its own connection. */
	String http(String head, String body) throws IOException {
		// Needs a successful search(); host and port come from the stored description URL.
		URL url = new URL(location);
		Socket socket = new Socket(url.getHost(), url.getPort());
		try {
			String answer = exchange(socket.getInputStream(), socket.getOutputStream(), head, body.getBytes("UTF-8"));
			// Turns each char back into one byte and decodes the bytes as UTF-8, which gives the
			// right text when the reply was read as one char per byte.
			return new String(answer.getBytes("ISO-8859-1"), "UTF-8");
		} finally {
			socket.close();
		}
	}

	/** A SOAP action on instance 0 of the renderer's service. */
	String soap(String service, String action, String arguments) throws IOException {
		// Example: service "AVTransport" and action "Play" post to /AVTransport/control with
		// SOAPACTION "urn:schemas-upnp-org:service:AVTransport:1#Play"; arguments must already be
		// XML elements and go after InstanceID.
		String type = "urn:schemas-upnp-org:service:" + service + ":1";
		return http("POST /" + service + "/control HTTP/1.1\r\nSOAPACTION: \"" + type + "#" + action + "\"",
				"<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
						+ "<u:" + action + " xmlns:u=\"" + type + "\"><InstanceID>0</InstanceID>" + arguments
						+ "</u:" + action + "></s:Body></s:Envelope>");
	}

	/** Reads the TV's next event from the reverse connection and answers it. */
	static String event(Socket events) throws IOException {
		String event = FakePlayer.readMessage(events.getInputStream());
		// An empty 200 answer acknowledges the event on the same connection, which this method
		// leaves open for the next one.
		events.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
		return event;
	}

	/**
	 * head carries no final line break: the Content-Length line and the blank line are added here.
	 * The length counts the body's bytes, so "é" encoded as UTF-8 gives 2. The flush sends the
	 * request before the reply is awaited.
	 */
	static String exchange(InputStream in, OutputStream out, String head, byte[] body) throws IOException {
		out.write((head + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
		return FakePlayer.readMessage(in);
	}
}
