/*
 * Checks ZxingUtils on generated QR bitmaps. qrBitmap renders text as a black-and-white code, and
 * decode scales the bitmap with igetAvaiableDimenBitmap, copies its ARGB pixels into an array and
 * passes them to idecode. The tests cover a 300 px code, a 1200 px code scaled down to MAX_SIDE, a
 * blank image that yields null, and idetect giving false then true.
 */
package com.tencent.mtt.external.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode runs the real bitmap code, so scaling and pixel reads behave as on a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZxingUtilsTest {

	static Bitmap qrBitmap(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return b;
	}

	static String decode(ZxingUtils decoder, Bitmap bitmap) {
		// Scaling first makes the pixel array match the scaled size; the width serves as the row
		// stride.
		Bitmap b = decoder.igetAvaiableDimenBitmap(bitmap);
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return decoder.idecode(pixels, b.getWidth(), b.getHeight());
	}

	@Test
	public void readsTheTextOfAGeneratedCodeAlsoWhenScaledDown() throws Exception {
		ZxingUtils decoder = new ZxingUtils();
		assertEquals("WIFI:T:WPA;S:home;P:secret;;", decode(decoder, qrBitmap("WIFI:T:WPA;S:home;P:secret;;", 300)));

		Bitmap large = qrBitmap("http://a.example/page", 1200);
		Bitmap scaled = decoder.igetAvaiableDimenBitmap(large);
		// The 1200 px square comes back exactly MAX_SIDE wide and still decodes.
		assertEquals(ZxingUtils.MAX_SIDE, scaled.getWidth());
		assertEquals("http://a.example/page", decode(decoder, large));
	}

	@Test
	public void findsNoCodeInAPlainImage() throws Exception {
		ZxingUtils decoder = new ZxingUtils();
		Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.WHITE);
		int[] pixels = new int[200 * 200];
		plain.getPixels(pixels, 0, 200, 0, 0, 200, 200);
		// An all-white 200 × 200 image gives 40000 white pixels: idetect reports no code and
		// decode returns null.
		assertFalse(decoder.idetect(pixels, 200, 200));
		assertNull(decode(decoder, plain));

		Bitmap code = qrBitmap("hello", 200);
		// The same array is reused and overwritten with the code's pixels.
		code.getPixels(pixels, 0, 200, 0, 0, 200, 200);
		assertTrue(decoder.idetect(pixels, 200, 200));
	}
}
