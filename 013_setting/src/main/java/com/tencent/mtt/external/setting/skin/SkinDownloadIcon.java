/*
 * Draws a full ring in the normal skin-icon colour, then an arc in the selected colour from the
 * top, clockwise. The arc's length is the share of previewView's downloadedBytes in its totalSize.
 * Both fields are read again on every draw.
 */
package com.tencent.mtt.external.setting.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.setting.inhost.SettingRes;

/**
 * The download progress ring over a skin preview: the arc follows the preview's displayed bytes
 * against the skin's total size.
 */
public class SkinDownloadIcon extends View {
	public SkinPreviewView previewView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public SkinDownloadIcon(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	/** 0 to 360, from the preview's progress. */
	float sweep() {
		// A missing preview or a zero or negative total gives an empty arc, with no division by
		// zero.
		if (previewView == null || previewView.totalSize <= 0) {
			return 0;
		}
		// For example, 512 of 2048 bytes gives 90 degrees; a count past the total is capped at a
		// full circle.
		return Math.min(360f, 360f * previewView.downloadedBytes / previewView.totalSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the oval's edge, so insetting by a whole stroke width keeps it
		// inside the view.
		float inset = paint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		// This centres a square oval: a 100x60 view with stroke 8 gives size 44 and oval (28, 8,
		// 72, 52).
		oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		paint.setColor(ResourceUtils.getColor(SettingRes.ColorIds.skin_icon_normal));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(ResourceUtils.getColor(SettingRes.ColorIds.skin_icon_selected));
		canvas.drawArc(oval, -90, sweep(), false, paint);
	}
}
