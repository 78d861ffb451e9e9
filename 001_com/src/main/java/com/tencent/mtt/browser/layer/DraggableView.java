package com.tencent.mtt.browser.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;

/**
 * A button hovering over the page that the user drags around within its bounds; where it is left
 * is saved (saveButtonPosition) and put back (restoreButtonPosition). The bars' offset moves it
 * with the page.
 */
public abstract class DraggableView extends FrameLayout implements ScreenUtils.ScreenListener {
	protected final Rect dragBounds = new Rect();
	private float downX;
	private float downY;
	private float startX;
	private float startY;
	private boolean dragging = false;
	private int offsetY = 0;

	public DraggableView(Context context) {
		super(context);
	}

	public void setDragBounds(int left, int top, int right, int bottom) {
		dragBounds.set(left, top, right, bottom);
	}

	/** Moves the view to x, y, kept inside the bounds. */
	public void moveTo(int x, int y) {
		int w = getLayoutParams() != null ? getLayoutParams().width : getWidth();
		int h = getLayoutParams() != null ? getLayoutParams().height : getHeight();
		int nx = Math.max(dragBounds.left, Math.min(x, dragBounds.right - Math.max(w, 0)));
		int ny = Math.max(dragBounds.top, Math.min(y, dragBounds.bottom - Math.max(h, 0)));
		ViewAlphaUtils.setX(this, nx);
		ViewAlphaUtils.setY(this, ny + offsetY);
	}

	/** Puts the view back where it was saved, kept inside the bounds. */
	public void refreshPosition() {
		restoreButtonPosition();
	}

	/** The page moved by the bars: the view moves with it. */
	public void setOffset(int content, int screen) {
		int y = (int) ViewAlphaUtils.getY(this) - offsetY;
		offsetY = content;
		moveTo((int) ViewAlphaUtils.getX(this), y);
	}

	/** Dragging moves the view; where it is let go is saved. */
	protected boolean handleDrag(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				startX = ViewAlphaUtils.getX(this);
				startY = ViewAlphaUtils.getY(this) - offsetY;
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				float dy = event.getRawY() - downY;
				if (dragging || Math.abs(dx) + Math.abs(dy) > 8) {
					dragging = true;
					moveTo((int) (startX + dx), (int) (startY + dy));
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					saveButtonPosition((int) ViewAlphaUtils.getX(this), (int) ViewAlphaUtils.getY(this) - offsetY);
				} else {
					applyFullscreenLayout();
				}
				dragging = false;
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return handleDrag(event) || super.dispatchTouchEvent(event);
	}

	/** A tap on the view. */
	protected abstract void applyFullscreenLayout();

	protected abstract void restoreButtonPosition();

	protected abstract void saveButtonPosition(int x, int y);

	@Override
	public void onScreenChange(Activity activity, int orientation) {
		refreshPosition();
	}
}
