/*
 * Sends ad tracking request URLs stored in the shared VideoAdData pre-roll and pause ad records,
 * and marks each one sent. Each ad item holds three lists of tracking entries (SUS, SU and SUE).
 * The dispose methods send each entry that has a URL and is not yet flagged, using a
 * fire-and-forget HTTP request. They then set its isSend flag so that later calls skip it. SU
 * entries are timed and fire once the playback position reaches their T. Index lookups go through
 * getVAL_Item, which returns null when the index is out of range, so the caller then does nothing.
 */
package com.youku.player.utils;

import android.text.TextUtils;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.player.data.AdInfo;
import com.youku.player.data.VideoAdData;

import java.util.ArrayList;

public class Util4AD {
	private static final String TAG = "Util4AD";

	/**
	 * Sends every remaining unsent URL in all three lists of every pre-roll item, with no check of
	 * playback position.
	 */
	public static void disposePreADSU_UnSent() {
		if (VideoAdData.isHasPreAD()) {
			for (int i = 0; i < VideoAdData.preAD.VAL.size(); i++) {
				AdInfo.VAL_Item curVA = getVAL_Item(VideoAdData.preAD, i);
				if (curVA != null) {
					Logger.d(TAG, "disposePreADSU_UnSent");
					disposeSU(curVA.SUS);
					disposeSU(curVA.SU);
					disposeSU(curVA.SUE);
				}
			}
		}
	}

	/**
	 * Sends the SU entries of pre-roll item index whose T is at or below curPos. For example, with
	 * T values 0, 5 and 15 and curPos 10, the first two are sent and 15 waits.
	 */
	public static void disposePreADSU(int curPos, int index) {
		AdInfo.VAL_Item curVA = getVAL_Item(VideoAdData.preAD, index);
		if (curVA != null) {
			Logger.d(TAG, "PreADSU");
			disposeSU_Time(curVA.SU, curPos);
		}
		// When the position equals the ad length AL exactly and some SU entry is timed at AL, the
		// next item's entries timed at 0 are sent straight away. For example, with AL 15 and
		// curPos 15, the next ad's start tracking goes out without waiting for its own position
		// updates.
		if (curVA != null && curPos == curVA.AL && isSU_T_equal_AL(curVA)) {
			AdInfo.VAL_Item nextAD = getVAL_Item(VideoAdData.preAD, index + 1);
			if (nextAD != null) {
				disposeSU_Time(nextAD.SU, 0);
			}
		}
	}
	
	/**
	 * Returns false for a null item, a null list or no match; null entries are skipped.
	 */
	public static boolean isSU_T_equal_AL(AdInfo.VAL_Item valItem){
		if(valItem != null && valItem.SU != null){
			for(int i = 0;i < valItem.SU.size();i++){
				if(valItem.SU.get(i) != null && valItem.SU.get(i).T == valItem.AL){
					return true;
				}
			}
		}
		return false;
	}

	public static void disposePreADSUS(int index) {
		AdInfo.VAL_Item curVA = getVAL_Item(VideoAdData.preAD, index);
		if (curVA != null) {
			Logger.d(TAG, "PreADSUS");
			disposeSU(curVA.SUS);
		}
	}
	
	public static void disposePreADSUE(int index) {
		AdInfo.VAL_Item curVA = getVAL_Item(VideoAdData.preAD, index);
		if (curVA != null) {
			Logger.d(TAG, "PreADSUE");
			disposeSU(curVA.SUE);
		}
	}

	public static void disposePauseADSUS() {
		AdInfo.VAL_Item curVA = getFirstVAL_Item(VideoAdData.pauseAD);
		if (curVA != null) {
			Logger.d(TAG, "PauseADSUS");
			disposeSU(curVA.SUS);
		}
	}

	public static void disposePauseADSUE() {
		AdInfo.VAL_Item curVA = getFirstVAL_Item(VideoAdData.pauseAD);
		if (curVA != null) {
			Logger.d(TAG, "PauseADSUE");
			disposeSU(curVA.SUE);
		}
	}

	/**
	 * The flag is set once the request is issued, not when it succeeds, so a failed request is
	 * never sent again.
	 */
	private static void disposeSU(ArrayList<AdInfo.VAL_Item.SU_Item_E> SU) {
		if (SU != null && SU.size() > 0) {
			for (int i = 0; i < SU.size(); i++) {
				AdInfo.VAL_Item.SU_Item_E curSU = SU.get(i);
				if (curSU == null || curSU.isSend || TextUtils.isEmpty(curSU.U))
					continue;
				Logger.d(TAG, "发送SU " + curSU.U);
				requestWithoutCallBack(curSU.U);
				curSU.isSend = true;
			}
		}
	}

	/**
	 * Because the test is T at or below curPos rather than equality, an entry whose time was
	 * jumped over still fires on the next call.
	 */
	private static void disposeSU_Time(ArrayList<AdInfo.VAL_Item.SU_Item_E> SU,
			int curPos) {
		if (SU != null && SU.size() > 0) {
			for (int j = 0; j < SU.size(); j++) {
				AdInfo.VAL_Item.SU_Item_E curSU = SU.get(j);
				if (curSU == null || curPos < curSU.T || curSU.isSend
						|| TextUtils.isEmpty(curSU.U))
					continue;
				Logger.d(TAG, "在指定时间点T " + curPos + "发送SU " + curSU.U);
				requestWithoutCallBack(curSU.U);
				curSU.isSend = true;
			}
		}
	}

	private static AdInfo.VAL_Item getFirstVAL_Item(AdInfo adInfo) {
		return getVAL_Item(adInfo, 0);
	}

	/**
	 * A negative or too-large index gives null instead of an exception, which every caller relies
	 * on.
	 */
	private static AdInfo.VAL_Item getVAL_Item(AdInfo adInfo, int index) {
		AdInfo.VAL_Item curVA = null;
		if (adInfo != null && adInfo.VAL != null && index >= 0 && adInfo.VAL.size() > index) {
			curVA = adInfo.VAL.get(index);
		}
		return curVA;
	}

	/**
	 * Removing an item shifts every later item down one index, so stored indexes for this ad then
	 * point one item further on.
	 */
	private static void removeVAL_Item(AdInfo adInfo, int index) {
		if (adInfo != null && adInfo.VAL != null && index >= 0 && adInfo.VAL.size() > index) {
			adInfo.VAL.remove(index);
		}
	}

	/**
	 * Each call uses a new manager, and both callbacks only log, so the result never affects the
	 * isSend flags.
	 */
	private static void requestWithoutCallBack(final String url) {
		HttpRequestManager mHttpRequestManager = new HttpRequestManager();
		mHttpRequestManager.request(new HttpIntent(url),
				new IHttpRequest.IHttpRequestCallBack() {
					@Override
					public void onSuccess(HttpRequestManager request) {
						Logger.d(TAG, "onSuccess url=" + url);
					}

					@Override
					public void onFailed(String failedReason) {
						Logger.d(TAG, "onFailed url=" + url + "failedReason=" + failedReason);
					}
				});
	}


	/**
	 * Returns null when the pre-roll item or its SUS list is missing or empty.
	 */
	public static ArrayList<String> getSUS_U(int index){
		 AdInfo.VAL_Item curVA = getVAL_Item(VideoAdData.preAD, index);
		 return (curVA != null) ? getU(curVA.SUS) : null;
	}
	
	public static ArrayList<String> getSUE_U(int index){
		 AdInfo.VAL_Item curVA = getVAL_Item(VideoAdData.preAD, index);
		 return (curVA != null) ? getU(curVA.SUE) : null;
	}
	
	/**
	 * URLs are copied in list order with no isSend or empty check, so entries that were already
	 * sent are included.
	 */
	private static ArrayList<String> getU(ArrayList<AdInfo.VAL_Item.SU_Item_E> SU) {
		ArrayList<String> urls = null;
		if (SU != null && SU.size() > 0) {
			urls = new ArrayList<String>();
			int size = SU.size();
			for (int i = 0; i < size; i++) {
				urls.add(SU.get(i).U);
				Logger.d(TAG, "getU i=" + i + " U=" + urls.get(i));
			}
		}
		return urls;
	}
}
