/*
 * Gathers device and network details into static fields when getInfo runs: screen size,
 * ANDROID_ID, IMEI/SIM serial and SIM operator, brand and model, MAC, and the active network. Most
 * of these values are URL-encoded through YoukuUtil before they are stored. A UUID fallback is
 * fetched only when both IMEI and MAC are blank. The fields keep their initial values until
 * getInfo runs, and each later call overwrites them.
 */
package com.youku.lib.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baseproject.utils.Logger;
import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.YKAnTracker.tool.Utils;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.util.YoukuUtil;

/**
 * 设备信息类
 */
public class DeviceInfo {

	public static final String TAG = "DeviceInfo";

	public static String DEVICEID;
	public static String VER_KEY = "android_general";
	public static String BRAND = "";// 品牌
	public static String BTYPE = "";// 型号
	public static String OS = "Android";// Android
	public static int WT = 0;// 设备显示宽度 px
	public static int HT = 0;// 设备显示高度 px
	public static String OS_VER;

	public static String IMEI = "";// imei
	public static String IMSI = "";
	public static String OPERATOR = "";// 运营商名字 如电信或联通
	public static String MAC = "";
	public static String M_UUID = "";
	public static String ACTIVE_TIME = "";
	public static String MOBILE = "";
	public static String GUID = "";
	public static String NETWORKTYPE = "";
	public static String CPU = "";
	public static String MEM_TOTAL ="";
	public static String MEM_FREE ="";
	public static String ROM_TOTAL ="";
	public static String ROM_FREE ="";
	public static String SDCARD_TOTAL = "";
	public static String SDCARD_FREE = "";
	public static String NETWORKINFO = "";

	public static void getInfo(Context context) {

		// 获得宽和高
		getWidthNHeight(context);

		final TelephonyManager tMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		DEVICEID = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		ACTIVE_TIME = YoukuTVBaseApplication.getPreferenceString("active_time");
		IMEI = YoukuUtil.URLEncoder(tMgr.getDeviceId());
		IMSI = YoukuUtil.URLEncoder(tMgr.getSimSerialNumber());
		// The operator is stored as "name_code" when either part is valid, e.g. "X_46000"; when
		// neither is valid it is empty.
		if(YoukuUtil.isStringValid(tMgr.getSimOperatorName()) || YoukuUtil.isStringValid(tMgr.getSimOperator())) {
			OPERATOR = YoukuUtil.URLEncoder(tMgr.getSimOperatorName() + "_" + tMgr.getSimOperator());
		} else {
			OPERATOR = "";
		}
		
		// 仅为"Android"时追加系统版本号
		if(OS.length()==7)
			OS = YoukuUtil.URLEncoder(OS + Build.VERSION.RELEASE);
		
		BRAND = YoukuUtil.URLEncoder(android.os.Build.BRAND);
		BTYPE = YoukuUtil.URLEncoder(Build.MODEL);
		MAC = CommonUnitil.getMAC(context);
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info = cm.getActiveNetworkInfo(); 
		
		// With no active network, both NETWORKTYPE and NETWORKINFO become "OTHER".
		NETWORKTYPE = info == null ? "OTHER" : info.getTypeName();
		
		if(info != null) {
			NETWORKINFO = info.toString();
		} else {
			NETWORKINFO = "OTHER";
		}
		
		//IMEI和MAC都取不到时，取UUID
		if(IMEI.trim().equals("")){
			// M_UUID is set only when IMEI and MAC are both blank; otherwise it keeps its previous
			// value.
			if(MAC.trim().equals("")){
				M_UUID = Utils.getUUID(context);
			}
		}
		
		Logger.d(TAG, "DeviceInfo.DEVICEID:" + DEVICEID);
		Logger.d(TAG, "DeviceInfo.ACTIVE_TIME:" + ACTIVE_TIME);
		Logger.d(TAG, "DeviceInfo.IMEI:" + IMEI);
		Logger.d(TAG, "DeviceInfo.IMSI:" + IMSI);
		Logger.d(TAG, "DeviceInfo.OPERATOR:" + OPERATOR);
		Logger.d(TAG, "DeviceInfo.OS:" + OS);
		Logger.d(TAG, "DeviceInfo.BRAND:" + BRAND);
		Logger.d(TAG, "DeviceInfo.BTYPE:" + BTYPE);
		Logger.d(TAG, "DeviceInfo.MAC:" + MAC);	
		Logger.d(TAG, "DeviceInfo.NETWORKTYPE:" + NETWORKTYPE);
		Logger.d(TAG, "DeviceInfo.NETWORKINFO:" + NETWORKINFO);
	}

	/**
	 * 获取屏幕宽高
	 * @param context
	 */
	private static void getWidthNHeight(Context context) {
		// Pixel size reported by the display metrics at call time.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WT = dm.widthPixels;
		HT = dm.heightPixels;
	}
}
