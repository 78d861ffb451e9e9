/*
 * Image view that stretches its image to fill its bounds and, while the hold flag is on, draws a
 * small hold icon over it in the bottom-right corner. The icon bitmap and its margin are loaded on
 * the first draw that needs them and kept afterwards.
 */
package com.tencent.mtt.browser.desktop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

public class FrequentHoldView extends ImageView {
    private boolean showHold = false;
    private Bitmap holdIcon;
    private int holdMargin = 0;

    protected static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FrequentHoldView(Context context) {
        super(context);

        setScaleType(ScaleType.FIT_XY);
    }

    private void drawBitmapSafely(Canvas canvas, Bitmap bitmap, int left, int top, Paint paint) {
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, left, top, paint);
    }

    /**
     * Only stores the flag; the icon appears or disappears at the next redraw, which this setter
     * does not request.
     */
    public void setShowHold(boolean showHold) {
        this.showHold = showHold;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        if (showHold) {
            if (holdIcon == null) {
                holdIcon = ResourceUtils.getBitmap(R.drawable.frequent_hold_icon);
                holdMargin = ResourceUtils.getDimensionPixelSize(R.dimen.frequent_hold_margin);

            }
            if (holdIcon != null) {
                // The icon's right and bottom edges sit holdMargin pixels inside the view. For
                // example, a 100px-wide view with a 20px icon and a 4px margin puts the icon's
                // left edge at 76.
                drawBitmapSafely(canvas, holdIcon, getWidth() - holdIcon.getWidth() - holdMargin, getHeight() - holdIcon.getHeight() - holdMargin, paint);
            }
        }
    }
}
