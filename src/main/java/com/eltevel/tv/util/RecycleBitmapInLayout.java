/*
 * Frees image memory of ImageViews when a page is torn down. The drawables are first detached from
 * the view, then the bitmaps held by BitmapDrawables are recycled.
 */
package com.eltevel.tv.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 页面销毁时释放图片占用的内存
 */
public class RecycleBitmapInLayout {

	/**
	 * 取下 ImageView 的图片和背景，回收其中的 Bitmap；view 为 null 时不做任何事
	 */
	public static void recycleImageView(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable image = view.getDrawable();
		Drawable background = view.getBackground();
		// Detaching first means the view never draws a bitmap that has already been recycled.
		view.setImageDrawable(null);
		view.setBackgroundDrawable(null);
		recycle(image);
		recycle(background);
	}

	private static void recycle(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Other drawable types are left alone. A missing bitmap or one that is already
			// recycled is skipped, so a second call does no harm.
			drawable.setCallback(null);
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
