/*
 * Extends NanoHTTPD with state that every upstream fetch shares. The per-instance cookie and
 * listener are set by callers through the setters. The last upstream Server header is kept in
 * static fields shared by all instances and split by the host it came from. The constructor
 * installs a temp-file manager factory, so request bodies are buffered under tmpDir and deleted by
 * the manager's clear().
 */
package com.youku.m3u8;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * Base of the local HTTP server the player reads from (NanoHTTPD underneath). It holds what every
 * upstream fetch shares: the cookie sent to the video servers, the listener told about speed,
 * errors and the playlist, and the "Server" header the video servers last answered with.
 */
public class YoukuHTTPD extends NanoHTTPD {

	/**
	 * Directory for the server's temporary files (request bodies); the system temp directory
	 * while unset.
	 */
	public static String tmpDir;
	/**
	 * Root of the files the server hands out for addresses it does not proxy.
	 */
	public static String rootDir;

	/**
	 * Both are static, so every server instance sees the same values. They are written only by
	 * recordResponseServer and start as "" rather than null.
	 */
	private static String responseServer = "";
	private static String notYoukuCdnResponseServer = "";

	protected String cookie;
	protected NetWorkListener netWorkListener;

	/**
	 * Told about the proxy's downloads. Speeds are in Kbps; segment numbers count from 0.
	 */
	public interface NetWorkListener {
		/**
		 * After each segment: average speed of the session, speed of this segment, its number,
		 * the number of segments and how many have been downloaded whole.
		 */
		void netSpeedStatus(int averageSpeed, int currentSpeed, int seg_no, int seg_count, int downloaded_seg_count);

		/**
		 * A playlist or segment download failed. resp_code is the HTTP code (0 without answer),
		 * the lengths are in bytes.
		 */
		void netException(Exception e, int resp_code, String cdn_ip, int seg_no, int seg_count, int downloaded_seg_count,
				int averAgeSpeed, int currentSpeed, int content_length, int downloaded_length, String cdn_url,
				String server, String notYoukuCdnResponseServer);

		/**
		 * The playlist breaks the rules (see M3u8ProxyWebServer); it is not served.
		 */
		void notifyNotValidateM3u8(String vid, String type, String url, int targetDuration);

		/**
		 * Sum of the segment durations of the playlist just fetched, in seconds.
		 */
		void updateTotalDuration(double duration);

		/**
		 * Comment lines (# without EXT) found in the playlist.
		 */
		void notifyM3U8Unusual(String comment);
	}

	public YoukuHTTPD(String hostname, int port) {
		super(hostname, port);
		// Each create() returns a new manager with its own file list, so managers never delete
		// each other's files.
		setTempFileManagerFactory(new TempFileManagerFactory() {
			@Override
			public TempFileManager create() {
				return new TmpDirFileManager();
			}
		});
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setNetWorkListener(NetWorkListener netWorkListener) {
		this.netWorkListener = netWorkListener;
	}

	/**
	 * "Server" header of the last upstream answer, "" before the first one.
	 */
	public static String getResponseServer() {
		return responseServer;
	}

	/**
	 * "Server" header of the last answer that came from a host outside youku.com.
	 */
	public static String getNotYoukuCdnResponseServer() {
		return notYoukuCdnResponseServer;
	}

	/**
	 * A null header is ignored, so the last known value stays. Every non-null header replaces
	 * responseServer. It also replaces notYoukuCdnResponseServer when host is null or lacks the
	 * suffix checked below: a host ending in "a.net" updates both fields, while a host with the
	 * suffix updates only the first. The method is synchronized so that the two writes happen
	 * together.
	 */
	protected static synchronized void recordResponseServer(String host, String server) {
		if (server == null) {
			return;
		}
		responseServer = server;
		if (host == null || !host.endsWith("youku.com")) {
			notYoukuCdnResponseServer = server;
		}
	}

	/**
	 * Temporary files go to tmpDir and are deleted when the request is done.
	 */
	private static class TmpDirFileManager implements TempFileManager {
		/**
		 * Every file handed out by this manager is kept here so clear() can delete it.
		 */
		private final List<TempFile> files = new ArrayList<TempFile>();

		@Override
		public void clear() {
			for (TempFile file : files) {
				try {
					// A failed delete is swallowed, so the remaining files are still deleted and
					// the list is still emptied.
					file.delete();
				} catch (Exception ignored) {
				}
			}
			files.clear();
		}

		@Override
		public TempFile createTempFile(String filename_hint) throws Exception {
			// tmpDir is read on every call, so changing it affects only files created later.
			File dir = new File(tmpDir != null ? tmpDir : System.getProperty("java.io.tmpdir"));
			TempFile file = new DefaultTempFile(dir);
			files.add(file);
			return file;
		}
	}
}
