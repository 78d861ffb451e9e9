package com.tencent.mtt.external.novel.afterread;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.external.novel.base.content.AnnotationMenu;
import com.tencent.mtt.external.novel.base.content.ImageMenu;
import com.tencent.mtt.external.novel.base.content.NovelNoNetworkView;
import com.tencent.mtt.external.novel.base.core.EpubPageReader;
import com.tencent.mtt.external.novel.base.core.NovelFileUtils;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.file.NovelPaths;
import com.tencent.mtt.external.novel.base.model.BookLoadInfo;
import com.tencent.mtt.external.novel.base.ui.NovelBasePage;
import com.tencent.mtt.external.novel.engine.NovelDataManager;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import java.io.File;

/**
 * A page that shows the text of a book; it counts the words read on its current page. The reading
 * page of a file: the book of the "book_id" argument (the shelf's copy, or a new entry), its file
 * (the shelf's local file, else the module's EPUB cache) read by the EPUB page engine, taps on the
 * left and right thirds turning pages, and the position read kept in the shelf store. Subclasses run
 * the opening steps when the page first shows: registerListeners, initChapterData and prepareReader,
 * which end in afterReaderLoad.
 */
public abstract class NovelContentPage extends NovelBasePage implements IReaderCallbackListener {
	/** What the page hears from its engine. */
	public interface ReaderActionListener {
		void onChapterChanged(float curChapter, int chapterCount, int curPage);

		void onPurchaseClick(Bundle bundle);
	}

	public NovelBookInfo bookData;
	protected int readWordCount = 0;
	protected NovelBookInfo bookInfo = new NovelBookInfo();
	protected volatile EpubPageReader reader;
	/** The book is a file of the device (not bought in the store). */
	protected boolean mLocalNovel = false;
	protected ImageMenu bitmapMenu;
	protected AnnotationMenu annotationMenu;
	protected NovelReaderExtensionView readerExtensionView;
	/** 1 until the first chapter opened: it opens at the position read last. */
	protected int pendingOpenFlag = 1;
	protected boolean needCheckCache = true;
	protected final String host = "content_epub";
	protected final FrameLayout readerContainer;
	final FrameLayout errorFrame;
	final ProgressBar loadingView;
	private final GestureDetector tapDetector;
	/** Turning past the last page of the book opens the end-of-book page. */
	final NovelContentAfterPage.PageTurnGesture pageTurnGesture = new NovelContentAfterPage.PageTurnGesture();

	public NovelContentPage(Context context, FrameLayout.LayoutParams params, ContainerPage container, Bundle bundle) {
		super(context, params, container, bundle);
		readerContainer = new FrameLayout(context);
		addView(readerContainer, new FrameLayout.LayoutParams(-1, -1));
		loadingView = new ProgressBar(context);
		loadingView.setVisibility(GONE);
		addView(loadingView, new FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER));
		errorFrame = new FrameLayout(context);
		errorFrame.setVisibility(GONE);
		addView(errorFrame, new FrameLayout.LayoutParams(-1, -1));
		pageTurnGesture.bind(this, bundle != null ? bundle.getString("book_from_where") : null);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX());
				return true;
			}
		});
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
			bookInfo.readOffset = stored.getValue(stored.getReadSerialId());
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

	protected boolean isActionEnabled(int itemId) {
		return true;
	}

	public void onMenuAction(int actionId) {
	}

	protected void onVisibilityChanged(boolean visible) {
	}

	/** Arguments handed to pages opened from this one. */
	protected void putBookExtras(Bundle extras) {
	}

	/** The book's file: the shelf's local file, else the module's EPUB cache. */
	protected File getBookFile() {
		if (!TextUtils.isEmpty(bookInfo.filePath) && new File(bookInfo.filePath).exists())
			return new File(bookInfo.filePath);
		return NovelInterfaceImpl.getInstance().sContext.getEpubManager().getEpubFile(bookInfo.bookId);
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
					onDownloadProgress(1);
				}
			});
		}
	}

	/** Puts the engine on the page: the book has as many serials as its file has chapters. */
	protected void afterReaderLoad(BookLoadInfo bookFile, int progress, Boolean tocBuilded) {
		if (reader == null)
			return;
		bookInfo.serialNum = Math.max(bookInfo.serialNum, reader.getChapterCount());
		initLibsPath();
		reader.setListener(this);
		reader.setRootView(readerContainer);
	}

	protected String getLibsPath() {
		return NovelPaths.getDataPath();
	}

	protected Context getHostContainer() {
		return getContext();
	}

	/** Notes the position read in the chapter read (position -1: the engine's). */
	protected void updatePageIndex(int position) {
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
	protected void refreshBookState(int payState, int from) {
		bookInfo.payState = payState;
	}

	/** Shows or hides a menu over the page (type: which menu). */
	protected void setMenuVisible(View menu, boolean visible, byte type) {
		if (menu == null)
			return;
		if (visible && menu.getParent() == null)
			addView(menu);
		else if (!visible && menu.getParent() == this)
			removeView(menu);
	}

	protected void setLoadingVisible(boolean visible) {
		loadingView.setVisibility(visible ? VISIBLE : GONE);
	}

	/** The book could not be loaded (code: 1 no readable file, else the engine's error). */
	public void onDownloadProgress(int progress) {
		setLoadingVisible(false);
		showErrorView(true, this, NovelInterfaceImpl.getInstance().sContext.getReadSettings().getBackgroundColor(bookInfo.bookId),
				errorFrame, "", "", 0, false);
	}

	@Override
	public void callbackAction(int action, Object args, Object windows) {
		if (action == 19 && windows instanceof Integer)
			onDownloadProgress((Integer) windows);
		Bundle b = args instanceof Bundle ? (Bundle) args : null;
		if (action == 6 && b != null && reader != null) // a page shows: the book's last page is its end
			pageTurnGesture.setAtEnd(b.getInt("PageId") + 1 >= b.getInt("PageCount") && b.getInt("ChapterId") >= reader.getChapterCount());
		else if (action == 14 && b != null && reader != null && b.getInt("ChapterId") >= reader.getChapterCount())
			pageTurnGesture.onReachEnd(); // a turn past the last chapter's last page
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
		pageTurnGesture.onTouchEvent(event);
		super.dispatchTouchEvent(event);
		return true;
	}

	/** Keeps the chapter and the position read in the shelf store. */
	void keepPlace() {
		updatePageIndex(-1);
		if (NovelDataManager.getInstance().getBookInfo(bookInfo, 2, 0) != null)
			NovelDataManager.getInstance().updateBook(bookInfo);
	}

	@Override
	public void active() {
		super.active();
		onVisibilityChanged(true);
	}

	@Override
	public void deactive() {
		keepPlace();
		onVisibilityChanged(false);
		super.deactive();
	}

	@Override
	public void destroy() {
		keepPlace();
		EpubPageReader r = reader;
		reader = null;
		if (r != null)
			r.toFinish();
		onReaderDestroyed();
		super.destroy();
	}

	/** The retry of the error view opens the book again. */
	@Override
	public void onClick(View view) {
		if (view.getId() == NovelNoNetworkView.RETRY_ID) {
			showErrorView(false, this, 0, errorFrame, "", "", 0, false);
			initReaderAndNovelData();
		}
	}
}
