/*
 * On any broadcast it receives, starts MultisreenService if the application's default multi-screen
 * switch is on; otherwise it does nothing.
 */
package com.youku.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.youku.lib.YoukuTVBaseApplication;

public class BootBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "BootBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

    	boolean  b = YoukuTVBaseApplication.getDefaultMultiScreenSwitch();
    	Log.e(TAG, "======开机自动服务自动启动.....11111 isAdapter:"+YoukuTVBaseApplication.isAdapter+"   b:"+b);
    		// The switch is read a second time here, so the logged value and the value that
    		// decides the start come from separate calls.
    		if (YoukuTVBaseApplication.getDefaultMultiScreenSwitch()) {
    			Log.e(TAG, "======开机自动服务自动启动.....22222");
    			Intent serviceitent = new Intent(context, MultisreenService.class);
    			context.startService(serviceitent);
    		}

    }
}
