package com.tencent.mtt.external.novel.zone.epub;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.external.novel.base.content.NovelNoNetworkView;
import com.tencent.mtt.external.novel.base.core.EpubPageReader;
import com.tencent.mtt.external.novel.base.core.NovelFileUtils;
import com.tencent.mtt.external.novel.base.data.EpubManager;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.file.NovelPaths;
import com.tencent.mtt.external.novel.base.model.BookLoadInfo;
import com.tencent.mtt.external.novel.base.content.AnnotationMenu;
import com.tencent.mtt.external.novel.base.content.ImageMenu;
import com.tencent.mtt.external.novel.base.ui.NovelBasePage;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.engine.NovelEngine;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import java.io.File;

/**
 * The zone's reading page of an EPUB book: the book of the "book_id" argument (the shelf's copy,
 * or a new entry), its file (the shelf's local file, else the module's EPUB cache) read by the
 * EPUB page engine, taps on the left and right thirds turning pages, and the position read kept
 * in the shelf store. Subclasses run the opening steps: initReaderListeners, initChapterData and
 * initReaderAndNovelData when the page first shows, which end in afterReaderLoad.
 */
public abstract class NovelContentPage extends NovelBasePage implements IReaderCallbackListener {
	/** What the page hears from its engine and its book's file. */
	public interface ReaderCallback extends EpubManager.EpubListener {
		void onChapterChanged(float curChapter, int action, int offsetType);

		void onPurchaseClick(Bundle bundle);
	}

	protected NovelBookInfo bookInfo = new NovelBookInfo();
	protected volatile EpubPageReader reader;
	/** The book is a file of the device (not bought in the store). */
	protected boolean localNovel = false;
	protected ImageMenu imageMenu;
	protected AnnotationMenu annotationMenu;
	protected EpubReaderHelper readerHelper;
	/** 1 until the first chapter opened: it opens at the position read last. */
	protected int openFlag = 1;
	protected boolean pendingCacheCheck = true;
	protected final String pageContext = "content_epub";
	protected final FrameLayout readerContainer;
	final FrameLayout errorFrame;
	private final GestureDetector tapDetector;

	public NovelContentPage(Context context, FrameLayout.LayoutParams params, ContainerPage container, Bundle bundle) {
		super(context, params, container, bundle);
		readerContainer = new FrameLayout(context);
		addView(readerContainer, new FrameLayout.LayoutParams(-1, -1));
		errorFrame = new FrameLayout(context);
		errorFrame.setVisibility(GONE);
		addView(errorFrame, new FrameLayout.LayoutParams(-1, -1));
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX());
				return true;
			}
		});
	}

	/** Reads the book of the arguments: the stored copy when there is one. */
	protected void parseArguments(Bundle args) {
		if (args == null || TextUtils.isEmpty(args.getString("book_id")))
			return;
		String bookId = args.getString("book_id");
		NovelBookInfo stored = NovelEngine.getInstance().getBookInfoById(bookId, 2, 0);
		bookInfo = stored != null ? stored : new NovelBookInfo(bookId, args.getInt("book_import_src_cp_id"));
		if (args.containsKey("book_serial_id"))
			bookInfo.setCurrentSerialId(args.getInt("book_serial_id"));
		else if (stored != null)
			bookInfo.setCurrentSerialId(Math.max(1, stored.getReadSerialId()));
		if (stored != null)
			bookInfo.readOffset = stored.getValue(stored.getReadSerialId());
		if (args.containsKey("book_title"))
			bookInfo.title = args.getString("book_title");
		localNovel = NovelFileUtils.getBookType(bookId) != 0 || !TextUtils.isEmpty(bookInfo.filePath);
	}

	protected abstract void initReaderListeners();

	protected abstract void initChapterData();

	protected abstract void initReaderAndNovelData();

	protected abstract void setReaderLibsPath();

	protected abstract boolean isReaderRequired();

	/** The page first shows: the opening steps run. */
	@Override
	public void onInit() {
		super.onInit();
		initReaderListeners();
		initChapterData();
		if (isReaderRequired())
			initReaderAndNovelData();
		onPageShown(pageArgs);
	}

	/** Opened again with new arguments. */
	@Override
	public void onDataSet(Bundle ext, Object data) {
		super.onDataSet(ext, data);
		parseArguments(ext);
		onPageEnter(ext, data);
	}

	public void onPageEnter(Bundle bundle, Object from) {
	}

	public void onPageShown(Bundle args) {
	}

	protected void onPageLeave() {
	}

	protected void onPageDetached() {
	}

	/** Whether back is the page's own (then the container steps back). */
	protected boolean isBackHandled() {
		return false;
	}

	protected boolean isActionEnabled(int id) {
		return true;
	}

	/** Arguments handed to pages opened from this one. */
	protected void fillPageArguments(Bundle args) {
	}

	public void onMenuAction(int action) {
	}

	protected void onVisibilityChanged(boolean visible) {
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
					onLoadFailed(1);
				}
			});
		}
	}

	/** Opens the book's file again (after its key changed); force makes a new engine. */
	protected void reloadReader(boolean force) {
		if (reader == null || force) {
			EpubPageReader old = reader;
			reader = null;
			if (old != null)
				old.toFinish();
			createReader();
			if (reader != null)
				afterReaderLoad(null, 0, Boolean.TRUE);
		} else {
			reader.open(getBookFile());
			attachReader();
		}
	}

	/** Puts the engine on the page. */
	protected void afterReaderLoad(BookLoadInfo loadInfo, int ret, Boolean reloaded) {
		attachReader();
	}

	/** The engine shows its pages here; the book has as many serials as its file has chapters. */
	void attachReader() {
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

	/** The module's book data. */
	protected NovelEngine getOwner() {
		return NovelEngine.getInstance();
	}

	protected Context getHostContext() {
		return getContext();
	}

	/** Keeps the chapter and the position read in the shelf store. */
	protected void pauseReader() {
		refreshProgress(-1);
		if (NovelEngine.getInstance().getBookInfo(bookInfo, 2, 0) != null)
			NovelEngine.getInstance().updateBookInfo(bookInfo);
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
		showErrorView(true, this, NovelInterfaceImpl.getInstance().sContext.getReadSettings().getBackgroundColor(bookInfo.bookId),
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

	/** The retry of the error view opens the book again. */
	@Override
	public void onClick(View view) {
		if (view.getId() == NovelNoNetworkView.RETRY_ID) {
			showErrorView(false, this, 0, errorFrame, "", "", 0, false);
			reloadReader(true);
		}
	}
}
