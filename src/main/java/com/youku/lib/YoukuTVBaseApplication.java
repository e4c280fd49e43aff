/*
 * Sets up process-wide state when the app starts, then serves it through static helpers used by
 * the rest of the program. onCreate fixes mContext first, derives versionName, User_Agent and the
 * isAdapter mode from display metrics, SDK level and stored preferences, then picks the pid and
 * app name, starts analytics and URL helpers, loads saved login data, and starts asynchronous
 * fetches of a remote device config (pdc) and a play-log token. Until the config callback assigns
 * pdc, every flag getter returns its built-in default. Stat, preference, image-worker and exit
 * helpers all rely on mContext, so they only work after onCreate has run.
 */
package com.youku.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.image.ImageCache;
import com.baseproject.image.ImageFetcher;
import com.baseproject.image.ImageWorker;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.HttpRequestManagerSupportPost;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Profile;
import com.baseproject.utils.Util;
import com.eltevel.tv.c.BuildConfig;
import com.umeng.analytics.MobclickAgent;
import com.youku.YKAnTracker.data.Device;
import com.youku.YKAnTracker.tool.CommonUnitil;
import com.youku.analytics.AnalyticsAgent;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.DeviceInfo;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.http.URLContainer;
import com.youku.lib.image.BitmapManager;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.vo.ProxyDevicesConfig;
import com.youku.m3u8.ProxyConfig;
import com.youku.m3u8.YoukuHTTPD;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.openudid.OpenUDID_manager;

public class YoukuTVBaseApplication extends Application {
	private static final String TAG = "Youku";
    private static final String PAGE_NAME = "activity";
    private static final String TAG_AD_COOKIE = "ad_cookie";
	/*是否是debug模式*/
	public static boolean isDebug = false;
	
	/**
	 * Holds the full version string when it contains "beta"; versionName then keeps only the part
	 * before it.
	 */
	public static String betaVersionName = null;
	public static YoukuHTTPD server;
	/**
	 * Screen size cached by initScreenWidth; it stays 0 until an Activity calls that method.
	 */
	private static int ScreenWidth;
	private static int ScreenHeight;
	public static String User_Agent = null;
	public static String versionName = "1.8.3";
	public static final int API_LEVEL = android.os.Build.VERSION.SDK_INT;
	public static Context mContext;
	/**
	 * Overwritten by setUserAgentAndAdapter and adjusted again in onCreate, so this initial true
	 * only survives if neither runs.
	 */
	public static boolean isAdapter = true;
	public static boolean isMobileOrPad = false;
	/**
	 * Once the stored retry count reaches this value, onCreate forces adapter mode regardless of
	 * the display checks.
	 */
	private final static int maxNotAdapterRetryCount = 300;
	/**
	 * Start times keyed by event_id + label, written by umengStatBegin and read by umengStatEnd to
	 * compute X-duration.
	 */
	private static HashMap<String, Long> sEventMap = new HashMap<String, Long>();
	/**
	 * Classifies the display by width and density; any exception gives false. For example, 1920 px
	 * at 480 dpi matches the second clause and gives true, while 1920 px at 320 dpi matches none
	 * of the first three clauses and gives false. The third clause (width at most 1650, dpi at
	 * least 320) already covers everything the first clause does.
	 */
	public boolean isMobileOrPad(){
		boolean b = false;
		try{
			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
			if((dm.widthPixels<=1280 && dm.densityDpi>=320) || (dm.widthPixels>=1920 && dm.densityDpi>320) || (dm.widthPixels <=1650 && dm.densityDpi>=320) ){
	    		b = true;
	    	}else if(dm.widthPixels>=1024 && dm.widthPixels<=1280 && dm.densityDpi<=240){
	    		b = false;
	    	}else if(dm.widthPixels >= 1800 && dm.widthPixels <= 1920 && dm.densityDpi <= 320){
	    		b = false;
	    	}
		}catch(Exception e){
			b = false;
		}
		return b;
	}
	public static int getHd3Limit(){
		// The limit falls back to 2 while no remote config has been parsed.
		return pdc == null?2:pdc.hd3_limit;
	}
	
	/**
	 * Matches by prefix: an entry "AB" matches the model "AB12" but not "XAB". A match turns
	 * rounding off, and no config or no list leaves it on.
	 */
	public static boolean isRoundTSDuration(){
		try{
			if(pdc != null && pdc.not_modify_ts_duration_devices != null){
				for(int i=0;i<pdc.not_modify_ts_duration_devices.size();i++){
					if(Build.MODEL.indexOf(pdc.not_modify_ts_duration_devices.get(i)) ==0){
						return false;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Entries are compared exactly in three forms: "brand|model", "brand|*" for any model of a
	 * brand, and "*|model" for a model of any brand. For brand Foo and model Bar, the entries
	 * "Foo|Bar", "Foo|*" and "*|Bar" all match.
	 */
	public static boolean isNotModifyTsDevices(){
		boolean b = false;
		try{
			if(pdc != null && pdc.not_modify_ts_devices != null){
				for(int i=0;i<pdc.not_modify_ts_devices.size();i++){
					if((Build.BRAND +"|"+Build.MODEL ).equals(pdc.not_modify_ts_devices.get(i))){
						b = true;break;
					}
					if((Build.BRAND +"|*").equals(pdc.not_modify_ts_devices.get(i))){
						b = true;break;
					}
					if(("*|"+Build.MODEL).equals(pdc.not_modify_ts_devices.get(i))){
						b = true;break;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(TAG,"!!==!! isNotModifyTsDevices:"+b);
		return b;
	}
	
	public static boolean isHideVip(){
		return pdc == null?false:pdc.hide_vip;
	}
	
	/**
	 * With no config the proxy is used. With defconfig true the proxy is on by default and models
	 * prefixed by a no_proxy_devices entry opt out. With defconfig false it is off by default and
	 * only models prefixed by a devices entry opt in.
	 */
	public static boolean isUsePlayerProxy(){
		if(pdc == null){
			return true;
		}else{
			if(pdc.defconfig){
				if(pdc.no_proxy_devices != null){
					for(int i=0;i<pdc.no_proxy_devices.size();i++){
						if(Build.MODEL.indexOf(pdc.no_proxy_devices.get(i)) ==0){
							return false;
						}
					}
				}
				return true;
			}else{
				if(pdc.devices!=null){
					for(int i=0;i<pdc.devices.size();i++){
						if(Build.MODEL.indexOf(pdc.devices.get(i)) ==0){
							return true;
						}
					}
				}
				return false;
			}
		}
	}
	
	public static boolean isUseUmengStat(){
		return pdc == null?true:pdc.umeng_stat;
	}
	
	public static boolean isUseYkStat(){
		return pdc == null?true:pdc.yk_stat;
	}

	/**
	 * Needs both adapter mode and the remote yk_stat flag. Before pdc arrives this reduces to
	 * isAdapter.
	 */
	public static boolean isUseYoukuStat(){ 
		return isAdapter && isUseYkStat();
	}
	
	/**
	 * A seed of 0 disables CDN stats and 1 always enables them. Any other seed samples
	 * nextInt(seed) and keeps stats only when it returns 1. With a seed of 10 the values 0 to 9
	 * are equally likely, so about one call in ten reports.
	 */
	public static boolean isUseCdnStat(){
		boolean b = true;
		if(pdc != null){
			if(pdc.cdn_stat_seed == 0){
				b=false;
			}else if(pdc.cdn_stat_seed == 1){
				b=true;
			}else{
				Random r = new Random();
				int n = r.nextInt(pdc.cdn_stat_seed);
				if(n!=1){
					b=false;
				}
			}
		}
		return b;
	}
	
	public static boolean isUsePlayListM3u8(){
		return pdc == null?true:pdc.playlist_m3u8;
	}
	
	public static int getPlayTimeOutSeconds(){
		return pdc == null?60:pdc.play_time_out;
	}
	
	/**
	 * Null becomes an empty string. If encoding throws, the raw value is returned unencoded.
	 */
	private static String getUtf8EnCodeString(String param){
		if(param == null){
			param = "";
		}else{
			try{
				param = URLEncoder.encode(param, "utf-8");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return param;
	}
	
	/**
	 * Sends one fire-and-forget POST whose body is the shared statistic parameters plus the
	 * URL-encoded play URL and target duration. Both the connect and read timeouts are 5 s, and
	 * the outcome is only logged.
	 */
	public static void excuteInvalidateM3u8Stat(String playurl, int targetDuration){
  		String url = "http://tv-api.example/tv/tv_play_opti_collect";
		String param = URLContainer.statistic;
		param = param + "&InvalidateM3u8="+getUtf8EnCodeString(playurl)+"&targetDuration="+targetDuration+"";
		try {
			HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost();  
			HttpIntent httpIntent = new HttpIntent(url,"POST");
			Log.e(TAG, "!!==!! excuteInvalidateM3u8 url:  "+url);
			httpIntent.putExtra("connect_timeout", 5000);
			httpIntent.putExtra("read_timeout", 5000);
			httpIntent.putExtra("post_param", param);
	 
			httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
				@Override
				public void onSuccess(HttpRequestManager httpRequestManager) {
					try {
						Log.e(TAG, "!!==!! excuteInvalidateM3u8Stat onSuccess");
					} catch (Exception e) {
						Log.e(TAG, "!!==!! excuteInvalidateM3u8Stat onSuccess Exception:"+e);
						e.printStackTrace();
					}
				}
				@Override
				public void onFailed(String failReason) { 
					Log.e(TAG, "!!==!! excuteInvalidateM3u8Stat onFailed: "+failReason);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}
	
	/**
	 * Each argument is URL-encoded, with null sent as empty, and appended to
	 * URLContainer.statistic together with the device model and brand. The request is asynchronous
	 * and its result is only logged, so callers get no feedback.
	 */
	public static void excutePlayStat(
			String sid,//sid字符串
			String vid,//videoId字符串
			String q,//清晰度类型
			String netspd,//播放时网络的平均速度
			String vps,//视频总时长（秒）
			String sekc,//用户播放结束时的时间点（秒）
			String vlod,//本次加载视频的次数
			String tout,//本次带宽timeout的总数
			String err,//本次播放的错误数
			String endc,//播放结束原因
			String server,//当前cdn服务器
			String  notYoukuCdnResponseServer,//非youku cdn响应server
			String dt
			) {
		try {
			String url = "http://tv-api.example/tv/tv_play_log";
			String param = URLContainer.statistic;
			param += "&sid="+getUtf8EnCodeString(sid)+"&vid="+getUtf8EnCodeString(vid)+"&q="+getUtf8EnCodeString(q)+"&netspd="+getUtf8EnCodeString(netspd)+"&vps="+getUtf8EnCodeString(vps)+"&sekc="+getUtf8EnCodeString(sekc)+"&vlod="+getUtf8EnCodeString(vlod)+"&tout="+getUtf8EnCodeString(tout)+"&err="+getUtf8EnCodeString(err)+"&endc="+getUtf8EnCodeString(endc)+"&srv="+getUtf8EnCodeString(server)+"&noyksrv="+getUtf8EnCodeString(notYoukuCdnResponseServer)+"&dt="+getUtf8EnCodeString(dt)+"&md="+getUtf8EnCodeString(Build.MODEL)+"&bd="+getUtf8EnCodeString(Build.BRAND);

			HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost();  
			HttpIntent httpIntent = new HttpIntent(url,"POST");
			Log.e(TAG, "!!==!! excutePlayStat url:  "+url);
			Log.e(TAG, "!!==!! excutePlayStat param:  "+param);
			httpIntent.putExtra("connect_timeout", 5000);
			httpIntent.putExtra("read_timeout", 5000);
			httpIntent.putExtra("post_param", param);
	 
			httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
				@Override
				public void onSuccess(HttpRequestManager httpRequestManager) {
					try {
						Log.e(TAG, "!!==!! excutePlayStat onSuccess");
					} catch (Exception e) {
						Log.e(TAG, "!!==!! excutePlayStat onSuccess Exception:"+e);
						e.printStackTrace();
					}
				}
				@Override
				public void onFailed(String failReason) { 
					Log.e(TAG, "!!==!! excutePlayStat onFailed: "+failReason);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "!!!==!!! excuteGetProxyConfigTask Exception:"+e);
			e.printStackTrace();
		} 
	}
	
	public static void excuteCdnStat(Exception e,int resp_code,String cdn_ip,String vid,String sid,int ts,String q,int seg_no,int seg_count,int downloaded_seg_count,
			int averAgeSpeed,int currentSpeed,int content_length,int downloaded_length,String cdn_url,String server,String  notYoukuCdnResponseServer   ){
		// Download progress in percent for the current TS. It stays 0 when content_length is not
		// positive, which avoids dividing by zero. The 100F makes the product a float, so large
		// byte counts cannot overflow int; for example, 250000 of 1000000 bytes gives 25.00.
		float progress = 0;
		if(content_length > 0){
			progress = (downloaded_length*100F / content_length);
		}
			try { 
				String url = "http://tv-api.example/tv/tv_play_opti_collect";
				String param = URLContainer.statistic;
				/*rc 状态码 cip cdn服务器ip vid videoId sid sid
				ts ts q 清晰度 e 异常对象类型
				em 异常信息 abw 平均带宽 cbw 当前带宽
				sn TS序号 snc TS序列数 dsc 已下载 TS数量
				cl 当前 TS文件大小 dl 当前 TS文件已下载大小
				ps 当前 TS下载进度 md 设备型号
				bd 设备品牌 curl 当前cdn地址
				srv 当前cdn server  noyksrv 非youku cdn响应server
				*/
				param = param + "&rc="+resp_code+"&cip="+getUtf8EnCodeString(cdn_ip)+"&vid="+getUtf8EnCodeString(vid)+"&sid="+getUtf8EnCodeString(sid)+"&ts="+ts+"&q="+getUtf8EnCodeString(q);
				// e must not be null. A null e throws here inside the try, so the report is
				// dropped and only logged.
				param = param + "&e="+getUtf8EnCodeString(e.getClass().getName())+"&em="+getUtf8EnCodeString(e.getMessage())+"&abw="+averAgeSpeed+"&cbw="+currentSpeed;
				param = param + "&sn="+seg_no+"&snc="+seg_count+"&dsc="+downloaded_seg_count+"&cl="+content_length+"&dl="+downloaded_length+"&ps="+getUtf8EnCodeString(String.format("%.2f", progress));
				param = param + "&md="+getUtf8EnCodeString(Build.MODEL)+"&bd="+getUtf8EnCodeString(Build.BRAND)+"&curl="+getUtf8EnCodeString(cdn_url)+"&srv="+getUtf8EnCodeString(server)+"&noyksrv="+getUtf8EnCodeString(notYoukuCdnResponseServer);

				HttpRequestManager httpRequestTask = new HttpRequestManagerSupportPost();  
				HttpIntent httpIntent = new HttpIntent(url,"POST");
				Log.e(TAG, "!!==!! excuteCdnStat url:  "+url);
				Log.e(TAG, "!!==!! excuteCdnStat param:  "+param);
				httpIntent.putExtra("connect_timeout", 5000);
				httpIntent.putExtra("read_timeout", 5000);
				httpIntent.putExtra("post_param", param);
		 
				httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
					@Override
					public void onSuccess(HttpRequestManager httpRequestManager) {
						try {
							Log.e(TAG, "!!==!! excuteCdnStat onSuccess");
						} catch (Exception e) {
							Log.e(TAG, "!!==!! excuteCdnStat onSuccess Exception:"+e);
							e.printStackTrace();
						}
					}
					@Override
					public void onFailed(String failReason) { 
						Log.e(TAG, "!!==!! excuteCdnStat onFailed: "+failReason);
					}
				});
			} catch (Exception ee) {
				Log.e(TAG, "!!!==!!! excuteGetProxyConfigTask Exception:"+ee);
				ee.printStackTrace();
			} 
	}
	
	/**
	 * Replaced wholesale by the config callback and reset to null on failure. Every getter above
	 * treats null as "use the default".
	 */
	public static ProxyDevicesConfig pdc = null;
	/**
	 * Fetches the remote JSON config with a GET and parses it with fastjson into pdc. It then
	 * copies selected values into the static ProxyConfig used by the m3u8 proxy. The call returns
	 * immediately, so code that runs before the callback sees pdc as null.
	 */
	private void excuteGetProxyConfigTask(){
		try{
			HttpRequestManager httpRequestTask = new HttpRequestManager();
			httpRequestTask.setMethod("GET");
			HttpIntent httpIntent = new HttpIntent(
					"http://dl.example/android/tv/app_config_ver2.json"
					);
			httpIntent.putExtra("connect_timeout", 5000);
			httpIntent.putExtra("read_timeout", 5000);
			httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
				public void onSuccess(HttpRequestManager httpRequestManager) {
					try{ 
						Log.e(TAG, "!!!==!!! excuteGetProxyConfigTask onSuccess");
							// pdc must be assigned before the block below, because
							// isNotModifyTsDevices and isRoundTSDuration read it.
							pdc = JSON.parseObject(httpRequestManager.getDataString(),ProxyDevicesConfig.class);
							String s = "",s1="";
							try{
								if(pdc != null){
									// Numeric settings override ProxyConfig only when they are
									// positive, so a missing JSON field (parsed as 0) keeps the
									// built-in default.
									if(pdc.io_buffer_size >0)
										ProxyConfig.IO_BUFFER_SIZE = pdc.io_buffer_size;
				 
									if(pdc.socket_timeout >0)
										ProxyConfig.socketTimeout = pdc.socket_timeout;
									
									if(pdc.conn_timeout >0)
										ProxyConfig.connTimeout = pdc.conn_timeout;
				 
									if(pdc.read_timeout >0)
										ProxyConfig.readTimeout = pdc.read_timeout;
									
									if(pdc.ts_try_count >0)
										ProxyConfig.tsTryCount = pdc.ts_try_count;
									
									// The retry sleep is taken only when it exceeds 500 ms.
									// Smaller values keep the current default.
									if(pdc.ts_retry_sleep_millisecond > 500)
										ProxyConfig.reTrySleepMilliSecond = pdc.ts_retry_sleep_millisecond;
				
									// Only 0 or 1 are accepted for the keyframe mode. Any other
									// value leaves ProxyConfig.m3u8Keyframe unchanged.
									if(pdc.m3u8_keyframe ==1 || pdc.m3u8_keyframe ==0)
										ProxyConfig.m3u8Keyframe = pdc.m3u8_keyframe;
									
									
									ProxyConfig.ignoreADDiscontinuityTag = pdc.ignore_ad_discontinuity_tag;
									ProxyConfig.modifyADTS = pdc.modify_ad_ts;
									ProxyConfig.ignoreDiscontinuityTag = pdc.ignore_discontinuity_tag;
									ProxyConfig.modifyTS = pdc.modify_ts;
									
									// Runs after the four TS flags are copied, so a device listed
									// in not_modify_ts_devices always ends up with all four off,
									// whatever the config set globally.
									if(isNotModifyTsDevices()){
										ProxyConfig.ignoreADDiscontinuityTag = false;
										ProxyConfig.modifyADTS = false;
										ProxyConfig.ignoreDiscontinuityTag = false;
										ProxyConfig.modifyTS = false;
									}
									
									ProxyConfig.m3u8TransferEncodingChunked = pdc.m3u8_transferencoding_chunked;
									ProxyConfig.usePreLoad = pdc.use_pre_load;
									ProxyConfig.roundTSDuration = isRoundTSDuration();
									
									ProxyConfig.tsTimeStampOffsetMS = pdc.ts_timestamp_offset_ms;
									
									String not_modify_ts_devices_str = "";
									if(pdc != null && pdc.not_modify_ts_devices != null){
										for(int i=0;i<pdc.not_modify_ts_devices.size();i++){
											not_modify_ts_devices_str = not_modify_ts_devices_str + pdc.not_modify_ts_devices.get(i) + " ";
										}
										Log.e(TAG,"!!==!! not_modify_ts_devices:"+not_modify_ts_devices_str);
									}
									
									Log.e(TAG,"!!==!! ProxyConfig IO_BUFFER_SIZE: "+ProxyConfig.IO_BUFFER_SIZE+ " socketTimeout: "+ProxyConfig.socketTimeout+" connTimeout: "+ProxyConfig.connTimeout
											+" readTimeout: "+ProxyConfig.readTimeout+" tsTryCount: "+ProxyConfig.tsTryCount+" reTrySleepMilliSecond: "+ProxyConfig.reTrySleepMilliSecond
											+" m3u8Keyframe: "+ProxyConfig.m3u8Keyframe+" hd3_limit: "+pdc.hd3_limit+" hide_vip: "+pdc.hide_vip
											+" m3u8TransferEncodingChunked:"+ProxyConfig.m3u8TransferEncodingChunked+" usePreLoad:"+ProxyConfig.usePreLoad
											+" ignoreADDiscontinuityTag:"+ProxyConfig.ignoreADDiscontinuityTag+" modifyADTS:" + ProxyConfig.modifyADTS
											+" ignoreDiscontinuityTag:" + ProxyConfig.ignoreDiscontinuityTag + " modifyTS:" + ProxyConfig.modifyTS
											+" modifyTSDuration:" + ProxyConfig.roundTSDuration
											+" tsTimeStampOffsetMS:" + ProxyConfig.tsTimeStampOffsetMS
											);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
				
							if(pdc != null && pdc.devices!=null){
								for(int i=0;i<pdc.devices.size();i++){
									s += pdc.devices.get(i) + " | ";
								}
							}
							if(pdc != null && pdc.no_proxy_devices!=null){
								for(int i=0;i<pdc.no_proxy_devices.size();i++){
									s1 += pdc.no_proxy_devices.get(i) + " | ";
								}
							}
						Log.e(TAG, "!!!==!!! proxy defconfig: "+(pdc != null?pdc.defconfig:"ProxyDevicesConfig is null"));
						Log.e(TAG, "!!!==!!! proxy devices: "+s);
						Log.e(TAG, "!!!==!!! proxy no_proxy_devices: "+s1);

					} catch (Exception e) {
						Log.e(TAG, "!!!==!!! excuteGetProxyConfigTask onSuccess Exception:"+e);
						e.printStackTrace();
						// A parse failure or other error leaves pdc null, so the getters fall back
						// to their defaults.
						pdc = null;
					}
				}
				
				public void onFailed(String failReason) { 
					Log.e(TAG, "!!!==!!! excuteGetProxyConfigTask onFailed"); 
					// Network failure also clears pdc, so a previously parsed config does not
					// survive a failed fetch.
					pdc = null;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "!!!==!!! excuteGetProxyConfigTask Exception:"+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Lazily built singleton like imageFetcher, but with fade-in disabled. Both ask for the cache
	 * named "images".
	 */
	private static ImageWorker imageFetcherWithoutFadein;
	
	public static ImageWorker getImageWorkerWithoutFadein(Application context) {
	    if (imageFetcherWithoutFadein == null) {
	        // Uses the smaller of Device.HT and Device.WT as the fetcher size.
	        int longest = (Device.HT > Device.WT) ? Device.WT : Device.HT;
	        // The context parameter is not used here; construction uses mContext, so onCreate must
	        // have run.
	        imageFetcherWithoutFadein = new ImageFetcher(mContext, longest);
	        imageFetcherWithoutFadein.setImageCache(ImageCache
	                .findOrCreateCache((Application) mContext, "images"));
	        imageFetcherWithoutFadein.setImageFadeIn(false);
	        imageFetcherWithoutFadein.setLoadingImage(null);
	    }
	    return imageFetcherWithoutFadein;
	}
	
	private static ImageWorker imageFetcher;
	/**
	 * A null Activity passes null on to the Application overload.
	 */
	public static ImageWorker getImageWorker(Activity context) {
	    return getImageWorker(
	    		context ==null?null:context.getApplication());
	}
	/**
	 * The context is used only on the first call, which creates the fetcher. Later calls return
	 * the same instance whatever is passed.
	 */
	public static ImageWorker getImageWorker(Application context) {
	    if (imageFetcher == null) {
	        int longest = (Device.HT > Device.WT) ? Device.WT : Device.HT;

	        imageFetcher = new ImageFetcher(context, longest);
	        imageFetcher.setImageCache(ImageCache
	                .findOrCreateCache((Application) mContext, "images"));
	        imageFetcher.setImageFadeIn(true);
	        imageFetcher.setLoadingImage(null);
	    }
	    return imageFetcher;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e(TAG, "----------LowMemory----------");
		System.gc();
	}
	
 	
	/**
	 * Forces adapter mode for two exact BRAND/MODEL combinations, the second also requiring a
	 * specific BOARD. It catches Error as well as Exception, so a failing Build lookup yields
	 * false.
	 */
	private boolean isDefaultAdapter(){
		boolean b = false;
		try{
				if(Build.BRAND.equals("Freescale") && Build.MODEL.equals("EVIEO X1")){
					b = true;
				}else{
					b = false;
				}
				
				if(b || (Build.BRAND.equals("android") && Build.MODEL.equals("F900_RTL8188_DEMO")
						&& Build.BOARD.equals("FULL_GS702C"))){
					b = true;
				}
			
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		return b;
	}
	
	@Override
	public void onCreate() {
		Log.e(TAG, "!!==!! YoukuTVBaseApplication onCreate");
		super.onCreate();
		// Selects the SAX driver class for XML parsing through the system property before any
		// parsing code runs.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");  
		// Must come first: every preference helper and getStr use mContext.
		mContext = getApplicationContext();
		
		boolean isManifestDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0;

		if(!BuildConfig.DEBUG){
			isDebug = false;
		}else{
			isDebug = true;
		}
		
		Log.d(TAG,"!!==!! onCreate BuildConfig.DEBUG="+BuildConfig.DEBUG);
		Log.d(TAG,"!!==!! onCreate isManifestDebug="+isManifestDebug);
		Log.d(TAG,"!!==!! onCreate isDebug="+isDebug);
		Log.d(TAG,"!!==!! onCreate cacheDir getPath(): "+ mContext.getCacheDir().getPath());
		Log.d(TAG,"!!==!! onCreate cacheDir getAbsolutePath(): "+ mContext.getCacheDir().getAbsolutePath());

		
		Logger.setDebugMode(isDebug);
		
		// Sets versionName, User_Agent and the first isAdapter value. Later steps only build on
		// that first value.
		setUserAgentAndAdapter();
		
		TVAdapter.initTVAdapter(mContext);
		
		// Adapter mode can also come from a stored "isBox" flag, a retry count that has reached
		// 300, or a known device. Each of these can only turn it on, never off.
		isAdapter = isAdapter || getPreferenceBoolean("isBox");
		if(!isAdapter && getNotAdapterRetryCount() >= maxNotAdapterRetryCount){
			isAdapter = true;
		}
		
		if(!isAdapter && isDefaultAdapter()){
			isAdapter = true;
		}
		
		isMobileOrPad = isAdapter;
		
		// Outside adapter mode the product token in User_Agent is swapped, and the non-adapter pid
		// is used and persisted. In adapter mode a leftover non-adapter pid is switched back to
		// the TV pid and persisted.
		if(!isAdapter){
			User_Agent = User_Agent.replace("Tudou SmartTV", "Tudou HD");
			TVAdapter.Wireless_pid = mContext.getString(R.string.pid_not_adapter_tv);
			savePreference("pid", TVAdapter.Wireless_pid);
			APP_NAME = "Tudou HD";
		}else{
			if(TVAdapter.Wireless_pid.equals(getString(R.string.pid_not_adapter_tv))){
				TVAdapter.Wireless_pid = mContext.getString(R.string.tv_pid);
				savePreference("pid", TVAdapter.Wireless_pid);
			}
			APP_NAME = "Tudou SmartTV";
		}
		
		Logger.e(TAG,"!!==!! User-Agent: "+User_Agent);
		Logger.d(TAG, "!!!--### isManifestDebug: "+isManifestDebug +" --- BuildConfig.DEBUG: "+BuildConfig.DEBUG +" --- Youku.isDebug: "+isDebug);
		Logger.d(TAG, "!!!--### User_Agent: "+User_Agent );
		Log.e(TAG, "!!!--### BRAND:"+Build.BRAND +" MODEL:"+Build.MODEL);	
		
		// pdc is still null at this point because the config fetch starts later, so this check
		// reduces to isAdapter.
		if(isUseYoukuStat()){
			AnalyticsAgent.init(this, User_Agent, TVAdapter.Wireless_pid, APP_NAME);
			AnalyticsAgent.setTest(isDebug);
			AnalyticsAgent.setTestHost(isDebug);
			AnalyticsAgent.setDebugMode(isDebug);
		}
		
		URLContainer.initServer(TVAdapter.officialServer);
		
		Profile.initProfile(TAG, YoukuTVBaseApplication.User_Agent, mContext);
				
		BitmapManager.initManager(this);

		DeviceInfo.getInfo(this);
		
		initYoukuForStat();
		
		// Runs after setUserAgentAndAdapter so the statistics parameters carry the trimmed
		// versionName.
		URLContainer.getStatisticsParameter(versionName);
		
		getUserInfo();
		getPlaylogToken();
		
		Log.d("RRR", "!!== pid:"+TVAdapter.Wireless_pid+"  isAdapter:"+isAdapter+"");
		
		Log.e(TAG, "!!!==!!! call excuteGetProxyConfigTask()");
		try{
			// Asynchronous: pdc and ProxyConfig get their remote values only when the callback
			// runs, after onCreate has returned.
			excuteGetProxyConfigTask();
		}catch(Exception e){
			Log.e(TAG, "!!!==!!! call excuteGetProxyConfigTask() Exception: "+e);
			e.printStackTrace();
		}
		
		setDefaultImageInsampleSize();
		
		saveHardwareInfo();
		
		// The ad cookie cache is loaded last from preferences; getADCookie can also load it
		// lazily.
		OpenUDID_manager.sync(this);
		
		initADCookie();
	}
	
	/**
	 * useCompressImage always returns true, so this always sets an in-sample size of 2.
	 */
	public static void setDefaultImageInsampleSize(){
		if(useCompressImage())
			ImageWorker.setInsampleSize(2);
	}
	
	public static void setImageInsampleSize(int insampleSize){
		ImageWorker.setInsampleSize(insampleSize);
	}
	
	private static boolean useCompressImage(){
		boolean b = true;
		return b;
	}
	
	private void setVerName(){
		try {
			PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);  
			versionName=pi.versionName;  
			Log.d(TAG, "!!!--### versionName: "+ versionName);
			try{
				if(versionName.toLowerCase().indexOf("beta") !=-1 ){
					betaVersionName = versionName;
					versionName = versionName.substring(0,versionName.toLowerCase().indexOf("beta"));
				}
				
				String strlist[] = versionName.split("[.]");
				if(strlist.length>3){
					versionName = strlist[0] +"."+strlist[1]+"."+strlist[2];
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("",e);
		}
		
		Log.d(TAG, "!!!--### versionName: "+ versionName);
	}
	
	private static final String NOT_ADAPTER_RETRY_COUNT = "not_adaper_retry_count";
	/**
	 * Reads the count, defaulting to 0, and writes it back so the key always exists. A read or
	 * write error reports 0.
	 */
	public static int getNotAdapterRetryCount(){
		int not_adaper_retry_count = 0;
		try {
			not_adaper_retry_count = getPreferenceInt(NOT_ADAPTER_RETRY_COUNT, 0);
			//保证存储了值
			putPreferenceInt(NOT_ADAPTER_RETRY_COUNT, not_adaper_retry_count);
		} catch (Exception e) {
			e.printStackTrace();
			not_adaper_retry_count = 0;
		}

		return not_adaper_retry_count;
	}
	
	/**
	 * Increments and persists the count and returns the new value. Starting from a stored 299 it
	 * returns 300, and on the next launch onCreate treats the device as an adapter.
	 */
	public static int addNotAdapterRetryCount(){
		int count = getNotAdapterRetryCount();
		count++;
		
		try {
			putPreferenceInt(NOT_ADAPTER_RETRY_COUNT, count);
		} catch (Exception e) {
			e.printStackTrace();
	 	}
		
		return count;
	}
	
	/**
	 * Builds the User_Agent string, then sets isAdapter. SDK 14 and below, except 8, gives false.
	 * Width 1024 px or less gives false. Above 1024 px, width at most 1650 with at least 320 dpi,
	 * or width at most 2560 with more than 320 dpi, gives false; anything else gives true. For
	 * example, 1920 px at 240 dpi on SDK 17 is true, and 2560 px at 480 dpi is false. Any
	 * exception makes it true.
	 */
	private void setUserAgentAndAdapter(){
		setVerName();
		User_Agent = "Tudou SmartTV;"+versionName+ ";Android;"+ Build.VERSION.RELEASE + ";" + Build.MODEL;
		try {  
			int ver = android.os.Build.VERSION.SDK_INT;
			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
			
			String s = "Ver:"+versionName +" ";
			s += dm.widthPixels +"px "+dm.heightPixels+"px "+dm.density+" "+dm.densityDpi;
			s += " "+getString(R.string.values_dir)+" API_LEVEL:"+ver;
			Log.e(TAG, "!!!--### "+s);
			boolean b = false;
 
			if(Build.VERSION.SDK_INT <=14 && Build.VERSION.SDK_INT != 8){
				b = false;
			}else if(dm.widthPixels>1024){				
				if(dm.widthPixels <=1650 && dm.densityDpi >= 320){
					b = false;
				}else if(dm.widthPixels <=2560 && dm.densityDpi > 320){
					b = false;
				}else{
					b = true;
				}
			}
			isAdapter = b;
		} catch (Exception e) {
			isAdapter = true;
		}
	}
	
	private void initYoukuForStat(){
		// GDID is set to the same value as GUID.
		URLContainer.GUID = CommonUnitil.getGUID(mContext);
		URLContainer.GDID = URLContainer.GUID;
		
		Logger.d(TAG, "!!!--### GUID:"+URLContainer.GUID +" pid:"+TVAdapter.Wireless_pid +" VER_KEY:"+DeviceInfo.VER_KEY +" versionName:"+ versionName);
		if(!isAdapter){
			Log.d(TAG, "!!!--### not adapter tv");
		}
	}
	
	/**
	 * Returns an empty string before mContext is set or when the resource lookup throws.
	 */
	public static String getStr(int rid){
		String s = "";
		try{
			if(mContext!=null){
				s = mContext.getString(rid);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return s;
	}
	
	public static boolean getPreferenceBoolean(String key){
		return getPreferenceBoolean(key, false);
	}
	
	/**
	 * All preference getters and setters share the default SharedPreferences of mContext, so they
	 * must not run before onCreate.
	 */
	public static boolean getPreferenceBoolean(String key,boolean defValue){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean b = sp.getBoolean(key, defValue);
		return b;
	}
	
	public static String getPreferenceString(String key){
		return getPreferenceString(key,"");
	}
	
	public static String getPreferenceString(String key,String defValue){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		String b = sp.getString(key, defValue);
		return b;
	}
	
	public static int getPreferenceInt(String key){
		return getPreferenceInt(key, 0);
	}
	
	public static int getPreferenceInt(String key,int defValue){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		int b = sp.getInt(key, defValue);
		return b;
	}
	
	/**
	 * The setters are synchronized and use commit(), which writes to storage synchronously before
	 * returning.
	 */
	public static synchronized void putPreferenceString(String key,String value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
	    editor.putString(key, value).commit();
	}
	
	public static synchronized void putPreferenceBoolean(String key,Boolean value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
	    editor.putBoolean(key, value).commit();
	}
	
	public static synchronized void putPreferenceInt(String key,int value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
	    editor.putInt(key, value).commit();
	}
	
	public static boolean preferenceContains(String key){
		return PreferenceManager.getDefaultSharedPreferences(mContext).contains(key);
	}
	
	public static synchronized void putPreferenceLong(String key,long value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
	    editor.putLong(key, value).commit();
	}
	
	/**
	 * The Long default is unboxed for getLong, so it must not be null.
	 */
	public static Long getPreferenceLong(String key,Long defValue){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		Long b = sp.getLong(key, defValue);
		return b;
	}
	
	public static void initScreenWidth(Activity act){
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
	}
	
	public static int getScreenWidth(){
		return ScreenWidth;
	}
	
	public static int getScreenHeight(){
		return ScreenHeight;
	}
	
	/**
	 * Scales a size designed for 1080 lines when the screen is 1280 wide; for example, 90 becomes
	 * 60. Any other width, including 0 before initScreenWidth, returns the value unchanged.
	 */
	public static int getAdpterInt(int int1080){
		if(ScreenWidth == 1280){
			return (int)(int1080*2.0f/3.0f);
		}
		return int1080;
	}
	
	public static String UID;
	public static String userName;
	public static String COOKIE = null;
	public static boolean IS_VIP;
	public static String AVATAR_URL;
	public static boolean isLogined = false;
	/**
	 * The other fields are read only when the stored "isLogined" is true. Otherwise they keep
	 * their existing values, null on a fresh start.
	 */
	private void getUserInfo(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		isLogined = sp.getBoolean("isLogined", false);
		if(isLogined){
			UID = sp.getString("uid", "");
			userName = sp.getString("userName", "");
			COOKIE = sp.getString("cookie", "");
			IS_VIP = sp.getBoolean("is_vip", false);
			AVATAR_URL = sp.getString("userHead", "");
		}
	}
	
	public static String playlogToken;
	/**
	 * Asynchronously expects a body shaped like {"data":{"token":...}}. An empty or malformed
	 * body, or a failed request, leaves playlogToken unchanged.
	 */
	public static void getPlaylogToken(){
		HttpIntent httpIntent = new HttpIntent(URLContainer.getPlayLogTokenUrl());
		IHttpRequest httpRequest = new HttpRequestManager();
		httpRequest.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				String dataStr = httpRequestManager.getDataString();
				Logger.d(TAG, "getPlaylogToken dataStr=" + dataStr);
				if (!TextUtils.isEmpty(dataStr)) {
					try {
						JSONObject obj = new JSONObject(dataStr);
						JSONObject dataObj = (JSONObject) obj.get("data");
						playlogToken = dataObj.getString("token");
						Logger.d(TAG, "getPlaylogToken playlogToken=" + playlogToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public void onFailed(String failReason) {

			}
		});
	}
	
	/**
	 * Writes to the same store and keys as putPreferenceString and putPreferenceBoolean.
	 */
	public static synchronized void savePreference(String key,String value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
	    editor.putString(key, value).commit();
	}
	
	public static synchronized void savePreference(String key,Boolean value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
	    editor.putBoolean(key, value).commit();
	}
	public static void exit(Activity activity){
		exitNotSendTrackEventExit(activity);
	}
	
	/**
	 * Flushes both analytics backends before finishing the activity and killing the process,
	 * because nothing runs after killProcess.
	 */
	public static void exitNotSendTrackEventExit(Activity activity){
		saveKillUmengStatData();
		saveKillYoukuStatData();

		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Kills the process without flushing either analytics backend.
	 */
	public static void smallScreenMobileExit(Activity activity){
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private static void saveKillUmengStatData(){
		try{
			// This gate (adapter mode, non-debug, umeng_stat allowed) is the same one used by
			// every umengStat variant.
			if(isAdapter && !isDebug && isUseUmengStat() && mContext!=null){
				MobclickAgent.onKillProcess(mContext);
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static void saveKillYoukuStatData(){
		try{
			if(isUseYoukuStat()){
				AnalyticsAgent.onKillProcess(mContext, getUserId_2());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Replies by rebroadcasting the same intent with its action changed. The resume point is sent
	 * only when more than 60 s of the video remain. With duration 1200 and point 1000 it sends
	 * 1000; with point 1150 only 50 remain, so it sends 0. A missing history entry sends no point,
	 * and an exception before sendBroadcast means no reply at all.
	 */
	public static void checkRecord(Application app, Intent intent){
		try{
    	    String vid = intent.getStringExtra("vid");
    	    
    		PlayHistoryService playHistoryService = new PlayHistoryService(app.getApplicationContext());
        	PlayHistory entity = playHistoryService.getHistoryByvideoid(vid);
            intent.setAction("CHECK_RECORD_RESPONSE");
    		if (null != entity) {
    			intent.putExtra("point", Integer.valueOf(entity.getDuration()) - entity.getPoint() > 60 ? entity.getPoint() : 0);
    		}
    		app.sendBroadcast(intent);
    	}catch(Exception e){
    		
    	}
	}
	
	public static boolean networkConnected = true;
	/**
	 * A non-null active network counts as connected. The "network connected" toast shows only on a
	 * change from disconnected, but the connect callback fires on every call. Without a network,
	 * the "no available network" toast and the disconnect callback fire on every call.
	 */
	public static void updateConnect(Context mContext, Intent intenter) {   
        if(mContext != null) {   
            ConnectivityManager mConnMgr = (ConnectivityManager) mContext   
                    .getSystemService(Context.CONNECTIVITY_SERVICE);     
            if (mConnMgr != null) {   
                NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo(); // 获取活动网络连接信息 
                if (aActiveInfo != null) {  
                	if(!networkConnected){
                		Toast.makeText(mContext, "网络已连接", Toast.LENGTH_LONG).show();
                	}
                	networkConnected = true;
                	if(connectivityChangeCallback!=null) connectivityChangeCallback.connect();
                }else{   
                	networkConnected = false;
                	Logger.d(TAG,"没有可用的网络");
                	Toast.makeText(mContext, "没有可用的网络", Toast.LENGTH_LONG).show();
                	if(connectivityChangeCallback!=null) connectivityChangeCallback.disconnect();
				}   
            }}   
    }    
	
	public static interface ConnectivityChangeCallback{
		public void connect();
		public void disconnect();
	}
	
	/**
	 * Single slot: each set replaces the previous listener, and null stops notifications.
	 */
	private static ConnectivityChangeCallback connectivityChangeCallback;
	public static void setConnectivityChangeCallback(ConnectivityChangeCallback callback){
		connectivityChangeCallback = callback;
	}
	
	/**
	 * Returns the normalized user name when logged in, otherwise an empty string.
	 */
	public static String getUserId_2(){
    	String userId = "";
        if (isLogined) { 
			userId = YoukuUtil.normalizeString(userName); 
		}
        
        return userId;
	}
	
	/**
	 * MobclickAgent receives the label passed through getValidateString, while AnalyticsAgent
	 * receives the raw label.
	 */
	public static void umengStat(Context context,String event_id,String label){ 
		try{
			 
			Logger.d(TAG, "!!!--### umengStat: " +event_id +" : "+label +" isDebug:"+isDebug +" isAdapter:"+isAdapter);
			if(!isDebug && isAdapter && isUseUmengStat()){
				MobclickAgent.onEvent(context, event_id ,getValidateString(label));
			}
			
			if(isUseYoukuStat()){
				AnalyticsAgent.trackCustomEvent(context, event_id, PAGE_NAME, label, getUserId_2());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void umengStat(Context context,String event_id,HashMap<String, String> purchase){ 
		try{ 
			String str = "!!!--### umengStat: "+event_id+" ";
			// Null or blank values are replaced in the caller's map, which mutates it. Replacing
			// the value of an existing key is not a structural change to a HashMap, so the
			// iterator stays valid. A literal "null" value is not replaced here.
			Iterator iter = purchase.entrySet().iterator();  
			while (iter.hasNext()) {  
			    Map.Entry entry = (Map.Entry) iter.next();  
			    String key = (String)entry.getKey();  
			    String value = (String)entry.getValue(); 
			    
			    str+= "  "+key+":"+value+" ";
			    
			    if(value == null || value.trim().equals("")){
			    	purchase.put(key, getValidateString(value));
			    }
			} 
			
			Logger.d(TAG,str +" isDebug:"+isDebug +" isAdapter:"+isAdapter);
			if(!isDebug && isAdapter && isUseUmengStat()){
				MobclickAgent.onEvent(context, event_id, purchase);
			}
			
			if(isUseYoukuStat()){
				AnalyticsAgent.trackExtendCustomEvent(context, event_id, PAGE_NAME, "", getUserId_2(), purchase);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param event_id
	 * @param purchase
	 * @param label 具体名称填写此处
	 */
	public static void umengStatBegin(Context context,String event_id,HashMap<String, String> purchase,String label){ 
		try{ 
			String str = "!!!--### umengStatBegin: "+event_id+" ";
			Iterator iter = purchase.entrySet().iterator();  
			while (iter.hasNext()) {  
			    Map.Entry entry = (Map.Entry) iter.next();  
			    String key = (String)entry.getKey();  
			    String value = (String)entry.getValue(); 
			    
			    str+= "  "+key+":"+value+" ";
			    
			    if(value == null || value.trim().equals("")){
			    	purchase.put(key, getValidateString(value));
			    }
			} 
			
			Logger.d(TAG,str +" isDebug:"+isDebug +" isAdapter:"+isAdapter);
			if(!isDebug && isAdapter && isUseUmengStat()){
				MobclickAgent.onKVEventBegin(context, event_id, purchase, label);
			}
			
			if(isUseYoukuStat()){
				// Records the start time only when Youku stats are on. umengStatEnd must then be
				// called with the same event_id and label to report the duration.
				sEventMap.put(event_id + label, System.currentTimeMillis());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param context
	 * @param event_id
	 * @param label 具体名称填写此处
	 */
	public static void umengStatEnd(Context context,String event_id,String label){ 
		try{  
			String str = "!!!--### umengStatEnd: "+event_id+" "+label;
			 
			Logger.d(TAG,str +" isDebug:"+isDebug +" isAdapter:"+isAdapter);
			if(!isDebug && isAdapter && isUseUmengStat()){
				MobclickAgent.onKVEventEnd(context, event_id, label);
			}
			if(isUseYoukuStat()){
				String map_key = event_id + label;
				// Without a matching umengStatBegin, startTime is null and unboxing it throws. The
				// catch absorbs this, so no duration is sent.
				Long startTime = sEventMap.get(map_key);
				Long elapseTime = System.currentTimeMillis() - startTime;
				HashMap<String, String> purchase = new HashMap<String, String>();
				purchase.put("X-duration", elapseTime+"");
				AnalyticsAgent.trackExtendCustomEvent(context, event_id, PAGE_NAME, "", getUserId_2(), purchase);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
 
	/**
	 * The caller supplies the duration, which is sent as X-duration; nothing is looked up in
	 * sEventMap.
	 */
	public static void umengStatDuration(Context context,String event_id,String label,long duration){ 
		try{  
			String str = "!!!--### umengStatDuration: "+event_id+" "+label;
			 
			Logger.d(TAG,str +" isDebug:"+isDebug +" isAdapter:"+isAdapter);
			if(!isDebug && isAdapter && isUseUmengStat()){
				MobclickAgent.onEventDuration(context, event_id, getValidateString(label), duration);
			}
			
			if(isUseYoukuStat()){
				HashMap<String, String> purchase = new HashMap<String, String>();
				purchase.put("X-duration", duration+"");
				AnalyticsAgent.trackExtendCustomEvent(context, event_id, PAGE_NAME, label, getUserId_2(), purchase);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	 
	/**
	 * Null, blank, or "null" in any case after trimming becomes "NullString". Any other value is
	 * returned untrimmed, so " abc " stays as it is.
	 */
	public static String getValidateString(String s){
		if(s==null || s.trim().equals("") || s.trim().equalsIgnoreCase("null")){
			s = "NullString";
		}
		return s;
	}
	
	/**
	 * An empty stored setting defers to the TVAdapter default. A stored value is on only when it
	 * equals MULTI_SCREEN_ON's value, and any exception makes it on.
	 */
	public static boolean getDefaultMultiScreenSwitch() {
		String s =  getPreferenceString("setting_multi_screen");
		Log.d(TAG, "!!==!! getDefaultMultiScreenSwitch s=" + s);
		boolean b;
		try{
			if(TextUtils.isEmpty(s)){
				if(!TVAdapter.isDefaultMultiScreenSwitchOff(mContext)){
					b = true;
				}else{
					b = false;
				}
			}else{
				b = s.equals(Settings.SettingOption.MULTI_SCREEN_ON.getValue());
			}
		}catch(Exception e){
			Log.d(TAG, "!!==!! getDefaultMultiScreenSwitch Exception : "+e);
			e.printStackTrace();
			b = true;
		}
		Log.d(TAG, "!!==!! getDefaultMultiScreenSwitch b: "+ b);
		return b;
	}
	
	/**
	 * Each hardware key is probed and written only while it is absent, so the probes run once
	 * until preferences are cleared. A failed memory or frequency probe stores "0.0".
	 */
	private void saveHardwareInfo(){
		try { 
			boolean isNeonExist = YoukuTVBaseApplication.preferenceContains("neon");
			if(!isNeonExist){
				//neon
				putPreferenceBoolean("neon", Util.isNeonSupportedFromFile());
			}
			
			isNeonExist = YoukuTVBaseApplication.preferenceContains("total_memory");
			if(!isNeonExist){
				String s = "0.0";
				try{
					s = String.valueOf(Util.getTotalMemoryFromFile());
				}catch(Exception e){
					e.printStackTrace();
				}
				putPreferenceString("total_memory",s);
			}
			
			isNeonExist = YoukuTVBaseApplication.preferenceContains("max_freq");
			if(!isNeonExist){
				String s = "0.0";
				try{
					s = String.valueOf(Util.getCpuMaxFreqFromFile());
				}catch(Exception e){
					e.printStackTrace();
				}
				putPreferenceString("max_freq",s);
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}catch (Error e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isNeonSupported() {
		return YoukuTVBaseApplication.getPreferenceBoolean("neon");
	}
	
	/**
	 * A missing key reads as an empty string, which fails to parse and returns 0.
	 */
	public static double getCpuMaxFreq(){
		double freq = 0;
		try{
			freq = Double.parseDouble(getPreferenceString("max_freq"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return freq;
	}
	
	public static double getTotalMemory(){
		double freq = 0;
		try{
			freq = Double.parseDouble(getPreferenceString("total_memory"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return freq;
	}
	
	/**
	 * Requires NEON, stored total memory of at least 800000 and stored max frequency of at least
	 * 1.2E6. For example, 1024000 and 1.5E6 give true, while 512000 memory gives false. Missing
	 * values read as 0 and so give false.
	 */
	public static boolean isHD2Supported() {
		boolean b = YoukuTVBaseApplication.isNeonSupported() ;
		if(b){
			double d1 = YoukuTVBaseApplication.getTotalMemory();
			double d2 = YoukuTVBaseApplication.getCpuMaxFreq();
			if(d1 >= 800000 && d2 >=1.2E6){
				b = true;
			}else{
				b = false;
			}
		}else{
			b=false;
		}
		return b ;
	}
	
	/**
	 * True only below SDK 11 with NEON support; any exception gives false.
	 */
	public static boolean isUseUPlayer(){
		boolean b = false;
		try{
			b = Build.VERSION.SDK_INT < 11 && 
					YoukuTVBaseApplication.isNeonSupported() ;
				}catch(Exception e){
		}
		return b;
	}
	 
	/**
	 * ad_cookie begin
	 */
	private static String AD_COOKIE = null;
	/**
	 * A missing key yields "", so after this call AD_COOKIE is never null.
	 */
	private static void initADCookie(){
		AD_COOKIE = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(TAG_AD_COOKIE, ""); 
	}
	public static String getADCookie() {
		if(AD_COOKIE == null){
			initADCookie();
		}
		if(AD_COOKIE == null){
			return "";
		}
		return AD_COOKIE;
	}
	/**
	 * Null or empty input is stored as "". It is persisted first and then cached, so getADCookie
	 * returns the new value at once.
	 */
	public static void saveADCookie(String ad_cookie) {
		if(TextUtils.isEmpty(ad_cookie)){
			ad_cookie = "";
		}
		savePreference(TAG_AD_COOKIE, ad_cookie);
		AD_COOKIE = ad_cookie ;
		Logger.e(TAG, "!!==!! update cookie: " + AD_COOKIE);
	} 
/**
 * ad_cookie end 
 */
	
	public static String APP_NAME = "Youku SmartTV";
}
