/*
 * Holds one decoded bitmap and an optional degree and flags pair, and reports its size and encoded
 * bytes. A missing bitmap reads as zero width and height and as null bytes.
 */
package com.tencent.common.imagecache;

import android.graphics.Bitmap;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.common.utils.bitmap.QImageParams;

public class DecodedImage {
    private Bitmap bitmap;
    private QImageParams params;

    public byte[] toBytes() {
        return this.bitmap != null ? BitmapUtils.Bitmap2Bytes(this.bitmap) : null;
    }

    public DecodedImage(Bitmap bmp) {
        this.bitmap = bmp;
        this.params = null;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Replaces any earlier params; the constructor leaves params null until this is called.
     */
    public void setParams(int degree, int flags) {
        this.params = new QImageParams(degree, flags);
    }

    public int getWidth() {
        return this.bitmap != null ? this.bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return this.bitmap != null ? this.bitmap.getHeight() : 0;
    }
}
