/*
 * Stands in for the player that the multiscreen services drive. As a ContextWrapper over a real
 * context, it takes onStart calls and records the URL, start position and service type. Its proxy
 * field is an AIDL stub that records seeks and pause state and returns a position and duration
 * preset by the test. The fields are volatile because the servers call in on their own threads
 * while the test thread reads them. readMessage is the reader every test uses for replies from
 * those servers.
 */
package com.youku.multiscreen;

import android.content.Context;
import android.content.ContextWrapper;

import com.youku.multiscreen.aidl.IMediaPlayerProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The multiscreen services' side of the player, for the tests: the service context they start
 * videos on (IMediaPlayer) and the player control they are handed (IMediaPlayerProxy).
 */
public class FakePlayer extends ContextWrapper implements IMediaPlayer {

	public volatile String url;
	public volatile float position;
	public volatile ServiceType serviceType = ServiceType.NONE;

	public volatile int currentPosition;
	public volatile int duration;
	/**
	 * -1 means no seek has arrived yet.
	 */
	public volatile int seekedTo = -1;
	public volatile boolean paused;

	public final IMediaPlayerProxy proxy = new IMediaPlayerProxy.Stub() {
		// Only position, duration and pause state reflect the fields; volume and mute always
		// answer 0 and false.
		public int getCurrentPostition() { return currentPosition; }
		public void seek(int seconds) { seekedTo = seconds; }
		public void play() { paused = false; }
		public void pause() { paused = true; }
		public void stop() { }
		public int getDuration() { return duration; }
		public int getVolume() { return 0; }
		public boolean isPaused() { return paused; }
		public void setVolume(int volume) { }
		public boolean getMute() { return false; }
		public void setMute(boolean isMute) { }
	};

	public FakePlayer(Context base) {
		super(base);
	}

	@Override
	public void onStart(String url, float position, ServiceType serviceType) {
		this.url = url;
		this.position = position;
		this.serviceType = serviceType;
	}

	@Override
	public ServiceType getServiceType() {
		return serviceType;
	}

	/**
	 * Reads one HTTP or RTSP message (head, blank line, Content-Length body) as ISO-8859-1 text.
	 */
	public static String readMessage(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			head.write(b);
			// The whole head is decoded again after every byte to spot the blank line. ISO-8859-1
			// maps each byte to one char, so byte and char lengths agree.
			String text = head.toString("ISO-8859-1");
			if (text.endsWith("\r\n\r\n")) {
				int length = 0;
				for (String line : text.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-length:")) {
						// 15 is the length of content-length:, which is matched in any case. With
						// no such header the body is empty.
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				byte[] body = new byte[length];
				int read = 0;
				// Stops early if the stream ends, which gives a shorter body. A stream that ends
				// before the blank line returns the partial head instead.
				while (read < length && (b = in.read(body, read, length - read)) > 0) {
					read += b;
				}
				return text + new String(body, "ISO-8859-1");
			}
		}
		return head.toString("ISO-8859-1");
	}
}
