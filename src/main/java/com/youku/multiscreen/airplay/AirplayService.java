/*
 * Runs the AirPlay receiver. startService acquires a reference-counted Wi-Fi multicast lock,
 * builds AirplayThread and AirtunesThread and opens their server sockets. Then, on a background
 * thread, it creates a BonjourEmitter2 from the service name, a hex hardware address and both
 * ports before starting the two threads. stopService tears these down in order: threads, lock,
 * emitter. Most of the rest derives the device MAC address, trying Wi-Fi first and then eth0
 * through sysfs or NetworkInterface, and parses it into bytes. getMediaListener exposes the
 * AirplayMediaListener built in the constructor, and setMediaPlayerProxy registers the player with
 * the AirplayProxy singleton.
 */
package com.youku.multiscreen.airplay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.youku.airplay.BonjourEmitter2;
import com.youku.multiscreen.IService;
import com.youku.multiscreen.aidl.IMediaPlayerProxy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.util.Enumeration;

public class AirplayService implements IService {

	private AirplayThread mAirplayThread;
	private AirtunesThread mAirtunesThread;
	private WifiManager.MulticastLock multicastLock;

	/**
	 * Last result of getHardwareAdress, null if parsing failed; it is overwritten on each call.
	 */
	public byte[] mHwaddr;
	private BonjourEmitter2 mEmitter;

	private Context mContext;
	private PrivateKey mPk;
	private AirplayMediaListener mAirplayMediaListener;

	/**
	 * Read by startService, so setServiceName only affects the next start.
	 */
	private String mServiceName = "YouKu TV";
	/**
	 * Defaults to true, so the AirplayThread name carries the local IP suffix unless
	 * setDebug(false) is called first.
	 */
	private boolean mDebug = true;

	private static final String TAG = "DMRService";
	private static final String SERVICE_NAME = "YouKu TV";

	public AirplayService(Context context, PrivateKey pk) {
		this.mContext = context;
		this.mAirplayMediaListener = new AirplayMediaListener();
		this.mPk = pk;
	}

	@Override
	public void startService(ConnectivityManager connectivityManager, Object object) {
		Log.i(TAG, "airplay service started now");
		try {
			if (mContext != null) {
				WifiManager wifi = (WifiManager) mContext.getSystemService(android.content.Context.WIFI_SERVICE);
				if (wifi != null) {
					multicastLock = wifi.createMulticastLock(AirplayConstant.TAG);
					if (multicastLock != null) {
						// With reference counting, each acquire needs its own release; stopService
						// releases this lock once.
						multicastLock.setReferenceCounted(true);
						multicastLock.acquire();

						mAirplayThread = new AirplayThread(this, getMacAddress(), this.mServiceName
								+ (isDebug() ? "(" + getLocalIpAddress() + ")" : ""));
						// Sockets are opened on the calling thread first, so the ports read by the
						// emitter below come from sockets that already exist.
						mAirplayThread.createServerSocket();
						mAirtunesThread = new AirtunesThread(this, this.mPk);
						mAirtunesThread.createServerSocket();

						// Hardware-address lookup and emitter setup run off the calling thread.
						// The null checks cover a stopService that nulled the threads before this
						// ran. The emitter gets the plain service name, without the debug IP
						// suffix.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									if (mAirplayThread != null && mAirtunesThread != null) {
										mEmitter = new BonjourEmitter2(mServiceName, getStringHardwareAdress(), mAirplayThread.getAirplayPort(), mAirtunesThread.getAirplayPort());
										mAirplayThread.start();
										mAirtunesThread.start();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopService() {
		Log.i(TAG, "airplay service stop now");
		// Each step is skipped if its object was never created; AirplayThread also has its HTTP
		// service stopped before being dropped.
		if (mAirplayThread != null) {
			mAirplayThread.stopThread();
			mAirplayThread.stopHttpService();
			mAirplayThread = null;
		}
		if (mAirtunesThread != null) {
			mAirtunesThread.stopThread();
			mAirtunesThread = null;
		}
		if (multicastLock != null) {
			multicastLock.release();
			multicastLock = null;
		}
		if (mEmitter != null) {
			try {
				mEmitter.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setMediaPlayerProxy(IMediaPlayerProxy mediaPlayerProxy) {
		AirplayProxy.getInstance().registerMediaPlayerProxy(mediaPlayerProxy);
	}
	
	public Context getContext() {
		return mContext;
	}

	public AirplayThread getAirplayThread() {
		return mAirplayThread;
	}

	public AirplayMediaListener getMediaListener() {
		return mAirplayMediaListener;
	}

	/**
	 * Strips ':', '-', '.' and ';' and then rejects blank or all-zero values; for example,
	 * "00:00:00:00:00:00" becomes "000000000000" and is invalid.
	 */
	private static boolean isValidateMac(String macaddr) {
		boolean isValidate = false;
		if (!TextUtils.isEmpty(macaddr)) {
			macaddr = macaddr.trim();
			macaddr = macaddr.replaceAll(":", "").replaceAll("-", "").replaceAll("\\.", "").replaceAll(";", "");
			if (!TextUtils.isEmpty(macaddr) && !macaddr.equals("000000000000")) {
				isValidate = true;
			}
		}
		return isValidate;
	}

	private String getMacAddress() {
		String macaddr = null;
		if (mContext != null) {
			WifiManager wifi = (WifiManager) mContext.getSystemService(android.content.Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				// A valid Wi-Fi MAC wins; otherwise, including when the Wi-Fi info is null, the
				// eth0 address is used. The result is null with no Context or WifiManager.
				if (wifiInfo != null && isValidateMac(wifiInfo.getMacAddress())) {
					macaddr = wifiInfo.getMacAddress();
				} else {
					Log.i(TAG, "get ethernet macaddr");
					macaddr = getEthernetMacaddr();
				}
			}
		}
		return macaddr;
	}
	
	/**
	 * Tries sysfs first and falls back to NetworkInterface only when that yields null or empty.
	 */
	private String getEthernetMacaddr() {
		String ethernetMacaddr = getEthernetMacAddressFromFile();
		if (TextUtils.isEmpty(ethernetMacaddr)) {
			ethernetMacaddr = getEthernetMacAddressByName();
		}
		return ethernetMacaddr;
	}

	private String loadFileAsString(String fileName) throws java.io.IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}

	private String getEthernetMacAddressFromFile() {
		String macAddr = null;
		try {
			// Keeps the first 17 characters, the length of six colon-separated hex pairs; a
			// shorter or missing file throws and yields null.
			macAddr = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddr;
	}

	private String getEthernetMacAddressByName() {
		String macAddr = null;
		try {
			NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
			if (networkInterface != null) {
				byte[] buf = networkInterface.getHardwareAddress();
				if (buf != null) {
					StringBuilder sb = new StringBuilder();
					for (byte b : buf) {
						// Produces 12 upper-case hex digits with no separators, such as
						// AABBCCDDEEFF, which getHardwareAdress parses through its 12-character
						// branch.
						sb.append(String.format("%02X", b));
					}
					Log.e("ShairPort", "mac addr3: " + sb.toString());
					return sb.toString();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return macAddr;
	}

	private byte[] getHardwareAdress() {
		String macAddr = getMacAddress();
		Log.i(AirplayConstant.TAG, "macAddr = " + macAddr);
		if (macAddr == null) {
			return null;
		}
		byte[] hwaddr = null;
		try {
			InetAddress bindTo = InetAddress.getLocalHost();
			// Parsing happens only when the local host resolves to a network interface; otherwise
			// hwaddr stays null.
			NetworkInterface niLocal = NetworkInterface.getByInetAddress(bindTo);
			if (niLocal != null) {
				// Separators are tried in turn until one gives at least six parts;
				// "aa-bb-cc-dd-ee-ff" gives one part for ':' and six for '-'.
				String[] s = macAddr.split(":");
				if (s.length < 6) {
					s = macAddr.split("-");
				}
				if (s.length < 6) {
					s = macAddr.split("\\.");
				}
				if (s.length < 6) {
					s = macAddr.split(";");
				}
				Log.i(AirplayConstant.TAG, "as.length = " + s.length);
				if (s.length < 6) {
					Log.i(AirplayConstant.TAG, "macAddr length = " + macAddr.length());
					// Separator-free form: exactly 12 hex digits read two at a time, so
					// "AABBCCDDEEFF" becomes bytes AA, BB, CC, DD, EE, FF; any other length is
					// rejected.
					if (macAddr.length() != 12) {
						throw new NumberFormatException();
					} else {
						hwaddr = new byte[6];
						for (int pos = 0, ix = 0; pos < 12; pos += 2, ix++) {
							String element = macAddr.substring(pos, pos + 2);
							hwaddr[ix] = Integer.valueOf(element, 16).byteValue();
						}
					}
				} else {
					// The array length follows the part count, so more than six parts gives a
					// longer address.
					hwaddr = new byte[s.length];
					int ix = 0;

					for (String element : s) {
						hwaddr[ix++] = Integer.valueOf(element, 16).byteValue();
					}
				}
			}
		} catch (UnknownHostException e) {
			hwaddr = null;
			e.printStackTrace();
		} catch (SocketException e) {
			hwaddr = null;
			e.printStackTrace();
		} catch (NumberFormatException e) {
			hwaddr = null;
			e.printStackTrace();
		} catch (Exception e) {
			hwaddr = null;
			e.printStackTrace();
		}
		// A failure stores null here too, replacing any earlier address.
		mHwaddr = hwaddr;

		return hwaddr;
	}

	private String getStringHardwareAdress() {
		byte[] hwaddr = getHardwareAdress();

		if (hwaddr != null) {
			StringBuilder sb = new StringBuilder();

			for (byte b : hwaddr)
				sb.append(String.format("%02x", b));
			Log.i(AirplayConstant.TAG, "getStringHardwareAdress:" + sb.toString());
			return sb.toString();
		}
		return null;
	}

	@Override
	public void setServiceName(String name) {
		this.mServiceName = name;
	}

	@Override
	public String getServiceName() {
		return this.mServiceName;
	}

	@Override
	public void setDebug(boolean isDebug) {
		this.mDebug = isDebug;
	}

	@Override
	public boolean isDebug() {
		return this.mDebug;
	}

	public String getLocalIpAddress() {
		String ipaddress = "not found ip";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Overwritten by each match, so the last non-loopback IPv4 address found wins.
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
						ipaddress = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ipaddress.replaceAll("[.]", "-");
	}
}
