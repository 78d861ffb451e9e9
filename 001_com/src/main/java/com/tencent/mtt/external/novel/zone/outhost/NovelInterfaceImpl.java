package com.tencent.mtt.external.novel.zone.outhost;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceBase;

/**
 * Entry of the zone module (novel_zone.jar, app type 1, qb://ext/cbnovel): the store first, the
 * EPUB reading page opened from it.
 */
public class NovelInterfaceImpl extends NovelInterfaceBase {
	public static final int PAGE_STORE = 23;
	public static final int PAGE_EPUB = 25;

	private static NovelInterfaceImpl sInstance;

	private NovelInterfaceImpl() {
		super(AppContext.getContext(), 1, PAGE_STORE, PAGE_EPUB, new Object[] {
				PAGE_STORE, "com.tencent.mtt.external.novel.content.NovelStorePage",
				PAGE_EPUB, "com.tencent.mtt.external.novel.zone.epub.EpubContentPage" });
	}

	/** The module's one instance; the host's loader calls this by name. */
	public static synchronized NovelInterfaceImpl getInstance() {
		if (sInstance == null)
			sInstance = new NovelInterfaceImpl();
		return sInstance;
	}
}
