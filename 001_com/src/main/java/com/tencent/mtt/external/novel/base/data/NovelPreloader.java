package com.tencent.mtt.external.novel.base.data;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.external.novel.base.core.ReaderFactory;

/** Warms up what opening a book needs (the text engine's classes) once the shelf is shown. */
public class NovelPreloader {
	private static NovelPreloader sInstance;
	private boolean done = false;

	public static synchronized NovelPreloader getInstance() {
		if (sInstance == null)
			sInstance = new NovelPreloader();
		return sInstance;
	}

	public synchronized void preload() {
		if (done)
			return;
		done = true;
		BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				ReaderFactory.getInstance().createReader(ReaderFactory.READER_TXT, null).toFinish();
			}
		});
	}
}
