/*
 * Shows a QR code view bound to a login callback and reports the result only as short toasts: a
 * fixed text on success, or the exception's error info on failure. It sets no activity result and
 * never finishes itself, and both dialog callbacks are empty.
 */
package com.eltevel.tv.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.tv.c.R;
import com.eltevel.tv.support.v4.widget.QrCodeImageView;

public class QRCodeLoginActivity extends BaseActivity {
	String TAG = "websocket";

	QrCodeImageView ivCodeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_qrcode);
		ivCodeImage = (QrCodeImageView) findViewById(R.id.ivCodeImage);
		ivCodeImage.setLoginCallBack(new ILogin.ICallBack() {

			@Override
			public void onSuccess() {
				Toast.makeText(QRCodeLoginActivity.this, "lalalalla",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed(LoginException e) {
				Toast.makeText(QRCodeLoginActivity.this,
						"shibai=" + e.getErrorInfo(), Toast.LENGTH_SHORT)
						.show();

			}
		});
	}
	@Override
	public void onClickDialogRetry() {

	}

	@Override
	public void onClickDialogCancel() {

	}
}
