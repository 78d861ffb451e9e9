package com.tencent.mtt.external.novel.outhost;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceBase;

/**
 * Entry of the novel module (novel.jar, app type 0, qb://ext/novel): the bookshelf first, the
 * store pages and the chapter reading page opened from it.
 */
public class NovelInterfaceImpl extends NovelInterfaceBase {
	public static final int PAGE_SHELF = 10;
	public static final int PAGE_STORE = 23;
	public static final int PAGE_CONTENT = 20;

	private static NovelInterfaceImpl sInstance;

	private NovelInterfaceImpl() {
		super(AppContext.getContext(), 0, PAGE_SHELF, PAGE_CONTENT, new Object[] {
				PAGE_SHELF, "com.tencent.mtt.external.novel.afterread.NovelShelfPage",
				PAGE_STORE, "com.tencent.mtt.external.novel.content.NovelStorePage",
				PAGE_CONTENT, "com.tencent.mtt.external.novel.content.NovelChapterPage" });
	}

	/** The module's one instance; the host's loader calls this by name. */
	public static synchronized NovelInterfaceImpl getInstance() {
		if (sInstance == null)
			sInstance = new NovelInterfaceImpl();
		return sInstance;
	}
}
