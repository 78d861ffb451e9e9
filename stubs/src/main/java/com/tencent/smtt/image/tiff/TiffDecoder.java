/*
 * Stand-in for the web-core SDK's TIFF decoder (com.tencent.smtt.image.tiff.TiffDecoder). The
 * platform has no TIFF codec, so decode gives what BitmapFactory can read of the file (null for
 * TIFF), and the caller falls back to its other paths.
 */
package com.tencent.smtt.image.tiff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TiffDecoder {

	private final String mPath;

	public TiffDecoder(Context context, String path, Object options) {
		mPath = path;
	}

	public Bitmap decode(int width, int height) {
		return mPath == null ? null : BitmapFactory.decodeFile(mPath);
	}

	public void release() {
	}
}
