package com.tencent.mtt.external.novel.base.engine;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.data.NovelCallbackResult;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.base.data.epub.NovelCallbackListener;
import com.tencent.mtt.external.novel.base.model.ChapterEntry;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What a novel module's book engine shares with the other module's: the books and chapter lists
 * of its shelf store (with the catalogue marks kept while the module runs), and requests to the
 * store's server (the novel WUP servant), whose answers go to the listeners that take them
 * (NovelCallbackListener) on the main thread.
 */
public abstract class NovelBookEngine {
	protected final ArrayList<NovelDataListener> listeners = new ArrayList<NovelDataListener>();
	protected final HashMap<String, ArrayList<ChapterInfo>> chapterLists = new HashMap<String, ArrayList<ChapterInfo>>();
	protected final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The module's shared state. */
	protected abstract NovelContext context();

	/** The stored book: novelType 0 shelf, 1 history, 2 either. */
	public NovelBookInfo getBookInfo(NovelBookInfo book, int novelType, int srcCpId) {
		return context().getBookStore().queryBook(book, novelType, srcCpId);
	}

	public NovelBookInfo getBookInfoById(String bookId, int novelType, int srcCpId) {
		return getBookInfo(new NovelBookInfo(bookId, srcCpId), novelType, srcCpId);
	}

	/** The book's chapters in serial order (the catalogue marks kept while the module runs). */
	public synchronized ArrayList<ChapterInfo> getChapterList(String bookId) {
		ArrayList<ChapterInfo> list = chapterLists.get(bookId);
		if (list == null) {
			list = new ArrayList<ChapterInfo>();
			for (ChapterEntry e : context().getBookStore().getChapterList(bookId)) {
				e.title = e.title != null ? e.title : "";
				list.add(e);
			}
			chapterLists.put(bookId, list);
		}
		return list;
	}

	public void saveChapterList(String bookId, List<ChapterInfo> chapters, boolean append, boolean notify) {
		synchronized (this) {
			ArrayList<ChapterInfo> list = append ? getChapterList(bookId) : new ArrayList<ChapterInfo>();
			if (list != chapters)
				list.addAll(chapters);
			chapterLists.put(bookId, list);
		}
		for (ChapterInfo c : chapters) {
			if (c.serialName == null || c.serialName.length() == 0)
				c.serialName = c.title;
		}
		context().getBookStore().saveChapterList(bookId, chapters, append, notify);
	}

	/** Asks the server for a bought EPUB's key and free chapters (type 44, novel/getEpubBookInfo). */
	public void requestEpubKey(String bookId, int cmd) {
		request(new NovelCallbackResult(44, cmd, bookId), "getEpubBookInfo");
	}

	/**
	 * Sends the book's request to the novel servant; its reply ("rsp") or its failure (error 2,
	 * which the pages treat as no network) goes on the main thread to the listeners that take answers.
	 */
	protected void request(final NovelCallbackResult result, String func) {
		WUPRequest req = new WUPRequest();
		req.setServerName("novel");
		req.setFuncName(func);
		req.put("guid", WupConfig.getInstance().getGuid());
		req.put("bookId", result.bookId);
		req.setClassLoader(getClass().getClassLoader());
		req.setRequestCallBack(new IWUPRequestCallBack() {
			@Override
			public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
				Integer code = response == null ? null : response.getReturnCode();
				result.data = code != null && code == 0 ? response.getResponseData("rsp") : null;
				answer(result);
			}

			@Override
			public void onWUPTaskFail(WUPRequestBase request) {
				answer(result);
			}

			@Override
			public IBinder asBinder() {
				return null;
			}
		});
		if (!WUPTaskProxy.send(req))
			answer(result);
	}

	void answer(final NovelCallbackResult result) {
		result.success = result.data != null;
		result.errorCode = result.success ? 0 : 2;
		result.serverTime = System.currentTimeMillis();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (NovelDataListener l : copyListeners()) {
					if (l instanceof NovelCallbackListener)
						((NovelCallbackListener) l).onNovelCallback(result);
				}
			}
		});
	}

	protected synchronized ArrayList<NovelDataListener> copyListeners() {
		return new ArrayList<NovelDataListener>(listeners);
	}
}
