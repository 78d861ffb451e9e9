/*
 * Carries one book's data for the reader. It is filled from a shelf NovelBookInfo, with null
 * strings turned into empty ones, and written back into an existing or a new NovelBookInfo.
 * copyFrom copies every field one by one. Building from a shelf entry sets both serial ids to the
 * chapter last read.
 */
package com.tencent.mtt.external.novel.inhost.base;

import com.tencent.mtt.external.novel.base.core.NovelFileUtils;

/**
 * The book a reading page shows: its shelf data, the chapter shown (serial id, from 1) and the
 * chapter and position last read. A shelf NovelBookInfo converts both ways; it keeps the position
 * of the chapter read under that chapter's serial id in its positions.
 */
public class BookInfo {
	public String bookId = "";
	public String title = "";
	public String author = "";
	public String picUrl = "";
	public int serialNum;
	public String lastSerialName = "";
	public int lastChapterId;
	public int finishState;
	public long lastUpdateTime;
	public int payAuto = -1;
	public int payType;
	/**
	 * Neither price is read from or written to a NovelBookInfo; only copyFrom carries them.
	 */
	public Long bookPrice = 0L;
	public Long letterPrice = 0L;
	public int chapterId;
	public int copyrightCpId;
	public int importSrcCpId;
	public int userCpId;
	public String localFilePath = "";
	/**
	 * A null shelf value becomes 0 in the constructor.
	 */
	public Integer supportType = 0;
	public int supportFlag;
	public int shelfFlag;
	public int updateCount;
	public int readSerialId = 1;
	public String readSerialName = "";
	public int readPosition;
	/**
	 * The chapter on screen, which may move away from readSerialId while the user reads.
	 */
	private int serialId = 1;

	public BookInfo() {
	}

	public BookInfo(NovelBookInfo book) {
		bookId = book.bookId;
		title = book.title != null ? book.title : "";
		author = book.author != null ? book.author : "";
		picUrl = book.iconUrl != null ? book.iconUrl : "";
		serialNum = book.serialNum;
		lastSerialName = book.lastSerialName != null ? book.lastSerialName : "";
		lastChapterId = book.lastChpId;
		finishState = book.status;
		lastUpdateTime = book.lastUpdateTime;
		payAuto = book.payAuto;
		payType = book.payType;
		copyrightCpId = book.copyCpId;
		importSrcCpId = book.importSrcCpId;
		userCpId = book.userCpId;
		localFilePath = book.filePath != null ? book.filePath : "";
		supportType = book.supportType != null ? book.supportType : 0;
		updateCount = book.updateCount;
		// A shelf serial of 0 or less becomes 1; for example, 0 gives 1.
		readSerialId = Math.max(1, book.readSerialId);
		serialId = readSerialId;
		readSerialName = book.readSerialName != null ? book.readSerialName : "";
		// A position stored under the serial id wins. For serial 5 with 1200 stored, this gives
		// 1200; with nothing stored, the plain readOffset is used.
		readPosition = book.containsKey(readSerialId) ? book.getValue(readSerialId) : book.readOffset;
		chapterId = book.readChpId;
	}

	/** The shelf entry of this book, with the reading progress. */
	public NovelBookInfo toNovelBookInfo(NovelBookInfo book) {
		NovelBookInfo b = book != null ? book : new NovelBookInfo(bookId, importSrcCpId);
		// Pay, support, user, last-chapter and update fields are set only on a new entry, so an
		// existing shelf entry keeps its own values.
		if (book == null) {
			b.payAuto = payAuto;
			b.payType = payType;
			b.supportType = supportType;
			b.userCpId = userCpId;
			b.lastChpId = lastChapterId;
			b.lastUpdateTime = lastUpdateTime;
			b.updateCount = updateCount;
		}
		b.bookId = bookId;
		b.title = title;
		b.author = author;
		b.iconUrl = picUrl;
		b.serialNum = serialNum;
		b.lastSerialName = lastSerialName;
		b.status = finishState;
		b.copyCpId = copyrightCpId;
		b.importSrcCpId = importSrcCpId;
		b.readSerialId = readSerialId;
		b.readSerialName = readSerialName;
		b.readOffset = readPosition;
		// The position is stored twice, as readOffset and under the serial id, so the constructor
		// finds it again through containsKey.
		b.setValue(readSerialId, readPosition);
		b.readChpId = chapterId;
		// An empty path never overwrites a file path the shelf entry already has.
		if (localFilePath != null && localFilePath.length() > 0)
			b.filePath = localFilePath;
		return b;
	}

	public void copyFrom(BookInfo o) {
		bookId = o.bookId;
		title = o.title;
		author = o.author;
		picUrl = o.picUrl;
		serialNum = o.serialNum;
		lastSerialName = o.lastSerialName;
		lastChapterId = o.lastChapterId;
		finishState = o.finishState;
		lastUpdateTime = o.lastUpdateTime;
		payAuto = o.payAuto;
		payType = o.payType;
		bookPrice = o.bookPrice;
		letterPrice = o.letterPrice;
		chapterId = o.chapterId;
		copyrightCpId = o.copyrightCpId;
		importSrcCpId = o.importSrcCpId;
		userCpId = o.userCpId;
		localFilePath = o.localFilePath;
		supportType = o.supportType;
		supportFlag = o.supportFlag;
		shelfFlag = o.shelfFlag;
		updateCount = o.updateCount;
		readSerialId = o.readSerialId;
		readSerialName = o.readSerialName;
		readPosition = o.readPosition;
		serialId = o.serialId;
	}

	public int getSerialId() {
		return serialId;
	}

	public void setSerialId(int id) {
		serialId = id;
	}

	public int getReadSerialId() {
		return readSerialId;
	}

	public void setReadSerialId(int id) {
		readSerialId = id;
	}

	/** A book made from a local file (TXT, PDF, EPUB). */
	public static boolean isLocalBook(String bookId) {
		// Any nonzero type from getBookType counts as local.
		return NovelFileUtils.getBookType(bookId) != 0;
	}

	public boolean isImportedFile() {
		// The book counts as imported by its id type, or by having a file path.
		return isLocalBook(bookId) || (localFilePath != null && localFilePath.length() > 0);
	}

	/** Chapters of this book have been read before, so the cache may hold them. */
	public boolean isCached() {
		// Serial 1 at position 0 gives false; serial 2, or serial 1 at position 10, gives true.
		return readSerialId > 1 || readPosition > 0;
	}

	@Override
	public String toString() {
		// For example, this gives BookInfo[b1,T,serial=3,read=2@400].
		return "BookInfo[" + bookId + "," + title + ",serial=" + serialId + ",read=" + readSerialId + "@" + readPosition + "]";
	}
}
