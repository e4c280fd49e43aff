/*
 * Image view that, once attached to a window with internet available, fetches a QR code
 * description over HTTP, shows its image in itself and, if a login callback is set, starts a QR
 * login with the code and signature. The login result comes back through an inner callback: the
 * listed error codes trigger a fresh QR fetch, and other errors are forwarded to the registered
 * callback. Detaching shuts down the HTTP client's connection manager and drops the callback, so
 * results that arrive afterwards are not forwarded.
 */
package com.eltevel.tv.support.v4.widget;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.vo.QRCode;
import com.youku.lib.http.URLContainer;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 二维码 imageView
 * 
 * @Description support imageView 功能：动态加载二维码图片
 * 
 */
public class QrCodeImageView extends ImageView {

	String TAG = QrCodeImageView.class.getSimpleName();
	DefaultHttpClient httpClient;
	ILogin.ICallBack mCallBack;

	public QrCodeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QrCodeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QrCodeImageView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		// No request is made offline, and since the fetch method is private and only reached from
		// attach and the retry path, the view does not fetch again until it is reattached.
		boolean isNetWorkConnected = Util.hasInternet();
		if (isNetWorkConnected) {
			excuteGetQECodeImageTask();
		}
		super.onAttachedToWindow();
	}

	/**
	 * The callback is read when the QR response arrives to decide whether login starts at all, so
	 * it must be set before then.
	 */
	public void setLoginCallBack(ILogin.ICallBack call) {
		this.mCallBack = call;
	}

	/**
	 * 请求二维码图片url
	 */
	private void excuteGetQECodeImageTask() {
		HttpRequestManager httpTask = new HttpRequestManager<>();
		httpTask.setRetryTimes(3);
		// The field keeps the client of the latest request; the login call receives it and
		// onDetachedFromWindow shuts it down.
		httpClient = new DefaultHttpClient();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getQRCode());
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				try {
					// Parse errors and other exceptions in this block are caught below and only
					// printed, so a malformed response starts no login.
					QRCode qrCode = JSON.parseObject(httpRequestManager.getDataString(), QRCode.class);
					if (qrCode != null && qrCode.data != null) {
						// 使用图片下载框架加图片
						Youku.getImageWorker((Application) null).loadImage(qrCode.data.url, QrCodeImageView.this);
						if (mCallBack != null) {
							LoginManager.getInstance().qrLogin(qrCode.data.code, qrCode.data.sign, httpClient, new ILogin.ICallBack() {
								@Override
								public void onSuccess() {
									if (mCallBack != null) {
										mCallBack.onSuccess();
									}
								}

								@Override
								public void onFailed(LoginException e) {
									if (mCallBack != null) {
										switch (e.getErrorCode()) {
										case 1:
										case 5:
										case 100:
										case 101:
										case 102:
										case R.string.user_login_timeout: {
											// these errors refresh the QR code instead of reporting failure
											Logger.e("lb", "imageview refresh ;" + e.getErrorCode());
											excuteGetQECodeImageTask();
											break;
										}
										default:
											mCallBack.onFailed(e);
											break;
										}
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String failReason) {
				Logger.e(TAG, failReason);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		Logger.e("lb", "imageview detach");
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		// Clearing the callback makes the null checks in the login callbacks drop late results,
		// which also stops the refresh path.
		mCallBack = null;
		super.onDetachedFromWindow();
	};
}
