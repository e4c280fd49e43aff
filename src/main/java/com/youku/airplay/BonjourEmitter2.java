package com.youku.airplay;

import android.util.Log;

import javax.jmdns.JmmDNS;
import javax.jmdns.NetworkTopologyEvent;
import javax.jmdns.NetworkTopologyListener;
import javax.jmdns.ServiceInfo;

import java.io.IOException;

/**
 * Advertises RAOP and AirPlay services over mDNS on every network interface.
 */
public class BonjourEmitter2 {

    ServiceInfo mAirPlayServiceInfo;
    ServiceInfo mRaopServiceInfo;

    JmmDNS dns;

    public BonjourEmitter2(String name, String identifier, int port, int airtunesPort) throws IOException {

        Log.d("ShairPort","name: "+name+", identifier = "+identifier+", port = "+port+", airtunesPort = "+airtunesPort);

        //if no identifier was passed, create a random one in the format XXXXXXXXXXXX that Apple prefers
        if (identifier == null || identifier.equals("") || identifier.length() != 12) {
            identifier = "";
            for (int i = 0; i < 6; i++) {
                // Each byte is in 0..254, since Math.random() is below 1 and the cast truncates.
                Integer x = (int)(Math.random()*255);
                identifier = identifier +  String.format("%02x", x.byteValue()).toUpperCase();
            }
        }

        //convert the identifier to my format with : seperators deviceid must look like 00:03:7f:5b:a4:32
        String deviceid = "";
        for (int i=0; i < 6; i++)
        {
            // Splits the 12 characters into pairs, e.g. "00037F5BA432" becomes
            // "00:03:7F:5B:A4:32:" before the trailing colon is cut.
            deviceid = deviceid + identifier.substring(i*2, i*2+2) + ":";
        }
        deviceid = deviceid.substring(0, deviceid.length() - 1);

        Log.d("ShairPort","identifier: "+identifier);
        Log.d("ShairPort","deviceid: "+deviceid);

        //configure the RAOP and AirPlay services on the specified ports
        String airplay_txt = "";
        airplay_txt = "tp=UDP sm=false sv=false ek=1 et=0,1 cn=0,1 ch=2 ss=16 sr=44100 pw=false vn=3 txtvers=1 da=true md=0,1,2 vs=150.33 rhd=4.1.3 vv=1 vn=65537 sf=0x4";
        // The RAOP instance name is the 12-character identifier, then "@", then the given name.
        mRaopServiceInfo = ServiceInfo.create("_raop._tcp.local", identifier + "@" + name, airtunesPort,  airplay_txt);

        
        String txt = "deviceid="+deviceid+" features=0x0011 model=AppleTV3,1 srcvers=150.33";
        Log.e("ShairPort", "!!==!! txt: " + txt);
        mAirPlayServiceInfo = ServiceInfo.create("_airplay._tcp.local", name, port, txt );
        Log.e("ShairPort", "=====");
        Log.e("ShairPort", "!!==!! "+mAirPlayServiceInfo.getApplication()+" domain:"+mAirPlayServiceInfo.getDomain()+" nicetext:"+mAirPlayServiceInfo.getNiceTextString()+" name:"+mAirPlayServiceInfo.getName()+" subtype:"+mAirPlayServiceInfo.getSubtype()+" key:"+mAirPlayServiceInfo.getKey()+" server:"+mAirPlayServiceInfo.getServer());
        Log.e("ShairPort","-----BonjourEmitter----");

        // Services are registered only when an interface address appears, not in this constructor.
        mNetworkTopologyListener = new NetworkTopologyListener() {

			@Override
			public void inetAddressRemoved(NetworkTopologyEvent event) {
				 Log.e("ShairPort","-----inetAddressRemoved----");

			}

			@Override
			public void inetAddressAdded(NetworkTopologyEvent event) {
				  Log.e("ShairPort","-----inetAddressAdded----");
				//Register all services.
				// On the new address's own JmDNS, a copy each: registered through the JmmDNS they
				// would also be handed to that JmDNS by the JmmDNS itself, and, as its threads
				// happen to run, announced twice (the second copy renamed "name (2)").
				  try {
						event.getDNS().registerService(mRaopServiceInfo.clone());	
					} catch (Exception e) {
						Log.e("ShairPort", "dns.registerService error");
						
						e.printStackTrace();
					}
				
				  try {
					event.getDNS().registerService(mAirPlayServiceInfo.clone());	
				} catch (Exception e) {
					Log.e("ShairPort", "dns.registerService error");
					
					e.printStackTrace();
				}
			}
        };
        
        dns = JmmDNS.Factory.getInstance();  
        dns.addNetworkTopologyListener(mNetworkTopologyListener);
    }
    private NetworkTopologyListener mNetworkTopologyListener;
    public void stop() throws IOException {

    	// The shared factory instance is closed and cleared before this object's dns reference is shut down.
    	JmmDNS.Factory.close();
    	
        dns.removeNetworkTopologyListener(mNetworkTopologyListener);
        dns.unregisterAllServices();
        dns.close();
    }

}
