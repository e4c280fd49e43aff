/*
 * A dialog base that inflates a given layout and, in onCreate, fills an optional title, message
 * and up to three buttons from values recorded beforehand. The layout id, button string ids,
 * button views, focus target and cancelable flag are static, so every instance shares them. Each
 * constructor replaces the layout, and button ids set for one dialog are still seen by the next
 * unless set again. Setters must run before show, because onCreate reads them once when the
 * content is built.
 */
package com.youku.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.youku.lib.R;

public class BaseDialog extends Dialog {

	protected static int layout_dialog;

	/**
	 * The default -1 equals DialogInterface.BUTTON1, so requestFocus(focus) targets button1 unless
	 * setFocus changes it.
	 */
	public static int focus = -1;

	public static boolean cancelable = false;

	public static int btnStrId2;

	public static int btnStrId3;

	public static int btnStrId1;

	
	
	public static void cancelable(boolean Cancelable){
		cancelable = Cancelable;
	}
	
	public static void setFocus(int Focus) {
		focus = Focus;
	}
	
	public BaseDialog(Context context, int theme,int dialogLayout) {
		super(context, theme);
		layout_dialog = dialogLayout;
		this.context = context;
	}

	public interface ButtonCallback {
		public void callback(int buttonId);
	}
	
	public interface Callback {
		public void callback();
	}

	@Override
	protected void onStop() {

	}

	private String title;
	private String message;
	private View.OnClickListener l1;
	private View.OnClickListener l2;
	private View.OnClickListener l3;

	private Context context;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessage(int messageId) {
		this.message = context.getString(messageId);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void setTitle(int titleId) {
		this.title = context.getString(titleId);
	}

	/**
	 * button1 feeds the neutral slot, button2 the positive one and button3 the negative one; these
	 * only record an id and listener, and views are bound later in onCreate.
	 */
	public void setButton1(int strId,
			View.OnClickListener ls) {
		setNeutralButton(strId, ls);
	}

	public void setButton2(int strId,
			View.OnClickListener ls) {
		setPositiveButton(strId, ls);
	}

	public void setButton3(int strId,
			View.OnClickListener ls) {
		setNegativeButton(strId, ls);
	}

	public void setNeutralButton(int strId,
			View.OnClickListener ls) {
		btnStrId1 = strId;
		l1 = ls;
	}

	public void setPositiveButton(int strId,
			View.OnClickListener ls) {
		btnStrId2 = strId;
		l2 = ls;
	}

	public void setNegativeButton(int strId,
			View.OnClickListener ls) {
		btnStrId3 = strId;
		l3 = ls;
	}

	/**
	 * These hold the views found by the latest onCreate for each nonzero id, and stay null until
	 * one runs.
	 */
	public static Button button1;
	public static Button button2;
	public static Button button3;

	/**
	 * Values other than BUTTON1, BUTTON2 and BUTTON3 are ignored, and a button not yet bound is
	 * skipped.
	 */
	public void requestFocus(int focus) {
		switch (focus) {
		case DialogInterface.BUTTON1:
			if (button1 != null) {
				button1.setFocusable(true);
				button1.requestFocus();
			}
			break;
		case DialogInterface.BUTTON2:
			if (button2 != null) {
				button2.setFocusable(true);
				button2.requestFocus();
			}
			break;
		case DialogInterface.BUTTON3:
			if (button3 != null) {
				button3.setFocusable(true);
				button3.requestFocus();
			}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(layout_dialog);
		if (title != null) {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);

		}
		if (message != null) {
			TextView titleView = (TextView) findViewById(R.id.message);
			titleView.setText(message);
			titleView.setVisibility(View.VISIBLE);

		}
		// An id of 0 leaves the button as the layout has it; a null listener leaves the button
		// without a click handler.
		if (btnStrId1 != 0) {
			button1 = (Button) findViewById(R.id.button1);
			button1.setVisibility(View.VISIBLE);
			button1.setText(context.getString(btnStrId1));
			if (l1 != null) {
				button1.setOnClickListener(l1);
			}
		}
		if (btnStrId2 != 0) {
			button2 = (Button) findViewById(R.id.button2);
			button2.setVisibility(View.VISIBLE);
			button2.setText(context.getString(btnStrId2));
			if (l2 != null) {
				button2.setOnClickListener(l2);
			}
		}
		if (btnStrId3 != 0) {
			button3 = (Button) findViewById(R.id.button3);
			button3.setVisibility(View.VISIBLE);
			button3.setText(context.getString(btnStrId3));
			if (l3 != null) {
				button3.setOnClickListener(l3);
			}
		}
	}
}
