/*
 * Reads and sets the volume of one audio stream, music by default, through the platform
 * AudioManager. The constructor gets the service, requests audio focus and caches the stream's
 * maximum level. setStreamType refreshes that cached maximum. upVolume, downVolume and setVolume
 * clamp each requested level to 0..maxVolume before writing it. destory abandons focus with the
 * listener it is given, which should be the one passed at construction, and drops the service
 * reference, so it must be the last call on an instance.
 */
package com.youku.player.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;

public class AudioManager_TV {
    private static final String TAG = "AudioManage";
    private AudioManager mAudioManager;
    private int maxVolume;
    /**
     * The stream whose volume is read and written; changing it later through setStreamType does
     * not request focus again.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    
    /**
     * Used only by upVolume and downVolume, so the system volume panel appears; setVolume passes 0
     * and changes the level without it.
     */
    private int flags = AudioManager.FLAG_SHOW_UI;
    
    /**
     * 实时跟踪和控制设备音量。
     * @param mContext 通常是Activity.this
     */
    public AudioManager_TV(Context mContext, AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        try {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            // The audio focus API exists only from API level 8, so older devices skip the request.
            if(Build.VERSION.SDK_INT >= 8){
                mAudioManager.requestAudioFocus(audioFocusChangeListener,
                        streamType, AudioManager.AUDIOFOCUS_GAIN);
            }
            // Cached so the clamps do not query the service each time; if anything above throws,
            // maxVolume stays 0 and every later clamp yields 0.
            maxVolume = getStreamMaxVolume();
        } catch (Exception e) {
            Logger.e(TAG, "AudioManage.AudioManage() Exception", e);
        }catch (Error e) {
            Logger.e(TAG, "AudioManage.AudioManage() error");
        }
    }

    /**
     * 设置调节类型
     */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
        // Each stream has its own range, so the cached maximum must follow the stream type.
        maxVolume = getStreamMaxVolume();
    }

    /**
     * 设备最大的音量
     */
    private int getStreamMaxVolume() {
        return mAudioManager.getStreamMaxVolume(streamType);
    }

    /**
     * 返回最大调节
     */
    public int getMaxVolume() {
        return maxVolume;
    }

    /**
     * 返回当前音量
     */
    public int getCurrentVolume() {
        // -1 is returned when the read fails.
        int curVolume = -1;
        try {
            curVolume = mAudioManager.getStreamVolume(streamType);
        } catch (Exception e) {
            Logger.e(TAG, "getCurrentVolume,e=", e);
        }
        return curVolume;
    }

    /**
     * 销毁时释放焦点和变量
     */
    @SuppressLint("NewApi")
	public void destory(AudioManager.OnAudioFocusChangeListener audioFocusChangeListener) {
        
        if (mAudioManager != null) {
        	try {
        		if(YoukuTVBaseApplication.API_LEVEL >= 8){        			
        			mAudioManager.abandonAudioFocus(audioFocusChangeListener);        			
        		}
        	}catch(Exception e) {
        		Logger.e(TAG, "destory", e);
        	}
        	
            // Nulling the reference makes a second destory call do nothing.
            mAudioManager = null;
        }
    }

    /**
     * 音量增加
     */
    public int upVolume(int maxVolume) {
        // The parameter is the step, not the ceiling: current 5, step 3, maximum 15 gives 8, and
        // current 14 gives 15. The method returns the level the system reports after the write.
        int sou = getCurrentVolume() + maxVolume;
        sou = Math.max(Math.min(sou, this.maxVolume), 0);
        mAudioManager.setStreamVolume(streamType, sou, flags);
        int currentVolume = getCurrentVolume();
        return currentVolume;
    }

    /**
     * 音量减少
     */
    public int downVolume(int maxVolume) {

        // Mirrors upVolume but subtracts: current 2 with step 3 clamps to 0.
        int sou = getCurrentVolume() - maxVolume;
        sou = Math.max(Math.min(sou, this.maxVolume), 0);
        mAudioManager.setStreamVolume(streamType, sou, flags);
        int currentVolume = getCurrentVolume();
        return currentVolume;
    }

    /**
     * 调整音量
     */
    public void setVolume(int sound) {
        try {
            // Clamped to 0..maxVolume, so 20 with a maximum of 15 becomes 15, and -4 becomes 0.
            sound = Math.max(0, sound);
            sound = Math.min(maxVolume, sound);
            mAudioManager.setStreamVolume(streamType, sound, 0);
        } catch (Exception e) {
            Logger.d(TAG, "AudioManage.setVolume()", e);
        }
    }

}
