/*
 * Draws an update badge on top of this layout's first child, either a text pill or a small dot.
 * setText measures the text, chooses dot mode or pill mode, sizes the background and renders it
 * once into cachedBitmap. dispatchDraw first draws the children and then, when the badge is
 * active, calls drawBadge to paint that bitmap and the centred text. textPaint is static, so every
 * instance shares it; setText changes its text size and then restores it.
 */
package com.tencent.mtt.browser.desktop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mttkankan.R;

public class FastLinkUpdateBadge extends LinearLayout {
	public String itemKey;
	ImageView imageView;
	private boolean active = false;
	public int position = -1;
	/**
	 * Shared by every badge instance; drawBadge sets color, size and alignment on it before each
	 * text draw.
	 */
	protected static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected static Paint plainPaint = new Paint();
	protected Bitmap cachedBitmap = null;
	private int minWidth = 0;
	private boolean compactMode = false;
	private String text = null;
	protected int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_12);
	protected Bitmap iconBitmap = null;
	private int bgWidth = 0;
	private int bgHeight = 0;
	private float textWidth = 0;
	private int textOffset = 0;
	protected int textColor = 0xFFFFFFFF;
	protected static RectF tempRect = new RectF();
	protected static final int cornerRadius = ResourceUtils.getDimensionPixelSize(R.dimen.home_fastlink_item_snapshot_corner);
	protected Path clipPath = null;
	public boolean showBadge = true;
	private int maxWidth;
	private int offsetX;
	private int offsetY;
	private int pointOffsetX;
	private int pointOffsetY;

	public FastLinkUpdateBadge(Context context) {
		super(context);
	}

	
	/**
	 * Drawing a recycled bitmap throws, so recycled or null bitmaps are skipped.
	 */
	private void drawBitmapSafe(Canvas canvas,Bitmap bitmap,int x,int y,Paint paint){
		if (bitmap !=null && !bitmap.isRecycled())
			canvas.drawBitmap(bitmap, x, y, paint);	
	}

	
	private void recycleBitmap() {
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			// Nulling after recycle lets the null checks in drawBadge and buildBackground's
			// callers treat the badge as having no background.
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}

	/**
	 * Returns null when either size is below 1, when allocation fails (out-of-memory errors are
	 * reported) or when the drawable is missing, so callers must accept a null cachedBitmap.
	 */
	private Bitmap buildBackground() {
		if (bgWidth < 1 || bgHeight < 1) {
			return null;
		}
		Bitmap cb = null;
		try {
			cb = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
			if (cb == null) {
				return null;
			}
		} catch (OutOfMemoryError ofe) {
			CrashReporter.getInstance().handleOutOfMemory(ofe);
			return null;
		} catch (Exception e) {
			return null;
		}

		Canvas bcanvas = new Canvas(cb);
		bcanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
		Resources res = ResourceUtils.getResources();
		if (res == null) {
			return null;
		}
		// Pill mode stretches the background drawable over the whole bitmap.
		if (compactMode == false) {
			Drawable drawable = res.getDrawable(R.drawable.theme_icon_new_bkg_normal);
			if (drawable == null) {
				cb.recycle();
				return null;
			}
			drawable.setBounds(0, 0, bgWidth, bgHeight);
			drawable.draw(bcanvas);
		} else {
			Drawable drawable = res.getDrawable(R.drawable.theme_icon_new_small_bkg_normal);
			if (drawable == null) {
				cb.recycle();
				return null;
			}
			int dw = drawable.getIntrinsicWidth();
			int dh = drawable.getIntrinsicHeight();

			// Dot mode keeps the drawable's intrinsic size and right-aligns it. Its top sits at
			// two thirds of the vertical slack, using integer division: slack 10 gives 10/3*2 = 6.
			int left = (bgWidth - dw);
			int top = ((bgHeight - dh) / 3 * 2);
			drawable.setBounds(left, top, left + dw, top + dh);
			drawable.draw(bcanvas);
		}
		return cb;
	}

	private void recycleIcon() {
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
	}

	/**
	 * Scales the paint's alpha by alpha/255 and returns the old alpha so the caller can restore
	 * it. Integer division happens before Math.round: origin 200 and alpha 128 give 25600/255 =
	 * 100.
	 */
	protected int applyAlpha(Paint paint, int alpha) {
		int origin = paint.getAlpha();
		if (alpha > 255) { // clamp to the maximum alpha
			alpha = 255;
		}
		int new_alpha = Math.round(origin * alpha / 255);
		if (new_alpha > 255) {
			new_alpha = 255;
		}
		paint.setAlpha(new_alpha);
		return origin;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	protected void drawBadge(Canvas canvas, Paint paint) {
		if (StringUtils.isEmpty(text))
			return;

		View fastlinkItem = getChildAt(0);

		// With 255 the alpha is unchanged; the value is kept only to restore it afterwards.
		int origin_alpha = applyAlpha(paint, 255);

		int width = bgWidth;
		int height = bgHeight;
		int x;
		int y;
		if (compactMode == false) {
			// Centres the badge on the child's top-right corner, moved left by offsetX and down by
			// offsetY.
			x = (int) fastlinkItem.getX()+ fastlinkItem.getWidth() - width / 2 - offsetX;
			y = (int) fastlinkItem.getY() - height / 2 + offsetY;
		} else {
			x = (int) fastlinkItem.getX() + fastlinkItem.getWidth() - bgWidth / 2 - pointOffsetX;
			y = (int) fastlinkItem.getY() - bgHeight / 2 + pointOffsetY;
		}

		Bitmap bitmap = cachedBitmap;
		if (bitmap != null && !bitmap.isRecycled()) {
			drawBitmapSafe(canvas,bitmap, x, y, paint);
			
			if (compactMode == false) {
				Paint.Align align = paint.getTextAlign();
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setColor(textColor);
				paint.setTextSize(textSize);
				// Centres the text horizontally: a bgWidth of 40 and a textWidth of 20 put it at
				// x+10.
				float textX = x + (bgWidth - textWidth) / 2.0f;
				// The baseline sits half a text size below the badge's vertical centre, raised by
				// textOffset.
				y = y + height / 2 + textSize / 2 - textOffset;
				canvas.drawText(text, textX, y, paint);
				paint.setFakeBoldText(false);
				paint.setTextAlign(align);
			}

			paint.setAlpha(origin_alpha);
		}
	}

	public void setImageView(ImageView view) {
		imageView = view;
	}

	public void setText(String text) {
		recycleIcon();
		this.text = text;

		// Null or empty text goes to the branch at the bottom and clears the badge.
		if (!TextUtils.isEmpty(text)) {
			// dot-only text is shown as a small point badge
			if ("...".equals(text) || "..".equals(text) || ".".equals(text)) {
				compactMode = true;
			} else {
				compactMode = false;
			}

			if (compactMode == false) {
				int textMargin;
				// A single character gets a different margin from longer text.
				if (text.length() < 2) {
					textMargin = ResourceUtils.getDimensionPixelSize(R.dimen.home_fastlink_item_update_text_margin);
				} else {
					textMargin = ResourceUtils.getDimensionPixelSize(R.dimen.home_fastlink_item_update_text_margin_2);
				}
				minWidth = ResourceUtils.getDimensionPixelSize(R.dimen.home_fastlink_item_update_bg_min_width);
				bgHeight = ResourceUtils.getDimensionPixelSize(R.dimen.home_fastlink_item_update_bg_height);
				Paint paint = textPaint;
				float origin = paint.getTextSize();
				paint.setTextSize(textSize);
				int textWidth = BitmapMasker.getTextWidth(text, paint, textSize);
				// Text is cut only when maxWidth is set and the text exceeds maxWidth minus both
				// margins. Cut text longer than three characters has its last three replaced with
				// "...".
				if (maxWidth > 0 && textWidth > maxWidth - textMargin * 2) {
					text = StringUtils.textCutoff(text, paint, maxWidth - textMargin * 2);
					// An empty cut clears the text, so drawBadge returns early even though the old
					// bitmap is kept.
					if (StringUtils.isEmpty(text)) {
						this.text = null;
						return;
					}
					if (text.length() > 3) {
						text = text.substring(0, text.length() - 3);
						text = text + "...";
					}
					textWidth = BitmapMasker.getTextWidth(text, paint, textSize);
				}
				paint.setTextSize(origin);
				// bgWidth = max(minWidth, textWidth + 2*margin). With minWidth 30 and margin 6, a
				// text width of 12 gives 30 and a text width of 40 gives 52.
				if (minWidth < textWidth + textMargin + textMargin) {
					bgWidth = textWidth + textMargin + textMargin;
				} else {
					bgWidth = minWidth;
				}
				this.text = text;
				this.textWidth = textWidth;
				this.textOffset = ResourceUtils.getDimensionPixelSize(R.dimen.home_fastlink_item_update_text_offset);
				recycleBitmap();
				cachedBitmap = buildBackground();
			} else {
				// The dot background is a square whose side is the minimum pill width.
				bgWidth = ResourceUtils.getDimensionPixelSize(R.dimen.home_fastlink_item_update_bg_min_width);
				bgHeight = bgWidth;
				minWidth = 0;
				recycleBitmap();
				cachedBitmap = buildBackground();
			}
			// Both modes load the offsets that drawBadge uses to place the badge.
			offsetX = ResourceUtils.getDimensionPixelSize(R.dimen.frequent_top_text_offset_x);
			offsetY = ResourceUtils.getDimensionPixelSize(R.dimen.frequent_top_text_offset_y);
			pointOffsetX = ResourceUtils.getDimensionPixelSize(R.dimen.frequent_top_text_point_offset_x);
			pointOffsetY = ResourceUtils.getDimensionPixelSize(R.dimen.frequent_top_text_point_offset_y);
		} else {
			this.text = null;
			recycleBitmap();
			recycleIcon();
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// View.getX and getY, used by drawBadge, exist only from API 11. Calling the badge draw
		// after super puts the badge on top of the children.
		if (active && DeviceUtils.getSdkVersion() >= 11) {
			drawBadge(canvas, textPaint);
		}
	}
}
