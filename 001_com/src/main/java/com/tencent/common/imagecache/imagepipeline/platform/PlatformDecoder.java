package com.tencent.common.imagecache.imagepipeline.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.imagecache.imagepipeline.image.CloseableBitmap;
import com.tencent.common.imagecache.imagepipeline.image.EncodedImage;
import com.tencent.common.imagecache.references.ResourceReleaser;

import java.io.InputStream;

/** Decodes encoded images with the platform's BitmapFactory at their sample size. */
public class PlatformDecoder {

	private static final ResourceReleaser<Bitmap> RECYCLER = new ResourceReleaser<Bitmap>() {
		@Override
		public void release(Bitmap bitmap) {
			bitmap.recycle();
		}
	};

	/** The decoded bitmap, or null when the bytes are no image. */
	public CloseableBitmap decode(EncodedImage image, int length) {
		InputStream in = image.getInputStream();
		if (in == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = image.getSampleSize();
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		return bitmap == null ? null : new CloseableBitmap(bitmap, RECYCLER);
	}
}
