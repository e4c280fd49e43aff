/*
 * Asks for a playback password. onStart finds the views, clears the field and shows an optional
 * message. The confirm button stays enabled only while the field holds text. A click stores the
 * text, calls the callback and dismisses the dialog. onStop removes the listeners and drops the
 * callback and the password. So setDialogCallback must be called again before the dialog is shown
 * again, and getPassword is best read inside onClickBtnEnsure.
 */
package com.youku.player.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.youku.player.R;

/**
 * 播放密码dialog
 */
public class PlayerPasswordDialog extends Dialog implements View.OnClickListener, TextWatcher {

	private Button btnEnsure;
	private EditText edtPassword;
	private TextView txvMessage;

	private String password;

	private PasswordDialogCallback mDialogCallback;

	private static final String TAG = PlayerPasswordDialog.class.getSimpleName();

	/**
	 * -1 means no message; the error string is shown in red and any other message in white.
	 */
	private int messageResId = -1;

	public PlayerPasswordDialog(Context context) {
		super(context);
	}

	public PlayerPasswordDialog(Context context, int theme) {
		super(context, theme);
	}

	public PlayerPasswordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_password);
		Logger.d(TAG, "onCreate");
	}

	private void init() {
		txvMessage = (TextView) findViewById(R.id.player_password_message);
		edtPassword = (EditText) findViewById(R.id.edt_player_password);
		btnEnsure = (Button) findViewById(R.id.btn_player_password);
		btnEnsure.setOnClickListener(this);
		edtPassword.addTextChangedListener(this);
		// This runs after the watcher is attached, so onTextChanged sees the empty text and
		// disables the confirm button.
		edtPassword.setText(null);
		if (messageResId != -1) {
			if (txvMessage != null) {
				if (messageResId == R.string.player_password_error) {
					txvMessage.setTextColor(Color.RED);
				} else {
					txvMessage.setTextColor(Color.WHITE);
				}
				txvMessage.setText(messageResId);
			}
		}
	}

	private void enableBtnEnsure(boolean enable) {
		if (null != btnEnsure) {
			// Focusability changes with the enabled state, so D-pad focus cannot land on the
			// disabled button.
			btnEnsure.setFocusable(enable);
			btnEnsure.setEnabled(enable);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_player_password) {
			if (null != edtPassword && edtPassword.getText() != null) {
				// The text is captured before the callback runs, so getPassword returns it inside
				// onClickBtnEnsure.
				password = edtPassword.getText().toString();
				Logger.d(TAG, "onClick password entered");
			}
			if (null != mDialogCallback)
				mDialogCallback.onClickBtnEnsure();
			// Dismissing leads to onStop, which clears the password and the callback.
			this.dismiss();
		}

	}

	public String getPassword() {
		return password;
	}

	public void setDialogCallback(PasswordDialogCallback mDialogCallback) {
		this.mDialogCallback = mDialogCallback;
	}

	public void setMessageResId(int messageResId) {
		this.messageResId = messageResId;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart");
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop");
		if (edtPassword != null) {
			edtPassword.removeTextChangedListener(this);
			// The view fields are nulled here; init finds them again on the next start.
			edtPassword = null;
		}

		if (btnEnsure != null) {
			btnEnsure.setOnClickListener(null);
			btnEnsure = null;
		}
		mDialogCallback = null;
		password = null;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger.d(TAG, "onTextChanged length=" + (s == null ? 0 : s.length()));
		// Any non-empty text enables the button, including whitespace only.
		boolean enable = !TextUtils.isEmpty(s);
		Logger.d(TAG, "onTextChanged enable=" + enable);
		enableBtnEnsure(enable);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 播放密码dialog回调接口
	 */
	public interface PasswordDialogCallback {
		/** 点击确定按钮 */
		void onClickBtnEnsure();
	}
}
