package com.tencent.mtt.external.novel.zone.epub;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.content.NovelEpubPageBase;
import com.tencent.mtt.external.novel.base.core.EpubPageReader;
import com.tencent.mtt.external.novel.base.core.NovelFileUtils;
import com.tencent.mtt.external.novel.base.data.EpubManager;
import com.tencent.mtt.external.novel.base.content.AnnotationMenu;
import com.tencent.mtt.external.novel.base.content.ImageMenu;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.engine.NovelEngine;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

/**
 * The zone's reading page of an EPUB book: the book of the "book_id" argument (the shelf's copy,
 * or a new entry), its file (the shelf's local file, else the module's EPUB cache) read by the
 * EPUB page engine (NovelEpubPageBase), and the position read kept in the shelf store. Subclasses
 * run the opening steps: initReaderListeners, initChapterData and initReaderAndNovelData when the
 * page first shows, which end in afterReaderLoad.
 */
public abstract class NovelContentPage extends NovelEpubPageBase {
	/** What the page hears from its engine and its book's file. */
	public interface ReaderCallback extends EpubManager.EpubListener {
		void onChapterChanged(float curChapter, int action, int offsetType);

		void onPurchaseClick(Bundle bundle);
	}

	/** The book is a file of the device (not bought in the store). */
	protected boolean localNovel = false;
	protected ImageMenu imageMenu;
	protected AnnotationMenu annotationMenu;
	protected EpubReaderHelper readerHelper;
	/** 1 until the first chapter opened: it opens at the position read last. */
	protected int openFlag = 1;
	protected boolean pendingCacheCheck = true;
	protected final String pageContext = "content_epub";

	public NovelContentPage(Context context, FrameLayout.LayoutParams params, ContainerPage container, Bundle bundle) {
		super(context, params, container, bundle);
	}

	@Override
	protected NovelContext moduleContext() {
		return NovelInterfaceImpl.getInstance().sContext;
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
			bookInfo.readOffset = stored.getValue(args.containsKey("book_serial_id") ? bookInfo.getCurrentSerialId() : stored.getReadSerialId());
		if (args.containsKey("book_title"))
			bookInfo.title = args.getString("book_title");
		localNovel = NovelFileUtils.getBookType(bookId) != 0 || !TextUtils.isEmpty(bookInfo.filePath);
	}

	protected abstract void initReaderListeners();

	protected abstract void initChapterData();

	protected abstract void initReaderAndNovelData();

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

	/** Whether back is the page's own (then the container steps back). */
	protected boolean isBackHandled() {
		return false;
	}

	/** Arguments handed to pages opened from this one. */
	protected void fillPageArguments(Bundle args) {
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

	/** The module's book data. */
	protected NovelEngine getOwner() {
		return NovelEngine.getInstance();
	}

	protected Context getHostContext() {
		return getContext();
	}

	/** Keeps the chapter and the position read in the shelf store. */
	@Override
	protected void pauseReader() {
		refreshProgress(-1);
		if (NovelEngine.getInstance().getBookInfo(bookInfo, 2, 0) != null)
			NovelEngine.getInstance().updateBookInfo(bookInfo);
	}

	/** The retry of the error view opens the book again. */
	@Override
	public void onClick(View view) {
		if (isRetry(view))
			reloadReader(true);
	}
}
