package com.tencent.mtt.external.novel.outhost;

import android.os.Bundle;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.base.outhost.NovelInterfaceBase;

/**
 * Entry of the novel module (novel.jar, app type 0, qb://ext/novel): the bookshelf first, the
 * store pages and the reading page opened from it (the EPUB page for a book of file type 3), and the
 * end-of-book page after its last page.
 */
public class NovelInterfaceImpl extends NovelInterfaceBase {
	public static final int PAGE_SHELF = 10;
	public static final int PAGE_STORE = 23;
	public static final int PAGE_CONTENT = 20;
	public static final int PAGE_AFTER_READ = 31;

	private static NovelInterfaceImpl sInstance;

	private NovelInterfaceImpl() {
		super(AppContext.getContext(), 0, PAGE_SHELF, PAGE_CONTENT, new Object[] {
				PAGE_SHELF, "com.tencent.mtt.external.novel.afterread.NovelShelfPage",
				PAGE_STORE, "com.tencent.mtt.external.novel.content.NovelStorePage",
				PAGE_CONTENT, new ContentPageCreator(),
				PAGE_AFTER_READ, "com.tencent.mtt.external.novel.afterread.NovelContentAfterPage" });
	}

	/** The reading page: the EPUB page when the open request names file type 3, else the chapter page. */
	static class ContentPageCreator implements NovelContainer.PageCreator {
		final NovelContainer.PageCreator chapterPage = new ClassPageCreator("com.tencent.mtt.external.novel.content.NovelChapterPage");
		final NovelContainer.PageCreator epubPage = new ClassPageCreator("com.tencent.mtt.external.novel.afterread.NovelContentEpubPage");

		@Override
		public NativePage create(NovelContainer container, Bundle args, Object data) {
			return (args.getInt("book_file_type") == 3 ? epubPage : chapterPage).create(container, args, data);
		}
	}

	/** The module's one instance; the host's loader calls this by name. */
	public static synchronized NovelInterfaceImpl getInstance() {
		if (sInstance == null)
			sInstance = new NovelInterfaceImpl();
		return sInstance;
	}
}
