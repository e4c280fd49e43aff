/*
 * Static helpers for an Android crash and log reporting component: they read device, package,
 * network and permission state, compute a cached device uid, write dated log files and upload log
 * files. uploadFiles ties several of them together. It prunes zip files through deleteOldFiles
 * using a limit read from the DbHelper, then checks connectivity. For each matching file it either
 * uploads it as is or zips it under a p_ name carrying getUid's value, then uploads it through
 * ClientInfoBroadcast. Shared state lives in static fields: the cached uid and app key, the log
 * directory under external storage, and the retention in days that writeLog applies.
 * buildClientInfo gathers most of the getters into one ClientInfom record.
 */
package com.selrodex.newspm.crash;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.selrodex.newspm.broadcast.ClientInfoBroadcast;
import com.selrodex.newspm.dao.AppConfig;
import com.selrodex.newspm.dao.ClientInfom;
import com.selrodex.newspm.dao.SPMConfig;
import com.selrodex.newspm.db.DbHelper;
import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public final class SpmUtils {
	/**
	 * 上传日志文件：p_开头的文件直接上传；其他文件把文件名中全0的uid替换为计算出的uid，
	 * 加上p_前缀并压缩后上传
	 * 
	 * @param url
	 *            接收log日志的url
	 * @param path
	 *            待上传文件的目录
	 * @param suffix
	 *            待上传文件的文件后缀
	 * @param allZeros
	 *            文件名中包含字符串全0的uid用于替换
	 * @return 1上传成功，0网络不可用或上传失败，-1目录不存在或没有可上传的文件
	 */
	public static int uploadFiles(Context context, String url, String path,
			String suffix, String allZeros, DbHelper db) {
		// Starting at 0 means the no-network exit returns 0; the value becomes -1 only once the
		// directory is listed, and ends at 1 only if the last upload attempted succeeded.
		int success = 0;// 返回结果
		// Pruning runs before the network check, so it also happens offline; it sits outside the
		// try, so its exceptions reach the caller instead of becoming 0.
		deleteOldFiles(path, db);// 删除遗留的一些文件，防止垃圾文件过多
		try {
			// 判断网络是否连接：连接有可能在运营商网络，也有可能在wifi上，但如果手机被禁用网络则返回false
			boolean netStatus = false;
			// Without the INTERNET permission netStatus stays false and the method returns 0.
			if (hasPermission(context, android.Manifest.permission.INTERNET)) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				// Both checks must pass: a network that is available but not yet CONNECTED counts
				// as offline.
				if (null != info && info.isAvailable()
						&& info.getState() == NetworkInfo.State.CONNECTED) {
					netStatus = true;
				}
			}
			if (!netStatus) {
				return success;
			}

			File f = new File(path);
			if (!f.isDirectory()) {
				return -1;
			}
			File theFiles[] = f.listFiles();
			// If every entry is skipped by the filter below, -1 is what the caller gets.
			success = -1;// 没有可上传的文件时返回-1

			for (int i = 0; i < theFiles.length; i++) {

				// 只处理指定后缀的非空文件
				if (!theFiles[i].getName().endsWith(suffix)
						|| theFiles[i].length() <= 0) {
					continue;
				}

				// Files already carrying the p_ prefix go up under their own name; the zipped
				// copies made in the else branch are written to the same directory with that
				// prefix.
				if (theFiles[i].getName().startsWith("p_")) {
					// 上传p_开头的文件，不再添加uid
					success = ClientInfoBroadcast.uploadFile(url, theFiles[i].getName(),
							theFiles[i]);
					// The first failure ends the loop and the call returns 0 even if earlier files
					// went up; the remaining files wait for a later call.
					if (1 != success) {// 上传失败就不再继续上传了
						success = 0;
						break;
					}
				} else {
					String theUid = SpmUtils.getUid(context);
					// Example: a file named a_Z.log, where Z is the allZeros argument, and uid U
					// gives the name p_a_U.log.
					String newLogFileName = "p_"
							+ theFiles[i].getName().replace(allZeros, theUid);
					File fTemp = theFiles[i];
					// The zip target is placed in the source file's parent directory, next to the
					// file it was made from.
					File zipfile = zipFile(theFiles[i].getAbsolutePath(), fTemp
							.getParent() + "/" + newLogFileName);
					// 上传zip
					success = ClientInfoBroadcast.uploadFile(url, newLogFileName,
							zipfile);
					if (1 != success) {// 上传失败就不再继续上传了
						success = 0;
						break;
					}
				}
			}
		} catch (Exception e) {
			String str = "发送数据异常！";
			str += e.toString();
			// Any exception inside the try maps to 0, the same code the caller sees for no
			// network.
			success = 0;
		}
		return success;
	}

	/**
	 * Converts by serialising with fastjson and re-parsing with org.json; returns null when the
	 * parse throws.
	 */
	public static JSONObject toJsonObject(Object object) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(JSON.toJSONString(object));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// 在新线程中执行ExceptionSaveTask
	public static void startUpload(Context context, DbHelper db, String message) {
		// With a null db or message no thread is started; context is not checked here.
		if (null == db || null == message) {
			return;
		}
		ExceptionSaveTask task = new ExceptionSaveTask(context, message, db);
		// The task runs on a new bare thread, so this returns at once and the caller gets no
		// result or error.
		new Thread(task).start();
	}

	/**
	 * 时间戳转换为日期字符串
	 * 
	 * @param timestamp
	 *            时间戳
	 * @return 格式化后的时间字符串，格式：yyyy-MM-dd HH:mm:ss
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long timestamp) {
		// A new formatter per call, using the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(timestamp);
	}

	/**
	 * Empty means not yet computed; computeUid returns an empty string on failure, so a failed
	 * computation is retried on the next call rather than cached.
	 */
	private static String cachedUid = "";

	/**
	 * 得到用户uid
	 */
	public static String getUid(Context context) {
		if ("".equals(cachedUid)) {
			cachedUid = computeUid(context);
		}
		return cachedUid;
	}

	public static String getMetaData(Context context, String key) {
		String dataKey = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != appInfo) {
				// When the app has no meta-data block this call throws, and the catch below turns
				// that into an empty string; a missing key gives null and also ends in an empty
				// string.
				dataKey = appInfo.metaData.getString(key);
				if (null != dataKey) {
					String theData = dataKey.toString();
					if (null != theData)
						return theData;
					else
						return "";
				}
			}
		} catch (Exception nnfe) {
		}
		return "";
	}

	/**
	 * Returns 32 lower-case hex characters of the MD5 of input's bytes in the platform default
	 * charset, or an empty string if MD5 is unavailable.
	 */
	public static String md5(String input) {
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(input.getBytes());
			byte[] hash = digester.digest();
			StringBuffer hexString = new StringBuffer();
			// converts a byte to a string hex string
			for (int i = 0; i < hash.length; i++) {
				// Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255 and prints
				// as "ff"; values below 16 get a leading zero, so 10 prints as "0a".
				int app = 0xff & hash[i];
				if (app < 0x10) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(app));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException noalgo) {
			noalgo.printStackTrace();
			return "";
		}

	}

	/**
	 * 返回指定包名的应用程序的版本名称
	 */
	public static String getVersionName(String theAppPackageName,
			Context context) {
		// Stays null when the package lookup throws; an empty version name is reported as
		// "unknown".
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					theAppPackageName, 0);
			versionName = packageInfo.versionName;
			if (null != versionName && versionName.length() > 0)
				return versionName;
			versionName = "unknown";
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Writes to the same "MMS_SP" preferences file that getPref reads; commit writes
	 * synchronously.
	 */
	public static void putPref(Context context, String key, String value) {
		SharedPreferences prefs = null;

		try {
			prefs = context.getSharedPreferences("MMS_SP",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(key, value);
			prefsEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPref(Context context, String key) {
		SharedPreferences prefs = null;
		String theReturned = "";

		try {
			prefs = context.getSharedPreferences("MMS_SP",
					Context.MODE_PRIVATE);
			// A key that was never stored reads back as an empty string.
			theReturned = prefs.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return theReturned;
	}

	/**
	 * Resolved once at class load from the external storage root; writeLog appends to dated files
	 * here.
	 */
	private static String logDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "spmtv";// 日志保存的路径
	/**
	 * writeLog deletes a file only when its age is strictly greater than this, so a 5-day-old file
	 * stays and a 6-day-old one goes.
	 */
	private static int maxLogDays = 5;// 默认保存5天

	public static String currentTimeMillisString() {
		long tms = System.currentTimeMillis();
		return "" + tms;
	}

	public static long currentTimeSeconds() {
		long tms = System.currentTimeMillis();
		return (tms / 1000);
	}

	/**
	 * 得到apk的最后修改日期，失败时返回当前系统时间的秒数
	 */
	public static long getAppLastModified(Context context,
			String appPackageName) {
		long returnV = 0;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(appPackageName, 0);
			String sourceDir = appInfo.sourceDir;
			File appFile = new File(sourceDir);
			// On success the value is the apk file's lastModified in milliseconds since the epoch.
			returnV = appFile.lastModified();// 应用安装的时间
			return returnV;
		} catch (Exception e) {
			e.printStackTrace();
			return (System.currentTimeMillis() / 1000);// 返回当前时间的秒数
		}
	}

	public static String getCurrentDateTime() {
		Date now = new Date();
		SimpleDateFormat dateFormat;
		String date = "";
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		date = dateFormat.format(now);
		return date;
	}

	public static String getNowDateTime() {
		String now = "";
		try {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			now = format.format(date);
		} catch (Exception error) {
		}
		return now;
	}

	public static boolean hasPermission(Context context, String permission) {
		// Checks the permission for this app's own package through the package manager.
		return context.getPackageManager().checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 是否含有READ_PHONE_STATE的权限
	 */
	private static boolean hasPhoneStatePermission(Context context) {
		return hasPermission(context, android.Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * 得到操作系统版本号（如果程序未提供权限则返回null）
	 */
	public static String getOsVersion(Context context) {
		// The version is reported only when READ_PHONE_STATE is granted; otherwise null, which
		// buildClientInfo stores as is.
		if (hasPhoneStatePermission(context)) {
			return Build.VERSION.RELEASE;
		} else {
			return null;
		}
	}

	/**
	 * 取得移动运营商代码
	 */
	public static String getSimOperator2(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null operator code is returned as an empty string.
		String simOperator = telephonyManager.getSimOperator();
		if (null == simOperator) {
			return "";
		}
		return simOperator;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 得到手机标识号
	 */
	public static String getImei(Context context) {
		// No imei permission, we needn't show a imei number.
		if (!hasPermission(context, android.Manifest.permission.READ_PHONE_STATE))
			return "";
		// Without the permission the result is an empty string; with it, a missing device id
		// yields null.
		TelephonyManager telephonyManager = null;
		String imei = "";
		if (hasPhoneStatePermission(context)) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
			if (null == imei) {
				return null;
			}
		}
		return imei;
	}

	/**
	 * 获得当前时间 ，精确到秒
	 * 
	 * @return like 20131111113949
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCompactDateTime() {
		String dateTime = "";
		try {
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			dateTime = format.format(date);
		} catch (Exception error) {
		}
		return dateTime;
	}

	/**
	 * 得到系统启动时刻（毫秒时间戳）
	 */
	public static long getBootTime() {
		// Wall-clock time minus time since boot, e.g. now 1,000,000 ms and 400,000 ms elapsed
		// gives 600,000; changing the wall clock moves the result.
		return System.currentTimeMillis() - SystemClock.elapsedRealtime();
	}

	/**
	 * 得到当前网络连接方式
	 */
	public static String getNetworkType2(Context context) {
		// The telephony network type is mapped to a name; unlisted types keep the "UNKOWN"
		// spelling as written.
		String networkTypeName = "UNKOWN";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telephonyManager.getNetworkType();
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkTypeName = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkTypeName = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			networkTypeName = "EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkTypeName = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkTypeName = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			networkTypeName = "EVDO_B";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkTypeName = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkTypeName = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkTypeName = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkTypeName = "HSPAP";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkTypeName = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkTypeName = "IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkTypeName = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkTypeName = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkTypeName = "1XRTT";
			break;
		default:
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int netType = -1;
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netType = networkInfo.getType();
		}
		// An active WiFi connection overrides whatever the SIM reports, e.g. LTE plus WiFi gives
		// "WIFI".
		if (netType == ConnectivityManager.TYPE_WIFI) {
			networkTypeName = "WIFI";
		}
		return networkTypeName;
	}

	/**
	 * 得到当前网络连接方式ID
	 */
	public static String getNetworkTypeId(Context context) {
		// "-1" means no active network; otherwise the ConnectivityManager type number as text,
		// e.g. TYPE_WIFI gives "1".
		String typeId = "-1";
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			int netType = networkInfo.getType();
			typeId = netType + "";
		}
		return typeId;
	}

	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * 按包名判断，找不到该包时返回true，否则结果同isSystemApp
	 */
	public static boolean isSystemPackage(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA).applicationInfo;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A package that cannot be found is treated as true.
			return true;
		}
		return isSystemApp(appInfo);
	}

	/**
	 * 未更新过的系统预装应用返回false，普通应用和已更新的系统应用返回true，null返回false
	 */
	public static boolean isSystemApp(ApplicationInfo appInfo) {
		if (appInfo == null) {
			return false;
		}
		// Updated system app: true; app without FLAG_SYSTEM: true; system app never updated:
		// false.
		return ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
				|| ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
	}

	/**
	 * 把data以字符串形式写入文件中，并创建相关文件夹
	 */
	public static boolean writeToFile(String data, String path) {
		// Null or empty data or path returns false without touching the disk.
		if (null == data || "".equals(data) || null == path || "".equals(path)) {
			String msg = "写入数据为空值" + path;
			return false;
		}
		boolean written = false;
		BufferedReader bufferedReader = null;
		try {
			String msg = "写入数据到本地文件！" + path;
			File newLog = new File(path);
			// 创建新的文件夹
			if (!newLog.getParentFile().exists()) {
				newLog.getParentFile().mkdirs();
			}

			// Copies through a 1024-char buffer; FileWriter replaces any existing file and uses
			// the default charset.
			bufferedReader = new BufferedReader(new StringReader(data));
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(
					newLog));

			char[] buf = new char[1024]; // 字符缓冲区
			int len;
			while ((len = bufferedReader.read(buf)) != -1) {
				bufferedWriter.write(buf, 0, len);
			}

			bufferedWriter.flush();
			bufferedReader.close();
			bufferedWriter.close();

			// Set only after both streams closed without an IOException.
			written = true;
		} catch (IOException e) {
		} finally {
			// Closing the StringReader a second time here has no effect on the result.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return written;
	}

	/**
	 * 把日志文件打包
	 * 
	 * @param filePath
	 *            源文件路径
	 * @param dstPath
	 *            目的文件路径
	 */
	private static File zipFile(String filePath, String dstPath) {
		// Returns null when zipping throws an IOException.
		File zipFile = null;
		try {
			zipFile = ClientInfoBroadcast.zip(filePath, dstPath);
		} catch (IOException e) {
			String str = "压缩p_zip包出错IOException:" + e.toString();
			e.printStackTrace();
		}
		return zipFile;
	}

	/**
	 * 目录中的文件数超过配置的最大数量时，删除其中的zip包
	 */
	public static void deleteOldFiles(String path, DbHelper db) {
		File f = new File(path);
		if (!f.isDirectory()) {
			return;
		}
		File oldFiles[] = f.listFiles();

		List<SPMConfig> spm_configs = db.findAll(SPMConfig.class);
		// 20 applies when the table has no SPMConfig rows; otherwise the last row's sessiontemp
		// wins.
		int file_max_count = 20;
		// 从数据库中检测配置的最大文件数是否变更
		if (null != spm_configs && spm_configs.size() > 0) {
			SPMConfig theSpmConfig = spm_configs.get(spm_configs.size() - 1);
			file_max_count = theSpmConfig.getSessiontemp();
		}
		String countMsg = String.format("遗留文件数量：%d，配置最大文件数据量：%d", oldFiles.length,
				file_max_count);// 文件个数超过设置的最大数量就删除
		// The count includes every entry, but only .zip files are removed, and all of them at
		// once, e.g. 25 entries with a limit of 20 deletes every zip, not just five.
		if (oldFiles.length > file_max_count) {
			for (int i = 0; i < oldFiles.length; i++) {
				File file = oldFiles[i];
				if (file.getName().endsWith(".zip")) {
					String str = "删除遗留历史文件：" + file.getName();
					file.delete();
				}
			}
		}
	}

	/**
	 * 检测包名是否包含com.google.android
	 * 
	 * @param packageName
	 * @return true 为GOOGLE的包
	 * @return false 为非GOOGLE的包
	 */
	public static boolean isGooglePackage(String packageName) {
		// Matches the text anywhere in the name.
		return packageName.contains("com.google.android");
	}

	/*
	 * 获取当前运行在最前端的Activity类名
	 */
	public static String getTopActivityClass(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Without GET_TASKS this returns null, whereas getTopPackageName returns an empty string
		// in the same case.
		if (hasPermission(context, "android.permission.GET_TASKS")) {
			ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1)
					.get(0);
			return cinfo.topActivity.getClassName();
		} else {
			return null;
		}
	}

	/*
	 * 获取当前运行在最前端的Activity包名
	 */
	public static String getTopPackageName(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (hasPermission(context, "android.permission.GET_TASKS")) {
			ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1)
					.get(0);
			return cinfo.topActivity.getPackageName();
		} else {
			return "";
		}
	}

	/**
	 * check is has device wifi adapter and wifi connected
	 */
	public static boolean isWifiConnected(Context context) {
		// Gated on ACCESS_WIFI_STATE; true if any network whose type name is exactly "WIFI" is
		// connected.
		if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
				if (infos != null) {
					for (int i = 0; i < infos.length; i++) {
						if (infos[i].getTypeName().equals("WIFI")
								&& infos[i].isConnected()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * check is device has SuBinary
	 */
	public static boolean hasSuBinary() {
		// True when an su file exists in any of these five directories; the loop stops at the
		// first hit, and buildClientInfo stores the result as iscrack.
		String str[] = { "/system/bin/", "/system/xbin/", "/data/local/xbin/",
				"/data/local/bin/", "/system/sd/xbin/" };
		boolean found = false;
		for (String dir : str) {
			String file = dir + "su";
			File f = new File(file);
			if (f.exists()) {
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	 * check is device has zlsuBinary
	 */
	public static boolean hasZlsuBinary() {
		// Same five-directory probe as hasSuBinary, for a file named zlsu.
		String str[] = { "/system/bin/", "/system/xbin/", "/data/local/xbin/",
				"/data/local/bin/", "/system/sd/xbin/" };
		boolean found = false;
		for (String dir : str) {
			String file = dir + "zlsu";
			File f = new File(file);
			if (f.exists()) {
				found = true;
				break;
			}
		}
		return found;
	}
	/**
	 * check is device has tcpflow
	 */
	public static boolean hasTcpflowBinary() {
		// Same five-directory probe, for a file named tcpflow.
		String dirs[] = { "/system/bin/", "/system/xbin/", "/data/local/xbin/",
				"/data/local/bin/", "/system/sd/xbin/" };
		boolean found = false;
		for (String str : dirs) {
			String file = str + "tcpflow";
			File f = new File(file);
			if (f.exists()) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static String getCurrentDate() {
		String currentDate = "";
		try {
			Date date = new Date(System.currentTimeMillis());
			// Returns eight digits in the default time zone; writeLog uses it as the log file's
			// base name.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			currentDate = format.format(date);
		} catch (Exception error) {
		}
		return currentDate;// 得到当前年月日
	}

	/**
	 * 计算指定日期到今天之间的天数
	 * 
	 * @param fromDate
	 *            yyyyMMdd格式的日期
	 */
	private static long daysBetween(String fromDate) {// 20131101
		// Both dates parse to local midnight, and whole days come from integer division, e.g.
		// 20131101 to 20131108 gives 7; a name that fails to parse gives 0, so writeLog keeps such
		// files.
		long day = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String toDate = getCurrentDate();
			long from = sdf.parse(fromDate).getTime();
			long to = sdf.parse(toDate).getTime();
			day = (to - from) / (1000 * 60 * 60 * 24);// 返回相差几天的天数
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * 以当前日期为文件名写入日志（yyyyMMdd.txt），新建日志文件时删除超过保存天数的旧日志
	 * 
	 * @param logMessage
	 */
	@SuppressLint("SimpleDateFormat")
	public static void writeLog(String logMessage) {
		// Nothing is written until AppConfig.ready is set.
		if (AppConfig.ready) {
			try {
				// Each line reads "yyyy-MM-dd HH:mm:ss:-->message" followed by a newline.
				logMessage = getNowDateTime() + ":-->" + logMessage + "\n";
				String dateOfLog = getCurrentDate();
				String logFilePath = logDir + File.separator
						+ dateOfLog + ".txt";
				File logFile = new File(logFilePath);
				// 创建新的文件夹
				if (!logFile.getParentFile().exists()) {
					logFile.getParentFile().mkdirs();
				}
				// Old logs are pruned only when the first line of a new day creates that day's
				// file, scanning the whole log directory.
				if (!logFile.exists()) {
					try {
						File[] fileList = logFile.getParentFile().listFiles();
						for (File file : fileList) {
							long days = daysBetween(file.getName().replace(
									".txt", ""));
							if (days > maxLogDays) {
								file.delete();
							}
						}
						logFile.createNewFile();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String data = String.valueOf(logMessage);

				BufferedWriter bufferWriter = null;
				try {
					// Opens in append mode so each call adds one line to the day's file.
					bufferWriter = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(logFilePath, true)));
					bufferWriter.write(data);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						bufferWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 获取指定包名应用的名称
	 */
	public static String getAppLabel(Context context,String packageName){
		// Returns the label shown for the package, or an empty string if it is not installed or
		// the label is empty.
		PackageManager pm = context.getPackageManager();  
        PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(packageName, 0);
	    	String label = pInfo.applicationInfo.loadLabel(pm).toString();  
	    	if(null != label && label.length() > 0){
	    		return label;
	    	}
		} catch (PackageManager.NameNotFoundException e) {
		}

        return "";
    }
	
	/* 
	 * 获取WiFi的MAC地址
	 */
	public static String getMacAddress2(Context context) {
		// Reads the MAC from the current WiFi connection info; computeUid reads the same value.
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}

	/* 
	 * 获取当前WiFi的SSID
	 */
	public static String getWifiSsid(Context context) {
		String ssid = "";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// With no connection info the result is an empty string, as it is for a null SSID.
		if (null == wifiInfo) {
			return "";
		}
		if (null != wifiInfo.getSSID()) {
			ssid = wifiInfo.getSSID();
		} else {
			ssid = "";
		}
		return ssid;
	}

	/**
	 * 计算UID：设备号、硬件信息、ANDROID_ID和MAC地址拼接后取MD5（大写）
	 */
	public static String computeUid(Context context) {
		// The uid is the MD5 of IMEI, build digits, ANDROID_ID and WiFi MAC concatenated in that
		// order; a null part enters the string as "null".
		String uid = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();// imei
			// Builds a 15-character string: "35" plus one digit per Build field, its length mod
			// 10, e.g. BRAND "google" adds 6.
			String buildInfo = "35";
			buildInfo += Build.BOARD.length() % 10;
			buildInfo += Build.BRAND.length() % 10;
			buildInfo += Build.CPU_ABI.length() % 10;
			buildInfo += Build.DEVICE.length() % 10;
			buildInfo += Build.DISPLAY.length() % 10;
			buildInfo += Build.HOST.length() % 10;
			buildInfo += Build.ID.length() % 10;
			buildInfo += Build.MANUFACTURER.length() % 10;
			buildInfo += Build.MODEL.length() % 10;
			buildInfo += Build.PRODUCT.length() % 10;
			buildInfo += Build.TAGS.length() % 10;
			buildInfo += Build.TYPE.length() % 10;
			buildInfo += Build.USER.length() % 10;
			String sharedSecret = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String macAddress = "";
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
			String togetherDeviceInfo = imei + buildInfo + sharedSecret
					+ macAddress;
			MessageDigest localMessageDigest = null;
			try {
				localMessageDigest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			localMessageDigest.update(togetherDeviceInfo.getBytes(), 0,
					togetherDeviceInfo.length());
			byte[] arrayOfByte = localMessageDigest.digest();
			String strMD5 = new String();
			for (int i = 0; i < arrayOfByte.length; i++) {
				// Values up to 15 get a leading zero, so each byte yields two hex digits; the
				// upper-cased result is 32 characters.
				if ((0xFF & arrayOfByte[i]) <= 15) {
					strMD5 = strMD5 + "0";
				}
				strMD5 = strMD5 + Integer.toHexString(0xFF & arrayOfByte[i]);
			}
			uid = strMD5.toUpperCase();
			// The computed uid is written to logcat at error level under the tag "uid".
			Log.e("uid", uid);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a SecurityException from a missing permission, yields an empty
			// string, which getUid does not keep.
			uid = "";
		}
		return uid;

	}

	/**
	 * 构建设备数据
	 */
	public static ClientInfom buildClientInfo(Context context,
			String theExtPath) {
		ClientInfom clientInfo = new ClientInfom();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		clientInfo.setAppkey(getAppKey(context));
		clientInfo.setUid(getUid(context));
		clientInfo.setAppid(context.getPackageName());
		clientInfo.setCpu(readCpuInfo());
		// Height comes first, e.g. 1920 high and 1080 wide gives "1920*1080".
		clientInfo.setScreen(dm.heightPixels + "*" + dm.widthPixels);
		clientInfo.setOs_name("Android");
		clientInfo.setOs_ver(getOsVersion(context));
		clientInfo.setDevice_name(Build.MANUFACTURER + " " + Build.PRODUCT);
		clientInfo.setDevice_model(getDeviceModel());
		clientInfo.setCarrier(getSimOperator2(context));
		clientInfo.setCountry(Locale.getDefault().getCountry());
		clientInfo.setSdk_ver(AppConfig.appVersion);

		boolean isCrack = hasSuBinary();
		clientInfo.setIscrack(isCrack);

		// Taken from the "ire_channel" meta-data entry, or an empty string if it is absent.
		String channel = getMetaData(context, "ire_channel");
		clientInfo.setChannel(channel);

		// The caller's theExtPath is stored in the year_month field.
		clientInfo.setYear_month(theExtPath);
		clientInfo.setImei(getImei(context));
		clientInfo.setTs(currentTimeSeconds());
		clientInfo.setDd(getCurrentDate());
		return clientInfo;
	}


	/**
	 * Same lazy cache as cachedUid, filled from the "ire_key" meta-data; an empty lookup is
	 * retried on the next call.
	 */
	private static String cachedAppKey = "";
	public static String getAppKey(Context context) {
		if ("".equals(cachedAppKey)) {
			cachedAppKey = getMetaData(context, "ire_key");
		}
		return cachedAppKey;
	}

	public static String getServerUrl(Context context) {
		// Not cached: each call reads the "ire_url" meta-data again.
		return getMetaData(context, "ire_url");
	}

	// 读取/proc/cpuinfo第一行冒号后的内容
	private static String readCpuInfo() {
		String cpuInfo = null;
		BufferedReader bReader = null;
		try {
			FileReader fileReader = new FileReader("/proc/cpuinfo");
			try {
				bReader = new BufferedReader(fileReader);
				String text = bReader.readLine();
				// The first line is split once on a colon plus whitespace, e.g. "Processor\t:
				// ARMv7 rev 0" gives "ARMv7 rev 0"; file errors return null.
				String[] array = text.split(":\\s+", 2);
				cpuInfo = array[1];

				return cpuInfo;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public static void placeholder() {

	}
	
}
