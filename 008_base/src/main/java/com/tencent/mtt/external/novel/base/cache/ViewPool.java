package com.tencent.mtt.external.novel.base.cache;

import java.util.Stack;

/** An event of the chapter cache: chapters of a book were cached for online or offline reading. */
public class ViewPool {
	public final boolean fromCache;
	public final int eventType;
	public String bookId;
	public int offlineType;
	public int chapterCount;
	public Stack<Integer> payedSerials;
	public int copyrightCpId;

	public ViewPool(boolean fromCache, int eventType) {
		this.fromCache = fromCache;
		this.eventType = eventType;
	}
}
