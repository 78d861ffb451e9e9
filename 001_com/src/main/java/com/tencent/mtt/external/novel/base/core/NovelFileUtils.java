package com.tencent.mtt.external.novel.base.core;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.io.File;
import java.util.Locale;

/**
 * File rules of local books. File types: 1 TXT, 2 ZIP archive, 3 EPUB, 4 PDF, 0 other. A local
 * book's id is its type's name, '_' and the md5 of its path ("txt_0cc1..."), so it always holds a
 * non-digit, unlike the digits-only ids of store books.
 */
public class NovelFileUtils {
	public static final int TYPE_TXT = 1;
	public static final int TYPE_ZIP = 2;
	public static final int TYPE_EPUB = 3;
	public static final int TYPE_PDF = 4;

	public static int getFileType(String path) {
		if (path == null)
			return 0;
		String name = path.toLowerCase(Locale.US);
		if (name.endsWith(".txt"))
			return TYPE_TXT;
		if (name.endsWith(".zip"))
			return TYPE_ZIP;
		if (name.endsWith(".epub"))
			return TYPE_EPUB;
		if (name.endsWith(".pdf"))
			return TYPE_PDF;
		return 0;
	}

	/** The novel shelf imports TXT books (archives are opened for the TXT files in them). */
	public static boolean isSupportedInNovelMode(int fileType) {
		return fileType == TYPE_TXT;
	}

	/** Opening a single file also takes EPUB and PDF books. */
	public static boolean isSupportedInSingleMode(int fileType) {
		return fileType == TYPE_TXT || fileType == TYPE_EPUB || fileType == TYPE_PDF;
	}

	/** A book file has content and is not hidden. */
	public static boolean isValidFile(String name, long size) {
		return size > 0 && name != null && !new File(name).getName().startsWith(".");
	}

	public static boolean isValidArchiveEntry(IMttArchiver entry) {
		return !entry.isDirectory() && isValidFile(entry.getShortName(), entry.size());
	}

	/** The book type of a local book id: 1 TXT, 2 PDF, 3 EPUB; 0 for a store book. */
	public static int getBookType(String bookId) {
		if (bookId == null)
			return 0;
		if (bookId.startsWith("epub_"))
			return 3;
		if (bookId.startsWith("pdf_"))
			return 2;
		if (bookId.startsWith("txt_"))
			return 1;
		return 0;
	}

	public static String getBookId(String path) {
		int type = getFileType(path);
		String prefix = type == TYPE_EPUB ? "epub_" : type == TYPE_PDF ? "pdf_" : "txt_";
		return prefix + Md5Utils.getMD5(path);
	}

	/** The cache copy of a book in dir: the id and the extension of its type. */
	public static File getCacheFile(File dir, String bookId) {
		int type = getBookType(bookId);
		return new File(dir, bookId + (type == 3 ? ".epub" : type == 2 ? ".pdf" : ".txt"));
	}

	/** A shelf entry for a local file (a path in an archive is "archive:entry"). */
	public static NovelBookInfo createBookInfo(String path) {
		NovelBookInfo info = new NovelBookInfo();
		info.bookId = getBookId(path);
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(':')) + 1);
		int dot = name.lastIndexOf('.');
		info.bookName = dot > 0 ? name.substring(0, dot) : name;
		info.title = info.bookName;
		info.bookTitle = info.bookName;
		info.filePath = path;
		info.addTime = System.currentTimeMillis();
		return info;
	}
}
