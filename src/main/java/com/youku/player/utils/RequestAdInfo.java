/*
 * Fetches the pause ad for the current video and stores it in VideoAdData.pauseAD. requestPauseAD
 * sends a GET with session and ad cookies, and both success and failure go to parsePauseAD. That
 * method keeps the parsed AdInfo and notifies the IShowPauseAD listener only when VAL has an
 * entry; otherwise it clears pauseAD. clear drops the listener, so later responses update the data
 * without a callback.
 */
package com.youku.player.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.http.URLContainer;
import com.youku.player.data.AdInfo;
import com.youku.player.data.PlayData;
import com.youku.player.data.VideoAdData;

public class RequestAdInfo {

	private static final String TAG = "RequestAdInfo";

	private IShowPauseAD mIShowPauseAD;

	public interface IShowPauseAD {
		public void showPauseAD();
	}

	public void setmIShowPauseAD(IShowPauseAD mIShowPauseAD) {
		this.mIShowPauseAD = mIShowPauseAD;
	}

	public void requestPauseAD() {
		request(URLContainer.getPauseADUrl(PlayData.getVid()), new IHttpRequest.IHttpRequestCallBack<String>() {
			@Override
			public void onSuccess(HttpRequestManager<String> httpRequestManager) {
				parsePauseAD(httpRequestManager.getDataString());
			}

			@Override
			public void onFailed(String failReason) {
				parsePauseAD(null);
			}
		});
	}

	/**
	 * A failed request passes null; whether parsing returns null or throws, adInfo stays null and
	 * pauseAD is cleared.
	 */
	private void parsePauseAD(String dataStr) {
		AdInfo adInfo = null;
		try {
			adInfo = JSON.parseObject(dataStr, AdInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "parsePauseAD e=" + e);
		}
		if (adInfo != null && adInfo.VAL != null && adInfo.VAL.size() > 0) {

			Logger.d(TAG, "requestPauseAd RST=" + adInfo.VAL.get(0).RST + " " + adInfo.VAL.get(0).RS);

			VideoAdData.pauseAD = adInfo;
			if (mIShowPauseAD != null) {
				mIShowPauseAD.showPauseAD();
			}
		} else {
			VideoAdData.pauseAD = null;
		}
	}

	private void request(String url, IHttpRequest.IHttpRequestCallBack call){
		HttpIntent httpIntent = new HttpIntent(url, "GET", true, true);
		IHttpRequest httpRequest = new HttpRequestManager<String>();
		// An empty or null COOKIE becomes an empty string before the ad cookie is appended.
		httpRequest.setCookie((TextUtils.isEmpty(YoukuTVBaseApplication.COOKIE)?"":YoukuTVBaseApplication.COOKIE)+YoukuTVBaseApplication.getADCookie());
		// ETag caching is off, so each request fetches a fresh response.
		httpRequest.setUseEtagCache(false);
		httpRequest.request(httpIntent, call);
	}

	public void clear() {
		this.mIShowPauseAD = null;
	}

}
