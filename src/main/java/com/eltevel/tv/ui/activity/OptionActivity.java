/*
 * Shows a long toast with its own name when created; both dialog callbacks do nothing.
 */
package com.eltevel.tv.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

public class OptionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "OptionActivity", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClickDialogRetry() {
		
	}

	@Override
	public void onClickDialogCancel() {
		
	}
}
