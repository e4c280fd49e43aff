/*
 * Sends one view-count URL as a POST with no body on an AsyncTask background thread. When retry is
 * enabled, a failure stores the URL through StatisticsDataManager_TV.write so that
 * OfflineStatistics_TV.sendVV can resend it later. The one-argument constructor leaves retry on,
 * so a URL resent from storage is stored again if it fails again.
 */
package com.eltevel.statistics;

import android.os.AsyncTask;

import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StatisticsTask_TV extends AsyncTask<Void, Void, Void> {

    private final String TAG = "StatisticsTask";
    private String mUrl;
    private boolean mIsFailRetry = true;

    public StatisticsTask_TV(String url) {
        super();
        mUrl = url;
    }
    
    public StatisticsTask_TV(String url, boolean isFailRetry) {
        super();
        mIsFailRetry = isFailRetry;
        mUrl = url;
    }

    @Override
    protected Void doInBackground(Void... params) {
    	boolean isNeedRetry = false;
        try {
            // System.setProperty changes http.keepAlive for the whole process, not just this
            // connection.
            System.setProperty("http.keepAlive", "false");
            URL url = new URL(mUrl);
            Logger.d(TAG,"url===="+url.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setRequestProperty("User-Agent", Youku.User_Agent);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            Logger.d(TAG,"responseCode===="+String.valueOf(responseCode));
            // Only 200 counts as success; any other status, such as 204 or 500, marks the URL for
            // retry.
            if (mIsFailRetry && responseCode != HttpURLConnection.HTTP_OK) {
                isNeedRetry = true;
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            Logger.e(TAG, "StatisticsTask#doInBackground()", e);
        } catch (IOException e) {
            if (mIsFailRetry) {
                isNeedRetry = true;
            }
            Logger.e(TAG, "StatisticsTask#doInBackground()", e);
        } catch (Exception e){
            if (mIsFailRetry) {
                isNeedRetry = true;
            }
            Logger.e(TAG, "StatisticsTask#doInBackground()", e);
        }
        if (isNeedRetry) {
        	StatisticsDataManager_TV.write(mUrl);
            Logger.d(TAG, "vv发送失败，已存储，下次重试。");
        }
        
        return null;
    }
}
