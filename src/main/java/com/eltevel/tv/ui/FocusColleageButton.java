/*
 * Button taking part in focus save and restore: it ignores saved state, and restoring simply
 * requests focus on itself and returns whether that succeeded.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Button;

public class FocusColleageButton extends Button implements IFocusColleage {

	public FocusColleageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FocusColleageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusColleageButton(Context context) {
		super(context);
	}

	@Override
	public void saveFocus(Bundle focusState) {
	}

	@Override
	public boolean restoreFocus() {
		return requestFocus();
	}
}
