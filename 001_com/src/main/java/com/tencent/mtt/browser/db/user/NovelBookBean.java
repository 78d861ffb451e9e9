package com.tencent.mtt.browser.db.user;

/**
 * A book of the novel shelf with its reading state, its pay terms and, for an imported TXT or
 * EPUB book, its local file.
 */
public class NovelBookBean {
	public Long id;
	public String bookId;
	public String title;
	public String bookName;
	public String bookTitle;
	public String iconUrl;
	public String author;
	public String owner;
	public String summary;
	public String category;
	public int status;
	public long addTime;
	public long favoriteTime;
	public long lastUpdateTime;
	/** Seconds since 1970 of the last chapter division of a local book. */
	public long updateTime;
	public int sortIndex;
	public int words;
	public String lastSerialName;
	public int newSerialNum;
	public int serialNum;
	public int serialCount;
	public int chapterCount;
	public int lastChapterOrder;
	public String url;
	public String readUrl;
	public int readOffset;
	public int readProgress;
	public int readSerialId;
	public String readSerialName;
	public long readTime;
	public int updateCount;
	public int readWords;
	public Long price = 0L;
	public Long letterPrice = 0L;
	public int novelType;
	public long lastChpTime;
	public int lastChpId;
	public int lastSerialId;
	public int readChpId;
	public int srcCpId;
	public int copyCpId;
	public String cpName;
	public int payType;
	public Integer bookPayPrice;
	public Integer chapterPayPrice;
	public Integer bookPrice;
	public Integer chapterPrice;
	public int freeSerialCount;
	public int discount;
	public int vipFlag;
	public int payStatus;
	public int payAuto;
	public long checkTime;
	public String extraInfo;
	public String tag;
	public int recommendType;
	public Integer supportType;
	public Integer fileSize;
	public Integer openType;
	public Integer epubFreeNum;
	public Integer epubPayed;
	public String epubDownUrl;
	/** Local file of an imported book. */
	public String filePath;
	public int readPosition;
	/** Reading positions as "key=value;" text. */
	public String bookPos;
	/** 1 when the book is complete. */
	public int finished;
	/** Where the book came from (0 the store). */
	public int sourceType;
	/** The chapter being read: its id, serial id, address and words. */
	public int chapterId;
	public int serialId;
	public String serialUrl;
	public int serialWordsNum;
	/** 0 a book, 1 the shelf's "add a book" entry. */
	public int bookType;
	/** The provider the book was imported from, and the one holding its copyright. */
	public int importSrcCpId;
	public int copyrightCpId;

	/** A book whose text can be read for free (open type 1, or no price). */
	public boolean isOpenTypeFree() {
		return (openType != null && openType.intValue() == 1) || price == null || price.longValue() == 0L;
	}

	/** The key of the book in the shelf: its id. */
	public String getBookKey() {
		return bookId;
	}
}
