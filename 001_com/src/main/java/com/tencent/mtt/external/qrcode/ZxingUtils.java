package com.tencent.mtt.external.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.detector.Detector;
import com.tencent.mtt.external.qrcode.inhost.IQRCodeExtension;

import java.util.EnumMap;
import java.util.Map;

/**
 * Finds and reads QR codes in images with the ZXing library. Images larger than MAX_SIDE on a side
 * are scaled down first; the bitmap to read is always a new one, which the caller may recycle.
 */
public class ZxingUtils implements IQRCodeExtension {
	static final int MAX_SIDE = 800;

	@Override
	public Bitmap igetAvaiableDimenBitmap(byte[] imageData) {
		if (imageData == null || imageData.length == 0) {
			return null;
		}
		return igetAvaiableDimenBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
	}

	@Override
	public Bitmap igetAvaiableDimenBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Always a bitmap of its own: the web menu recycles it once its pixels are read.
		if (side <= MAX_SIDE) {
			return bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	@Override
	public boolean idetect(int[] pixels, int width, int height) {
		try {
			new Detector(toBinary(pixels, width, height).getBlackMatrix()).detect(hints());
			return true;
		} catch (ReaderException e) {
			return false;
		}
	}

	@Override
	public String idecode(int[] pixels, int width, int height) {
		try {
			return new QRCodeReader().decode(toBinary(pixels, width, height), hints()).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private static BinaryBitmap toBinary(int[] pixels, int width, int height) throws NotFoundException {
		return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
	}

	private static Map<DecodeHintType, Object> hints() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		return hints;
	}
}
