package com.tencent.mtt.browser.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/** Small previews of image and video files. */
public class FileThumbnailUtils
{
	/** A preview at most size pixels on its longer side; null when the file is neither image nor video. */
	public static Bitmap createThumbnail(String path, int size) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth > 0 && bounds.outHeight > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			int longer = Math.max(bounds.outWidth, bounds.outHeight);
			options.inSampleSize = 1;
			while (size > 0 && longer / (options.inSampleSize * 2) >= size)
				options.inSampleSize *= 2;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			return bitmap == null || size <= 0 ? bitmap : ThumbnailUtils.extractThumbnail(bitmap, Math.min(size, bitmap.getWidth()), Math.min(size, bitmap.getHeight()));
		}
		Bitmap video = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		return video == null || size <= 0 ? video : ThumbnailUtils.extractThumbnail(video, size, size);
	}
}
