package com.tencent.mtt.external.novel.base.model;

import java.util.List;

/** One chapter of a book's catalogue, as the chapter cache's index file stores it. */
public class ChapterInfo {
	public String bookId = "";
	/** 1-based position of the chapter in the book. */
	public int serialId;
	public int chapterId;
	public String serialUrl = "";
	public String serialName = "";
	public String siteName = "";
	public String contentId = "";
	/** 1 when the content is cached for offline reading. */
	public int offlineState;
	public float price;
	public int wordCount;
	public long updateTime;
	/** Where the chapter's content starts in the book's content file, and its length. */
	public long contentOffset;
	public int contentLength;
	/** The chapter's own title (an EPUB's catalogue entry), else "". */
	public String title = "";
	/** Whether the book's catalogue lists the chapter, and where in the chapter it points. */
	public boolean inMenu;
	public String menuAnchor = "";
	/** The chapter id a purchase names (0: the serial id). */
	public int payChapterId;
	/** 0 not loaded, 1 loaded. */
	public int status;
	/** The chapter comes from a file on the device. */
	public boolean isLocal;

	/** The chapter with this serial id, or null. */
	public static ChapterInfo findBySerialId(int serialId, List<? extends ChapterInfo> chapters) {
		if (chapters != null) {
			for (ChapterInfo chapter : chapters) {
				if (chapter != null && chapter.serialId == serialId)
					return chapter;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "[" + bookId + "#" + serialId + ",cid_" + chapterId + "," + serialName + ",off_" + contentOffset + ",len_"
				+ contentLength + "]";
	}
}
