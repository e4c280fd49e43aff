/*
 * Shows a single shared select dialog: each ShowDialog call dismisses the one still showing,
 * builds a new one with up to three buttons, and routes every button click through one listener.
 * That listener maps the clicked view to DialogInterface.BUTTON1, BUTTON2 or BUTTON3, passes it to
 * the callback from the latest ShowDialog call, then cancels the dialog.
 */
package com.youku.lib.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baseproject.utils.Logger;
import com.youku.lib.R;

public class SelectDialog extends BaseDialog {

	private static int btnStringId;
	final private static String TAG = "SelectDialogs";
	private static SelectDialog dialog; // 全局 单例对话框 用于控制退出

	private static BaseDialog.ButtonCallback btnCallback;

	/**
	 * 显示确认对话框
	 * 
	 * @param con
	 *            context
	 * @param messageId
	 *            message id
	 * @param bt1
	 *            string id
	 * @param bt2
	 *            string id
	 * @param callback
	 *            按钮回调
	 * @return 对话框，出错时为null
	 */

	public static SelectDialog ShowDialog(Context con, int messageId, int bt1,
			int bt2, ButtonCallback callback) {
		// Passing 0 for the third button leaves button3 hidden, since BaseDialog.onCreate skips
		// zero ids.
		return ShowDialog(con, messageId, bt1, bt2, 0, callback);
	}

	public static SelectDialog ShowDialog(Context con, int messageId, int bt1,
			int bt2, int bt3, ButtonCallback callback) {

		btnCallback = callback;

		try {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			dialog = new SelectDialog(con, R.style.YoukuTVDialog,
					R.layout.dialog_select);

			dialog.getWindow().setBackgroundDrawableResource(
					R.color.translucent_background);

			if (messageId != 0) {
				dialog.setMessage(messageId);
			}

			dialog.setButton1(bt1, btnls);
			dialog.setButton2(bt2, btnls);
			dialog.setButton3(bt3, btnls);

			dialog.setCancelable(cancelable);
			dialog.show();
			// Focus is requested after show because show runs onCreate, which binds the button
			// views that requestFocus looks up.
			dialog.requestFocus(focus);
		} catch (Exception e) {
			Logger.e(TAG, "ShowDialog SelectDialog exception");
			return null;
		}

		return dialog;
	}

	/**
	 * 按钮监听回调
	 */

	private static View.OnClickListener btnls = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (btnCallback != null && v != null) {
				try {

					if (v.getId() == button1.getId()) {
						btnStringId = BUTTON1;
					} else if (v.getId() == button2.getId()) {
						btnStringId = BUTTON2;
					} else if (v.getId() == button3.getId()) {
						btnStringId = BUTTON3;
					}
					btnCallback.callback(btnStringId);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// The dialog is cancelled after every click, whether or not the callback ran or threw.
			if (dialog != null) {
				dialog.cancel();
			}
		}
	};

	public SelectDialog(Context context, int theme, int layout_dialog) {
		super(context, theme, layout_dialog);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
