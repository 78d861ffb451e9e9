/*
 * Draws a custom button entirely in onDraw, in this order: a background drawable, a centred icon,
 * centred text, an optional filled shape, and a translucent pressed overlay. While the button is
 * pressed, the background and icon are drawn at reduced alpha and the pressed colour is drawn on
 * top. onTouchEvent requests a redraw on down, up and cancel so that this change appears. A
 * background set through the View setters is kept in a field and painted by onDraw rather than by
 * View.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mttkankan.R;

public class SplashButton extends View {

    int gravity = 0;
    int shape = 0;

	int cornerRadius = 0;
    Paint textPaint = null;
    Paint.FontMetricsInt fontMetrics = null;

    String text = null;
    /**
     * The default text colour is black at half alpha (0x80).
     */
    int textColor = 0x80000000;
    int textWidth = 0;
    int textHeight = 0;
    int textSize = 0;

    RectF bounds = null;

    int borderWidth = 0;
    int fillColor = 0x00000000;
    /**
     * A white overlay at alpha 0x19 (25 of 255), drawn over the shape while the button is pressed.
     */
    int pressedColor = 0x19FFFFFF;

    private int backgroundResId = 0;

    private Drawable backgroundDrawable = null;
    private Drawable iconDrawable = null;

	public SplashButton(Context context) {
		this(context, null);
	}

	public SplashButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SplashButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		setFocusable(true);
		setClickable(true);

		textPaint = new Paint();
        textPaint.setAntiAlias(true);
		setPadding(0, 0, 0, 0);
	}

	private void drawText(Canvas canvas, Paint paint) {
		if (text != null) {
			paint.setStrokeWidth(1);
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);

			if (fontMetrics == null)
				fontMetrics = new Paint.FontMetricsInt();
			paint.getFontMetricsInt(fontMetrics);

			// This baseline centres the font's top-to-bottom box vertically. Because top is
			// negative, a height of 40 with top -30 and bottom 8 gives a baseline of (40 - 8 + 30)
			// / 2 = 31.
			int y = (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
			// Align.CENTER makes x the horizontal centre of the text.
			canvas.drawText(text, getWidth() / 2, y, paint);
		}
	}
	
	/**
	 * Returns the measured text width plus the skip-button padding on each side. Until a non-empty
	 * setText has run, textWidth is 0, so the result is just the two paddings.
	 */
	public int getPreferredWidth() {
		return textWidth + ResourceUtils.getDimensionPixelSize(R.dimen.splash_skip_button_padding) * 2;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	// shape: 1 = circle, 2 = round rect, 3 = rect
	void drawShape(Canvas canvas, Paint paint) {
		int width = this.getWidth();
		int height = this.getHeight();
		if (shape == 1) {
			// The radius is half the width, so the circle spans the view's width, centred on its
			// height.
			canvas.drawCircle(width / 2, height / 2, width / 2, paint);
		} else if (shape == 2) {
			if (bounds == null)
				bounds = new RectF();
			bounds.set(0, 0, width, height);
			canvas.drawRoundRect(bounds, (float) cornerRadius, (float) cornerRadius, paint);
		} else if (shape == 3) {
			if (bounds == null)
				bounds = new RectF();
			bounds.set(0, 0, width, height);
			canvas.drawRect(bounds, paint);
		}
	}

	public void setIcon(Drawable drawable) {
		iconDrawable = drawable;
	}

	/**
	 * Empty or null text is stored but not measured. Size, width and height are each computed only
	 * while they are still 0, so a later, different text keeps the first text's measured width.
	 */
	public void setText(String text) {
		this.text = text;
		if (TextUtils.isEmpty(text))
			return;

		if (textSize == 0)
			textSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_12);

		if (textWidth == 0)
			textWidth = BitmapMasker.getTextWidth(this.text, textPaint, textSize);

		if (textHeight == 0)
			textHeight = BitmapMasker.getTextHeight(textSize);
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setIconResource(int id) {
		// Ids of 0 or less are ignored and the current icon is kept.
		if (id > 0) {
            setIcon(getResources().getDrawable(id));
        }
	}

    @Override
    protected void onDraw(Canvas canvas) {
		Paint paint = this.textPaint;

		boolean pressed = isPressed();
        // 153 is 60% of 255, the dimmed alpha used while the button is pressed.
        int alpha = 255;
        if (pressed) {
            alpha = 153;
        }

		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
            backgroundDrawable.setAlpha(alpha);
			backgroundDrawable.draw(canvas);
		}

		if (iconDrawable != null) {
			int w = iconDrawable.getIntrinsicWidth();
			int h = iconDrawable.getIntrinsicHeight();
			int left = (this.getWidth() - w) / 2;
			int top = (this.getHeight() - h) / 2;
			iconDrawable.setBounds(left, top, left + w, top + h);
            iconDrawable.setAlpha(alpha);
			iconDrawable.draw(canvas);
		}

		paint.setAlpha(alpha);

		drawText(canvas, paint);

        if (pressed) {
            paint.setAlpha(255);
        }

		// The fill and the pressed overlay are drawn after the text, so an opaque fill colour
		// covers it. A fill colour of 0 skips the shape. drawShape draws nothing for shape values
		// other than 1 to 3.
		if (fillColor != 0) {
			paint.setColor(fillColor);
			drawShape(canvas, paint);
		}

		if (pressedColor != 0 && pressed) {
			paint.setColor(pressedColor);
			drawShape(canvas, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent updates the pressed state and performs the click. The redraw
        // requested afterwards lets onDraw pick up the new pressed state.
        boolean ret = super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            postInvalidate();
        }
		return ret;
	}

    @Override
    public void setBackgroundDrawable(Drawable d) {
        backgroundDrawable = d;
    }

    @Override
	public void setBackgroundResource(int resid) {
		// A repeat of the same non-zero id skips reloading. An id of 0 always clears the
		// background.
		if (resid == 0 || resid != backgroundResId) {
			Drawable drawable;
			if (resid == 0) {
				drawable = null;
			} else {
				drawable = getResources().getDrawable(resid);
			}
			setBackgroundDrawable(drawable);

			backgroundResId = resid;
		}
	}
}
