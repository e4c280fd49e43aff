/*
 * Starts ToLauncherService for any broadcast it receives, ignoring the intent's action and extras.
 * The service then looks up the account state and answers the launcher.
 */
package com.eltevel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baseproject.utils.Logger;
import com.eltevel.service.ToLauncherService;

public class FromLauncherBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.d("FromLauncherBroadcastReceiver", "tudou app receive broadcast from launcher");
        
        //开启service向launcher传递账号信息
        Intent service = new Intent(context,ToLauncherService.class);
        context.startService(service);
    }

}
