/*
 * Draws the zoom percentage centred over the image and redraws whenever setZoomPercent changes it.
 */
package com.tencent.mtt.external.reader.dex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

/** The toolbar's zoom reset item: the zoom icon with the current zoom percentage over it. */
public class ZoomResetView extends QBImageView {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int percent = 100;

  public ZoomResetView(Context context) {
    super(context);
    paint.setTextAlign(Paint.Align.CENTER);
    // The size is ten density-independent units: at a density of 2 the text is 20 pixels.
    paint.setTextSize(context.getResources().getDisplayMetrics().density * 10);
  }

  public void setZoomPercent(int percent) {
    this.percent = percent;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paint.setColor(isEnabled() ? 0xff333333 : 0x7f333333);
    // ascent is negative, so subtracting half of ascent plus descent centres the text vertically.
    // With height 40, ascent -9 and descent 3, the baseline is 20 + 3 = 23.
    canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
  }
}
