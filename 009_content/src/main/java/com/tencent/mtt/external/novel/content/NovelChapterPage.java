package com.tencent.mtt.external.novel.content;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.external.novel.base.chapter.ChapterDivider;
import com.tencent.mtt.external.novel.base.chapter.ChapterHost;
import com.tencent.mtt.external.novel.base.core.NovelFileUtils;
import com.tencent.mtt.external.novel.base.core.PagedTextReader;
import com.tencent.mtt.external.novel.base.core.ReaderFactory;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.ContentInfo;
import com.tencent.mtt.external.novel.engine.NovelDataManager;
import com.tencent.mtt.external.novel.inhost.base.BookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/**
 * The chapter reading page (page 20): the chapters of the chapter cache (a local TXT book is
 * split into it first, a store book's come from the server) laid out page by page by the page
 * engine, opened at the chapter and character position last read, which it keeps as the reader
 * turns pages and chapters.
 */
public class NovelChapterPage extends NovelContentBase implements PagedTextReader.ChapterSource, NovelDataListener {
	ChapterDivider divider;
	/** The server was asked for the chapters of a store book that had none cached. */
	boolean chaptersAsked = false;
	/** A chapter was shown, so the engine's position is one read and may be saved. */
	boolean chapterShown = false;

	public NovelChapterPage(Context context, FrameLayout.LayoutParams params, ContainerPage page, Bundle bundle) {
		super(context, params, page, bundle);
	}

	/** The page is in its container: it reads its arguments, builds its views and opens the book. */
	@Override
	public void onInit() {
		super.onInit();
		onInitPage(getIntentBundle());
	}

	@Override
	protected int getReaderId() {
		return ReaderFactory.READER_PAGE;
	}

	@Override
	protected boolean useLocalLibs() {
		return true;
	}

	/**
	 * A local TXT file opened by its path ("book_local_file_path", no "book_id") is imported onto
	 * the shelf first (once: a book on the shelf keeps its place), then read as that book.
	 */
	@Override
	protected void beforeInitData() {
		Bundle args = getIntentBundle();
		String path = args.getString("book_local_file_path");
		if (args.containsKey("book_id") || path == null)
			return;
		divider = new ChapterDivider(new ChapterHost(getDataSource(), 0));
		NovelBookInfo book = getDataSource().getBookStore().queryBook(NovelFileUtils.createBookInfo(path), 2, 0);
		if (book == null)
			book = divider.importTxtBook(path);
		if (book != null)
			args.putString("book_id", book.bookId);
	}

	/** Loads the engine and opens the chapter; a local book is split into the cache first. */
	@Override
	protected void initReaderData() {
		loadReader();
		if (mReader instanceof PagedTextReader)
			((PagedTextReader) mReader).setChapterSource(this);
		afterReaderLoad(null, 0, Boolean.FALSE);
		NovelBookInfo stored = BookInfo.isLocalBook(mBookInfo.bookId)
				? getDataSource().getBookStore().queryBook(mBookInfo.toNovelBookInfo(null), 2, 0) : null;
		if (stored == null) {
			openCurrentChapter();
			return;
		}
		if (divider == null)
			divider = new ChapterDivider(new ChapterHost(getDataSource(), 0));
		boolean ready = divider.openBook(stored, new ChapterDivider.ChapterListener() {
			@Override
			public void onDivideFinished(String bookId, final int resultCode) {
				if (resultCode == -1)
					return;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (resultCode == 0)
							openCurrentChapter();
						else
							handleError(400);
					}
				});
			}
		});
		if (ready)
			openCurrentChapter();
	}

	/** Opens the chapter shown at the position read: the restored one, else the shelf's. */
	void openCurrentChapter() {
		if (mReader == null)
			return;
		int serial = mBookInfo.getSerialId();
		if (!mIsLocalBook && !chaptersAsked && getChapter(serial) == null) {
			chaptersAsked = true;
			NovelDataManager.getInstance().addListener(this);
			NovelDataManager.getInstance().requestChapters(mBookInfo, 0);
			return;
		}
		int position = mContentFromMulti ? mSerialWordsNum : serial == mBookInfo.getReadSerialId() ? mBookInfo.readPosition : 0;
		Bundle b = new Bundle();
		b.putInt("ChapterId", serial);
		b.putInt("Position", position);
		mReader.doAction(3, b, null);
	}

	/** The chapters asked for came (or not): the chapter opens, or shows its error. */
	@Override
	public void onNovelDataCallback(NovelDataEvent event) {
		if (event.data instanceof NovelBookInfo && mBookInfo.bookId.equals(((NovelBookInfo) event.data).bookId)
				&& !NovelDataManager.getInstance().requestingMap.containsKey(mBookInfo.bookId)) {
			NovelDataManager.getInstance().removeListener(this);
			mBookInfo.serialNum = ((NovelBookInfo) event.data).serialNum;
			openCurrentChapter();
		}
	}

	@Override
	public ContentInfo getChapter(int serialId) {
		return NovelDataManager.getInstance().getChapterContent(mBookInfo.bookId, serialId);
	}

	/**
	 * A chapter change moves the book's chapter and saves the position; at a chapter's end a
	 * book whose next chapter is not in the cache ends there.
	 */
	@Override
	public void callbackAction(int actionType, Object args, Object result) {
		if (actionType == 14 && args instanceof Bundle) {
			int serial = ((Bundle) args).getInt("ChapterId", mBookInfo.getSerialId());
			if (getChapter(serial + 1) == null && (mIsLocalBook || serial >= mBookInfo.serialNum)) {
				ChapterInfo last = NovelDataManager.getInstance().getChapterInfo(mBookInfo.bookId, serial);
				mBookInfo.lastChapterId = last.chapterId;
			}
		}
		if (actionType == 12)
			chapterShown = true;
		super.callbackAction(actionType, args, result);
		if (actionType == 6 && args instanceof Bundle) {
			int serial = ((Bundle) args).getInt("ChapterId");
			if (serial > 0 && serial != mBookInfo.getSerialId()) {
				mBookInfo.setSerialId(serial);
				updateReadProgress(serial);
				saveReadInfoToDB(6);
			}
		}
	}

	/** Nothing is saved before a chapter showed, so the position stored is kept. */
	@Override
	protected void saveReadInfoToDB(int source) {
		if (chapterShown)
			super.saveReadInfoToDB(source);
	}

	@Override
	protected void fillBundleExtras(Bundle b) {
	}

	@Override
	protected void onBeforeTurnPage(boolean forward) {
	}

	@Override
	protected void onReleaseResources() {
		NovelDataManager.getInstance().removeListener(this);
		saveReadInfoToDB(100);
		destroyReader();
	}

	@Override
	protected boolean isReaderReady() {
		return mReader != null;
	}

	@Override
	protected void onShowReader() {
	}

	/** The error view's retry: the chapter is opened again. */
	@Override
	protected void onSpecialAction() {
		showErrorView(false, this, 0, mBottomPanelFrame, mFromWhere, "", 0, false);
		chaptersAsked = false;
		openCurrentChapter();
	}

	@Override
	protected boolean handleCommand(int command) {
		return false;
	}
}
