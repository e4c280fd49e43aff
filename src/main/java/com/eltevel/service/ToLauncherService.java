/*
 * Refreshes the stored login cookie each time the service is started, then broadcasts the user's
 * avatar URL and name under one update action. A successful refresh sends the current values,
 * limited to apps holding the user-data permission; a failed refresh sends empty values instead.
 */
package com.eltevel.service;

import android.app.IntentService;
import android.content.Intent;

import com.baseproject.utils.Logger;
import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.Youku;

/**
 * 用于向launcher传递账号信息的service
 */
public class ToLauncherService extends IntentService {

    public ToLauncherService() {
        // The name passed to IntentService labels its worker thread, where onHandleIntent runs off
        // the main thread.
        super("ToLauncherService");
    }

    /**
     * The incoming intent's extras are ignored; the refresh callback alone decides what gets
     * broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //检查登录状态
        LoginManager.getInstance().refreshCookie(Youku.COOKIE, new ILogin.ICallBack() {
            
            @Override
            public void onSuccess() {
                Logger.d("ToLauncherService", "tudou app send broadcast what contains account info to launcher");
                //发送user data更新广播（用户头像和用户名）
                Intent intent = new Intent();
                intent.setAction("com.eltevel.broadcast.Update_User_Data");
                intent.putExtra("iconUrl", Youku.AVATAR_URL);
                // Avatar URL and name are read from Youku's static fields when the callback runs.
                intent.putExtra("userName", Youku.userName);
                //账号信息只发给持有权限的应用（launcher）
                sendBroadcast(intent, "com.eltevel.permission.USER_DATA");
            }
            
            @Override
            public void onFailed(LoginException e) {
                Logger.d("ToLauncherService", e.toString());
                Logger.d("ToLauncherService", "tudou app is not login state");
                //发送user data更新广播（用户头像和用户名）
                Intent intent = new Intent();
                intent.setAction("com.eltevel.broadcast.Update_User_Data");
                intent.putExtra("iconUrl", "");
                intent.putExtra("userName", "");
                // No permission is given here, so any receiver registered for this action gets the
                // empty values.
                sendBroadcast(intent);
            }
        },true);
    }

}
