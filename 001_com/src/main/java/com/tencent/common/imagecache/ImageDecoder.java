/*
 * Decodes image files into thumbnails of a requested width and height, choosing a decode path by
 * the type code BitmapUtils reports for the file. Types 1 and 5 have their own decoders and fall
 * back to a generic sampled PlatformDecoder decode when those yield nothing; unlisted types go
 * straight to the fallback; type 2 uses libwebp and returns on its own. Sample sizes come from
 * getSampleRatio and calculateInSampleSize, based on the shorter requested side. A decoded bitmap
 * whose size differs from the request is scaled to cover the target and center-cropped through
 * transformBitmap into RGB_565 bitmaps from createPooledBitmap. Returned CloseableBitmap and
 * CloseableReference objects belong to the caller, who must close them.
 */
package com.tencent.common.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;

import com.tencent.common.imagecache.imagepipeline.image.CloseableBitmap;
import com.tencent.common.imagecache.imagepipeline.image.EncodedImage;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBufferFactory;
import com.tencent.common.imagecache.imagepipeline.memory.ViewPool;
import com.tencent.common.imagecache.imagepipeline.platform.PlatformDecoder;
import com.tencent.common.imagecache.imagepipeline.producers.ThumbnailDecoder;
import com.tencent.common.imagecache.references.CloseableReference;
import com.tencent.common.imagecache.references.ResourceReleaser;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.uifw2.apicompat.ApiCompat;
import com.tencent.smtt.export.external.libwebp;
import com.tencent.smtt.image.tiff.TiffDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageDecoder implements ThumbnailDecoder {
    /**
     * Reads outWidth and outHeight, so bounds must already be decoded. It returns how many whole
     * times maxLength fits the smaller side: 4000x3000 with maxLength 500 gives floor 8 and floor
     * 6, so 6. An image narrower than maxLength on either side gives 0.
     */
    private static int getSampleRatio(BitmapFactory.Options options, int maxLength) {
        double heightsizeRatio = Math.floor((double) options.outWidth / (double) maxLength);
        double heightratio = Math.floor((double) options.outHeight / (double) maxLength);
        return (int) Math.min(heightsizeRatio, heightratio);
    }

    /**
     * Returns an RGB_565 bitmap, which has no alpha channel, paired with a releaser that matches
     * its source. On Lollipop and later it is a fresh bitmap recycled on close. On older releases
     * it is a pooled bitmap handed back to the pool on close, or, with no pool, one from the
     * bitmap factory configured in ImageCacheManager.
     */
    private static CloseableReference<Bitmap> createPooledBitmap(final ViewPool bitmapPool, int width, int height) {
        final ViewPool.BitmapPool pool = bitmapPool.getBitmapPool();
        Bitmap bitmap;
        CloseableReference<Bitmap> reference;
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // allocate a 1 x (width * height) bitmap and reshape it to the requested size
            bitmap = Bitmap.createBitmap(1, width * height, config);
            ApiCompat.reConfigureBitmap(bitmap, width, height, config);
            reference = CloseableReference.of(bitmap, new ResourceReleaser<Bitmap>() {
                @Override
                public void release(Bitmap bmp) {
                    bmp.recycle();
                }
            });
        } else {
            if (pool != null) {
                bitmap = pool.get(width, height, config);
                reference = CloseableReference.of(bitmap, new ResourceReleaser<Bitmap>() {
                    @Override
                    public void release(Bitmap bmp) {
                        if (pool != null) {
                            pool.release(bmp);
                        }
                    }
                });
            } else {
                reference = ImageCacheManager.getInstance().getConfig().getPoolFactory().bitmapFactory
                        .createBitmap((short) width, (short) height, config);
            }
        }
        return reference;
    }

    /**
     * Copies the region x, y, width, height of bitmap into a new pooled bitmap, optionally through
     * matrix, and the caller must close the returned reference. Only the right and bottom edges
     * are checked, so x and y must be non-negative.
     */
    public static CloseableReference<Bitmap> transformBitmap(ViewPool bitmapPool, Bitmap bitmap, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        if (x + width > bitmap.getWidth()) {
            throw new IllegalArgumentException("x + width must be <= bitmap.width()");
        } else if (y + height > bitmap.getHeight()) {
            throw new IllegalArgumentException("y + height must be <= bitmap.height()");
        } else {
            CloseableReference<Bitmap> output;
            Bitmap b;
            Canvas canvas = new Canvas();
            Rect srcRect = new Rect(x, y, x + width, y + height);
            RectF dstRect = new RectF(0.0f, 0.0f, (float) width, (float) height);
            Paint paint = null;
            // With no matrix the output is exactly width by height and the draw is a plain copy
            // with a null paint.
            if (matrix == null || matrix.isIdentity()) {
                output = createPooledBitmap(bitmapPool, width, height);
                b = output.get();
            } else {
                boolean transformed = !matrix.rectStaysRect();
                RectF deviceRectF = new RectF();
                // The output size is the bounding box of the destination rect after the matrix: a
                // 100x50 region under a 2x scale gives 200x100, and a 90-degree rotation gives
                // 50x100.
                matrix.mapRect(deviceRectF, dstRect);
                width = Math.round(deviceRectF.width());
                height = Math.round(deviceRectF.height());
                output = createPooledBitmap(bitmapPool, width, height);
                b = output.get();
                // Translating before concatenating maps points by the matrix first and then shifts
                // them. Content that would land at negative coordinates, as under rotation,
                // therefore starts at the origin instead of being clipped.
                canvas.translate(-deviceRectF.left, -deviceRectF.top);
                canvas.concat(matrix);
                paint = new Paint();
                paint.setFilterBitmap(filter);
                // Antialiasing is turned on only when the matrix rotates or skews, so edges are no
                // longer axis aligned.
                if (transformed) {
                    paint.setAntiAlias(true);
                }
            }
            // The canvas is bound to the output after its transform is set; the draw stretches
            // srcRect into dstRect, which the transform then maps.
            canvas.setBitmap(b);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            return output;
        }
    }

    /**
     * Scales bitmap so it covers nPicWidth by nPicHeight, then crops the centered target area. Any
     * scale already in imageMatrix is replaced by setScale, or the matrix is dropped.
     */
    private static CloseableReference<Bitmap> centerCropBitmap(ViewPool bitmapPool, Matrix imageMatrix, Bitmap bitmap, int nPicWidth, int nPicHeight) {
        float width = (float) bitmap.getWidth();
        float height = (float) bitmap.getHeight();
        // scale factors close to 1 are skipped
        if (width / height > ((float) nPicWidth) / ((float) nPicHeight)) {
            float outimagescale = ((float) nPicHeight) / height;
            if (outimagescale < 0.9f || outimagescale > 1.0f) {
                imageMatrix.setScale(outimagescale, outimagescale);
            } else {
                imageMatrix = null;
            }
        } else {
            float outimagescale = ((float) nPicWidth) / width;
            if (outimagescale < 0.9f || outimagescale > 1.0f) {
                imageMatrix.setScale(outimagescale, outimagescale);
            } else {
                imageMatrix = null;
            }
        }
        CloseableReference<Bitmap> refNewBitmap = transformBitmap(bitmapPool, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
        try {
            Bitmap newBitmap = refNewBitmap.get();
            // The excess on each axis is split in half to center the crop; for 267x200,
            // paddingWidth is 67 and the crop starts at x 33.
            int paddingWidth = Math.max(0, newBitmap.getWidth() - nPicWidth);
            int paddingHeight = Math.max(0, newBitmap.getHeight() - nPicHeight);
            return transformBitmap(bitmapPool, newBitmap, paddingWidth / 2, paddingHeight / 2, nPicWidth, nPicHeight, null, true);
        } finally {
            // The intermediate bitmap is released once the cropped copy exists, or when the crop
            // throws.
            refNewBitmap.close();
        }
    }

    /**
     * result is closed in the finally block whether or not the copy succeeds, so callers pass the
     * wrapper that owns image and must not use it afterwards. For a null image, null is returned
     * and result is left open.
     */
    public static CloseableBitmap scaleBitmap(CloseableBitmap result, ViewPool bitmapPool, Bitmap image, int width, int height) {
        Matrix matrix;
        float scale;
        if (image == null) {
            return null;
        }
        // Fits the shorter side of image to the matching target side; centerCropBitmap then sets
        // the matrix scale from its own aspect comparison.
        if (image.getWidth() < image.getHeight()) {
            scale = ((float) width) / ((float) image.getWidth());
        } else {
            scale = ((float) height) / ((float) image.getHeight());
        }
        matrix = new Matrix();
        matrix.setScale(scale, scale);
        try {
            CloseableBitmap scaled = new CloseableBitmap(centerCropBitmap(bitmapPool, matrix, image, width, height));
            return scaled;
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    /**
     * Decodes filepath at a sample size derived from maxLength, from either the embedded EXIF
     * thumbnail or the file itself, whichever is wider after sampling. Returns null for a null or
     * empty path or an unreadable file.
     */
    private static CloseableBitmap decodeFromFile(String filepath, int maxLength, PooledByteBufferFactory factory, PlatformDecoder platformDecoder) {
        if (filepath == null || StringUtils.isEmpty(filepath)) {
            return null;
        }
        byte[] thumbnail = null;
        try {
            // A read failure leaves thumbnail null, so the full file is used.
            thumbnail = new ExifInterface(filepath).getThumbnail();
        } catch (IOException e) {
        }
        BitmapFactory.Options exifOptions = new BitmapFactory.Options();
        BitmapFactory.Options options = new BitmapFactory.Options();
        int exifThumbnailWidth = 0;
        if (thumbnail != null) {
            exifOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, exifOptions);
            exifOptions.inSampleSize = calculateInSampleSize(exifOptions, maxLength);
            exifThumbnailWidth = exifOptions.outWidth / exifOptions.inSampleSize;
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        options.inSampleSize = calculateInSampleSize(options, maxLength);
        CloseableBitmap decoded;
        // the EXIF thumbnail is used only when it is at least as wide as the sampled file
        if (thumbnail == null || exifThumbnailWidth < options.outWidth / options.inSampleSize) {
            decoded = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(new File(filepath));
                PooledByteBuffer pooledByteBufferRef = factory.newByteBuffer(fileInputStream);
                EncodedImage closeableRef = new EncodedImage(CloseableReference.of(pooledByteBufferRef));
                try {
                    // The sample size reaches the decoder through the EncodedImage; the options
                    // object only measured bounds.
                    closeableRef.setSampleSize(options.inSampleSize);
                    decoded = platformDecoder.decode(closeableRef, pooledByteBufferRef.size());
                } finally {
                    // Both wrappers are closed after the decode, even if it throws.
                    closeableRef.close();
                    pooledByteBufferRef.close();
                }
            } catch (IOException e) {
                return null;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            return decoded;
        } else {
            // Wraps the EXIF bytes instead of the file and decodes them at the thumbnail's own
            // sample size.
            PooledByteBuffer pooledByteBufferRef2 = factory.newByteBuffer(thumbnail);
            EncodedImage closeableRef2 = new EncodedImage(CloseableReference.of(pooledByteBufferRef2));
            try {
                closeableRef2.setSampleSize(exifOptions.inSampleSize);
                decoded = platformDecoder.decode(closeableRef2, pooledByteBufferRef2.size());
                return decoded;
            } finally {
                closeableRef2.close();
                pooledByteBufferRef2.close();
            }
        }
    }

    // powers of two up to 8, multiples of 8 above that
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxLength) {
        // Examples: ratio 0 or 1 gives 1, ratio 6 doubles through 2 and 4 to 8, and ratio 15
        // rounds up to 16. The sampled image can therefore end up smaller than maxLength on its
        // shorter side.
        int ratio = getSampleRatio(options, maxLength);
        int inSampleSize = 1;
        if (ratio > 8) {
            return ((ratio + 7) / 8) * 8;
        }
        while (inSampleSize < ratio) {
            inSampleSize <<= 1;
        }
        return inSampleSize;
    }

    /**
     * Decodes WebP bytes through libwebp into an ARGB_8888 bitmap and resizes it by scaleNumber
     * when that differs from 1 by more than 0.001. Returns null for non-WebP input or a failed
     * decode.
     */
    public static Bitmap decodeWebP(byte[] b, int len, Bitmap.Config bitmapConfig, float scaleNumber) {
        Bitmap tempBitmap = null;
        Bitmap bitmap = null;
        if (BitmapUtils.isWebP(b)) {
            // One-element arrays act as out-parameters through which decodeBase reports the image
            // size.
            int[] width = new int[]{0};
            int[] height = new int[]{0};
            try {
                tempBitmap = Bitmap.createBitmap(libwebp.getInstance(null).decodeBase(b, width, height), width[0], height[0], Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            }
            bitmap = tempBitmap;
            if (tempBitmap != null && Math.abs(scaleNumber - 1.0f) > 0.001f) {
                // Each side is truncated and clamped to at least 1: 101x51 at 0.5 gives 50x25, and
                // 1x1 at 0.5 stays 1x1.
                int dstWidth = (int) (((float) tempBitmap.getWidth()) * scaleNumber);
                int dstHeight = (int) (((float) tempBitmap.getHeight()) * scaleNumber);
                if (dstWidth <= 0) {
                    dstWidth = 1;
                }
                if (dstHeight <= 0) {
                    dstHeight = 1;
                }
                if (dstWidth > 0 && dstHeight > 0) {
                    try {
                        bitmap = Bitmap.createScaledBitmap(tempBitmap, dstWidth, dstHeight, true);
                    } catch (OutOfMemoryError e) {
                        bitmap = tempBitmap;
                    } catch (Exception e) {
                        bitmap = tempBitmap;
                    }
                    // The unscaled bitmap is recycled only when a distinct scaled bitmap replaced
                    // it; after a failed resize it is returned as is.
                    if (bitmap != tempBitmap) {
                        tempBitmap.recycle();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Uses min(width, height) as the sampling length, so a 3000x2000 file on the generic path with
     * size 100 gets ratio 20 and sample size 24.
     */
    @Override
    public CloseableBitmap decodeThumbnail(String filePath, int width, int height, PooledByteBufferFactory factory, ViewPool bitmapPool, PlatformDecoder platformDecoder) {
        int size = Math.min(width, height);
        Bitmap originalBitmap = null;
        CloseableBitmap thumbnailImage = null;
        int fileType = BitmapUtils.getImageType(filePath);
        // Recycles bitmaps that came from no pool when their wrapper closes.
        ResourceReleaser<Bitmap> recycler = new ResourceReleaser<Bitmap>() {
            @Override
            public void release(Bitmap bitmap) {
                bitmap.recycle();
            }
        };
        if (fileType == 1) {
            thumbnailImage = decodeFromFile(filePath, size, factory, platformDecoder);
            if (thumbnailImage != null) {
                originalBitmap = thumbnailImage.getBitmap();
            }
        } else if (fileType == 5) {
            TiffDecoder tiffDecoder = new TiffDecoder(null, filePath, null);
            // The TIFF decoder is released right after decoding; its bitmap has no wrapper yet, so
            // thumbnailImage stays null.
            originalBitmap = tiffDecoder.decode(width, height);
            tiffDecoder.release();
        } else if (fileType == 2) {
            FileInputStream fileInputStream = null;
            thumbnailImage = null;
            try {
                fileInputStream = new FileInputStream(new File(filePath));
                // The whole file is read at the length available() reports, decoded at full scale,
                // and then passed to createScaleBitmap with the requested size.
                int len = fileInputStream.available();
                byte[] buf = new byte[len];
                fileInputStream.read(buf);
                Bitmap baseBitmap = decodeWebP(buf, len, Bitmap.Config.ARGB_8888, 1.0f);
                Bitmap scaledBitmap = BitmapUtils.createScaleBitmap(baseBitmap, width, height, 0);
                thumbnailImage = new CloseableBitmap(scaledBitmap, recycler);
                if (scaledBitmap != baseBitmap) {
                    baseBitmap.recycle();
                }
            } catch (Exception ex) {
                thumbnailImage = null;
            } catch (OutOfMemoryError e) {
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }
            // This path skips the generic fallback and the final size check.
            return thumbnailImage;
        }
        if (originalBitmap == null) {
            FileInputStream fileInputStream2 = null;
            try {
                fileInputStream2 = new FileInputStream(filePath);
                FileDescriptor fd = fileInputStream2.getFD();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                // A cancelled bounds pass or unreadable dimensions (-1) mean the file is treated
                // as undecodable.
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }
                options.inSampleSize = calculateInSampleSize(options, size);
                PooledByteBuffer pooledByteBufferRef = factory.newByteBuffer(fileInputStream2);
                EncodedImage closeableRef = new EncodedImage(CloseableReference.of(pooledByteBufferRef));
                try {
                    closeableRef.setSampleSize(options.inSampleSize);
                    thumbnailImage = platformDecoder.decode(closeableRef, pooledByteBufferRef.size());
                    originalBitmap = thumbnailImage.getBitmap();
                } finally {
                    closeableRef.close();
                    pooledByteBufferRef.close();
                }
            } catch (IOException ex) {
                // leaves originalBitmap unset
            } catch (OutOfMemoryError e) {
                // leaves originalBitmap unset
            } finally {
                if (fileInputStream2 != null) {
                    try {
                        fileInputStream2.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        if (originalBitmap == null) {
            return null;
        }
        // Any mismatch, including a decode already smaller than requested, goes through
        // scaleBitmap, which closes thumbnailImage after copying.
        if (originalBitmap.getWidth() != width || originalBitmap.getHeight() != height) {
            return scaleBitmap(thumbnailImage, bitmapPool, originalBitmap, width, height);
        }
        // Exact-size decodes keep their decoder's wrapper; only the TIFF bitmap, which has none,
        // gets the recycling wrapper below.
        if (thumbnailImage != null) {
            return thumbnailImage;
        }
        return new CloseableBitmap(originalBitmap, recycler);
    }
}
