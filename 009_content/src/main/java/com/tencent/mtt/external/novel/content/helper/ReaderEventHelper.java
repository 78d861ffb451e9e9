/*
 * Passes the reading page's touch events through a GestureDetector and reports them to a
 * PageEventListener: a single tap with its raw screen point, and a scroll's begin and end with
 * their y values. bind must come first, because onTouchEvent does nothing until both the detector
 * and the page are set. onPageTurn and onBookEnd only send statistics actions, and the book end is
 * keyed by the source given to bind.
 */
package com.tencent.mtt.external.novel.content.helper;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.engine.PageEventListener;

/**
 * Turns the reading page's touches into its gestures (a tap with its screen point, the start of a
 * scroll) and counts page turns and book ends by where the book was opened from.
 */
public class ReaderEventHelper extends GestureDetector.SimpleOnGestureListener {
	PageEventListener page;
	String fromWhere = "";
	GestureDetector detector;
	boolean scrolling = false;

	public void bind(PageEventListener page, String fromWhere) {
		this.page = page;
		this.fromWhere = fromWhere != null ? fromWhere : "";
		// The detector is created once; a later bind only swaps the page and the source.
		if (detector == null)
			detector = new GestureDetector(AppContext.getContext(), this);
	}

	public void onTouchEvent(MotionEvent event) {
		if (detector == null || page == null)
			return;
		detector.onTouchEvent(event);
		int action = event.getActionMasked();
		// The detector reports no end of a scroll, so the up or cancel of a gesture that scrolled
		// closes it here, after the detector has seen the event.
		if (scrolling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			scrolling = false;
			page.onScrollEnd(event.getY());
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (page != null)
			page.onSingleTap((int) e.getRawX(), (int) e.getRawY());
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (page == null)
			return false;
		if (!scrolling) {
			scrolling = true;
			// Only the first onScroll of a gesture reports a begin; e1 can be null, and then the
			// current event's y is used.
			page.onScrollBegin(e1 != null ? e1.getY() : e2.getY());
		}
		return false;
	}

	public void onPageTurn(boolean forward) {
		StatManager.getInstance().userAction(forward ? "NOVEL_PAGE_NEXT" : "NOVEL_PAGE_PREV");
	}

	public void onBookEnd() {
		StatManager.getInstance().userAction("NOVEL_BOOK_END_" + fromWhere);
	}
}
