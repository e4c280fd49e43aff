/*
 * Sets up static configuration for the TV build. initTVAdapter sets the online/offline flags from
 * the application's debug flag. It then resolves the device pid (saved preference first, else the
 * tv_pid string resource, which is then saved) and reads the image sample size and default video
 * format from string resources. Last, it creates the settings Intent. The query methods read the
 * pid the same way and compare it with pid string resources. All fields are static and mutable, so
 * initTVAdapter must run before anything reads Wireless_pid, imageSamplesize or
 * defaultVideoFormat.
 */
package com.youku.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.baseproject.utils.Logger;
import com.youku.lib.R;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.VideoFormat;
import com.youku.lib.widget.SelectDialog_delay;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 一体化数据初始化
 */
public class TVAdapter {
	public static final String TAG ="TVAdapter";
	public static boolean sDebuggable;
	public static boolean officialServer;//true线上，false线下
	public static final String SIGN_NUMBER = "1273545608";
	public static String Wireless_pid;
	public static int imageSamplesize = 1;//照片加载分辨率
	
	public static VideoFormat defaultVideoFormat;
	
	public static void initTVAdapter(Context mContext){
		initManifestData();//线上？线下？
		initPidAndSamplesize(mContext);//初始化pid、图片采样率、默认影片格式
		initNetworkSetingIntent();
	}

	/**
	 * 根据调试标志初始化线上/线下配置
	 */
	public static void initManifestData() {
		try {
			if(YoukuTVBaseApplication.isDebug) {
				sDebuggable = true;
				officialServer = false;
			} else {
				sDebuggable = false;
				officialServer = true;
			}
		} catch (Exception e) {
			Logger.e(TAG,e);
		}
		// Logger's debug mode always follows sDebuggable, whichever branch above ran.
		Logger.setDebugMode(sDebuggable);
		Logger.d(TAG, "sDebuggable=" + sDebuggable);
		Logger.d(TAG, "officialServer=" + officialServer);
	}
	
	@SuppressWarnings("unused")
	private static boolean isSingIn(Context mContext,String SignNumber){
		boolean is_sign_in = false;
	    // 取第一个签名证书，比较其序列号
	    try {
	        PackageInfo packageinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
	        // Only the first signer is checked; any further signatures are ignored.
	        Signature sig = packageinfo.signatures[0];
	        byte[] data = sig.toByteArray();
	        is_sign_in = parseSignature(data,SignNumber);
	    } catch (Exception e) {
	    }
	    return is_sign_in;
	}
	
	/**
	 * Parses the bytes as an X.509 certificate and compares the serial number's decimal string
	 * exactly with SignNumber, as with SIGN_NUMBER; a parse failure returns false.
	 */
	private static boolean parseSignature(byte[] signature,String SignNumber) {
	    try {
	        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
	        X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
	        String signNumber = cert.getSerialNumber().toString();
	        return SignNumber.equals(signNumber);
	    } catch (CertificateException e) {
	        e.printStackTrace();
	    }
	    return false;
	}

	public static void initPidAndSamplesize(Context mContext){
		String pid = YoukuTVBaseApplication.getPreferenceString("pid", "");
		Logger.d("RRR", "getPreferenceString pid:" + Wireless_pid);
		// On first run the preference is empty, so the resource pid is used and saved; later runs
		// keep the saved pid even if the resource changes.
		if(pid.equals("")){
			Wireless_pid = mContext.getString(R.string.tv_pid);
			Logger.d("RRR", "string pid:" + Wireless_pid);
			YoukuTVBaseApplication.savePreference("pid", Wireless_pid);
		}else{
			Wireless_pid = pid;
		}
		// These parseInt calls throw if a resource is not a whole number, and nothing here catches
		// it, so initTVAdapter stops before defaultVideoFormat is set.
		imageSamplesize = Integer.parseInt(mContext.getString(R.string.insamplesize));
		int defaultLevel = Integer.parseInt(mContext.getString(R.string.default_format));
		int defaultPfValue = Integer.parseInt(mContext.getString(R.string.default_vlevel));
		// default_vlevel maps inversely to the dialog's default focus: 0 gives 2, 1 gives 1, 2
		// gives 0; any other value leaves the focus unchanged.
		switch(defaultPfValue) {
		case 0:
			SelectDialog_delay.setDefaultFocus(2);
			break;
		case 1:
			SelectDialog_delay.setDefaultFocus(1);
			break;
		case 2:
			SelectDialog_delay.setDefaultFocus(0);
			break;
		}
		// default_format is passed as the first argument and default_vlevel as the second.
		defaultVideoFormat = new VideoFormat(defaultLevel, defaultPfValue);
	}

	/**
	 * 判断是否为一体化标定的型号
	 */
	public static boolean isPid(Context mContext,int Rid){
		boolean is_pid = false;
		try {
			// Compares with Wireless_pid, so the result is false until initPidAndSamplesize has
			// set it; a bad resource id is caught and also gives false.
			is_pid = mContext.getString(Rid).equals(Wireless_pid)?true:false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is_pid;
	}

	/**
	 * 是否默认多屏互动关闭（未启用链接多屏）
	 */
	public static boolean isDefaultMultiScreenSwitchOff(Context mContext) {
		boolean isDefaultOff = false;
		try {
			// Reads the preference directly, with the same tv_pid fallback, so this works even
			// before initTVAdapter has run.
			String pid = YoukuTVBaseApplication.getPreferenceString("pid", "");
			Log.d("RRR", "!!=!! getPreferenceString pid:" + pid);
			if(pid.equals("")){//取strings的参数
				pid = mContext.getString(R.string.tv_pid);
			}
			
			// True when the pid equals any one of these five pid resources; otherwise, or on any
			// exception, false.
			if (mContext.getString(R.string.pid_xiongmao).equals(pid)||
				mContext.getString(R.string.pid_haixin).equals(pid)||
				mContext.getString(R.string.pid_himedia).equals(pid)||
				mContext.getString(R.string.pid_changhong).equals(pid)||
				mContext.getString(R.string.pid_weilingkeji).equals(pid)) {
				isDefaultOff = true;
			}
		} catch (Exception e) {
			Log.d("RRR", "!!=!! isDefaultMultiScreenSwitchOff Exception " + e);
			e.printStackTrace();
		}
		Log.d("RRR", "!!=!! isDefaultMultiScreenSwitchOff : " + isDefaultOff);
		return isDefaultOff;
	}
	
	public static boolean needShowDeviceAdapterDialog = false;

	/**
	 * 是否显示非认证设备
	 */
	public static boolean isDefaultShowNotAdapterDialog(){
		// Starts from showing the dialog; a blank model or an exception keeps true, and only model
		// F900_RTL8188_DEMO, in any letter case, returns false.
		boolean showDialog = true;
		try {
			String mtype = Build.MODEL.trim();
			if(mtype.equals("")){
				return showDialog;
			}else{
				boolean notAdapterDevice = false;
				if(mtype.equalsIgnoreCase("F900_RTL8188_DEMO")){
					notAdapterDevice = !notAdapterDevice;
				}
				
				if(notAdapterDevice){
					showDialog = false;
				}
			}
		} catch (Exception e) {
			Log.d("TVAdapter", "isDefaultCheckAdapted Exception " + e);
			e.printStackTrace();
			showDialog = true;
		}
		Log.d("TVAdapter", "isDefaultCheckAdapted : " + showDialog);
		return showDialog;
	}
	
	public static Intent netWorkSetingIntent = null;
	/**
	 * 配置网络设置Intent
	 */
	public static Intent initNetworkSetingIntent() {
		// A generic system settings Intent, kept in the static field and also returned.
		netWorkSetingIntent = new Intent(Settings.ACTION_SETTINGS);
		return netWorkSetingIntent;
	}
	
	/**
	 * 是否默认使用上下键调节音量关闭（不拦截上下键）
	 */
	public static boolean isDpadUpDownSetVolumeSwitchOff(Context mContext){
		boolean is_setVolumeOff = false;
		try{
			String pid = YoukuTVBaseApplication.getPreferenceString("pid", "");
			Log.d("RRR", "!!=!! getPreferenceString pid:" + pid);
			if(pid.equals("")){//取strings的参数
				pid = mContext.getString(R.string.tv_pid);
			}
			
			// Only the pid_chuangweikukai pid turns up/down volume handling off; every other pid
			// gives false.
			if (mContext.getString(R.string.pid_chuangweikukai).equals(pid)) {//以下apk上下键不拦截
				is_setVolumeOff = true;
			}
		}catch(Exception e){
			Log.d("RRR", "!!=!! isDpadUpDownSetVolumeSwitchOff Exception " + e);
			e.printStackTrace();
		}
		Log.d("RRR", "!!=!! isDpadUpDownSetVolumeSwitchOff : " + is_setVolumeOff);
		return is_setVolumeOff;
		
	}

}
