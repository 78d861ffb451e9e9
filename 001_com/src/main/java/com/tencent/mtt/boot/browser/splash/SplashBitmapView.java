/*
 * A splash view that paints its info's image bitmap at the top-left corner, over any child views,
 * and reports itself as showable only while that bitmap exists and is not recycled.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class SplashBitmapView extends SplashBaseView {

    Paint paint = new Paint();

	public SplashBitmapView(Context context) {
        super(context);
	}

    @Override
    public boolean show() {
        return info != null && info.image != null && !info.image.isRecycled();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        Bitmap bmp = info.image;
        if (bmp != null && !bmp.isRecycled()) {
            canvas.drawBitmap(bmp, 0, 0, paint);
        }
	}
}
