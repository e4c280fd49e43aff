/*
 * On-screen keyboard that labels the keys of an inflated grid of row layouts from a string array,
 * in row order, and forwards clicks to a KeyFunctionListener. Labels equal to the first five
 * entries call the Chinese, blank, clear, delete and search callbacks, and any other key sends its
 * own label. It remembers the last key that received a key event, refocuses it on each attach and
 * keeps D-pad up from leaving the top row.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevel.tv.c.R;

public class InputKeys extends RelativeLayout {
	private LinearLayout layout;
	private KeyFunctionListener listener;

	private String[] btns;
	private View savedView;
	
	public InputKeys(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InputKeys(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputKeys(Context context) {
		super(context);
	}
	
	/**
	 * The layout is inflated on the first attach; on each attach focus goes to the saved key, or to the first
	 * key of row 1 if none is saved.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (layout == null) {
			init();
		}
		restoreFocus();
	}

	public void saveFocus(View key){
		savedView = key;
	}
	
	public void restoreFocus(){
		if(savedView!=null){
			savedView.requestFocus();
		}else{
			getAKey().requestFocus();
		}
	}
	
	public void setKeyFunctionHandler(KeyFunctionListener l) {
		this.listener = l;
	}

	private void init() {
		btns = getResources().getStringArray(R.array.button_text);
		inflate(getContext(), R.layout.input_keys, this);
		layout = (LinearLayout) findViewById(R.id.table_layout);

		setId(R.id.input_keys);

		// 按行依次填充每个按键
		int nowRow = 0;
		int nowColumn = 0;
		LinearLayout tr;
		for (int i = 0; i < btns.length; i++) {
			tr = (LinearLayout) layout.getChildAt(nowRow);

			// Past a row's last child, filling moves to column 0 of the next row: with rows of 5
			// and 6 keys, label 5 lands on row 1, column 0; the rows must hold at least as many
			// keys as there are labels.
			if (nowColumn >= tr.getChildCount()) {
				nowColumn = 0;
				nowRow++;

				tr = (LinearLayout) layout.getChildAt(nowRow);
				nowColumn = setInputKey(nowColumn, i, tr);
			} else {
				nowColumn = setInputKey(nowColumn, i, tr);
			}
		}
	}

	private int setInputKey(int nowColumn, int i, LinearLayout tr) {
		TextView tv = (TextView) tr.getChildAt(nowColumn);
		tv.setText(btns[i]);
		tv.setTag(btns[i]);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = v.getTag().toString();
				if (listener != null) {
					// Matching is by label text, so any key whose label equals one of the first
					// five runs that function; nothing happens without a listener.
					if (tag.equals(btns[0]))
						listener.onChineseClicked();
					else if (tag.equals(btns[1])) {
						listener.onBlankClicked();
					} else if (tag.equals(btns[2])) {
						listener.onClearClicked();
					} else if (tag.equals(btns[3])) {
						listener.onDeleteClicked();
					} else if (tag.equals(btns[4])) {
						listener.onSearchClicked();
					} else {
						listener.onOtherKeyClicked(tag);
					}
				}

			}
		});
		tv.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every key event, down or up, saves this key for restoreFocus; returning false
				// lets normal focus movement run.
				saveFocus(v);
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						LinearLayout one = (LinearLayout)v.getParent();
						LinearLayout root = (LinearLayout) one.getParent();
						int index = root.indexOfChild(one);
						// Up on the top row is consumed so focus stays inside the keyboard.
						if(index == 0){
							return true;
						}
					}
				}
				return false;
			}
		});
		return ++nowColumn;
	}
	
	public View getSearchKey(){
		LinearLayout root = (LinearLayout) findViewById(R.id.table_layout);
		LinearLayout row = (LinearLayout)root.getChildAt(0);
		return row.getChildAt(4);
	}
	public View getAKey(){
		LinearLayout root = (LinearLayout) findViewById(R.id.table_layout);
		LinearLayout row = (LinearLayout)root.getChildAt(1);
		return row.getChildAt(0);
	}

	public interface KeyFunctionListener {

		public void onClearClicked();

		public void onDeleteClicked();

		public void onBlankClicked();

		public void onSearchClicked();

		public void onOtherKeyClicked(String key);
		
		public void onChineseClicked();

	}
}
