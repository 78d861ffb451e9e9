package com.tencent.mtt.external.qrcode.inhost;

import android.graphics.Bitmap;

/**
 * The QR-code decoder of the QR-code module (ZxingUtils): it scales an image to a size it can
 * search, tells whether the pixels hold a code, and reads the code's text.
 */
public interface IQRCodeExtension {
	/** The image of the encoded bytes, no larger than the decoder's size; null when unreadable. */
	Bitmap igetAvaiableDimenBitmap(byte[] imageData);

	/** The bitmap, scaled down when larger than the decoder's size. */
	Bitmap igetAvaiableDimenBitmap(Bitmap bitmap);

	/** True when the ARGB pixels of a width x height image hold a QR code. */
	boolean idetect(int[] pixels, int width, int height);

	/** The text of the QR code in the pixels, or null. */
	String idecode(int[] pixels, int width, int height);
}
