/*
 * Static helpers. One draws a QR code bitmap with ZXing, one builds the device summary text that
 * goes into the feedback QR code, and one looks up dimension resources by field name through
 * reflection.
 */
package com.eltevel.tv.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;

import com.eltevel.tv.c.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class Utils {

	/**
	 * 生成内容为 content 的二维码图片（黑码白底）
	 */
	public static Bitmap getQRImage(String content, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// UTF-8 so content beyond ASCII, such as Chinese text, encodes correctly.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		// The bitmap takes the matrix's size rather than the requested width and height.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major layout: pixel (x, y) sits at y*w+x, so in a 200-wide image (3, 2) is
				// index 403.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		// ARGB_8888 uses 4 bytes per pixel, so a 400x400 code takes 640,000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 用户反馈二维码的内容：应用版本、设备型号、系统版本和屏幕分辨率
	 */
	public static String getFeedbackString(Context context) {
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found leaves the version empty rather than failing.
			version = "";
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		StringBuilder sb = new StringBuilder();
		sb.append("版本:").append(version).append('\n');
		sb.append("型号:").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
		sb.append("系统:Android ").append(Build.VERSION.RELEASE).append('\n');
		sb.append("分辨率:").append(dm.widthPixels).append('x').append(dm.heightPixels);
		return sb.toString();
	}

	/**
	 * 按名字（如 "px450"）找 R.dimen 里的尺寸id，没有这个名字时返回 defaultId
	 */
	public static int reflectDimen(String name, int defaultId) {
		try {
			// getInt(null) reads the static field. Any failure, such as a missing name or a field
			// that is not an int, returns defaultId.
			return R.dimen.class.getField(name).getInt(null);
		} catch (Exception e) {
			return defaultId;
		}
	}
}
