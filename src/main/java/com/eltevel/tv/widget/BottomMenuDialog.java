/*
 * Shows a menu dialog with three buttons and reports which one was clicked. The static ShowDialog
 * dismisses any dialog still showing, then builds a new one from a fixed style and layout. It
 * wires all three buttons to the shared listener and keeps the dialog and the caller's callback in
 * static fields. When a callback is set, the listener maps the clicked button to -1, -2 or -3 and
 * passes that value on. It then cancels the dialog. Releasing the menu key while the dialog shows
 * also cancels it.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baseproject.utils.Logger;
import com.eltevel.tv.c.R;
import com.youku.lib.widget.BaseDialog;

public class BottomMenuDialog extends BaseDialog {

	private static final String TAG = "SelectDialogs";

	private static ButtonCallback btnCallback;
	private static BottomMenuDialog dialog;
	private static int btnStringId;

	
	public static BottomMenuDialog getDialog() {
		return dialog;
	}

	private static View.OnClickListener btnls = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (btnCallback != null) {
				if (v.getId() == button1.getId()) {
					btnStringId = -1;
				} else if (v.getId() == button2.getId()) {
					btnStringId = -2;
				} else if (v.getId() == button3.getId()) {
					btnStringId = -3;
				}
				btnCallback.callback(btnStringId);
			}
			dialog.cancel();
		}

	};
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU &&
			event.getAction() == KeyEvent.ACTION_UP){
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public static BottomMenuDialog ShowDialog(Context con, int messageId,
			int bt1, int bt2, ButtonCallback callback) {
		// The two-button form passes 0 as the third button's value.
		return ShowDialog(con, messageId, bt1, bt2, 0, callback);
	}

	public static BottomMenuDialog ShowDialog(Context con, int messageId,
			int bt1, int bt2, int bt3, ButtonCallback callback) {
		btnCallback = callback;
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = new BottomMenuDialog(con, R.style.YoukuTVDialog,
					R.layout.dialog_pop_menu);
			if (messageId != 0)
				dialog.setMessage(messageId);
			dialog.setButton1(bt1, btnls);
			dialog.setButton2(bt2, btnls);
			dialog.setButton3(bt3, btnls);
			dialog.setCancelable(true);
			dialog.show();
			dialog.requestFocus(focus);
		} catch (Exception e) {
			Logger.e(TAG,"ShowDialog SelectDialog exception");
			// Any exception while building or showing the dialog is logged and returns null, so
			// callers must check the result.
			return null;
		}
		return dialog;
	}

	public BottomMenuDialog(Context context, int theme, int layout_dialog) {
		super(context, theme, layout_dialog);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
