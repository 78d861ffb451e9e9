package com.tencent.mtt.browser.homepage.view.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

/**
 * The list of one feeds tab (its adapter is a HomeFeedView): pull-to-refresh state, the refresh
 * result banner, the load-more footer, and the life-service city.
 * Refresh states: 0 idle, 1 refreshing, 2 showing a result. Result types: 2 new items, 3 error.
 */
public class FeedContainer extends EditableRecyclerView {
	private final Paint bannerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int resultType = 0;
	private String resultText = null;
	private boolean loadingMore = false;
	private int footerPosition = -1;
	private String city = null;
	private final Runnable hideResult = new Runnable() {
		@Override
		public void run() {
			resultText = null;
			if (getRefreshState() == 2)
				setRefreshState(0);
			invalidate();
		}
	};

	public FeedContainer(Context context) {
		super(context, true, true);
		bannerPaint.setTextSize(context.getResources().getDisplayMetrics().density * 13);
		bannerPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Shows the list refreshing and asks the adapter to refresh; smooth scrolls up to the top.
	 */
	public void startRefresh(boolean smooth) {
		startRefreshing(false);
		if (smooth)
			smoothScrollToPosition(0);
		else
			scrollToTop(0);
		invalidate();
	}

	/**
	 * Ends a refresh; result 1 a success.
	 */
	public void finishRefresh(int result) {
		if (isRefreshing())
			setRefreshState(REFRESH_STATE_NONE);
		invalidate();
	}

	public void resetRefreshState() {
		setRefreshState(REFRESH_STATE_NONE);
		removeCallbacks(hideResult);
		resultText = null;
		invalidate();
	}

	/**
	 * Shows text at the top of the list for duration ms.
	 */
	public void showRefreshResult(int type, String text, boolean show, long duration) {
		resultType = type;
		resultText = show ? text : null;
		setRefreshState(show && !TextUtils.isEmpty(text) ? 2 : REFRESH_STATE_NONE);
		removeCallbacks(hideResult);
		if (getRefreshState() == 2)
			postDelayed(hideResult, duration);
		invalidate();
	}

	public String getRefreshResult() {
		return resultText;
	}

	public int getRefreshResultType() {
		return resultType;
	}

	public void setLoadingMore(boolean loading) {
		loadingMore = loading;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void showFooter(int position) {
		footerPosition = position;
	}

	public void hideFooter() {
		footerPosition = -1;
		loadingMore = false;
	}

	public int getFooterPosition() {
		return footerPosition;
	}

	public void scrollToTop(long delay) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setSelection(0);
			}
		}, delay);
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!TextUtils.isEmpty(resultText)) {
			float h = bannerPaint.getTextSize() * 2;
			bannerPaint.setColor(resultType == 3 ? 0xfffff0f0 : 0xffeef6ff);
			canvas.drawRect(0, 0, getWidth(), h, bannerPaint);
			bannerPaint.setColor(resultType == 3 ? 0xffcc3333 : 0xff2266cc);
			canvas.drawText(resultText, getWidth() / 2f, h * 0.65f, bannerPaint);
		}
	}
}
