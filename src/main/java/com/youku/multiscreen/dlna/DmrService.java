/*
 * Ties the renderer together: startService builds the description and starts DmrHttpServer, plus
 * SsdpServer when an IPv4 address exists, and the HTTP server calls back into getDescription and
 * invoke. invoke holds all action logic, working on the single MediaPlay state and the current
 * player proxy, which setMediaPlayerProxy may replace at any moment. MediaPlay's fields are
 * volatile because HTTP connection threads and the player's reports write them from different
 * threads. getMediaPlay is non-null only from startService until stopService, so AVTransport and
 * RenderingControl actions outside that window fail with 718.
 */
package com.youku.multiscreen.dlna;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.youku.multiscreen.IMediaPlayer;
import com.youku.multiscreen.IService;
import com.youku.multiscreen.MediaListener;
import com.youku.multiscreen.aidl.IMediaPlayerProxy;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * DLNA media renderer (DMR): announced over SSDP, described over HTTP, controlled by the
 * AVTransport, RenderingControl and ConnectionManager SOAP actions. A Play of a new URI starts the
 * player through the service (IMediaPlayer.onStart); later commands go to the player's
 * IMediaPlayerProxy, and the player reports its state back through getMediaListener().
 */
public class DmrService implements IService {

	private static final String TAG = "DmrService";
	/**
	 * The Sink value of GetProtocolInfo; its last entry, http-get:*:*:*, accepts any content type
	 * over HTTP, so the specific types before it only add detail.
	 */
	private static final String SINK_PROTOCOL_INFO = "http-get:*:video/mp4:*,http-get:*:video/x-flv:*,"
			+ "http-get:*:video/mpeg:*,http-get:*:application/vnd.apple.mpegurl:*,http-get:*:*:*";

	private final Context mContext;
	private final MediaPlay mMediaPlay = new MediaPlay();
	/**
	 * Written by setMediaPlayerProxy and read by HTTP connection threads, hence volatile.
	 */
	private volatile IMediaPlayerProxy mediaPlayerProxy;

	private DmrHttpServer mHttpServer;
	private SsdpServer mSsdpServer;
	private WifiManager.MulticastLock multicastLock;
	private String mDescription;

	/**
	 * Read only in startService, so a later setServiceName takes effect on the next start.
	 */
	private String mServiceName = "YoukuTV";
	private boolean mDebug = true;

	public DmrService(Context context) {
		this.mContext = context;
	}

	/**
	 * Starts the HTTP server on any free port, then SSDP on the first IPv4 address; without one,
	 * or if multicast cannot be joined, the renderer is reachable over HTTP only.
	 */
	@Override
	public void startService(ConnectivityManager connectivityManager, Object wifiManager) {
		Log.i(TAG, "dlna service started now");
		try {
			InetAddress address = getLocalAddress();
			// Without a non-loopback IPv4 address, loopback is used for the friendly name and the
			// UUID seed.
			String ip = address == null ? "127.0.0.1" : address.getHostAddress();
			mHttpServer = new DmrHttpServer(this);
			// nameUUIDFromBytes gives a name-based UUID, so the same seed, "DMR" plus the hardware
			// address or IP, always yields the same UDN.
			String udn = "uuid:" + UUID.nameUUIDFromBytes(("DMR" + getHardwareAddress(address, ip)).getBytes("UTF-8"));
			String friendlyName = mServiceName + (isDebug() ? "(" + ip.replaceAll("[.]", "-") + ")" : "");
			// Built before the server starts, so the first GET of the description already finds
			// it.
			mDescription = DmrDescription.deviceDescription(udn, friendlyName);
			mHttpServer.start();

			if (address != null) {
				WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				if (wifi != null) {
					// lets the device receive the M-SEARCH multicasts; stopService releases it
					multicastLock = wifi.createMulticastLock(TAG);
					// Reference counted, so every acquire needs a matching release; stopService
					// releases once.
					multicastLock.setReferenceCounted(true);
					multicastLock.acquire();
				}
				String location = "http://" + ip + ":" + mHttpServer.getPort() + DmrHttpServer.DESCRIPTION_PATH;
				try {
					mSsdpServer = new SsdpServer(udn, location, address);
					mSsdpServer.start();
				} catch (IOException e) {
					// An SSDP failure leaves the HTTP server running and the multicast lock held;
					// stopService still releases both.
					Log.e(TAG, "ssdp start error, " + e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopService() {
		Log.i(TAG, "dlna service stop now");
		if (mSsdpServer != null) {
			mSsdpServer.stopServer();
			mSsdpServer = null;
		}
		if (mHttpServer != null) {
			mHttpServer.stopServer();
			// Once this is null, getMediaPlay returns null, so actions still in flight on
			// connection threads fail with 718.
			mHttpServer = null;
		}
		if (multicastLock != null) {
			multicastLock.release();
			multicastLock = null;
		}
	}

	public void setMediaPlayerProxy(IMediaPlayerProxy mediaPlayerProxy) {
		this.mediaPlayerProxy = mediaPlayerProxy;
	}

	public MediaListener getMediaListener() {
		return mMediaPlay;
	}

	/**
	 * The renderer instance (AVTransport InstanceID) while the service runs: only instance 0.
	 */
	public Object getMediaPlay(int instanceId) {
		return instanceId == 0 && mHttpServer != null ? mMediaPlay : null;
	}

	@Override
	public void setServiceName(String name) {
		this.mServiceName = name;
	}

	@Override
	public String getServiceName() {
		return mServiceName;
	}

	@Override
	public void setDebug(boolean isDebug) {
		this.mDebug = isDebug;
	}

	@Override
	public boolean isDebug() {
		return mDebug;
	}

	String getDescription() {
		return mDescription;
	}

	int getHttpPort() {
		// -1 while the service is not running.
		return mHttpServer == null ? -1 : mHttpServer.getPort();
	}

	/**
	 * Carries out one SOAP action and returns its out arguments in SCPD order.
	 */
	Map<String, String> invoke(String service, String action, Map<String, String> in) throws ActionException {
		Map<String, String> out = new LinkedHashMap<String, String>();
		// ConnectionManager actions carry no InstanceID, so only the other services check it. A
		// missing or non-numeric InstanceID parses to -1 and fails like a wrong one.
		if (!service.equals("ConnectionManager") && getMediaPlay(parseInt(in.get("InstanceID"), -1)) == null) {
			throw new ActionException(718, "Invalid InstanceID");
		}
		MediaPlay play = mMediaPlay;
		// The proxy is read once, so the whole action works with one player even if
		// setMediaPlayerProxy runs meanwhile.
		IMediaPlayerProxy proxy = mediaPlayerProxy;
		try {
			if (service.equals("AVTransport") && action.equals("SetAVTransportURI")) {
				String uri = in.get("CurrentURI") == null ? "" : in.get("CurrentURI").trim();
				play.uri = uri;
				play.metaData = in.get("CurrentURIMetaData") == null ? "" : in.get("CurrentURIMetaData");
				// An empty URI means no media, and Play will then refuse with 701.
				play.transportState = uri.length() == 0 ? "NO_MEDIA_PRESENT" : "STOPPED";
				// Clearing launched makes the next Play start the new URI through onStart instead
				// of resuming the old player through the proxy.
				play.reset();
			} else if (service.equals("AVTransport") && action.equals("Play")) {
				if (play.uri.length() == 0) {
					throw new ActionException(701, "Transition not available");
				}
				// The first Play after a new URI launches the player, but only if the Context
				// implements IMediaPlayer; the state stays TRANSITIONING until the player reports.
				// Later Plays resume through the proxy, and with no proxy yet a Play succeeds
				// without changing anything.
				if (!play.launched) {
					play.launched = true;
					play.transportState = "TRANSITIONING";
					if (mContext instanceof IMediaPlayer) {
						((IMediaPlayer) mContext).onStart(play.uri, 0, IMediaPlayer.ServiceType.DLNA);
					}
				} else if (proxy != null) {
					proxy.play();
					play.transportState = "PLAYING";
				}
			} else if (service.equals("AVTransport") && action.equals("Pause")) {
				if (proxy == null || !play.launched) {
					throw new ActionException(701, "Transition not available");
				}
				proxy.pause();
				play.transportState = "PAUSED_PLAYBACK";
			} else if (service.equals("AVTransport") && action.equals("Stop")) {
				// Stop always succeeds, and its reset means the next Play starts the player again.
				if (proxy != null && play.launched) {
					proxy.stop();
				}
				play.transportState = play.uri.length() == 0 ? "NO_MEDIA_PRESENT" : "STOPPED";
				play.reset();
			} else if (service.equals("AVTransport") && action.equals("Seek")) {
				String unit = in.get("Unit");
				if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
					throw new ActionException(710, "Seek mode not supported");
				}
				// For example, "0:01:30.5" gives 0 * 3600 + 1 * 60 + 30 = 90 seconds.
				int seconds = parseTime(in.get("Target"));
				if (seconds < 0) {
					throw new ActionException(711, "Illegal seek target");
				}
				// before the video has started, the player asks for it with getStartedPosition
				if (play.started && proxy != null) {
					proxy.seek(seconds);
				} else {
					// A stored position is cleared by reset, so a new URI or a Stop drops it.
					play.startedPosition = seconds;
				}
			} else if (service.equals("AVTransport") && action.equals("GetPositionInfo")) {
				int position = play.position;
				int duration = play.duration;
				// Live values from the player once launched; otherwise the last reported values,
				// which are zero after a reset.
				if (proxy != null && play.launched) {
					position = proxy.getCurrentPostition();
					duration = proxy.getDuration();
				}
				out.put("Track", play.uri.length() == 0 ? "0" : "1");
				// For example, a duration of 3725 seconds is reported as "1:02:05".
				out.put("TrackDuration", formatTime(duration));
				out.put("TrackMetaData", play.metaData);
				out.put("TrackURI", play.uri);
				out.put("RelTime", formatTime(position));
				out.put("AbsTime", formatTime(position));
				// Integer.MAX_VALUE is the i4 maximum, which AVTransport uses to mean the counter
				// is not implemented.
				out.put("RelCount", String.valueOf(Integer.MAX_VALUE));
				out.put("AbsCount", String.valueOf(Integer.MAX_VALUE));
			} else if (service.equals("AVTransport") && action.equals("GetTransportInfo")) {
				out.put("CurrentTransportState", play.transportState);
				out.put("CurrentTransportStatus", "OK");
				// Speed is always 1, the only value the SCPD allows.
				out.put("CurrentSpeed", "1");
			} else if (service.equals("RenderingControl") && action.equals("SetVolume")) {
				int volume = parseInt(in.get("DesiredVolume"), -1);
				if (volume < 0 || volume > 100) {
					throw new ActionException(402, "Invalid Args");
				}
				if (proxy != null) {
					// Converts a percentage to stream steps: with 15 steps, 60 becomes round(60 *
					// 15 / 100) = 9.
					proxy.setVolume(Math.round(volume * volumeSteps() / 100f));
				}
				play.volume = volume;
			} else if (service.equals("RenderingControl") && action.equals("GetVolume")) {
				// The reverse conversion: 9 of 15 steps gives round(9 * 100 / 15) = 60. Rounding
				// both ways can shift the value read back: setting 50 gives round(7.5) = 8 steps,
				// which reads back as 53.
				out.put("CurrentVolume", String.valueOf(proxy != null ? Math.round(proxy.getVolume() * 100f / volumeSteps()) : play.volume));
			} else if (service.equals("RenderingControl") && action.equals("SetMute")) {
				// "1" or "true" in any case mutes; anything else, including a missing argument,
				// unmutes.
				boolean mute = "1".equals(in.get("DesiredMute")) || "true".equalsIgnoreCase(in.get("DesiredMute"));
				if (proxy != null) {
					proxy.setMute(mute);
				}
				play.mute = mute;
			} else if (service.equals("RenderingControl") && action.equals("GetMute")) {
				out.put("CurrentMute", (proxy != null ? proxy.getMute() : play.mute) ? "1" : "0");
			} else if (service.equals("ConnectionManager") && action.equals("GetProtocolInfo")) {
				out.put("Source", "");
				out.put("Sink", SINK_PROTOCOL_INFO);
			} else if (service.equals("ConnectionManager") && action.equals("GetCurrentConnectionIDs")) {
				// Only connection 0 exists, and GetCurrentConnectionInfo accepts only that ID.
				out.put("ConnectionIDs", "0");
			} else if (service.equals("ConnectionManager") && action.equals("GetCurrentConnectionInfo")) {
				if (parseInt(in.get("ConnectionID"), -1) != 0) {
					throw new ActionException(706, "Invalid connection reference");
				}
				out.put("RcsID", "0");
				out.put("AVTransportID", "0");
				out.put("ProtocolInfo", "");
				out.put("PeerConnectionManager", "");
				out.put("PeerConnectionID", "-1");
				out.put("Direction", "Input");
				out.put("Status", "OK");
			} else {
				throw new ActionException(401, "Invalid Action");
			}
		} catch (android.os.RemoteException e) {
			// the player is gone
			throw new ActionException(501, "Action Failed");
		}
		// Set-style actions return an empty map, which gives a response element with no children.
		return out;
	}

	/**
	 * The player's volume counts the music stream's steps, the phone's is a percentage.
	 */
	private int volumeSteps() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Math.max keeps the divisor at least 1, so GetVolume never divides by zero; without an
		// AudioManager, 100 steps makes both conversions the identity.
		return audioManager == null ? 100 : Math.max(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 1);
	}

	/**
	 * State of renderer instance 0, kept up to date by the player's reports.
	 */
	private class MediaPlay implements MediaListener {
		volatile String uri = "";
		volatile String metaData = "";
		volatile String transportState = "NO_MEDIA_PRESENT";
		volatile int position;
		volatile int duration;
		volatile int volume = 50;
		volatile boolean mute;
		/** onStart was called for uri */
		volatile boolean launched;
		/** the player reported onPlayStart for uri */
		volatile boolean started;
		/**
		 * Seconds from a Seek received before onPlayStart; the player fetches them through
		 * getStartedPosition.
		 */
		volatile int startedPosition;

		/**
		 * uri, metaData, volume, mute and transportState are left alone; each caller sets the
		 * state itself.
		 */
		void reset() {
			launched = false;
			started = false;
			position = 0;
			duration = 0;
			startedPosition = 0;
		}

		@Override
		public void onLoading() {
			transportState = "TRANSITIONING";
		}

		@Override
		public void onPlayStart() {
			// From here on, Seek goes straight to the proxy.
			started = true;
			transportState = "PLAYING";
		}

		@Override
		public void onPlay() {
			transportState = "PLAYING";
		}

		@Override
		public void onPause() {
			transportState = "PAUSED_PLAYBACK";
		}

		@Override
		public void onStop() {
			transportState = "STOPPED";
			// Clearing launched makes a following Play restart the same URI through onStart rather
			// than resume; onPlayEnd does the same.
			reset();
		}

		@Override
		public void onPlayEnd() {
			transportState = "STOPPED";
			reset();
		}

		@Override
		public void onPositionChange(int position) {
			this.position = position;
		}

		@Override
		public void onDurationChanged(int duration) {
			this.duration = duration;
		}

		@Override
		public void onVolumeChange(int volume) {
			this.volume = volume;
		}

		@Override
		public void onMute(boolean isMute) {
			this.mute = isMute;
		}

		@Override
		public int getStartedPosition() {
			return startedPosition;
		}
	}

	/**
	 * code becomes the UPnP errorCode in the fault DmrHttpServer.control writes, and the message
	 * becomes its errorDescription.
	 */
	static class ActionException extends Exception {
		final int code;

		ActionException(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	/**
	 * "H+:MM:SS[.F]" in seconds, -1 if malformed.
	 */
	static int parseTime(String time) {
		if (time == null) {
			return -1;
		}
		// For example, "1:02:05" gives 3725, while "62:05" has two parts and gives -1. The
		// fraction of the seconds is cut off by the cast, and "-1:00:00" gives -3600, which Seek
		// rejects as illegal.
		String[] parts = time.trim().split(":");
		if (parts.length != 3) {
			return -1;
		}
		try {
			return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + (int) Float.parseFloat(parts[2]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String formatTime(int seconds) {
		seconds = Math.max(seconds, 0);
		// For example, 3725 gives "1:02:05", and a negative value is clamped to "0:00:00"; hours
		// are not padded.
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	private static int parseInt(String value, int fallback) {
		try {
			// The value is trimmed first, so " 0 " counts as 0.
			return value == null ? fallback : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static InetAddress getLocalAddress() {
		try {
			// Takes the first match in the order the interfaces are enumerated. Any failure here
			// falls back to null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Seeds the device UUID, so it stays the same across restarts: the interface's hardware
	 * address, or else the IP address.
	 */
	private static String getHardwareAddress(InetAddress address, String ip) {
		try {
			NetworkInterface ni = address == null ? null : NetworkInterface.getByInetAddress(address);
			byte[] hardwareAddress = ni == null ? null : ni.getHardwareAddress();
			if (hardwareAddress != null) {
				StringBuilder sb = new StringBuilder();
				for (byte b : hardwareAddress) {
					// Formatter renders a negative byte as unsigned, so each byte becomes exactly
					// two hex digits.
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}
}
