/*
 * Shows a feedback screen with a title, a fixed web address as text, and a square QR code built
 * from Utils.getFeedbackString, sized to the px356 dimension on both sides. If building the code
 * throws a resource or encoding error, the trace is printed and the image is left without a
 * background.
 */
package com.eltevel.tv.ui.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.eltevel.tv.c.R;
import com.eltevel.tv.util.Utils;

/**
 * 用户反馈页面
 * 
 */
public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submmit_advice);
		TextView tvTitle = (TextView) findViewById(com.youku.lib.R.id.left_title);
		tvTitle.setText(getString(R.string.feedback_title));

		String url = "www.video-portal.example/service_xl";
		// 网址
		TextView feedbackUrl = (TextView) findViewById(R.id.feedback_url);
		feedbackUrl.setText(url);
		// 二维码
		ImageView feedbackImage = (ImageView) findViewById(R.id.feedback_image);
		Bitmap bmp = null;
		try {
			// Both width and height come from the same dimension, so the bitmap is square; when
			// either exception is thrown, bmp stays null.
			bmp = Utils.getQRImage(Utils.getFeedbackString(this),
					(int) getResources().getDimension(com.youku.lib.R.dimen.px356),
					(int) getResources().getDimension(com.youku.lib.R.dimen.px356));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if (bmp != null) {
			feedbackImage.setBackgroundDrawable(new BitmapDrawable(bmp));
		}
	}
	
	/**
	 * Both dialog callbacks are required by BaseActivity and do nothing here.
	 */
	@Override
	public void onClickDialogRetry() {}

	@Override
	public void onClickDialogCancel() {}

}
