package com.tencent.mtt.external.novel.base.cache;

import com.tencent.mtt.external.novel.base.cache.callback.ChaptersSaveCallback;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.core.SaveCallback;
import com.tencent.mtt.external.novel.base.core.SaveResult;
import com.tencent.mtt.external.novel.base.model.ChapterContent;
import com.tencent.mtt.external.novel.base.model.ChapterEntry;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.ContentInfo;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The chapter cache of a novel module, storing content files of the current version (4: one
 * ".novel" file a chapter). It also takes the chapters of the TXT chapter division, whose entries
 * name their chapter by title and are numbered by serial id.
 */
public class NovelCache extends NovelCacheBase {
	public NovelCache(NovelContext context) {
		super(context);
	}

	@Override
	protected int getStorageLevel() {
		return 4;
	}

	@Override
	public void saveChapters(String bookId, int copyrightCpId, String bookTitle, ArrayList<? extends ChapterInfo> chapters,
			boolean cover, int loadData, Stack<Integer> payedSerials, LinearItemState itemState, ChaptersSaveCallback callback) {
		for (ChapterInfo chapter : chapters) {
			if (chapter instanceof ChapterEntry) {
				chapter.serialName = ((ChapterEntry) chapter).title;
				if (chapter.chapterId == 0)
					chapter.chapterId = chapter.serialId;
			}
		}
		super.saveChapters(bookId, copyrightCpId, bookTitle, chapters, cover, loadData, payedSerials, itemState, callback);
	}

	/**
	 * Saves a chapter found by the TXT chapter division in the background (after the chapter
	 * lists posted before it); the callback then gets a type 2 result.
	 */
	public void saveChapterContent(final String bookId, final ChapterContent chapter, boolean offline, final SaveCallback callback) {
		final ContentInfo content = new ContentInfo();
		content.resourceId = bookId;
		content.bookTitle = chapter.bookName;
		content.serialId = chapter.serialId;
		content.chapterId = chapter.serialId;
		content.serialName = chapter.title;
		content.serialMd5 = chapter.md5 == null ? "" : chapter.md5;
		content.content = chapter.content;
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				if (saveSingleContent(content, null) == 0 && callback != null) {
					SaveResult result = new SaveResult();
					result.type = 2;
					result.serialId = chapter.serialId;
					result.start = 0;
					result.length = chapter.content.length();
					result.md5 = chapter.md5;
					callback.onContentSaved(result);
				}
			}
		});
	}
}
