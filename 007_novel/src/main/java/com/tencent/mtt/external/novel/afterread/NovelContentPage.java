package com.tencent.mtt.external.novel.afterread;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.external.novel.base.content.AnnotationMenu;
import com.tencent.mtt.external.novel.base.content.ImageMenu;
import com.tencent.mtt.external.novel.base.content.NovelEpubPageBase;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.core.NovelFileUtils;
import com.tencent.mtt.external.novel.engine.NovelDataManager;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

/**
 * A page that shows the text of a book; it counts the words read on its current page. The reading
 * page of a file: the book of the "book_id" argument (the shelf's copy, or a new entry), read by
 * the EPUB page engine (NovelEpubPageBase), and the position read kept in the shelf store.
 * Subclasses run the opening steps when the page first shows: registerListeners, initChapterData
 * and prepareReader, which end in afterReaderLoad.
 */
public abstract class NovelContentPage extends NovelEpubPageBase {
	/** What the page hears from its engine. */
	public interface ReaderActionListener {
		void onChapterChanged(float curChapter, int chapterCount, int curPage);

		void onPurchaseClick(Bundle bundle);
	}

	public NovelBookInfo bookData;
	protected int readWordCount = 0;
	/** The book is a file of the device (not bought in the store). */
	protected boolean mLocalNovel = false;
	protected ImageMenu bitmapMenu;
	protected AnnotationMenu annotationMenu;
	protected NovelReaderExtensionView readerExtensionView;
	/** 1 until the first chapter opened: it opens at the position read last. */
	protected int pendingOpenFlag = 1;
	protected boolean needCheckCache = true;
	protected final String host = "content_epub";
	final ProgressBar loadingView;
	/** Turning past the last page of the book opens the end-of-book page. */
	final NovelContentAfterPage.PageTurnGesture pageTurnGesture = new NovelContentAfterPage.PageTurnGesture();

	public NovelContentPage(Context context, FrameLayout.LayoutParams params, ContainerPage container, Bundle bundle) {
		super(context, params, container, bundle);
		loadingView = new ProgressBar(context);
		loadingView.setVisibility(GONE);
		addView(loadingView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		pageTurnGesture.bind(this, bundle != null ? bundle.getString("book_from_where") : null);
	}

	@Override
	protected NovelContext moduleContext() {
		return NovelInterfaceImpl.getInstance().sContext;
	}

	/** Words read so far in the open chapter. */
	public int getReadWordCount() {
		return readWordCount;
	}

	/** Reads the book of the arguments: the stored copy when there is one, else the shelf's local file. */
	protected void initArguments(Bundle args) {
		if (args == null || TextUtils.isEmpty(args.getString("book_id")))
			return;
		String bookId = args.getString("book_id");
		NovelBookInfo stored = NovelDataManager.getInstance().getBookInfoById(bookId, 2, 0);
		bookInfo = stored != null ? stored : new NovelBookInfo(bookId, args.getInt("book_import_src_cp_id"));
		bookData = bookInfo;
		if (TextUtils.isEmpty(bookInfo.filePath) && !TextUtils.isEmpty(args.getString("book_local_file_path")))
			bookInfo.filePath = args.getString("book_local_file_path");
		if (args.getInt("book_serial_id") > 0)
			bookInfo.setCurrentSerialId(args.getInt("book_serial_id"));
		else if (stored != null)
			bookInfo.setCurrentSerialId(Math.max(1, stored.getReadSerialId()));
		if (stored != null)
			bookInfo.readOffset = stored.getValue(args.getInt("book_serial_id") > 0 ? args.getInt("book_serial_id") : stored.getReadSerialId());
		if (!TextUtils.isEmpty(args.getString("book_title")))
			bookInfo.title = args.getString("book_title");
		mLocalNovel = NovelFileUtils.getBookType(bookId) != 0 || !TextUtils.isEmpty(bookInfo.filePath);
	}

	/** 3 for an EPUB book. */
	protected abstract int getFileType();

	protected abstract void registerListeners();

	protected abstract void initChapterData();

	protected abstract void initReaderAndNovelData();

	protected abstract void initLibsPath();

	@Override
	protected void setReaderLibsPath() {
		initLibsPath();
	}

	protected abstract boolean isPluginReader();

	/** The page first shows: the opening steps run. */
	@Override
	public void onInit() {
		super.onInit();
		registerListeners();
		initChapterData();
		if (isPluginReader())
			prepareReader();
		onShowDelayed(pageArgs);
	}

	/** Opened again with new arguments. */
	@Override
	public void onDataSet(Bundle ext, Object data) {
		super.onDataSet(ext, data);
		initArguments(ext);
		onReaderReady(ext, data);
	}

	public void onShowDelayed(Bundle extras) {
	}

	public void onReaderReady(Bundle extras, Object errorMsg) {
	}

	protected void prepareReader() {
		loadReader();
	}

	/** Makes the engine (off the main thread) and loads the book in it. */
	protected void loadReader() {
		initReaderAndNovelData();
	}

	protected void onReaderDestroyed() {
	}

	protected boolean canShowMenu() {
		return false;
	}

	/** Arguments handed to pages opened from this one. */
	protected void putBookExtras(Bundle extras) {
	}

	protected Context getHostContainer() {
		return getContext();
	}

	/** Notes the position read in the chapter read (position -1: the engine's). */
	protected void updatePageIndex(int position) {
		refreshProgress(position);
	}

	/** The book's purchase state changed (1 bought). */
	protected void refreshBookState(int payState, int from) {
		refreshPayState(payState, from);
	}

	/** Shows or hides a menu over the page (type: which menu). */
	protected void setMenuVisible(View menu, boolean visible, byte type) {
		setPopupMenuVisible(menu, visible, type);
	}

	protected void setLoadingVisible(boolean visible) {
		loadingView.setVisibility(visible ? VISIBLE : GONE);
	}

	/** The book could not be loaded (code: 1 no readable file, else the engine's error). */
	public void onDownloadProgress(int progress) {
		setLoadingVisible(false);
		super.onLoadFailed(progress);
	}

	@Override
	public void onLoadFailed(int errorCode) {
		onDownloadProgress(errorCode);
	}

	@Override
	public void callbackAction(int action, Object args, Object windows) {
		super.callbackAction(action, args, windows);
		Bundle b = args instanceof Bundle ? (Bundle) args : null;
		if (action == 6 && b != null && reader != null) // a page shows: the book's last page is its end
			pageTurnGesture.setAtEnd(b.getInt("PageId") + 1 >= b.getInt("PageCount") && b.getInt("ChapterId") >= reader.getChapterCount());
		else if (action == 14 && b != null && reader != null && b.getInt("ChapterId") >= reader.getChapterCount())
			pageTurnGesture.onReachEnd(); // a turn past the last chapter's last page
	}

	@Override
	protected void onPageTouch(MotionEvent event) {
		pageTurnGesture.onTouchEvent(event);
	}

	/** Keeps the chapter and the position read in the shelf store. */
	@Override
	protected void pauseReader() {
		updatePageIndex(-1);
		if (NovelDataManager.getInstance().getBookInfo(bookInfo, 2, 0) != null)
			NovelDataManager.getInstance().updateBook(bookInfo);
	}

	@Override
	protected void onPageLeave() {
		pauseReader();
	}

	@Override
	protected void onPageDetached() {
		onReaderDestroyed();
	}

	/** The retry of the error view opens the book again. */
	@Override
	public void onClick(View view) {
		if (isRetry(view))
			initReaderAndNovelData();
	}
}
