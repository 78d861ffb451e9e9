package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.core.EpubPageReader;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.file.NovelPaths;
import com.tencent.mtt.external.novel.base.model.BookLoadInfo;
import com.tencent.mtt.external.novel.base.ui.NovelBasePage;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import java.io.File;

/**
 * The reading page of an EPUB book, shared by the novel modules: its file (the shelf's local file,
 * else the module's EPUB cache) read by the EPUB page engine, taps on the left and right thirds
 * turning pages, the position read noted in the book, and the error view of a book that cannot be
 * opened. Each module names its context, where the engine's libraries are and how the place is kept.
 */
public abstract class NovelEpubPageBase extends NovelBasePage implements IReaderCallbackListener {
	public NovelBookInfo bookInfo = new NovelBookInfo();
	public volatile EpubPageReader reader;
	protected final FrameLayout readerContainer;
	protected final FrameLayout errorFrame;
	private final GestureDetector tapDetector;

	public NovelEpubPageBase(Context context, FrameLayout.LayoutParams params, ContainerPage container, Bundle bundle) {
		super(context, params, container, bundle);
		readerContainer = new FrameLayout(context);
		addView(readerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		errorFrame = new FrameLayout(context);
		errorFrame.setVisibility(GONE);
		addView(errorFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX());
				return true;
			}
		});
	}

	/** The module's context: its EPUB cache and read settings. */
	protected abstract NovelContext moduleContext();

	protected abstract void setReaderLibsPath();

	/** Keeps the chapter and the position read in the shelf store. */
	protected abstract void pauseReader();

	protected void onPageLeave() {
	}

	protected void onPageDetached() {
	}

	protected void onVisibilityChanged(boolean visible) {
	}

	/** Every touch of the page, before it reaches the engine's views. */
	protected void onPageTouch(MotionEvent event) {
	}

	protected boolean isActionEnabled(int id) {
		return true;
	}

	public void onMenuAction(int action) {
	}

	/** The book's file: the shelf's local file, else the module's EPUB cache. */
	protected File getBookFile() {
		if (!TextUtils.isEmpty(bookInfo.filePath) && new File(bookInfo.filePath).exists())
			return new File(bookInfo.filePath);
		return moduleContext().getEpubManager().getEpubFile(bookInfo.bookId);
	}

	/** Makes the engine and opens the book's file in it (on any thread); no engine on failure. */
	protected void createReader() {
		EpubPageReader r = new EpubPageReader();
		if (r.open(getBookFile())) {
			reader = r;
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					onLoadFailed(1);
				}
			});
		}
	}

	/** Puts the engine on the page. */
	protected void afterReaderLoad(BookLoadInfo loadInfo, int ret, Boolean reloaded) {
		attachReader();
	}

	/** The engine shows its pages here; the book has as many serials as its file has chapters. */
	protected void attachReader() {
		if (reader == null)
			return;
		bookInfo.serialNum = Math.max(bookInfo.serialNum, reader.getChapterCount());
		setReaderLibsPath();
		reader.setListener(this);
		reader.setRootView(readerContainer);
	}

	protected String getLibsPath() {
		return NovelPaths.getDataPath();
	}

	/** Notes the position read in the chapter read (position -1: the engine's). */
	protected void refreshProgress(int position) {
		if (reader == null)
			return;
		if (position < 0) {
			Bundle b = new Bundle();
			reader.doAction(8, null, b);
			position = b.getInt("Position");
		}
		bookInfo.readOffset = position;
		bookInfo.setValue(bookInfo.getReadSerialId(), position);
	}

	/** The book's purchase state changed (1 bought). */
	protected void refreshPayState(int payState, int from) {
		bookInfo.payState = payState;
	}

	/** Shows or hides a menu over the page (type: which menu). */
	protected void setPopupMenuVisible(View menu, boolean visible, byte type) {
		if (menu == null)
			return;
		if (visible && menu.getParent() == null)
			addView(menu);
		else if (!visible && menu.getParent() == this)
			removeView(menu);
	}

	/** The book could not be opened (code: 1 no readable file, else the engine's error). */
	public void onLoadFailed(int errorCode) {
		showErrorView(true, this, moduleContext().getReadSettings().getBackgroundColor(bookInfo.bookId),
				errorFrame, "", "", 0, false);
	}

	@Override
	public void callbackAction(int actionId, Object arg1, Object arg2) {
		if (actionId == 19 && arg2 instanceof Integer)
			onLoadFailed((Integer) arg2);
	}

	/** A change of the shelf's copy of this book (its title) shows here. */
	public void onNovelDataCallback(NovelDataEvent event) {
		if (event.data instanceof NovelBookInfo && bookInfo.bookId != null
				&& bookInfo.bookId.equals(((NovelBookInfo) event.data).bookId) && event.data != bookInfo)
			bookInfo.title = ((NovelBookInfo) event.data).title;
	}

	/** A tap on the left third turns back, on the right third forward. */
	void onTap(float x) {
		if (reader == null || getWidth() == 0)
			return;
		if (x < getWidth() / 3f)
			reader.doAction(18, null, null);
		else if (x > getWidth() * 2 / 3f)
			reader.doAction(17, null, null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		tapDetector.onTouchEvent(event);
		onPageTouch(event);
		super.dispatchTouchEvent(event);
		return true;
	}

	@Override
	public void active() {
		super.active();
		onVisibilityChanged(true);
	}

	@Override
	public void deactive() {
		onPageLeave();
		onVisibilityChanged(false);
		super.deactive();
	}

	@Override
	public void destroy() {
		pauseReader();
		EpubPageReader r = reader;
		reader = null;
		if (r != null)
			r.toFinish();
		onPageDetached();
		super.destroy();
	}

	/** Hides the error view before the book is opened again. */
	protected boolean isRetry(View view) {
		if (view.getId() != NovelNoNetworkView.RETRY_ID)
			return false;
		showErrorView(false, this, 0, errorFrame, "", "", 0, false);
		return true;
	}
}
