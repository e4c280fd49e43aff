/*
 * Runs as its own thread. The constructor binds a multicast socket to the SSDP port and joins the
 * group. run() loops on one-second receive timeouts, announcing when due and replying to each
 * M-SEARCH. stopServer(), called from another thread, ends the loop by setting the flag and
 * closing the socket. Announcements and search replies are built from the same target list, so
 * both always name the same NT or ST and USN pairs.
 */
package com.youku.multiscreen.dlna;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SSDP for the renderer: "NOTIFY ssdp:alive" on 239.255.255.250:1900 at start and then every
 * minute, answers to M-SEARCH, and "NOTIFY ssdp:byebye" at stop.
 */
class SsdpServer extends Thread {

	private static final String TAG = "DmrService";
	private static final String SSDP_ADDRESS = "239.255.255.250";
	private static final int SSDP_PORT = 1900;
	/**
	 * Seconds, as SSDP's CACHE-CONTROL max-age counts them; with an announcement every 60 s, a
	 * listener's cache entry is renewed long before it expires.
	 */
	private static final int MAX_AGE = 1800;
	private static final int ANNOUNCE_INTERVAL = 60 * 1000;
	private static final String CRLF = "\r\n";

	private final String udn;
	private final String location;
	private final InetAddress group;
	private MulticastSocket socket;
	/**
	 * Volatile because stopServer sets it on another thread and run() reads it on every pass.
	 */
	private volatile boolean stopThread = false;

	SsdpServer(String udn, String location, InetAddress localAddress) throws IOException {
		super("DmrSsdp");
		this.udn = udn;
		this.location = location;
		this.group = InetAddress.getByName(SSDP_ADDRESS);
		// Created unbound so that reuse-address can be set before bind; other SSDP listeners on
		// the device may already hold port 1900.
		socket = new MulticastSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(SSDP_PORT));
		// Multicast datagrams cross at most 4 router hops.
		socket.setTimeToLive(4);
		// The interface that owns localAddress carries the multicast traffic; when none is found,
		// the system's default interface is used.
		NetworkInterface networkInterface = NetworkInterface.getByInetAddress(localAddress);
		if (networkInterface != null) {
			socket.setNetworkInterface(networkInterface);
		}
		socket.joinGroup(group);
		// receive() then returns at least once a second, so the loop sees stopThread and the
		// announcement time even on a silent network.
		socket.setSoTimeout(1000);
	}

	@Override
	public void run() {
		// 0 makes the first pass announce at once.
		long nextAnnounce = 0;
		byte[] buffer = new byte[2048];
		while (!stopThread) {
			try {
				if (System.currentTimeMillis() >= nextAnnounce) {
					notifyAll("ssdp:alive");
					nextAnnounce = System.currentTimeMillis() + ANNOUNCE_INTERVAL;
				}
				// A fresh packet on each pass, because receive() shrinks a packet's length to the
				// datagram it got; datagrams over 2048 bytes are cut short.
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				if (message.startsWith("M-SEARCH")) {
					answerSearch(message, packet.getSocketAddress());
				}
			} catch (SocketTimeoutException e) {
				// time to check stopThread and the next announcement
			} catch (IOException e) {
				// stopServer closes the socket, which makes a blocked receive() throw; this check
				// keeps that expected error out of the log.
				if (!stopThread) {
					Log.e(TAG, "ssdp error, " + e);
				}
			}
		}
	}

	/**
	 * Sends the byebye announcements and closes the socket.
	 */
	void stopServer() {
		// Set first so that the loop, woken by the close below, exits instead of logging an error.
		stopThread = true;
		try {
			notifyAll("ssdp:byebye");
		} catch (IOException e) {
			Log.e(TAG, "ssdp byebye error, " + e);
		}
		socket.close();
	}

	/**
	 * The notification types: root device, device UUID, device type and each service type, each
	 * with its USN.
	 */
	private List<String[]> targets() {
		// With n service types the list holds 3 + n pairs, each an NT or ST value and its USN.
		List<String[]> targets = new ArrayList<String[]>();
		targets.add(new String[] { "upnp:rootdevice", udn + "::upnp:rootdevice" });
		targets.add(new String[] { udn, udn });
		targets.add(new String[] { DmrDescription.DEVICE_TYPE, udn + "::" + DmrDescription.DEVICE_TYPE });
		for (String serviceType : DmrDescription.SERVICE_TYPES) {
			targets.add(new String[] { serviceType, udn + "::" + serviceType });
		}
		return targets;
	}

	/**
	 * Sends one multicast NOTIFY per target; byebye carries only NT, NTS and USN, without the
	 * cache, location and server lines.
	 */
	private void notifyAll(String nts) throws IOException {
		for (String[] target : targets()) {
			StringBuilder sb = new StringBuilder();
			sb.append("NOTIFY * HTTP/1.1").append(CRLF);
			sb.append("HOST: ").append(SSDP_ADDRESS).append(':').append(SSDP_PORT).append(CRLF);
			sb.append("NT: ").append(target[0]).append(CRLF);
			sb.append("NTS: ").append(nts).append(CRLF);
			sb.append("USN: ").append(target[1]).append(CRLF);
			if (nts.equals("ssdp:alive")) {
				sb.append("CACHE-CONTROL: max-age=").append(MAX_AGE).append(CRLF);
				sb.append("LOCATION: ").append(location).append(CRLF);
				sb.append("SERVER: ").append(DmrDescription.SERVER).append(CRLF);
			}
			sb.append(CRLF);
			send(sb.toString(), new InetSocketAddress(group, SSDP_PORT));
		}
	}

	/**
	 * Answers "ssdp:all" with every target and any other search target that matches one of them.
	 */
	private void answerSearch(String message, SocketAddress sender) throws IOException {
		String st = null;
		// Header names are matched case-insensitively; if ST appears twice the last one wins, and
		// a message with no ST gets no reply.
		for (String line : message.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.US).equals("ST")) {
				st = line.substring(colon + 1).trim();
			}
		}
		if (st == null) {
			return;
		}
		for (String[] target : targets()) {
			// Example: ssdp:all yields one 200 OK per target, an ST equal to the UDN yields only
			// the UDN/UDN reply, and an unknown ST yields nothing.
			if (st.equals("ssdp:all") || st.equals(target[0])) {
				StringBuilder sb = new StringBuilder();
				sb.append("HTTP/1.1 200 OK").append(CRLF);
				sb.append("CACHE-CONTROL: max-age=").append(MAX_AGE).append(CRLF);
				sb.append("EXT:").append(CRLF);
				sb.append("LOCATION: ").append(location).append(CRLF);
				sb.append("SERVER: ").append(DmrDescription.SERVER).append(CRLF);
				sb.append("ST: ").append(target[0]).append(CRLF);
				sb.append("USN: ").append(target[1]).append(CRLF);
				sb.append(CRLF);
				// Replies go unicast to the searcher's address and port, not to the group.
				send(sb.toString(), sender);
			}
		}
	}

	private void send(String message, SocketAddress address) throws IOException {
		byte[] data = message.getBytes("UTF-8");
		socket.send(new DatagramPacket(data, data.length, address));
	}
}
