/*
 * Checks two helpers on Utils under Robolectric. The first is a round trip: it builds the feedback
 * text, draws it as a QR bitmap, then decodes the pixels with ZXing and expects the same text
 * back. The second checks a dimension lookup by name with a fallback.
 */
package com.eltevel.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.eltevel.tv.c.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

	@Test
	public void feedbackQrImageDecodesBackToTheFeedbackText() throws Exception {
		String text = Utils.getFeedbackString(RuntimeEnvironment.getApplication());
		assertTrue(text, text.contains("Android"));
		Bitmap image = Utils.getQRImage(text, 240, 240);
		assertEquals(240, image.getWidth());
		// Copies the ARGB pixels row by row, with stride equal to the width, into the int array
		// that RGBLuminanceSource reads.
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
		assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void reflectDimenFindsADimenByNameOrFallsBack() {
		// A name that exists resolves to its own resource id; an unknown name yields the fallback
		// passed in.
		assertEquals(R.dimen.px450, Utils.reflectDimen("px450", R.dimen.px800));
		assertEquals(R.dimen.px800, Utils.reflectDimen("no_such_dimen", R.dimen.px800));
	}
}
