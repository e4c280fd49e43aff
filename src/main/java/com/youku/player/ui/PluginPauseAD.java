/*
 * Builds a centred picture with a hint at the bottom into containerView, which stays GONE until
 * setVisible(true). showPauseAD fills the picture from the first entry of VideoAdData.pauseAD and
 * sends the show tracking on the first successful load. dismissPauseAD sends the end tracking only
 * if a show went out, so the two stay paired through the showing flag. Visibility is changed
 * separately, on the UI thread, and back or escape pressed while the layer is visible hands the
 * close to the activity.
 */
package com.youku.player.ui;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.image.ImageCallback;
import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.data.AdInfo;
import com.youku.player.data.VideoAdData;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.utils.Util4AD;

/**
 * The picture shown while the feature is paused (VideoAdData.pauseAD): it is loaded on
 * showPauseAD, its show and end tracking addresses go out when it appears and goes, and back
 * closes it.
 */
public class PluginPauseAD extends PluginAD {

	private final String TAG = PluginPauseAD.class.getSimpleName();

	/**
	 * Told when the picture could not be had; the ad is then not shown.
	 */
	public interface PauseImageCallBack {
		void loadImgFailed();
	}

	private ImageView imgPauseAD;
	/**
	 * True from the show tracking until the end tracking; it keeps each tracking call to once per
	 * appearance.
	 */
	private boolean showing;

	public PluginPauseAD(YoukuBasePlayerActivity context, MediaPlayerDelegate mediaPlayerDelegate) {
		super(context, mediaPlayerDelegate);
		// initView must run before addView because it is what creates containerView. The layer
		// then starts GONE, so nothing appears until setVisible(true).
		initView();
		addView(containerView);
		containerView.setVisibility(GONE);
	}

	@Override
	protected void initView() {
		FrameLayout layer = new FrameLayout(mActivity);
		imgPauseAD = new ImageView(mActivity);
		imgPauseAD.setScaleType(ImageView.ScaleType.FIT_CENTER);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		layer.addView(imgPauseAD, imageParams);
		TextView txvClose = new TextView(mActivity);
		txvClose.setText("按返回键关闭广告");
		txvClose.setTextColor(0xffffffff);
		// White text on black with alpha 0x99 keeps the hint readable over any picture.
		txvClose.setBackgroundColor(0x99000000);
		txvClose.setPadding(12, 6, 12, 6);
		layer.addView(txvClose, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
		containerView = layer;
	}

	public void showPauseAD(final PauseImageCallBack callBack) {
		String url = null;
		AdInfo pauseAD = VideoAdData.pauseAD;
		// Every link of the chain is checked because the ad data may be absent or empty. Only the
		// first entry's RS is used; a VAL of size 0 leaves url null.
		if (pauseAD != null && pauseAD.VAL != null && pauseAD.VAL.size() > 0 && pauseAD.VAL.get(0) != null) {
			url = pauseAD.VAL.get(0).RS;
		}
		// With no address there is no ad: the caller is told at once and no load starts, so
		// loadImgFailed can run inside this call.
		if (url == null || url.length() == 0) {
			callBack.loadImgFailed();
			return;
		}
		// The loader puts the picture into imgPauseAD itself; the callback only handles failure
		// and tracking.
		YoukuTVBaseApplication.getImageWorker(mActivity).loadImage(url, imgPauseAD, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// After destory, imgPauseAD is null, so a load that finishes late is reported as a
				// failure here.
				if (bitmap == null || imgPauseAD == null) {
					Logger.d(TAG, "pause ad image failed " + imageUrl);
					callBack.loadImgFailed();
					return;
				}
				// The flag makes the show tracking go out once even if the picture loads again
				// before dismissPauseAD clears it.
				if (!showing) {
					showing = true;
					Util4AD.disposePauseADSUS();
				}
			}
		});
	}

	public void dismissPauseAD() {
		// End tracking follows only a show that was sent, so dismissing an ad whose picture never
		// loaded reports nothing.
		if (showing) {
			showing = false;
			Util4AD.disposePauseADSUE();
		}
		if (imgPauseAD != null) {
			// Dropping the drawable releases the picture instead of keeping it in the view between
			// pauses.
			imgPauseAD.setImageDrawable(null);
		}
	}

	@Override
	public boolean ownDispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only a press while the layer is visible is taken; releases and every other key are not
		// consumed. Back or escape returns true, so it closes the ad and goes no further.
		if (event.getAction() == KeyEvent.ACTION_DOWN && containerView.getVisibility() == VISIBLE
				&& (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
			mActivity.dismissPauseAD();
			return true;
		}
		return false;
	}

	@Override
	public boolean ownKeyDown(int keyCode, KeyEvent event) {
		// Key-down is never consumed here; closing happens on dispatch.
		return false;
	}

	@Override
	public void setVisible(final boolean visible) {
		// Posted to the UI thread, so setVisible may be called from any thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setVisibilityOfView(containerView, visible ? VISIBLE : GONE);
			}
		});
	}

	@Override
	public void destory() {
		// dismissPauseAD runs first so a pending end tracking still goes out; only then is the
		// view dropped.
		dismissPauseAD();
		imgPauseAD = null;
	}
}
