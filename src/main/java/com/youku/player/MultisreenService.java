/*
 * Multi-screen service that prepares the base service before it starts. onCreate gives it a
 * display name chosen from the stored DLNA name setting, an RSA private key read from a raw
 * resource, and the app's debug flag, then calls the base onCreate. When the base class asks to
 * play, the incoming intent is tagged with a play-history record and sent on to the TV player
 * activity.
 */
package com.youku.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.multiscreen.AbstractMultisreenService;
import com.youku.player.activity.YoukuTVPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class MultisreenService extends AbstractMultisreenService {

	/**
	 * Reuses the caller's intent, so its existing extras are kept; only the play history and the
	 * target activity class are added, and the start goes through the application context.
	 */
	@Override
	public void startPlayerActivity(Intent intent) {
		 // 初始化playlog
        PlayHistory playHistory = new PlayHistory("XFromDmc", "", "来自移动设备的视频", "", "");
        intent.putExtra(Utils_TVPlayer.KEY_PLAYHISTORY, playHistory);
        intent.setClass(getApplicationContext(), YoukuTVPlayerActivity.class);
        getApplicationContext().startActivity(intent);
	}
	/**
	 * Turns the stored DLNA name value into its display title, e.g. the living-room value yields
	 * the living-room title; on any exception it returns "YoukuTV".
	 */
	private String getPreferenceServiceName() {
		String tile = "YoukuTV";
		String dlnaName = "";
		try {
			dlnaName = YoukuTVBaseApplication.getPreferenceString(
					"setting_dlna_name",
					Settings.SettingOption.DLNA_NAME_LARGESCREEN.getValue());
			Logger.d("AbstractMultisreenService", "onCreate dlnaName:value=" + dlnaName);
			
			// If the stored preference came back null, equals would throw and the catch would
			// return "YoukuTV".
			if (dlnaName
					.equals(Settings.SettingOption.DLNA_NAME_LIVINGROOM
							.getValue())) {
				dlnaName = Settings.SettingOption.DLNA_NAME_LIVINGROOM.getTitle();
			} else if (dlnaName
					.equals(Settings.SettingOption.DLNA_NAME_BEDROOM
							.getValue())) {
				dlnaName = Settings.SettingOption.DLNA_NAME_BEDROOM.getTitle();
			} else {
				// Any value other than living room or bedroom, including the default, falls back
				// to the large-screen title.
				dlnaName = Settings.SettingOption.DLNA_NAME_LARGESCREEN.getTitle();
			}
			
			Logger.d("AbstractMultisreenService", "onCreate dlnaName:title=" + dlnaName);
			tile = dlnaName;
		} catch (Exception e) {
			e.printStackTrace();
			tile = "YoukuTV";
		}

		return tile;
	}
	
	
	@Override
    @SuppressLint("NewApi")
	public void onCreate() {
		// All three setters run before super.onCreate(), so the base class has the name, key and
		// debug flag when its own creation steps run.
		setServiceName(getPreferenceServiceName());
		setPk(getPk());
		setDebug(YoukuTVBaseApplication.isDebug);
		super.onCreate();
	}
	
	// 从raw资源中读取PKCS8格式的RSA私钥
	private PrivateKey getPk(){
		// Returns null when resources are unavailable or when reading or parsing fails; Errors are
		// caught as well as Exceptions, so no failure here propagates into onCreate.
		PrivateKey pk = null;
		try {
			Resources r = getResources();
			if(r != null){
				InputStream in = r.openRawResource(R.raw.key);
				
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				// The whole raw resource is read into memory and parsed as a PKCS#8-encoded RSA
				// private key.
				pk = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(getByteArrayFromStream(in)));
			}
		} catch (Exception e) {
			Log.i("Airplay", "getPk Exception, "+e);
			e.printStackTrace();
		} catch (Error e) {
			Log.i("Airplay", "getPk Error, "+e);
			e.printStackTrace();
		}
		
		return pk;
	}
	
	private byte[] getByteArrayFromStream(InputStream in) throws IOException {
        // Reads in 10000-byte chunks until read returns -1 at end of stream or 0, appending only
        // the bytes actually read on each pass.
        byte[] buffer = new byte[10000];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bytesReaded = -1;
        while((bytesReaded = in.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, bytesReaded);
        }
        Log.i("Airplay", "out:"+out.toByteArray().toString());
        return out.toByteArray();
    }

}
