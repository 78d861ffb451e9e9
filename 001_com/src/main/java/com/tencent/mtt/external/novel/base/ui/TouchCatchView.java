package com.tencent.mtt.external.novel.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

/**
 * The first-use guide over the reading page: a mask that shows the tap zones (left third back,
 * middle the menu, right third forward) and catches every key and touch.
 */
public class TouchCatchView extends View {
	final int readerHeight;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final String guide;

	public TouchCatchView(Context context, int readerHeight, int maskColorId) {
		super(context);
		this.readerHeight = readerHeight;
		setBackgroundColor(ResourceUtils.getColor(maskColorId));
		setFocusable(true);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(36);
		paint.setStrokeWidth(3);
		guide = ResourceUtils.getString(R.string.novel_touch_guide);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = readerHeight > 0 ? Math.min(readerHeight, getHeight()) : getHeight();
		canvas.drawLine(w * 32 / 100, 0, w * 32 / 100, h, paint);
		canvas.drawLine(w * 68 / 100, 0, w * 68 / 100, h, paint);
		// one line a zone, so that the guide fits the screen's width
		String[] lines = guide.split(" · ");
		float y = h / 2 - (lines.length - 1) * paint.getFontSpacing() / 2;
		for (String line : lines) {
			canvas.drawText(line, Math.max(0, (w - paint.measureText(line)) / 2), y, paint);
			y += paint.getFontSpacing();
		}
	}
}
