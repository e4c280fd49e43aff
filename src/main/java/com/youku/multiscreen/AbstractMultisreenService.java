/*
 * Android service that runs a DLNA renderer (DmrService) and an AirPlay receiver (AirplayService)
 * side by side, and hands a remote player bound over AIDL to whichever protocol is currently
 * casting. A connectivity broadcast receiver creates both services on the first connected event,
 * restarts them when the network type, IPv4 address or Wi-Fi SSID changes, and stops them when
 * connectivity is lost. onStart switches the active ServiceType through serviceHandler and then
 * asks the subclass to open a player activity. The binder then forwards the player's playback
 * events back to the receiver that matches mCurrentServiceType.
 */
package com.youku.multiscreen;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.youku.multiscreen.aidl.IMediaPlayerProxy;
import com.youku.multiscreen.aidl.IMultiScreenService;
import com.youku.multiscreen.airplay.AirplayHandler;
import com.youku.multiscreen.airplay.AirplayMediaListener;
import com.youku.multiscreen.airplay.AirplayService;
import com.youku.multiscreen.airplay.AirplayThread;
import com.youku.multiscreen.dlna.DmrService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 投屏服务，包括dlna和airplay服务
 */
public abstract class AbstractMultisreenService extends Service implements IMediaPlayer {
    public static final String TAG = "AbstractMultisreenService";

    public boolean isDebug() {
		return debug;
	}

	/**
	 * The flag is only stored here; it reaches the DLNA and AirPlay services through
	 * setDlnaServiceName/setAirplayServiceName on the next connectivity broadcast.
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Like setDebug, the new name is pushed to already running services only on the next
	 * connectivity broadcast, through the set*ServiceName helpers.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * The key is read only when onReceive constructs the AirplayService, so calling this after
	 * that instance exists has no effect on it.
	 */
	public void setPk(PrivateKey pk) {
		this.mPk = pk;
	}

	/**
	 * Both protocol services are created lazily on the first connected broadcast and set to null
	 * again only in onDestroy.
	 */
	private DmrService mDmrService;
	private AirplayService mAirplayService;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private PrivateKey mPk;
    
    /**
     * Last proxy registered over the binder; kept even when no service type is active so
     * serviceHandler can hand it to a protocol later.
     */
    private IMediaPlayerProxy mediaPlayerProxy;
    
    /**
     * Single binder instance returned from every onBind call, so all bound clients share the same
     * proxy and service state.
     */
    private final IMultiScreenService mBinder = new BinderR();
    
    /**
     * Snapshot of the network the services were last started on; restartService compares against
     * it. -100 is the reset value, and it differs from the non-negative ConnectivityManager type
     * constants.
     */
    private int mNetType = -100;
    private String mWifiSSID = "";
    private String mIp = "";
    
    /**
     * Which protocol currently drives the player; every BinderR callback routes on this value.
     */
    private ServiceType mCurrentServiceType = ServiceType.NONE;
    private String serviceName = "YoukuTV";
    private boolean debug = true;

    /**
     * Copies the debug flag and display name into the DLNA service, if one exists.
     */
    private void setDlnaServiceName(){
    	if(mDmrService != null){
    		mDmrService.setDebug(debug);
    		mDmrService.setServiceName(serviceName);
    	}
    }
    private void setAirplayServiceName(){
    	if(mAirplayService != null){
    		mAirplayService.setDebug(debug);
    		mAirplayService.setServiceName(serviceName);
    	}
    }
    /**
     * Records the snapshot used by the next restartService call; the SSID is kept only when a
     * WifiManager was passed, so an ethernet manager or null object leaves it empty.
     */
    private void setNetinfo(int netType,String ip,Object wifiManager){
			mNetType = netType;
			mIp = ip;
	    	if(wifiManager instanceof WifiManager) {
	    		mWifiSSID = ((WifiManager) wifiManager).getConnectionInfo().getSSID();
				mWifiSSID = mWifiSSID == null ? "" :mWifiSSID;
	    	}else {
	    		mWifiSSID = "";
	    	}
    }
    	
	private void restartService(IService mService, int netType,String ip,ConnectivityManager connectivityManager,Object wifiManager) {
		if(netType != mNetType) {
			Log.i(TAG, "### NetworkInfo ### netType is changed### netType:" + mNetType + " current_netType:" + netType);
			mService.stopService();
			mService.startService(connectivityManager,wifiManager);
		}else if(!ip.equals(mIp)) {
			Log.i(TAG, "### NetworkInfo ### ip is changed### ip:" + mIp + " current_ip:" + ip);
			mService.stopService();
			mService.startService(connectivityManager,wifiManager);
		}else {
			// The SSID is compared only for a WifiManager and only when it reports a non-null
			// SSID, so on ethernet a matching type and IP never triggers a restart.
			if(wifiManager instanceof WifiManager) {
				WifiInfo wifiInfo = ((WifiManager) wifiManager).getConnectionInfo();
				if(wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals(mWifiSSID)) {
					Log.i(TAG, "### NetworkInfo ### wifiSSID is changed### wifiSSID:" + mWifiSSID + " current_wifiSSID:" + wifiInfo.getSSID());
					mService.stopService();
					mService.startService(connectivityManager,wifiManager);
				}
			}
		}
}
    
	/**
	 * Returns the first non-loopback IPv4 address in the enumeration order of interfaces and their
	 * addresses, skipping IPv6. It returns null when none is found or when enumeration throws.
	 */
	private String getLocalIpAddress(){
    	 String ipv4=null;
    	 try {
			 ArrayList<NetworkInterface> mylist = Collections.list(NetworkInterface.getNetworkInterfaces());
			 for(NetworkInterface ni: mylist) {
			 	ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
			 	for(InetAddress address : ialist) {
			 		// Loopback is excluded so the services are never advertised on 127.0.0.1.
			 		if(!address.isLoopbackAddress()){
			 			ipv4 = address.getHostAddress();
						if(InetAddressUtils.isIPv4Address(ipv4)){
			    			return ipv4;
			    		}
			 		}
			 		
			 	}
			 }
    	 }catch (SocketException ex) {
    		 ex.printStackTrace();
    	 } catch (Exception e) {
			e.printStackTrace();
		 }
		 
    	 return null;
     }
     
    public AbstractMultisreenService() {
        super();
    }


	/**
	 * Registered in onCreate and unregistered in onDestroy; it is the only place in this class
	 * that starts the protocol services. Exception and Error are both caught so a failing
	 * network-service start does not take the process down.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	try {
            //Judge intent action
            Log.e(TAG, "### ----onReceive----- " + intent.getAction());

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Only a network that is both available and connected counts; any other state,
                // including a null active network, falls through to the stop branch below.
                if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {

                    Object wifiManager = getSystemService(WIFI_SERVICE);
                    // Whatever getSystemService returns for "ethernet" replaces the Wi-Fi manager
                    // for non-Wi-Fi networks when it is non-null; the services receive it as an
                    // Object.
                    Object ethernetManager = getSystemService("ethernet");
                    if(mNetworkInfo.getTypeName().equalsIgnoreCase("WIFI")){
                    	wifiManager=getSystemService(WIFI_SERVICE);
                    }else if (null!=ethernetManager) {
						wifiManager=ethernetManager;
					}
					String ipv4 =getLocalIpAddress();
					// Without a usable IPv4 address nothing is started, restarted or recorded, so
					// the old snapshot stays in place for the next event.
					if (TextUtils.isEmpty(ipv4)) {
						return;
					}
                    int netType = mNetworkInfo.getType();
                    /*
                     * 开始 开启服务
                     */
                    if(mDmrService == null){
                    	Log.i(TAG, "### DmrService is null");
                    	// First connected event: build and configure the DLNA service, then start
                    	// it directly without a change check.
                    	mDmrService = new DmrService(AbstractMultisreenService.this);
                    	setDlnaServiceName();
                        mDmrService.startService(connectivityManager,wifiManager);
                    }else{
                    	Log.i(TAG, "### DmrService is not null, restartService");
                        setDlnaServiceName();
                        //服务已开启，网络变动了，检测是否重启服务
                        restartService(mDmrService,netType,ipv4,connectivityManager,wifiManager);
                    }
                    if(mAirplayService == null){
                    	Log.i(TAG, "### AirplayService is null");
                    	mAirplayService = new AirplayService(AbstractMultisreenService.this,mPk);
                    	setAirplayServiceName();
                        mAirplayService.startService(connectivityManager,wifiManager);
                    }else{
                    	Log.i(TAG, "### AirplayService is not null, restartService");
                        setAirplayServiceName();
                        //服务已开启，网络变动了，检测是否重启服务
                        restartService(mAirplayService,netType,ipv4,connectivityManager,wifiManager);
                    }
                    // This must run after both restartService calls, so both services compare
                    // against the same previous snapshot; updating it between them would hide the
                    // change from the AirPlay service.
                    setNetinfo(netType,ipv4,wifiManager);
                } else {
					Log.e(TAG, "### NetworkInfo ### " + (mNetworkInfo == null ? " is null" : 
							("isAvailable:"+mNetworkInfo.isAvailable()+
									" isConnected:"+mNetworkInfo.isConnected()+
									" type:"+mNetworkInfo.getType()+
									" typename:"+mNetworkInfo.getTypeName()+
									" subtype:"+mNetworkInfo.getSubtype()+
									" subtypename:"+mNetworkInfo.getSubtypeName())));
					/*
                     * 结束 关闭服务
                     */
					if(mDmrService != null) {
						mDmrService.stopService();
						// Resetting the snapshot makes the type check in restartService fire on
						// reconnect. Example: -100 against a reported type of 1 means both
						// services are stopped and started again.
						mNetType = -100;
						mWifiSSID = "";
						mIp = "";
					}
					if(mAirplayService != null){
						mAirplayService.stopService();
						mNetType = -100;
						mWifiSSID = "";
						mIp = "";
					}
                }
            }
        	} catch (Exception e) {
				e.printStackTrace();
        	} catch (Error e) {
        		e.printStackTrace();
        	}
        }
    };

    @SuppressLint("NewApi") 
    @Override
    public void onCreate() {
       Log.e(TAG, "### AbstractMultisreenService---onCreate---");

        super.onCreate();

        // Connectivity changes are observed for the whole life of the service; the receiver must
        // be unregistered in onDestroy, which it is.
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    
    @Override
    public void onDestroy() {
        Log.e(TAG, "### AbstractMultisreenService---onDestroy---");
        //Stop dmr service and airplay service, then set null
    	if(mDmrService != null) {
    		// Services are stopped before their references are dropped, so no network listener is
    		// left running without an owner.
    		mDmrService.stopService();
    		mDmrService = null;
    	}
    	if(mAirplayService != null){
    		mAirplayService.stopService();
    		mAirplayService = null;
    	}
        // Resetting to NONE means the next onStart takes the first-launch branch of
        // serviceHandler.
        mCurrentServiceType = ServiceType.NONE;
        unregisterReceiver(broadcastReceiver);
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "### AbstractMultisreenService---onBind---");    
        // Every client gets the BinderR stub, whose methods read and write this service's fields
        // directly.
        return mBinder.asBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "### AbstractMultisreenService---onUnBind---");
        return super.onUnbind(intent);    	
    }
    
    private void releaseWakeLock(){
        // Only a lock that is currently held is released and dropped; otherwise the reference is
        // kept as it is.
        if(mWakeLock != null && mWakeLock.isHeld()){
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    
    private void acquireWakeLock(){
        // Get the lock and acquire it
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; ON_AFTER_RELEASE affects
        // how the screen behaves once the lock is released. It needs a matching releaseWakeLock,
        // which onDestroy calls.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "DmrWakeLock");
        mWakeLock.acquire();
    }
	@Override
	public void onStart(final String uri, float positon,IMediaPlayer.ServiceType serviceType) {
		// The player routing is switched before the activity launches, so the proxy already points
		// at the right protocol when the new player reports events.
		serviceHandler(serviceType);
    	Intent intent = new Intent();
		// NEW_TASK is required to start an activity from a Service context; the other two flags
		// keep the player out of the back stack and recents.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if(serviceType == IMediaPlayer.ServiceType.DLNA){
			intent.putExtra("from", "dmc");
		}else if(serviceType == IMediaPlayer.ServiceType.AIRPLAY){
			intent.putExtra("from", "airplay");
			// Only AirPlay passes a start position; a DLNA launch carries just "from" and "uri".
			intent.putExtra("position", positon);
		}
		intent.putExtra("uri", uri);
		startPlayerActivity(intent);
	}
	
	/*
	 * 视频源切换时，切换播放器控制
	 */
	private void serviceHandler(ServiceType type){
		// Records the new type, then handles the transition from the old one. NONE to X hands the
		// proxy to X. Leaving DLNA stops its listener and gives the proxy to AirPlay. Leaving
		// AirPlay sends it a stopped event and gives the proxy to DLNA. AirPlay to AirPlay tears
		// down the older AirPlay connection.
		ServiceType oldType = mCurrentServiceType;
		mCurrentServiceType = type;
		Log.i("AriplayTest", "oldType = "+oldType +", currentType = "+mCurrentServiceType +", mediaPlayerProxy = "+mediaPlayerProxy);
			// First launch after creation or destroy: only the service of the new type receives
			// the proxy, and only if both the service and the proxy exist.
			if(oldType.equals(ServiceType.NONE)){
				if(mCurrentServiceType.equals(ServiceType.DLNA)){	//此处是指第一次启动的情形
					if(mDmrService != null && mediaPlayerProxy != null){
						mDmrService.setMediaPlayerProxy(mediaPlayerProxy);
					}
				}else if(mCurrentServiceType.equals(ServiceType.AIRPLAY)){
					if(mAirplayService != null && mediaPlayerProxy != null){
						mAirplayService.setMediaPlayerProxy(mediaPlayerProxy);
					}
				}
			}else if(oldType.equals(ServiceType.DLNA) && !mCurrentServiceType.equals(ServiceType.DLNA)){
					// The DLNA sender is told playback stopped before the proxy is given to the
					// AirPlay service.
					if(mDmrService!=null&& mDmrService.getMediaListener()!=null){
						Log.i("AriplayTest", "mDmrService.getMediaListener().onStop()");
						mDmrService.getMediaListener().onStop();
					}
					//stop dlna
					if(mAirplayService != null){
						// This runs for any non-DLNA target, including NONE, and the proxy may
						// still be null here.
						mAirplayService.setMediaPlayerProxy(mediaPlayerProxy);
					}
			}
			else if(oldType.equals(ServiceType.AIRPLAY) && !mCurrentServiceType.equals(ServiceType.AIRPLAY)){
					//stop airplay
					if(mAirplayService != null && mAirplayService.getAirplayThread() != null 
							&& mAirplayService.getAirplayThread().getAiplayHandler() != null){
						// The stop is sent as a Message, so the AirPlay handler's own thread
						// delivers it to the sender asynchronously.
						Message msg = Message.obtain();
						msg.obj = AirplayMediaListener.ServerEvent.stopped;
						mAirplayService.getAirplayThread().getAiplayHandler().sendMessage(msg);
						mAirplayService.setMediaPlayerProxy(null);
					}
					//start dlna
					if(mDmrService != null && mDmrService.getMediaPlay(0) != null){
						// The proxy goes to DLNA only when the DMR has a media player at index 0.
						Log.i("AriplayTest", "mDmrService.getMediaPlay(0).setMediaPlayerProxy");
						mDmrService.setMediaPlayerProxy(mediaPlayerProxy);
					}
			}
			else if(oldType.equals(ServiceType.AIRPLAY) &&mCurrentServiceType.equals(ServiceType.AIRPLAY)){
					//提速，不需要等待
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs off the calling thread because stopOlderAirplay sends a request
							// and waits for its response, which would otherwise delay the new
							// session's player launch.
							stopOlderAirplay();
						}
					}).start();
			}
			else if(oldType.equals(ServiceType.DLNA)){
					// A DLNA-to-DLNA switch changes nothing: the DMR service keeps its current
					// proxy.
					if(mCurrentServiceType.equals(ServiceType.DLNA)){	
					}
			}
	}
	/**
	 * Shuts down the previous AirPlay session held by AirplayThread in this order: stop the server
	 * handler's thread, send "stopped" over the reverse connection and wait for the reply, close
	 * both HTTP connections and clear their references, then quit the old handler thread.
	 */
	private void stopOlderAirplay(){
		Log.i("TestAirplay", "stopOlderAirplay");
		if(mAirplayService != null && mAirplayService.getAirplayThread() != null){
			AirplayHandler reverseAirplayHandler = mAirplayService.getAirplayThread().getOlderReverseHttpAirplayHandler();
			AirplayHandler airplayHandler = mAirplayService.getAirplayThread().getOlderHttpServerAirplayHandler();
			Log.i("TestAirplay", "airplayHandler = "+airplayHandler +", reverseAirplayHandler = "+reverseAirplayHandler);
			if(airplayHandler != null){
				// The server handler is stopped before the reverse connection is used, so it does
				// not keep serving the old session while the stop is sent.
				airplayHandler.stopThread();
			}
			if(reverseAirplayHandler != null){
				try {
					Log.i("TestAirplay", "reverse http, send  request onStop now");
					// The request and the response read are paired: the stop counts as delivered
					// only after the sender answers.
					reverseAirplayHandler.sendRequest(AirplayMediaListener.ServerEvent.stopped);
					Log.i("TestAirplay", "reverse http, handleResponse onStop now");
					reverseAirplayHandler.handleResponse();	//stop 也需要reponse, 保证stop成功
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Closing happens after the try, so the connection is released and the reference
				// cleared even when sending or reading throws IOException.
				reverseAirplayHandler.closeHttp();
				mAirplayService.getAirplayThread().setOlderReverseHttpAirplayHandler(null);
			}

			if(airplayHandler != null){
				airplayHandler.closeHttp();
				mAirplayService.getAirplayThread().setOlderHttpServerAirplayHandler(null);
			}
			//必须关闭线程
			AirplayThread.AirplayHandlerThread airplayHandlerThread = mAirplayService.getAirplayThread().getOlderAirplayHandlerThread();
			Log.i("TestAirplay", "airplayHandlerThread = "+airplayHandlerThread);
			if(airplayHandlerThread != null){
				// Quitting the old handler thread ends its looper; clearing the reference keeps a
				// later switch from quitting it again.
				airplayHandlerThread.quit();
				mAirplayService.getAirplayThread().setOlderAirplayHandlerThread(null);
			}
		}
	}
	/**
	 * Implemented by the host app to show its player; onStart calls it with an intent carrying
	 * "uri", "from" and, for AirPlay, "position".
	 */
	public abstract void startPlayerActivity(Intent intent);
	/**
	 * Lets the player side read which protocol is active; the value is NONE after creation and
	 * after onDestroy.
	 */
	@Override
	public ServiceType getServiceType() {
		return mCurrentServiceType;
	}
	/**
	 * AIDL stub the player process calls. Each callback forwards only to the service matching
	 * mCurrentServiceType. AirPlay state changes go as Messages to its handler, while position,
	 * duration, volume, mute and end go straight to its media listener. DLNA callbacks always go
	 * straight to its listener.
	 */
	protected class BinderR extends IMultiScreenService.Stub{
		
		@Override
		public void registerMediaPlayerProxy(IMediaPlayerProxy mpp)
				throws RemoteException {
			Log.e("AriplayTest", "---registerMediaPlayerProxy---, mCurrentServiceType = "+String.valueOf(mCurrentServiceType));
			// The proxy is stored before routing, so a later serviceHandler switch can hand it
			// over even when the type is NONE now.
			mediaPlayerProxy = mpp;
			if(mAirplayService!=null && mCurrentServiceType.equals(ServiceType.AIRPLAY)){
				mAirplayService.setMediaPlayerProxy(mpp);
			}
			if(mDmrService!=null && mCurrentServiceType.equals(ServiceType.DLNA)){
				mDmrService.setMediaPlayerProxy(mpp);
			}
		}
		@Override
		public void onPlayStart() throws RemoteException {
			// onPlayStart and onPlay both report "playing" to AirPlay; only DLNA tells the two
			// apart.
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getAirplayThread() != null 
					&& mAirplayService.getAirplayThread().getAiplayHandler() != null){
				Message msg = Message.obtain();
				msg.obj = AirplayMediaListener.ServerEvent.playing;
				mAirplayService.getAirplayThread().getAiplayHandler().sendMessage(msg);
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onPlayStart();
			}
			
		}

		@Override
		public void onPlay() throws RemoteException {
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getAirplayThread() != null 
					&& mAirplayService.getAirplayThread().getAiplayHandler() != null){
				Message msg = Message.obtain();
				msg.obj = AirplayMediaListener.ServerEvent.playing;
				mAirplayService.getAirplayThread().getAiplayHandler().sendMessage(msg);
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onPlay();
			}
		}

		@Override
		public void onPause() throws RemoteException {
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getAirplayThread() != null 
					&& mAirplayService.getAirplayThread().getAiplayHandler() != null){
				Message msg = Message.obtain();
				msg.obj = AirplayMediaListener.ServerEvent.paused;
				mAirplayService.getAirplayThread().getAiplayHandler().sendMessage(msg);
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onPause();
			}
		}

		@Override
		public void onPositionChange(int progress) throws RemoteException {
			// Every callback checks for a null service or listener; without one the event is
			// dropped.
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getMediaListener() != null){
				mAirplayService.getMediaListener().onPositionChange(progress);
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onPositionChange(progress);
			}
		}

		@Override
		public void onDurationChanged(int duration) throws RemoteException {
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getMediaListener() != null){
				mAirplayService.getMediaListener().onDurationChanged(duration);
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onDurationChanged(duration);
			}
			
		}

		@Override
		public void onVolumeChange(int volume) throws RemoteException {
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getMediaListener() != null){
				mAirplayService.getMediaListener().onVolumeChange(volume);
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onVolumeChange(volume);
			}
		}

		@Override
		public void onMute(boolean isMute) throws RemoteException {
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getMediaListener() != null){
				mAirplayService.getMediaListener().onMute(isMute);
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onMute(isMute);
			}
		}

		@Override
		public void onStop() throws RemoteException {
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getAirplayThread() != null 
					&& mAirplayService.getAirplayThread().getAiplayHandler() != null){
				Message msg = Message.obtain();
				msg.obj = AirplayMediaListener.ServerEvent.stopped;
				mAirplayService.getAirplayThread().getAiplayHandler().sendMessage(msg);
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onStop();
			}
		}

		@Override
		public void onPlayEnd() throws RemoteException {
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getMediaListener() != null
					){
				mAirplayService.getMediaListener().onPlayEnd();
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onPlayEnd();
			}
		}

		@Override
		public void onLoading() throws RemoteException {
			if(mCurrentServiceType.equals(ServiceType.AIRPLAY) && mAirplayService != null && mAirplayService.getAirplayThread() != null 
					&& mAirplayService.getAirplayThread().getAiplayHandler() != null){
				Message msg = Message.obtain();
				msg.obj = AirplayMediaListener.ServerEvent.loading;
				mAirplayService.getAirplayThread().getAiplayHandler().sendMessage(msg);
			}
			if(mCurrentServiceType.equals(ServiceType.DLNA) && mDmrService != null && mDmrService.getMediaListener() != null){
				mDmrService.getMediaListener().onLoading();
			}
		}

		@Override
		public int getStartedPosition() throws RemoteException {
			// Only DLNA supplies a start position; under AirPlay or NONE the result is 0.
			int startedPosition = 0;
			if(mCurrentServiceType.equals(ServiceType.DLNA) 
					&& mDmrService != null 
					&& mDmrService.getMediaListener() != null){
				startedPosition = mDmrService.getMediaListener().getStartedPosition();
			}
			return startedPosition;
		}
	}
	
}
