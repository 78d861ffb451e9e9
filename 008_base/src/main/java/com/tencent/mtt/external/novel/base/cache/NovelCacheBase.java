package com.tencent.mtt.external.novel.base.cache;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.TEACoding;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.external.novel.base.cache.callback.ChaptersSaveCallback;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.chapter.NovelHelper;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.ContentInfo;
import com.tencent.mtt.external.novel.base.report.DebugUtils;
import com.tencent.mtt.external.novel.base.report.EventReport;
import com.tencent.mtt.external.novel.base.report.TraceRecord;
import com.tencent.mtt.external.novel.base.report.trace.TraceSession;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public abstract class NovelCacheBase {
	/**
	 * Handler on the shared long-running looper from BrowserExecutorSupplier. Header writes,
	 * saveChapters, content saves and checkDataIntegrity tasks are all posted here, so they run
	 * one at a time on that looper's thread in the order they were posted.
	 */
	public Handler backgroundHandler;

	/**
	 * 特殊处理的handler
	 */
	public Handler novelHandler;
	/**
	 * 主线程Handler
	 */
	public Handler mainHandler;


	/**
	 * TEA内容加密密钥 (占位值)
	 */
	private static final byte[] teaKey = new byte[16];

	/**
	 * In-memory copy of a book's header file. getHeaderInfo fills the five fields in file order,
	 * and updateHeaderFile and createHeaderFile write them back in the same order. size is the
	 * number of in-use index blocks that the readers walk before they stop.
	 */
	static class HeaderInfo {
		public HeaderInfo() {}
		public HeaderInfo(String aBookId, String aBookTitle, int aVersion, int aSize, int aCopyright) {
			bookId = aBookId;
			bookTitle = aBookTitle;
			version = aVersion;
			size = aSize;
			copyright = aCopyright;
		}

		/**
		 * bookid
		 */
		public String bookId = "";
		/**
		 * 书名
		 */
		public String bookTitle = "";
		/**
		 * 版本
		 */
		public int version = 2;
		/**
		 * 章数
		 */
		public int size;
		/**
		 * 版权
		 */
		public int copyright = 0;

		/**
		 * Copies field by field into this existing object, so any reference already handed out by
		 * getHeaderInfo sees the new values. updateHeaderFile relies on this instead of replacing
		 * the map entry.
		 */
		public void copyFrom(HeaderInfo src) {
			bookId = src.bookId;
			bookTitle = src.bookTitle;
			version = src.version;
			size = src.size;
			copyright = src.copyright;
		}

		@Override
		public String toString() {
			return "[bid_" + bookId + ",v_" + version + ",sz_" + size + ",c_" + copyright + "]";
		}
	}

	/**
	 * Location of one chapter block inside the index file. offset is the byte position of the
	 * block's 4-byte length prefix, so seeking there and reading three ints yields the length, the
	 * in-use flag and the serialId.
	 */
	static class IndexEntry {
		public IndexEntry(int aSerialId, long aOffset) {
			serialId = aSerialId;
			offset = aOffset;
		}

		/**
		 * 章节id
		 */
		public int serialId = 0;
		/**
		 * 偏移
		 */
		public long offset = 0;

		/**
		 * Equality uses serialId alone and needs it to be non-zero on both sides. An entry with
		 * serialId 0 therefore equals no entry, itself included. offset never takes part.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof IndexEntry) {
				IndexEntry other = (IndexEntry) o;
				return serialId != 0 && other.serialId != 0 && serialId == other.serialId;
			}
			return false;
		}

		/**
		 * Gives 11 * serialId, for example 77 for serialId 7. It depends only on serialId, which
		 * matches equals.
		 */
		@Override
		public int hashCode() {
			return serialId * 10 + serialId;
		}
	}

	/**
	 * 尚未写入索引的内容位置, k: bookId + serialId, v: start/length
	 */
	ConcurrentHashMap<String, JSONObject> pendingContentCache = new ConcurrentHashMap<String, JSONObject>();
	/**
	 * 索引缓存
	 */
	@SuppressLint("UseSparseArrays") ConcurrentHashMap<String, ConcurrentHashMap<Integer, IndexEntry>> chapterIndexCache = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, IndexEntry>>();
	/**
	 * 索引是否加载
	 */
	ConcurrentHashMap<String, Boolean> indexLoaded = new ConcurrentHashMap<String, Boolean>();
	/**
	 * 内容缓存
	 */
	Hashtable<String, ContentInfo> contentCache = new Hashtable<String, ContentInfo>();
	/**
	 * 头信息缓存
	 */
	HashMap<String, HeaderInfo> headerCache = new HashMap<String, HeaderInfo>();
	/**
	 * k:bookID, v:k:chapterId, v:[对应章的内容偏移，内容长度，章节信息偏移，章节信息长度]
	 */
	ConcurrentHashMap<String, ConcurrentHashMap<Integer, Integer[]>> chapterOffsetCache = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, Integer[]>>();
	/**
	 * Source of each book's directory (storage.getBookDir) and of statTag, which every TraceRecord
	 * here is tagged with.
	 */
	NovelContext context;

	/**
	 * Sets up three handlers: one on the shared long-running looper, one on a newly started thread
	 * named novel_core_thread that serves asynchronous getContent calls, and one on the main
	 * looper that delivers their callbacks.
	 */
	public NovelCacheBase(NovelContext aContext) {
		context = aContext;
		backgroundHandler = new Handler(BrowserExecutorSupplier.getLooperForRunLongTime());
		HandlerThread novelQueryHandlerThread = new HandlerThread("novel_core_thread");
		novelQueryHandlerThread.start();
		novelHandler = new Handler(novelQueryHandlerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Multiplies by 5120 bytes per unit in long arithmetic, so large counts do not wrap. For
	 * example, 3 units give 15360, and 500000 units give 2560000000, which is above
	 * Integer.MAX_VALUE.
	 */
	public static long unitsToBytes(int count) {
		return 5120L * count;
	}

	/**
	 * Update header file to disk.
	 */
	void updateHeaderFile(final HeaderInfo info) {
		/**
		 * Ensure cache updated.
		 */
		synchronized (headerCache) {
			// Only a header that is already cached is updated, and in place through copyFrom. An
			// uncached book is left for getHeaderInfo to load from disk later.
			if (headerCache.containsKey(info.bookId))
			{
				HeaderInfo old = headerCache.get(info.bookId);
				old.copyFrom(info);
			}
		}

		File novelDirectory = context.storage.getBookDir(info.bookId);
		final File headerFile = new File(novelDirectory, info.bookId + "file_header.header");
		final TraceSession diagnosticSession = new TraceRecord(context.statTag, 7, info.bookId)
				.session(); 
		// The file is rewritten only when it already exists. A missing file is recorded to the
		// trace session when the book id has only digits, and it is not created here; creating it
		// is createHeaderFile's job.
		if (!headerFile.exists()) {
			if (!NovelBookInfo.containsNonDigit(info.bookId))
			    diagnosticSession.record(7, new Object[] { info, "!exists" }); 
		} else {
			// The disk write runs on backgroundHandler. It therefore lands after the cache update
			// above and after any tasks posted earlier to that looper.
			backgroundHandler.post(new Runnable() {
							@Override
				public void run() {
					RandomAccessFile rdlFile = null;
					try {
						rdlFile = new RandomAccessFile(headerFile, "rw");

						rdlFile.writeUTF(info.bookId);
						rdlFile.writeUTF(info.bookTitle);
						rdlFile.writeInt(info.version);
						rdlFile.writeInt(info.size);
						rdlFile.writeInt(info.copyright);
						rdlFile.close();
						diagnosticSession.record(7, new Object[] { info, "fin" });
					} catch (Exception e) {
						LogUtils.t("NovelCacheBase", "updataHeaderFile:" + StatManager.stackTraceOf(e));
						if (!NovelBookInfo.containsNonDigit(info.bookId))
							diagnosticSession.record(7, new Object[] { info, e }); 
					} finally {
						try {
							if (rdlFile != null)
								rdlFile.close();
						} catch (IOException e) {
							LogUtils.t("NovelCacheBase", "updataHeaderFile2:" + StatManager.stackTraceOf(e));
						}
					}
				}
			});
		}
	}

	public void createHeaderFile(final NovelBookInfo novelInfo) {
		final String bookId = novelInfo.bookId;
		File novelDirectory = context.storage.getBookDir(bookId);
		final File headerFile = new File(novelDirectory, bookId + "file_header.header");
		if (headerFile.exists() && getHeaderInfo(bookId) != null) {
			return;
		}
		final HeaderInfo info = new HeaderInfo();
		info.bookId = bookId;
		info.bookTitle = novelInfo.bookTitle;
		info.version = 2;
		info.size = 0;
		info.copyright = 0;
		// Under the lock, a header that is already cached wins over the fresh one. A cached size
		// is therefore kept in memory even though the file is written with size 0.
		synchronized (headerCache) {
			if (!headerCache.containsKey(bookId)) {
				headerCache.put(bookId, info);
			}
		}
		backgroundHandler.post(new Runnable() {
						@Override
			public void run() {
				RandomAccessFile rdlFile = null;
				try {
					// createNewFile does nothing when the file exists; rw mode then overwrites
					// from the start.
					headerFile.createNewFile();
					rdlFile = new RandomAccessFile(headerFile, "rw");

					rdlFile.writeUTF(bookId);
					rdlFile.writeUTF(novelInfo.bookTitle);
					rdlFile.writeInt(2);
					rdlFile.writeInt(0);
					rdlFile.writeInt(0);
					rdlFile.close();
				} catch (Exception e) {
					LogUtils.t("NovelCacheBase", "createHeaderFile:" + StatManager.stackTraceOf(e));
				} finally {
					try {
						if (rdlFile != null)
							rdlFile.close();
					} catch (IOException e) {
						LogUtils.t("NovelCacheBase", "createHeaderFile2:" + StatManager.stackTraceOf(e));
					}
				}
			}
		});
	}

	/**
	 * 获取(必要时加载)书的索引缓存
	 * 
	 * @param bookId
	 * @param buffer
	 *            记录执行步骤, 出错时上报
	 * @return serialId -> 索引位置
	 */
	public Map<Integer, IndexEntry> getIndexCache(String bookId, StringBuilder buffer) {
		// buffer collects step markers (0, 3, 4 and so on up to 18, plus the iteration counter).
		// When loading fails, the upload shows how far it got.
		buffer.append(0).append("-");
		// Double-checked test: the unsynchronized check skips the lock once a book is marked
		// loaded, and the second check inside the lock stops two callers from reading the file
		// twice.
		if (!indexLoaded.containsKey(bookId) || !indexLoaded.get(bookId)) {
			// The random hex tag only pairs up the log lines of this one call.
			String randomString = Integer.toHexString((int) (Math.random() * Integer.MAX_VALUE));
			LogUtils.t("NovelCacheBase", "getIndexCache step 0 @" + randomString);
			synchronized (chapterIndexCache) {
				if (!indexLoaded.containsKey(bookId) || !indexLoaded.get(bookId)) {
					LogUtils.t("NovelCacheBase", "getIndexCache step 1 @" + randomString);
					// An existing map is reused. Entries already put by saveChapters, or a map
					// emptied by clearCache, are kept, and entries read from the file are merged
					// into it.
					if (!chapterIndexCache.containsKey(bookId)) {
						buffer.append(3).append("-");
						@SuppressLint("UseSparseArrays") ConcurrentHashMap<Integer, IndexEntry> tempCache = new ConcurrentHashMap<Integer, IndexEntry>();
						buffer.append(4).append("-");
						chapterIndexCache.put(bookId, tempCache);
						buffer.append(5).append("-");
					}
					buffer.append(5).append("-");

					RandomAccessFile rdlFile = null;
					/**
					 * 迭代次数
					 */
					long iCount = 101;

					try {
						buffer.append(6).append("-");
						/**
						 * 拿到缓存文件目录
						 */
						File novelDirectory = context.storage.getBookDir(bookId);
						buffer.append(7).append("-");
						/**
						 * 索引文件
						 */
						File indexFile = new File(novelDirectory, bookId + "-.indx");
						buffer.append(8).append("-");
						/**
						 * 包含全书相关信息
						 */
						HeaderInfo header = getHeaderInfo(bookId);
						buffer.append(9).append("-");
						int headerValiadSize = 0;
						// Returns the map, possibly empty, without marking the book loaded. The
						// next call therefore retries once both the index file and the header
						// exist.
						if (!indexFile.exists() || header == null)
							return chapterIndexCache.get(bookId);
						buffer.append(10).append("-");
						headerValiadSize = header.size;
						buffer.append(11).append("-");

						long indexFileSize = indexFile.length();
						buffer.append(12).append("-");

						if (indexFileSize > 0) {
							buffer.append(13).append("-");
							rdlFile = new RandomAccessFile(indexFile, "r");
							
							buffer.append(14).append("-");
							/**
							 * 读偏移
							 */
							long rdIndex = 0;
							// Walks blocks from offset 0 until header.size in-use blocks are
							// found. A block whose flag is not 1 decrements i, so it does not
							// count. Example: header.size 2 with blocks [serial 1 in use, free,
							// serial 2 in use] reads three blocks and records offsets 0 and
							// L1+L2+8, where Li is the stored length of block i.
							for (int i = 0; i < headerValiadSize; i++) {
								int chapterInfoSize = rdlFile.readInt();
								iCount++;

								int chapterInfoState = rdlFile.readInt();
								iCount++;
								int chapterInfoSerialId = rdlFile.readInt();
								iCount++;
								// The length field counts every byte after itself. The flag and
								// serialId just read are 8 of those bytes, so skipping length
								// minus 8 lands on the next block.
								rdlFile.skipBytes(chapterInfoSize - 4 - 4);
								iCount++;

								if (chapterInfoState == 1) {
									iCount++;
									chapterIndexCache.get(bookId).put(chapterInfoSerialId,
											new IndexEntry(chapterInfoSerialId, rdIndex));
								} else {
									iCount++;
									i--;
								}
								// Moves past the 4-byte length prefix plus the block body.
								rdIndex += chapterInfoSize + 4;
								iCount++;
							}
							buffer.append(iCount).append("-");
							buffer.append(15).append("-");
							rdlFile.close();
							buffer.append(16).append("-");
						}

					} catch (Throwable e) {
						// A short file (EOF before header.size in-use blocks) or any other failure
						// keeps the entries read so far. It uploads the step trail and the stack
						// trace as two records, and the book is still marked loaded below.
						LogUtils.t("NovelCacheBase", "getIndexCache:" + StatManager.stackTraceOf(e) + " @" + randomString);
						StringBuffer stringBuffer = new StringBuffer();
						buffer.append(iCount).append("-");
						stringBuffer.append("getIndexCache-");
						stringBuffer.append(bookId).append("-").append(e.toString()).append("-")
								.append(buffer.toString());
						stringBuffer.append(System.currentTimeMillis());
						Map<String, String> extra = new HashMap<String, String>();
						extra.put(bookId, stringBuffer.toString());
						StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_CACHE", extra);
						HashMap<String, String> temp = new HashMap<String, String>();
						StringBuffer stringBuffer1 = new StringBuffer();
						stringBuffer1.append("getIndexCache-").append(bookId).append("-").append(StatManager.stackTraceOf(e));
						temp.put(bookId, stringBuffer1.toString());
						StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_CACHE", temp);
					} finally {
						try {
							if (rdlFile != null) {
								rdlFile.close();
							}
						} catch (Exception e) {
							LogUtils.t("NovelCacheBase", "getIndexCache2:" + StatManager.stackTraceOf(e) + " @" + randomString);
						}
					}
					buffer.append(17).append("-");
					// Set even after a failed read, so a broken index is not read again until
					// clearCache removes this flag.
					indexLoaded.put(bookId, true);
					buffer.append(18).append("-");
					LogUtils.t("NovelCacheBase", "getIndexCache step 100 @" + randomString);
				}
			}
			LogUtils.t("NovelCacheBase", "getIndexCache step 1111 @" + randomString);
		}
		return chapterIndexCache.get(bookId);
	}

	/**
	 * The outer maps are plain HashMaps, so lookup and insertion happen under the map's own lock.
	 * The inner map returned is concurrent, and callers use it afterwards without that lock.
	 */
	public ConcurrentHashMap<Integer, Integer> getOrCreateMap(HashMap<String, ConcurrentHashMap<Integer, Integer>> map,
			String bookId) {
		ConcurrentHashMap<Integer, Integer> perMap = null;
		synchronized (map) {
			if (map.containsKey(bookId))
				perMap = map.get(bookId);
			if (perMap == null) {
				perMap = new ConcurrentHashMap<Integer, Integer>();
				map.put(bookId, perMap);
			}
			return perMap;
		}
	}

	/**
	 * 获取头文件信息
	 * 
	 * @param bookId
	 *            bookID
	 * @return bookid 对应的头信息Object
	 */
	public HeaderInfo getHeaderInfo(String bookId) {
		HeaderInfo headerNode = null;
		synchronized (headerCache) {
			headerNode = headerCache.get(bookId);
		}
		// On a cache miss the file is read once and the result is cached. A missing file yields
		// null and nothing is cached, so later calls look again.
		if (headerNode == null) {
			/**
			 * 加载头文件: 缓存目录 + bookId + "file_header.header", 依次为bookId, 书名, 版本, 章数, 版权
			 */
			File novelDirectory = context.storage.getBookDir(bookId);
			File headerFile = new File(novelDirectory, bookId + "file_header.header");

			if (headerFile.exists()) {
				RandomAccessFile rdlFile = null;
				int[] step = new int[] { 0 };
				try {
					rdlFile = new RandomAccessFile(headerFile, "r");
					step[0]++;

					HeaderInfo readNode = new HeaderInfo();
					readNode.bookId = rdlFile.readUTF(); // bookId
					step[0]++;
					readNode.bookTitle = rdlFile.readUTF(); // title
					step[0]++;
					readNode.version = rdlFile.readInt(); // version
					step[0]++;
					readNode.size = rdlFile.readInt(); // size
					step[0]++;
					readNode.copyright = rdlFile.readInt(); // copyright
					step[0]++;

					// A size of 0 or less is uploaded as a diagnostic, but the header is still
					// cached and returned.
					if (readNode.size <= 0) {
						StringBuffer stringBuffer2 = new StringBuffer();
						stringBuffer2.append("getHeaderInfoSize-").append("-").append(readNode.bookId).append("-")
								.append(readNode.bookTitle).append("-").append(readNode.version).append("-").append(readNode.size)
								.append("-").append(readNode.copyright);
						stringBuffer2.append(System.currentTimeMillis());
						Map<String, String> extra2 = new HashMap<String, String>();
						extra2.put(bookId, stringBuffer2.toString());
						StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_HEARDER", extra2);
					}
					synchronized (headerCache) {
						headerCache.put(bookId, readNode);
					}
					LogUtils.t("NovelCacheBase",
							"header info:|" + readNode.bookId + "|" + readNode.bookTitle + "|" + readNode.version + "|"
									+ readNode.size + "|" + readNode.copyright);
					headerNode = readNode;
				} catch (Exception e) {
					LogUtils.t("NovelCacheBase", "getHeaderInfo:" + StatManager.stackTraceOf(e));
					// Any read failure, such as EOF from a truncated file, deletes the header file
					// so that createHeaderFile can rebuild it, and the method then returns null.
					deleteHeaderFile(bookId);
					String stringE = e.toString();
					// 用于追踪是在哪一步出错的
					StringBuffer stringBuffer1 = new StringBuffer();
					stringBuffer1.append("getHeaderInfo-");
					/**
					 * boodId
					 */
					stringBuffer1.append(bookId).append("-").append(stringE)
							.append("-");
					/**
					 * 帐号号码
					 */
					stringBuffer1.append(AccountManager.getInstance().getCurrentUserId()).append("-");
					/**
					 * guid
					 */
					stringBuffer1.append(WupConfig.getInstance().getGuid()).append("-");
					/**
					 * 时间戳
					 */
					stringBuffer1.append(System.currentTimeMillis());
					Map<String, String> extra1 = new HashMap<String, String>();
					extra1.put(bookId, stringBuffer1.toString());
					StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_HEARDER", extra1);

					StringBuffer exceptionDetail = new StringBuffer();
					exceptionDetail.append("getHeaderInfo2-");
					exceptionDetail.append(bookId).append("-").append(StatManager.stackTraceOf(e));
					exceptionDetail.append(System.currentTimeMillis());
					Map<String, String> excepitionD = new HashMap<String, String>();
					excepitionD.put(bookId, exceptionDetail.toString());
					StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_HEARDER", excepitionD);
				} finally {
					try {
						if (rdlFile != null)
							rdlFile.close();
					} catch (IOException e) {
						LogUtils.t("NovelCacheBase", "getHeaderInfo2:" + StatManager.stackTraceOf(e));
					}
				}
			}
		}
		return headerNode;
	}
	/**
	 * 删除头文件
	 * 
	 * @param bookId
	 */
	private void deleteHeaderFile(String bookId) {
		// Errors are swallowed here, because the caller has already chosen to return null.
		try {
			File rootDir = context.storage.getBookDir(bookId);
			File headerFile = new File(rootDir, bookId + "file_header.header");
			FileUtils.delete(headerFile);
		} catch (Exception e) {
		}
	}

	/**
	 * 从索引文件当前位置读取章节信息
	 * 
	 * @param bookId
	 * @param serialId
	 * @return 读取失败时为null
	 */
	private ChapterInfo readChapterInfo(RandomAccessFile rdlFile, String bookId, int serialId) {
		// Wraps readChapterInfoInternal and turns a failed read into null. getChapters stops
		// scanning when it gets that null.
		ChapterInfo result = new ChapterInfo();
		if (!readChapterInfoInternal(rdlFile, bookId, serialId, result))
			return null;
		return result;
	}

	private boolean readChapterInfoInternal(RandomAccessFile rdlFile, String bookId, int serialId,
			ChapterInfo result) {
		// bookId and serialId come from the caller, not from the stream. The stream must sit just
		// past a block's 12-byte prefix (length, flag, serialId).
		result.bookId = bookId;
		result.serialId = serialId;

		try {
			// Field order mirrors writeChapterInfo: the length-prefixed UTF-8 url, chapterId,
			// offlineState, the length-prefixed name, site and contentId, then price, wordCount,
			// updateTime, contentOffset and contentLength.
			int slen = rdlFile.readInt();
			byte[] btmp = new byte[slen];
			rdlFile.read(btmp);
			result.serialUrl = new String(btmp, "UTF-8");

			result.chapterId = rdlFile.readInt();
			result.offlineState = rdlFile.readInt();

			slen = rdlFile.readInt();
			btmp = new byte[slen];
			rdlFile.read(btmp);
			result.serialName = new String(btmp, "UTF-8");

			slen = rdlFile.readInt();
			btmp = new byte[slen];
			rdlFile.read(btmp);
			result.siteName = new String(btmp, "UTF-8");
			
			slen = rdlFile.readInt();
			btmp = new byte[slen];
			rdlFile.read(btmp);
			result.contentId = new String(btmp, "UTF-8");

			result.price = rdlFile.readFloat();
			result.wordCount = rdlFile.readInt();
			result.updateTime = rdlFile.readLong();

			result.contentOffset = rdlFile.readLong();
			result.contentLength = rdlFile.readInt();
			LogUtils.t("NovelCacheBase", "readChapterInfoInternal " + result);
			return true;
		} catch (Throwable e) {
			LogUtils.t("NovelCacheBase", "readChapterInfo:" + StatManager.stackTraceOf(e));
			TraceRecord readChapterInfoLog = new TraceRecord(
					context.statTag, 3, bookId + "-" + serialId);
			readChapterInfoLog
					.errorMessage(e.toString() + "@" + DebugUtils.stackToString(e.getStackTrace()))
					.errorCode("16");
			return false;
		}
	}

	/**
	 * @param checkOffline 如果是离线可用
	 * @param checkOfflineFlag 需要读取并校验内容
	 */
	private boolean hasCurrentContent(String bookId, int serialId, boolean checkOffline, boolean checkOfflineFlag, ArrayList<ChapterInfo> chapters) {
		boolean bRet = false;
		LogUtils.t("NovelCacheBase", "checkCurrentContent");
		File currentPackFile = null;
		RandomAccessFile rdlFile = null;
		try {
			File novelDirectory = context.storage.getBookDir(bookId);
			// The shared content pack. Each chapter's text is a JSON object stored at an offset
			// and length, which come either from pendingContentCache or from the chapter's index
			// entry.
			currentPackFile = new File(novelDirectory, bookId + "-" + ".newContent");
			LogUtils.t("NovelCacheBase", "checkCurrentContent step 2");
			if (currentPackFile.exists()) {
				long rdIndex = 0;
				int contentLen = 0;
				// The key is bookId and serialId joined as text; book "100" chapter 7 gives
				// "1007". Pending entries are checked first, because they hold positions not yet
				// written into the index.
				if (pendingContentCache.containsKey(bookId + serialId)) {
					JSONObject jobj = pendingContentCache.get(bookId + serialId);
					// With checkOffline set, only a pending entry whose contentoffline flag is
					// true counts; otherwise the length stays 0.
					if ((!checkOffline) || (checkOffline && jobj.has("contentoffline") && jobj.getBoolean("contentoffline"))) {
						rdIndex = jobj.getLong("start");
						contentLen = jobj.getInt("length");
					}
				} else {
					ChapterInfo lastChapter = ChapterInfo.findBySerialId(serialId, chapters);
					// Likewise, a listed chapter counts under checkOffline only when its
					// offlineState is 1.
					if (lastChapter != null && (!checkOffline || (checkOffline && lastChapter.offlineState == 1))) {
						rdIndex = lastChapter.contentOffset;
						contentLen = lastChapter.contentLength;
					}
				}
				LogUtils.t("NovelCacheBase", "checkCurrentContent:" + serialId + "|" + rdIndex + "|" + contentLen);
				// Without the verify flag, a non-zero length is enough. With it, the bytes are
				// read and must parse as a JSON object; a parse error drops into the catch and
				// yields false.
				if (!checkOfflineFlag) {
					bRet = contentLen != 0;
				} else {
					if (contentLen == 0) {
						return false;
					}
					byte[] buffer = new byte[contentLen];
					rdlFile = new RandomAccessFile(currentPackFile, "r");
					rdlFile.seek(rdIndex);
					rdlFile.read(buffer, 0, contentLen);
					rdlFile.close();
					String contentString = new String(buffer, "UTF-8");
					JSONObject jsonNodeContent = new JSONObject(contentString);
					if (jsonNodeContent != null) {
						bRet = true;
					}
				}
			}
		} catch (Throwable e) {
			LogUtils.t("NovelCacheBase", "checkCurrentContent:" + StatManager.stackTraceOf(e));
		} finally {
			try {
				if (rdlFile != null)
					rdlFile.close();
			} catch (Exception e) {
			}
		}
		return bRet;
	}

	@Deprecated
	private ChapterInfo readChapterInfoLegacy(RandomAccessFile rdlFile, String bookId, int serialId) {
		// Unlike readChapterInfo, this always returns an object, even when the read fails. The
		// object holds whatever fields were read before the failure, and getChapter and
		// getChapterIdBySerialId use it that way.
		ChapterInfo result = new ChapterInfo();

		readChapterInfoInternal(rdlFile, bookId, serialId, result);

		return result;
	}


	public void loadChapterOffsets(File newIndexFile, ConcurrentHashMap<Integer, Integer[]> offsetMap) {

		RandomAccessFile rdlFile = null;
		try {
			rdlFile = new RandomAccessFile(newIndexFile, "r");
			// Records are five big-endian ints, 20 bytes each: key, content offset, content
			// length, info offset, info length. Trailing bytes short of a full record are ignored,
			// so a 105-byte file gives 5 records.
			int blockCount = (int) (rdlFile.length() / (4 * 5));
			for (int i = 0; i < blockCount; i++) {
				int serialId = rdlFile.readInt();
				int contentOffset = rdlFile.readInt();
				int conetentLength = rdlFile.readInt();
				int chapterInfoOffset = rdlFile.readInt();
				int chapterInfoLength = rdlFile.readInt();
				// isContentValid and getContentFromIndex look up the first int by chapterId. A
				// later record with the same key replaces an earlier one.
				offsetMap.put(serialId, new Integer[] { contentOffset, conetentLength, chapterInfoOffset,
						chapterInfoLength });
			}
		} catch (EOFException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		} finally {
			try {
				if (rdlFile != null)
					rdlFile.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 保存单章小说内容
	 * 
	 * @param tempContent
	 * @return 0 成功, 1 失败, 3 存储空间不足
	 */
	public int saveSingleContent(ContentInfo tempContent, Integer copyrightCpId) {
		// Starts as failure (1). Only a completed write sets 0, and an IOException for a full disk
		// sets 3.
		int result = 1;
		if (tempContent == null) {
			return result;
		}
		LogUtils.t(
				"NovelCacheBase",
				"saveSingleContent() content={" + DebugUtils.shorten(tempContent.content, 10) + ","
						+ tempContent.serialId + "," + tempContent.serialName + ","
						+ tempContent.chapterId + "}");

		if (TextUtils.isEmpty(tempContent.content)) {
			result = 1;
			return result;
		}
		String bookId = tempContent.resourceId;
		File novelDirectory = context.storage.getBookDir(bookId);
		// The file is named by chapterId, not serialId, with the .novel extension that
		// getContentByFileId reads for version 4 and above.
		File currentPackFile = new File(novelDirectory, tempContent.chapterId + ".novel");
		BufferedOutputStream bufferedStream = null;
		try {
            LogUtils.t("NovelCacheBase", "saveSingleContent start");
			if (tempContent != null && !TextUtils.isEmpty(tempContent.content)) {
				// An existing file is replaced rather than appended to.
				if (currentPackFile.exists())
					currentPackFile.delete();
				currentPackFile.createNewFile();
				byte[] book = serializeContent(tempContent, copyrightCpId).toString().getBytes("UTF-8");
				FileOutputStream fileStream = new FileOutputStream(currentPackFile);
				bufferedStream = new BufferedOutputStream(fileStream);
				bufferedStream.write(book);
				bufferedStream.flush();
			}
			result = 0;
		} catch (Throwable e) {
			LogUtils.t("NovelCacheBase", "saveSingleContent:" + StatManager.stackTraceOf(e));
			HashMap<String, String> temp = new HashMap<String, String>();
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("saveSingleContent-").append(bookId).append(StatManager.stackTraceOf(e));
			temp.put(bookId, stringBuffer.toString());
			StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_CACHE", temp);

			if (!NovelBookInfo.containsNonDigit(tempContent.resourceId)) {
				String errString = e.toString();
				if (!(e instanceof IOException)) {
					errString = errString + "@" + DebugUtils.stackToString(e.getStackTrace());
				}
				new EventReport(tempContent.resourceId).event(Integer.valueOf(21))
						.extra("ext_msg", EventReport.describe(context), true).message("savSglCon.excp=" + errString);
			}
			// Matches the toString of an IOException for a full device, such as
			// "java.io.IOException: write failed: ENOSPC (No space left on device)", and reports
			// it as 3 instead of 1.
			if (e instanceof IOException && e.toString().matches(".+\\W((ENOSPC)|([Nn]o\\sspace\\sleft\\son\\sdevice)).*")) {
				result = 3;
			}
		} finally {
			try {
				if (bufferedStream != null)
					bufferedStream.close();
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 写入一个索引块: 块长度, 使用标记(1), serialId, 章节信息
	 * 
	 * @return 写入的字节数, 失败时为负数
	 */
	int writeChapterInfo(RandomAccessFile rdlFile, ChapterInfo chapterInfo) {
		// The size field counts every byte after itself: 60 bytes of fixed fields (11 four-byte
		// values and 2 longs) plus the four UTF-8 strings. The four-byte values are the flag,
		// serialId, four string lengths, chapterId, offlineState, price, wordCount and
		// contentLength. Example: with all strings empty the field is 60, and 64 bytes are
		// written.
		int newIndexChapterSize = 8;
		try {
			byte[] serialUrl = chapterInfo.serialUrl.getBytes("UTF-8");
			newIndexChapterSize = 12;
			newIndexChapterSize = serialUrl.length + 12 + 4 + 4;

			byte[] chapterName = chapterInfo.serialName.getBytes("UTF-8");
			newIndexChapterSize += 4;
			newIndexChapterSize += chapterName.length;

			byte[] sitename = chapterInfo.siteName.getBytes("UTF-8");
			newIndexChapterSize += 4;
			newIndexChapterSize += sitename.length;
			
			byte[] contentid = chapterInfo.contentId.getBytes("UTF-8");
			newIndexChapterSize += 4;
			newIndexChapterSize = newIndexChapterSize + contentid.length + 4 + 4 + 8 + 8 + 4;

			// The whole block is built in one buffer and written in a single call at the file's
			// current position. Callers advance their offsets by the length returned.
			rdlFile.write(ByteBuffer.allocate(newIndexChapterSize + 4).order(ByteOrder.BIG_ENDIAN)
					.putInt(newIndexChapterSize).putInt(1).putInt(chapterInfo.serialId)
					.putInt(serialUrl.length).put(serialUrl)
					.putInt(chapterInfo.chapterId)// 章节id
					.putInt(chapterInfo.offlineState) // 是否离线可用
					.putInt(chapterName.length).put(chapterName)
					.putInt(sitename.length).put(sitename)
					.putInt(contentid.length).put(contentid)
					.putFloat(chapterInfo.price).putInt(chapterInfo.wordCount).putLong(chapterInfo.updateTime)
					.putLong(chapterInfo.contentOffset).putInt(chapterInfo.contentLength).array());
			return newIndexChapterSize + 4;
		} catch (IOException e) {
			LogUtils.t("NovelCacheBase", "writeChapterInfo:" + StatManager.stackTraceOf(e));
			// Returns the size negated. Callers stop writing when the result is 0 or less.
			return -(newIndexChapterSize + 4);
		}
	}

	/**
	 * @param novelBookId
	 *            bookid
	 * @param serialId
	 *            章节起始
	 * @param maxSerialId
	 *            章节结尾
	 * @param maxCheckCount
	 *            最大检查份数
	 * @param chapters
	 *            章节列表
	 * @return 可用章节最大id
	 */
	public int getCachedRange(String novelBookId, int serialId, int maxSerialId, int maxCheckCount,
			ArrayList<ChapterInfo> chapters) {
		// Scans upward from serialId while each chapter is in contentCache or passes checkContent
		// with no flags. It stops at the first gap or at min(serialId + maxCheckCount - 1,
		// maxSerialId). Example: serialId 5, maxCheckCount 10, maxSerialId 12 caps the scan at 12;
		// if 5 and 6 are cached and 7 is not, the result is 6.
		int checkLength = serialId;
		int maxCheckLength = serialId + maxCheckCount - 1 > maxSerialId ? maxSerialId : serialId + maxCheckCount - 1;
		while (checkLength <= maxCheckLength
				&& (contentCache.containsKey(novelBookId + checkLength) || checkContent(false, novelBookId,
						chapters, checkLength, 0))) {
			checkLength++;
		}
		// A gap at the very first chapter gives serialId - 1, which is raised to at least 1. For
		// example, a missing serialId 1 returns 1.
		if (checkLength - 1 < 1)
			return 1;
		return checkLength - 1;
	}

	/**
	 * 检测章节列表
	 * 
	 * @param novelInfo
	 *            书籍
	 * @param serials
	 *            缺失章节输出
	 * @param bookPayed
	 *            是否已购买整书
	 * @param payedChapterUuids
	 *            已经购买的章
	 * @param handler
	 *            处理体
	 * @param message
	 *            消息体 (内部使用)
	 * @param type
	 *            检测类型 (内部使用)
	 * @param params
	 *            检测参数
	 * @return 后台任务
	 */
	public CacheTask checkDataIntegrity(final NovelBookInfo novelInfo, final Stack<Integer> serials, final boolean bookPayed,
			final Map<Integer, Integer> payedChapterUuids, final Handler handler, final Message message, final int type,
			final ChapterRequest params) {
		// Short random hex tag that marks this task's log lines.
		final String tag = Integer.toHexString((int)(Math.random() * Short.MAX_VALUE));
	    // The task is both posted and returned. The caller can cancel it or watch its progress
	    // while it runs on backgroundHandler.
	    final CacheTask lambdaThis = new CacheTask() {

		// Status goes to 1 and observers are notified. It then takes runCheck's result (3 when
		// done, 6 when cancelled) with a second notification, after which observers are cleared
		// and get no later events.
		public void doRun() {
			setNeedNotfiyCanceled(true);

			mStatus = 1;
			fireObserverEvent();
			mStatus = runCheck();
			LogUtils.t("NovelCacheBase", "checkDataIntegrity@" + tag + "最终执行状态: " + mStatus);
			fireObserverEvent();
			if (mObservers != null)
				mObservers.clear();
		}

		byte runCheck() {
			// mCanceled is checked before and after the heavy steps and once per chapter, so a
			// cancel takes effect at the next check.
			if (mCanceled)
				return 6;
			// Bit 0x1 selects disk checks through checkContent; without it, only the in-memory
			// contentCache is consulted. Bits 0x2 and 0x4 are passed on to checkContent as its
			// flags.
			final boolean check = (params.flags & 1) != 0;

			LogUtils.t(
					"NovelCacheBase",
					"checkDataIntegrity@" + tag + " check:[" + check
							+ "]novelInfo[" + novelInfo.toString()
							+ "]serials[" + serials.toString() + "]bookPayed["
							+ bookPayed + "]payedChapterUuids["
							+ payedChapterUuids.toString() + "]type[" + type
							+ "]strict[" + ((params.flags & 6) != 0) + "]params["
							+ params + "]");

			String bookId = novelInfo.bookId;
			ArrayList<ChapterInfo> chapters = getChapters(bookId);
			/**
			 * 需要下载的章节列表
			 */
			Stack<Integer> missingChapters = new Stack<Integer>();
			if (mCanceled) {
				return 6;
			}
			/**
			 * 需要检查的章节范围
			 */
			int sSerialId = (params.fromSerialId != null && params.fromSerialId > 0) ? params.fromSerialId : 1;
			int eSerialId = novelInfo.serialCount;
			if (params.toSerialId != null)
				eSerialId = Math.min(params.toSerialId, eSerialId);
			for (int i = sSerialId; i <= eSerialId; i++) {
				if (mCanceled)
					return 6;
				// 超出章节试读限制，跳过
				if (novelInfo.bookPrice != null && novelInfo.bookPrice > 0 && i > novelInfo.freeSerialCount && !bookPayed) {
					continue;
				}
				ChapterInfo tempChapterInfo = ChapterInfo.findBySerialId(i, chapters);

				// For books priced per chapter, chapters past the free count are skipped unless
				// their chapterId is in payedChapterUuids. A chapter missing from the local list
				// is skipped as well.
				if (novelInfo.chapterPrice != null && novelInfo.chapterPrice > 0 && i > novelInfo.freeSerialCount
						&& (tempChapterInfo == null || !payedChapterUuids.containsKey(tempChapterInfo.chapterId))) {
					continue;
				}
				currentChapter = tempChapterInfo;
				// Percentage of the range done. For range 10 to 30 at i 15 it is 100 * 6 / 21,
				// about 28.6.
				progress = 100.0F * (i - sSerialId + 1) / (eSerialId - sSerialId + 1);

				fireObserverEvent(2);

				if (check ? !checkContent(true, bookId, chapters, i, params.flags & 6)
						: !contentCache.containsKey(bookId + i)) {
					// A positive limit ends the scan once that many gaps are found.
					missingChapters.add(i);
					/**
					 * 检测章节达到上限
					 */
					if (params.limit != null && params.limit > 0 && missingChapters.size() >= params.limit)
						break;
				}
			}
			if (mCanceled) {
				return 6;
			}
			// The gap list is uploaded only for type 0 and only for book ids made of digits.
			if (type == 0 && missingChapters.size() > 0 && !NovelBookInfo.containsNonDigit(bookId)) {
				try {
					LogUtils.t("NovelCacheBase", "checkDataIntegrity@" + tag + " contain bookId:" + bookId);
					StringBuffer serialError = new StringBuffer();
					serialError.append("checkDataIntegrity-");
					for (Integer id : missingChapters) {
						serialError.append(id);
						serialError.append("-");
					}
					serialError.append(System.currentTimeMillis());
					
					Map<String, String> extra = new HashMap<String, String>();
					extra.put(bookId, serialError.toString());
					LogUtils.t("NovelCacheBase", "checkDataIntegrity@" + tag + " string:" + serialError.toString());
					StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_CACHE", extra);
				} catch (Throwable e) {
				    LogUtils.t("NovelCacheBase", "novel have a throwble catch!");
				}
			}
			// Missing ids were collected in ascending order, and popping them onto serials
			// reverses that order. Example: missing 3, 7 and 9 are pushed onto serials as 9, 7, 3,
			// so serials.pop() returns 3 first.
			boolean result = missingChapters.size() > 0 ? true : false;
			while (!missingChapters.isEmpty()) {
				serials.push(missingChapters.pop());
			}
			if (mCanceled) {
				return 6;
			}
			
			LogUtils.t("NovelCacheBase", "result:" + result + "|serials size:" + serials.size());
			// The reply holds the found flag, the book, the stack and the message's previous obj,
			// in that order. The handler receives it even when nothing is missing.
			message.obj = new Object[] { result, novelInfo, serials, message.obj };
			handler.sendMessage(message);
			return 3;
		}

		@Override
		public void cancel() {
			// A cancel after the task has reached status 3 has no effect.
			if (mStatus < 3) {
				LogUtils.t("NovelCacheBase", "checkDataIntegrity@" + tag + "被取消");
				mCanceled = true;
			}
		}
	    };
	    LogUtils.t("NovelCacheBase", "checkDataIntegrity@" + tag + "任务即将被post到线程: " + Arrays.deepToString(DebugUtils.getStackFrames(backgroundHandler.getLooper().getThread(), 0, 7)));
	    backgroundHandler.post(lambdaThis);
	    return lambdaThis;
    }
	/**
	 * 获取章节内容，如果能找到的话
	 * 
	 * @param bookId
	 * @param serialId
	 * @param callback
	 *            为null时同步返回内容, 否则异步回调并返回null
	 * @return
	 */
	public ContentInfo getContent(final String bookId, final int serialId, final ContentLoadCallback callback) {
		
		LogUtils.t("NovelCacheBase", "getContent:" + bookId + "," + serialId + "," + callback);

		// Without a callback, loading runs on the caller's thread. With one, it runs on
		// novelHandler's thread, the result (possibly null) is delivered on the main thread, and
		// this call returns null at once.
		if (callback == null) {
			return loadContent(bookId, serialId);
		} else {
			novelHandler.post(new Runnable() {
				@Override
				public void run() {
					LogUtils.t("NovelCacheBase", "thread execte:" + bookId + "," + serialId + "," + callback);
					final ContentInfo content = loadContent(bookId, serialId);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onContentLoaded(content);
						}
					});
				}
			});
			return null;
		}
	}

	public String getSerialName(String novelBookId, int serialId, long dataOffset, int dataLength) {
		// A cache hit avoids the disk; otherwise loadContent tries every storage layout. Missing
		// content gives an empty string.
		if (contentCache.containsKey(novelBookId + serialId)) {
			ContentInfo tempContent = contentCache.get(novelBookId + serialId);
			return tempContent == null ? "" : tempContent.serialName;
		} else {
			ContentInfo content = loadContent(novelBookId, serialId);
			return content == null ? "" : content.serialName;
		}
	}
	/**************************** 缓存相关 ************************************/
	/**
	 * 缓存存储版本
	 */
	protected abstract int getStorageLevel();
	/**
	 * 存在file文件
	 * 
	 * @param bookId
	 * @param fileType 1 索引文件, 2 内容文件, 3 头文件
	 * @return true表示存在
	 */
	public boolean isExistFileByType(String bookId, int fileType) {
		LogUtils.t("NovelCacheBase", "isExsitFile bookId:" + bookId + ", type:" + fileType);
		// An unknown type leaves the name empty, and isFileExists reports an empty name as absent.
		String fileName = "";
		if (fileType == 1) {
			fileName = bookId + "-.indx";
		} else if (fileType == 2) {
			fileName = bookId + "-.newContent";
		} else if (fileType == 3) {
			fileName = bookId + "file_header.header";
		}
		return isFileExists(bookId, fileName);
	}

	public boolean hasCacheForSerial(String bookId, int serialId, int chapterId) {
		// True when any layout could hold the chapter: the shared content pack, old .json files
		// named by serialId or chapterId below storage level 4, or the .novel file named by
		// chapterId. A non-positive serialId or chapterId also returns true.
		return isExistFileByType(bookId, 2)
				|| (getStorageLevel() < 4 && (isFileExists(bookId, serialId + ".json") || isFileExists(bookId,
						chapterId + ".json"))) || isFileExists(bookId, chapterId + ".novel")
				|| (serialId <= 0 || chapterId <= 0);
	}

	public boolean isFileExists(String bookid, String file) {
		// Returns false for an empty name, a null book directory or any exception.
		boolean exists = false;
		LogUtils.t("NovelCacheBase", "isExsitFile file:" + file);
		try {
			if (!TextUtils.isEmpty(file)) {
				File novelDirectory = context.storage.getBookDir(bookid);
				if (novelDirectory != null) {
					File currentPackFile = new File(novelDirectory, file);
					if (currentPackFile != null && currentPackFile.exists())
						exists = true;
				}
			}
		} catch (Exception e) {
			LogUtils.t("NovelCacheBase", "isFileExists:" + StatManager.stackTraceOf(e));
		}
		return exists;
	}

	/**
	 * @param checkOffline 如果是离线可用
	 * @param bookId bookId
	 * @param serialId 章节id
	 * @param flags 检查标志位
	 * @return	false 章节不存在
	 */
	public boolean checkContent(boolean checkOffline, String bookId, ArrayList<ChapterInfo> chapters, int serialId, int flags) {
		LogUtils.t("NovelCacheBase", "checkContent checkOffline[" + checkOffline + "]bookId[" + bookId
				+ "]serialId[" + serialId + "]flags[" + flags + "]");

		// Tries the layouts in loadContent's order and stops at the first hit: the content pack
		// (below storage level 4), then per-chapter files from version 4 down to
		// getStorageLevel(), then the legacy three-file store.
		boolean exsit = false;
		try {
			if (getStorageLevel() < 4) {
				// Flag 0x2 makes hasCurrentContent read and parse the packed JSON, instead of only
				// checking for a non-zero length.
				exsit = hasCurrentContent(bookId, serialId, checkOffline, (flags & 2) != 0, chapters);
				LogUtils.t("NovelCacheBase", "checkCurrentContent exsit:" + exsit);
			}
			// Example: storage level 2 tries versions 4, 3 and 2, while level 4 tries only 4. For
			// versions 3 and up, getContentFile returns null when the chapterId is unknown.
			for (int i = 4; i >= getStorageLevel() && !exsit; --i) {
				File file = getContentFile(bookId, serialId, i);
				LogUtils.t("NovelCacheBase", "checkContent file=" + file);
				if (file != null && file.exists()) {
					// Flag 0x4 parses the file. With checkOffline, the chapter counts only when
					// contentOnline is 1; without it, any existing file counts even if parsing
					// failed.
					if ((flags & 4) != 0) {
						ContentInfo content = getSingleContent(bookId, serialId, i);
						if (checkOffline) {
							if (checkOffline && content != null && content.contentOnline == 1) {
								exsit = true;
							}
						} else {
							exsit = true;
						}
					} else if (file.length() > 0) {
						exsit = true;
					} else {
						exsit = false;
					}
				}
			}
			if (!exsit)
				exsit = isContentValid(bookId, serialId);
		} catch (Throwable e) {
			LogUtils.t("NovelCacheBase", "checkContent:" + StatManager.stackTraceOf(e));
		}
		LogUtils.t("NovelCacheBase", "checkContent end exist="+exsit);
		return exsit;
	}

	public void saveContentInternal(final String novelBookId, final ContentInfo content, final boolean offline, final ContentSaveCallback callback,
			final int optConType, final int userCpId, final int serialNum, final boolean payAuto,
			final boolean offlineFinish, final boolean payFlag, final Integer copyrightCpId) {

		if (content != null) {
			LogUtils.t("NovelCacheBase", "saveContent() chapterId:" + content.chapterId + ", content.mConPayRet:" + content.payResult
					+ ", content.mSerialID:" + content.serialId + ", offline:" + offline + ", optConType:" + optConType
					+ ", userCpId:" + userCpId + ", serialNum:" + serialNum + ", payAuto:" + payAuto
					+ ", offlineFinish:" + offlineFinish);
		} else {
			LogUtils.t("NovelCacheBase", "saveContent() content=null, offline:" + offline + ", optConType:"
					+ optConType + ", userCpId:" + userCpId + ", serialNum:" + serialNum + ", payAuto:" + payAuto
					+ ", offlineFinish:" + offlineFinish);
		}
		// There are three outcomes. Null content and failed payments are only reported. Usable
		// content with a chapterId is cached in memory and written in the background. Every other
		// case ends in the failure callback below.
		if (content == null) {
			if (offline) {
				new EventReport(novelBookId).event(Integer.valueOf(21)).message("con=null")
						.commit("fail");
				new TraceRecord(context.statTag, 7,
						novelBookId).errorCode("22").errorMessage("con=null")
						.commit("0");
			}
		} else if (NovelHelper.isPayFailure(content.payResult)) {
			if (offline) {
				new EventReport(novelBookId).event(Integer.valueOf(21))
						.message("IsPayBook:" + content.payResult).commit("fail");
				new TraceRecord(context.statTag, 7,
						novelBookId).errorCode("22")
						.errorMessage("IsPayBook:" + content.payResult).withContent(content)
						.commit("0");
			}
			// A payResult of 1004 also uploads the full set of request parameters.
			if (content.payResult == 1004) {
				HashMap<String, String> temp = new HashMap<String, String>();
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("getContent-").append(novelBookId).append("-").append(content.chapterId).append("-")
						.append(content.serialId).append("-").append(offline).append("-").append(optConType).append("-")
						.append(userCpId).append("-").append(serialNum).append("-").append(payAuto).append("-")
						.append(offlineFinish).append("-").append(payFlag);
				temp.put(novelBookId, stringBuffer.toString());
				StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_CON_ERR", temp);
			}
		} else {
			// For offline saves, a missing id is filled from the other one through the maps kept
			// by getChapters and saveChapters. A known chapterId overrides serialId; otherwise a
			// known serialId supplies chapterId.
			if (offline) {
				if (content.chapterId > 0) {
					ConcurrentHashMap<Integer, Integer> chapseridMap = getOrCreateMap(chapterIdToSerialId, novelBookId);
					if (chapseridMap.containsKey(content.chapterId)) {
						Integer serialId = chapseridMap.get(content.chapterId);
						if (serialId != null && serialId > 0)
							content.serialId = serialId;
					}
				} else if (content.serialId > 0) {
					ConcurrentHashMap<Integer, Integer> serialidMap = getOrCreateMap(serialIdToChapterId, novelBookId);
					if (serialidMap.containsKey(content.serialId)) {
						Integer chapterId = serialidMap.get(content.serialId);
						if (chapterId != null && chapterId > 0)
							content.chapterId = chapterId;
					}
				}
			}

			LogUtils.t("NovelCacheBase",
					"saveContent() chapterId:" + content.chapterId + ", content.mSerialID:" + content.serialId);

			// Content still without a positive chapterId is only reported and not saved, because
			// saveSingleContent names the file by chapterId.
			if (content.chapterId <= 0) {
				boolean chapterCheck = getOrCreateMap(chapterIdToSerialId, novelBookId).containsKey(content.chapterId);
				boolean indexCheck = getOrCreateMap(serialIdToChapterId, novelBookId).containsKey(content.serialId);
				HashMap<String, String> temp = new HashMap<String, String>();
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("saveContent-").append(novelBookId).append("-").append(chapterCheck).append("-")
						.append(content.chapterId).append("-").append(indexCheck).append("-").append(content.serialId).append("-")
						.append(offline).append("-").append(optConType).append("-").append(userCpId).append("-")
						.append(serialNum).append("-").append(payAuto).append("-").append(offlineFinish).append("-")
						.append(payFlag);
				temp.put(novelBookId, stringBuffer.toString());
				StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_SAVE_CON", temp);
				if (!NovelBookInfo.containsNonDigit(content.resourceId)) {
					String errString = content.serialId + "_" + content.serialMd5 + "_" + content.contentUuid + "_" + content.serialName;
					new EventReport(novelBookId).event(Integer.valueOf(25))
							.message(errString).commit("fail");
					new TraceRecord(context.statTag, 7,
							novelBookId).errorCode("24")
							.errorMessage(errString).withContent(content)
							.commit("0");
				}
			} else {
				if (!TextUtils.isEmpty(content.content)) // 内容已下载
				{
					// Put into contentCache before the post, so loadContent and checkDataIntegrity
					// see the chapter while the write is pending. The background task removes it
					// once the write is done.
					contentCache.put(novelBookId + content.serialId, content);
					backgroundHandler.post(new Runnable() {
						@Override
						public void run() {
							int serialId = content.serialId;
							LogUtils.t("NovelCacheBase", "saveContent:bookId=" + novelBookId + "|serailId=" + serialId
									+ "|chapterId=" + content.chapterId);
							boolean succ = false;
							int result = saveSingleContent(content, copyrightCpId);
							if (result == 0)
								succ = true;
							LogUtils.t("NovelCacheBase", "saveContent() result:" + result + ", optConType:"
									+ optConType);

							// The callback receives saveSingleContent's code (0, 1 or 3), but only
							// when ReadActionReporter.matches accepts optConType together with 3.
							if (callback != null && ReadActionReporter.matches(Integer.valueOf(optConType), 3)) {
								ContentResult resultModel = new ContentResult();
								resultModel.type = 1; // REQUEST 为请求，结果后的内容
								resultModel.bookId = novelBookId;
								resultModel.serialId = serialId;
								resultModel.success = succ;
								resultModel.optConType = optConType;
								resultModel.userCpId = userCpId;
								resultModel.serialNum = serialNum;
								resultModel.payAuto = payAuto;
								resultModel.offlineFinish = offlineFinish;
								resultModel.payFlag = payFlag;
								resultModel.resultCode = result;
								resultModel.offline = offline ? 1 : 0;
								callback.onResult(resultModel);
							}
							contentCache.remove(novelBookId + serialId);
						}
					});
					// Returning here skips the shared failure callback below.
					return;
				}
				// Empty text with a valid chapterId is reported for offline saves, then falls
				// through to the failure callback.
				if (!NovelBookInfo.containsNonDigit(content.resourceId) && offline) {
					String errString = content.serialId + "_" + content.chapterId + "_" + content.serialName;
					new EventReport(novelBookId).event(Integer.valueOf(26))
							.message(errString).commit("fail");
					new TraceRecord(context.statTag, 7,
							novelBookId).errorCode("25")
							.errorMessage(errString).withContent(content)
							.commit("0");
				}
			}
		}
		// Reached on every path except the posted save. serialId is 0 when content is null.
		if (callback != null && ReadActionReporter.matches(Integer.valueOf(optConType), 3)) {
			ContentResult resultModel = new ContentResult();
			resultModel.type = 1;
			resultModel.bookId = novelBookId;
			resultModel.serialId = content == null ? 0 : content.serialId;
			resultModel.success = false;
			resultModel.optConType = optConType;
			resultModel.userCpId = userCpId;
			resultModel.serialNum = serialNum;
			resultModel.payAuto = payAuto;
			resultModel.offlineFinish = offlineFinish;
			resultModel.payFlag = payFlag;
			// Result code 2 marks a content that was never written. The success path reports
			// saveSingleContent's own code instead.
			resultModel.resultCode = 2;
			resultModel.offline = offline ? 1 : 0;
			callback.onResult(resultModel);
		}
	}

	/**
	 * 删除书籍缓存目录; 存储版本低于4时同时删除旧路径下该书的目录
	 * 
	 * @param bookId
	 * @param notice
	 *            true表示放入IO线程删除, false表示直接删除
	 */
	public void deleteBook(final String bookId, boolean notice) {
		// Deletes the whole book directory and swallows any error.
		BrowserExecutorSupplier.BackgroundRunable dService = new BrowserExecutorSupplier.BackgroundRunable() {
			public void doRun() {
				try {
					File dstPath = context.storage.getBookDir(bookId);
					FileUtils.delete(dstPath);
				} catch (Exception e) {
				}
			}
		};

		// When notice is true, the delete is queued on the IO pool; when false, it runs on the
		// caller's thread before this method returns.
		if (notice) {
			BrowserExecutorSupplier.postForIoTasks(dService);
		} else {
			dService.run();
		}
		// The old-path cleanup runs in both cases and does not wait for the queued delete.
		if (getStorageLevel() < 4)
			deleteOldBookDirs(bookId);
	}

	/**
	 * @param bookid
	 * @return true 存在
	 */
	public boolean hasFiles(String bookid) {
		// True only when the book directory exists and lists at least one entry.
		boolean exists = false;
		LogUtils.t("NovelCacheBase", "isHasFiles bookId:" + bookid);
		try {
			File novelDirectory = context.storage.getBookDir(bookid);
			if (novelDirectory != null && novelDirectory.isDirectory()) {
				String[] files = novelDirectory.list();
				if (files != null && files.length > 0) {
					exists = true;
				}
			}
		} catch (Exception e) {
			LogUtils.t("NovelCacheBase", "isHasFiles:" + StatManager.stackTraceOf(e));
		}
		return exists;
	}

	public ContentInfo loadContent(String bookId, int serialId) {
		long start = System.currentTimeMillis();
		LogUtils.t("NovelCacheBase", "getContent:bookId:" + bookId + ", serialId" + serialId + "," + start);
		ContentInfo content = null;
		/**
		 * 检查缓存中是否存在
		 */
		if (contentCache.containsKey(bookId + serialId)) {
			content = contentCache.get(bookId + serialId);
		}
		if (content == null && getStorageLevel() < 4) {
			content = getContentBySerialId(bookId, serialId);
		}

		if (content == null)
			content = getContentFromIndex(bookId, serialId);
		// Example: storage level 1 tries versions 4, 3, 2 and 1; the last one reads the old data_N
		// files and copies them into the new cache.
		for (byte i = 4; i >= getStorageLevel(); --i) {
			if (content != null)
				break;
			content = getSingleContent(bookId, serialId, i);
		}

		long end = System.currentTimeMillis();
		LogUtils.t("NovelCacheBase", "getContent: enddd time:" + (end - start));
		return content;
	}

	File getContentFile(String bookId, int serialId, int versionFlag) {
		File novelDirectory = context.storage.getBookDir(bookId);
		File currentPackFile = null;
		// Versions 1 and 2 name the file by serialId as .json. Version 3 uses chapterId.json, and
		// 4 and above use chapterId.novel. These need the serialId to chapterId mapping and give
		// null without it.
		if (versionFlag <= 2) {
			currentPackFile = new File(novelDirectory, serialId + ".json");
		} else {
			Integer chapterId = mapSerialIdToChapterId(bookId, serialId);
			if (chapterId != null) {
				currentPackFile = versionFlag >= 4 ? new File(novelDirectory, chapterId + ".novel") : new File(novelDirectory, chapterId + ".json");
			}
		}
		return currentPackFile;
	}

	/**
	 * 清除索引记录
	 * 
	 * @param bookId
	 *            书ID
	 */
	public void clearCache(String bookId) {
		// Clears the index map in place rather than removing it, and drops the loaded flag. The
		// next getIndexCache then reads the index file again into the same map.
		synchronized (chapterIndexCache) {
			if (chapterIndexCache.containsKey(bookId)) {
				chapterIndexCache.get(bookId).clear();
			}
			if (indexLoaded.containsKey(bookId)) {
				indexLoaded.remove(bookId);
			}
		}
		// Each id map is removed under its own lock, as getOrCreateMap expects. They fill again
		// lazily through getChapters, saveChapters or mapSerialIdToChapterId.
		synchronized (serialIdToChapterId) {
			if (serialIdToChapterId.containsKey(bookId))
				serialIdToChapterId.remove(bookId);
		}
		synchronized (chapterIdToSerialId) {
			if (chapterIdToSerialId.containsKey(bookId))
				chapterIdToSerialId.remove(bookId);
		}
	}

	/**
	 * 获取书的所有章节信息
	 *
	 * @param bookId
	 * @return
	 */
	public ArrayList<ChapterInfo> getChapters(String bookId) {
		LogUtils.t("NovelCacheBase", "getChapters :bookId=" + bookId + " +++++++");
		ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();

		HeaderInfo header = null;
		RandomAccessFile rdlFile = null;
		try {
			// Without a readable header the result is empty, because header.size bounds the scan.
			header = getHeaderInfo(bookId);
			LogUtils.t("NovelCacheBase", "getChapters :headerInfo:" + header);
			if (header == null)
				return chapters;

			File novelDirectory = context.storage.getBookDir(bookId);
			File indexFile = new File(novelDirectory, bookId + "-.indx");
			if (!indexFile.exists()) {
				LogUtils.t("NovelCacheBase", "getChapters indexFile no exsit");
				return chapters;
			}
			int indexFileSize = (int) indexFile.length();
			LogUtils.t("NovelCacheBase", "getChapters :indexFile.length=" + indexFileSize + " header.size="
					+ header.size);
			if (indexFileSize > 0) {
				rdlFile = new RandomAccessFile(indexFile, "r");
				long curPostion = 0;
				// Reads until header.size in-use blocks are collected; blocks whose flag is not 1
				// are passed over without counting. Each block starts at the previous block's
				// start plus 4 plus its length field.
				int remaining = header.size;
				try {
					while (remaining > 0) {
						rdlFile.seek(curPostion);
						int chapterSize = rdlFile.readInt(); // 章节长度
						int inUse = rdlFile.readInt(); // in use
						int serialId = rdlFile.readInt(); // 当前章对应的serialId
						if (inUse == 1) {
							// readChapterInfo leaves the file just past the fields it reads. The
							// next iteration seeks explicitly, so unread bytes in a block do not
							// matter.
							ChapterInfo tempChapterInfo = readChapterInfo(rdlFile, bookId, serialId);
							if (tempChapterInfo == null)
								break;
							chapters.add(tempChapterInfo);
							// Each chapter read refreshes both id maps, which later lookups and
							// offline saves use.
							getOrCreateMap(chapterIdToSerialId, bookId).put(tempChapterInfo.chapterId, tempChapterInfo.serialId);
							getOrCreateMap(serialIdToChapterId, bookId).put(tempChapterInfo.serialId, tempChapterInfo.chapterId);
							remaining--;
						}
						curPostion += 4 + chapterSize;
					}
				} catch (Throwable e) {
					// 读到损坏的索引块时停止, 保留已读出的章节
				}
			}
			// Sorted with SerialIdComparator, so callers get the list in that order whatever the
			// block order on disk.
			Collections.sort(chapters, new SerialIdComparator());
		} catch (Throwable e) {
			LogUtils.t("NovelCacheBase", "getChapters:" + StatManager.stackTraceOf(e));
			String stringE = e.toString();
			/**
			 * 用户追踪错误在哪一步
			 */
			StringBuffer sb = new StringBuffer();
			sb.append("getChapters-");
			/**
			 * boodId
			 */
			sb.append(bookId).append("-").append(stringE).append("-");
			/**
			 * 帐号号码
			 */
			sb.append(AccountManager.getInstance().getCurrentUserId()).append("-");
			/**
			 * guid
			 */
			sb.append(WupConfig.getInstance().getGuid()).append("-");
			/**
			 * 时间戳
			 */
			sb.append(System.currentTimeMillis());
			Map<String, String> extra = new HashMap<String, String>();
			extra.put(bookId, sb.toString());
			StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_CHAPTERS", extra);
		} finally {
			try {
				if (rdlFile != null)
					rdlFile.close();
			} catch (Exception e) {
				LogUtils.t("NovelCacheBase", "getChapters2:" + StatManager.stackTraceOf(e));
			}
		}
		// When fewer chapters were read than header.size claims, the header size is set to the
		// count read and rewritten, so the next scan stops at the readable blocks. Example: a
		// header size of 120 with a block damaged after 100 good ones becomes 100.
		if (chapters.size() != header.size) {
			int correctedSize = chapters.size();
			LogUtils.t("NovelCacheBase", "缓存数据不完整或一致，需要更新headerInfo.size：" + header.size + " -> " + correctedSize);
			header.size = correctedSize;
			updateHeaderFile(header);
		}
		LogUtils.t("NovelCacheBase", "getChapters :bookId=" + bookId + " chapters.size=" + chapters.size() + " -------");
		return chapters;
	}

	/**
	 * 给定serialId返回对应的ChapterId
	 * 
	 * @param bookId
	 * @param serialId
	 * @return
	 */
	public Integer getChapterIdBySerialId(String bookId, int serialId) {
		Integer result = null;
		/**
		 * 读取索引文件
		 */
		TraceRecord atp = new TraceRecord(context.statTag, 3, bookId + "-"
				+ serialId);
		RandomAccessFile rdlFile = null;
		try {
			File novelDirectory = context.storage.getBookDir(bookId);
			File indexFile = new File(novelDirectory, bookId + "-.indx");
			if (!indexFile.exists()) {
				LogUtils.t("NovelCacheBase", "index file not exist");
				atp.errorCode("13");
				return result;
			}
			rdlFile = new RandomAccessFile(indexFile, "r");
			StringBuilder tempB = new StringBuilder();
			// The index cache supplies the block offset. The 12-byte prefix is read to check the
			// in-use flag before the chapter fields.
			if (getIndexCache(bookId, tempB).containsKey(serialId)) {
				rdlFile.seek(getIndexCache(bookId, tempB).get(serialId).offset);

				rdlFile.readInt();
				int inUse = rdlFile.readInt();
				int rdserialId = rdlFile.readInt();
				if (inUse == 1) {
					ChapterInfo tempChapterInfo = readChapterInfoLegacy(rdlFile, bookId, rdserialId);
					result = tempChapterInfo.chapterId;
				} else {
					atp.errorCode("22").errorMessage("validate");
				}
			} else {
				atp.errorCode("22").errorMessage("containsKey");
			}
		} catch (Exception e) {
			LogUtils.t("NovelCacheBase", "getSerailIdToChapterId:" + StatManager.stackTraceOf(e));
			atp.errorCode("22").errorMessage(e.toString() + "@" + DebugUtils.stackToString(e.getStackTrace()));
		} finally {
			try {
				if (rdlFile != null)
					rdlFile.close();
			} catch (Exception e) {
				LogUtils.t("NovelCacheBase", "getSerailIdToChapterId exception:" + StatManager.stackTraceOf(e));
			}
		}
		return result;
	}

	/**
	 * k: bookId, v: serialId -> chapterId
	 */
	HashMap<String, ConcurrentHashMap<Integer, Integer>> serialIdToChapterId = new HashMap<String, ConcurrentHashMap<Integer, Integer>>();
	/**
	 * k: bookId, v: chapterId -> serialId
	 */
	HashMap<String, ConcurrentHashMap<Integer, Integer>> chapterIdToSerialId = new HashMap<String, ConcurrentHashMap<Integer, Integer>>();

	/**
	 * 给定serialId返回对应的ChapterId
	 * 
	 * @param bookId
	 * @param serialId
	 * @return
	 */
	public Integer mapSerialIdToChapterId(String bookId, int serialId) {
		Integer result = null;
		ConcurrentHashMap<Integer, Integer> map = getOrCreateMap(serialIdToChapterId, bookId);
		// A map hit avoids the index file. A miss reads the file, and any id found is stored in
		// both directions.
		boolean initMap = map.containsKey(serialId);
		if (initMap) {
			result = map.get(serialId);
		} else {
			result = getChapterIdBySerialId(bookId, serialId);
		}
		LogUtils.t("NovelCacheBase", "mapSerailIdToChapterId initMap:" + initMap + " chapterId:" + result);
		if (result != null) {
			map.put(serialId, result);
			getOrCreateMap(chapterIdToSerialId, bookId).put(result, serialId);
		}
		return result;
	}

	/**
	 * 拿到章节信息
	 * 
	 * @param bookId
	 * @param serialId
	 *            章节serialId
	 * @return 返回一个当前索引的章节信息
	 */
	public ChapterInfo getChapter(String bookId, int serialId) {
		LogUtils.t("NovelCacheBase", "getChapter :bookId=" + bookId + "|serialId:" + serialId);
		// Returns a blank ChapterInfo, never null, when the header is missing, serialId exceeds
		// header.size, the index is missing or no block matches.
		ChapterInfo chapter = new ChapterInfo();
		RandomAccessFile rdlFile = null;
		try {
			HeaderInfo header = getHeaderInfo(bookId);
			if (header == null)
				return chapter;

			int chapterCount = header.size;
			if (chapterCount < serialId) {
				return chapter;
			}

			File novelDirectory = context.storage.getBookDir(bookId);
			File indexFile = new File(novelDirectory, bookId + "-.indx");
			if (!indexFile.exists()) {
				return chapter;
			}
			int length = (int) indexFile.length();
			LogUtils.t("NovelCacheBase", "getChapter :length=" + length);
			if (length > 0) {
				rdlFile = new RandomAccessFile(indexFile, "r");
				long curPostion = 0;
				// Scans block by block. Free blocks decrement i, so only in-use blocks count
				// toward header.size, as in getIndexCache.
				for (int i = 0; i < chapterCount; i++) {
					rdlFile.seek(curPostion);
					int chapterSize = rdlFile.readInt(); // 索引块大小
					int inUse = rdlFile.readInt(); // 使用标记
					int rdserialId = rdlFile.readInt(); // 当前章对应的serialId
					if (inUse == 0) {
						i--;
					} else {
						if (rdserialId == serialId) {
							chapter = readChapterInfoLegacy(rdlFile, bookId, serialId);
							break;
						}
					}
					curPostion += 4 + chapterSize;
				}
			}
		} catch (Throwable e) {
			LogUtils.t("NovelCacheBase", "getChapter:" + StatManager.stackTraceOf(e));
			return chapter;
		} finally {
			try {
				if (rdlFile != null)
					rdlFile.close();
			} catch (Exception e) {
				LogUtils.t("NovelCacheBase", "getChapter2:" + StatManager.stackTraceOf(e));
			}
		}
		LogUtils.t("NovelCacheBase", "getChapter info:|" + chapter.serialId + "|" + chapter.serialName + "|" + chapter.contentOffset + "|"
				+ chapter.contentLength);
		return chapter;
	}

	/**
	 * 删除旧数据路径下该书的目录
	 * 
	 * @param bookId
	 */
	public void deleteOldBookDirs(String bookId) {
		String oldPath = null;
		try {
			// If the old data directory lookup fails, oldPath stays null and the cleanup is
			// skipped.
			oldPath = BrowserEngine3.getInstance().getDataPath("http://book.soso.com", BrowserEngine3.DirType.DATA);
        } catch (Exception e) {
            LogUtils.t("NovelCacheBase", "oldPath:" + e.toString());
		}

		if (!TextUtils.isEmpty(oldPath)) {
			File[] files = new File(oldPath).listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file != null && file.isDirectory()) {
						String name = file.getName();
						// Only a subdirectory whose name equals bookId is deleted, and the delete
						// runs on a separate thread.
						if (!TextUtils.isEmpty(name) && bookId.equals(name)) {
							FileUtils.deleteFileOnThread(file);
						}
					}
				}
			}
		}
	}

	/**
	 * 保存章节列表数据
	 * 
	 * @param bookId
	 * @param copyrightCpId
	 * @param bookTitle
	 * @param chapters
	 * @param cover
	 *            true 覆盖写入, false 追加写入
	 * @param loadData
	 *            离线类型
	 * @param payedSerials
	 * @param itemState
	 * @param callback
	 *            保存完成回调
	 */
	public void saveChapters(final String bookId, final int copyrightCpId, final String bookTitle,
			final ArrayList<? extends ChapterInfo> chapters, final boolean cover, final int loadData,
			final Stack<Integer> payedSerials, final LinearItemState itemState, final ChaptersSaveCallback callback) {
		// Parameters are recorded to the trace session before the post (s10) and again when the
		// task starts (s20), so the queueing delay shows in the trace.
		final TraceSession diagnosticSession = new TraceRecord(this.context.statTag,
				7, bookId).session();
		diagnosticSession.record(6, new Object[] { "s10", Boolean.valueOf(cover), Integer.valueOf(loadData),
				DebugUtils.idsToString(payedSerials, true), DebugUtils.chaptersToString(chapters) });

		final long startTime = System.currentTimeMillis();
		final int id = (int) (Math.random() * Integer.MAX_VALUE);
		LogUtils.t("NovelCacheBase", "saveChapters#" + id + " :bookId=" + bookId + "|" + bookTitle + ", cover:"
				+ cover + ", offlineType:" + loadData + ", chapterList:" + DebugUtils.chaptersToString(chapters));
		backgroundHandler.post(new Runnable() {

			@Override
			public void run() {
				int fileSize = chapters.size();
				LogUtils.t("NovelCacheBase", "saveChapters#" + id + " :bookId=" + bookId + "|" + bookTitle
						+ ", cover:" + cover + ", offlineType:" + loadData + ", chpSize=" + fileSize + ", 延迟了"
						+ (System.currentTimeMillis() - startTime) + "毫秒");

				diagnosticSession.record(6, new Object[] { "s20", Integer.valueOf(loadData),
						Long.valueOf(System.currentTimeMillis() - startTime) });
				// For an empty list nothing is written; the failure is reported only when loadData
				// > 0.
				if (fileSize <= 0) {
					if (loadData > 0) {
						new EventReport(bookId).event(Integer.valueOf(18))
								.message("chpSize=" + fileSize).commit("fail");
						new TraceRecord(context.statTag, 7, bookId).errorCode("18")
								.errorMessage("chpSize=" + fileSize)
								.commit("0");
					}
					return;
				}
				File tempIndexFile = null;

				ArrayList<Integer> cachedSerials = new ArrayList<Integer>();

				RandomAccessFile indexTmpFile = null;
				RandomAccessFile indexRdFile = null;
				HeaderInfo header = null;
				// 写入后索引中的章节数
				int writtenCount = 0;
				try {
					File novelDirectory = context.storage.getBookDir(bookId);
					File indexFile = new File(novelDirectory, bookId + "-" + ".indx");

					// A header must already exist, as made by createHeaderFile, before chapters
					// can be saved; without one the task reports and exits.
					header = getHeaderInfo(bookId);
					if (header == null) {
						if (loadData > 0) {
							new EventReport(bookId).event(Integer.valueOf(18))
									.message("headerInfo=null").commit("fail");
							new TraceRecord(context.statTag, 7, bookId).errorCode("18")
									.errorMessage("headerInfo=null")
									.commit("0");
						}
						return;
					}
					if (!indexFile.exists())
						indexFile.createNewFile();

					int headerValiadSize = header.size;
					ChapterInfo chapterInfo = chapters.get(0);
					if (chapterInfo == null) {
						if (loadData > 0) {
							new EventReport(bookId).event(Integer.valueOf(18))
									.message("get(0)=null").commit("fail");
							new TraceRecord(context.statTag, 7, bookId).errorCode("18").errorMessage("get(0)=null")
									.commit("0");
						}
						return;
					}
					// Cover mode rebuilds the index from scratch in .tempIndx and then swaps it
					// in. Append mode writes in place after the existing blocks.
					if (cover) {
						// cover模式: 写入临时索引文件后替换
						LogUtils.t("NovelCacheBase", "saveChapters#" + id + " cover" + " step 1");
						tempIndexFile = new File(novelDirectory, bookId + "-" + ".tempIndx");
						if (!tempIndexFile.exists())
							tempIndexFile.createNewFile();
						indexTmpFile = new RandomAccessFile(tempIndexFile, "rw");

						LogUtils.t("NovelCacheBase", "saveChapters#" + id + " :step 2");

						long totalSize = 0;
						// 日志中的章节
						ArrayList<Integer> actSerials = new ArrayList<Integer>();
						StringBuilder sbLog = new StringBuilder();
						int logCount = 0;
						// 清掉老的索引缓存
						getIndexCache(bookId, new StringBuilder().append("saveChapters-")).clear();
						getOrCreateMap(chapterIdToSerialId, bookId).clear();
						for (ChapterInfo chapter_temp : chapters) {
							boolean appendContent4Offline = pendingContentCache.containsKey(chapter_temp.bookId
									+ chapter_temp.serialId);
							if (chapter_temp.chapterId <= 0) {
								cachedSerials.add(chapter_temp.serialId);
							}
							// 检查缓存章节，更新对应部分的起始位置与长度
							if (appendContent4Offline) {
								JSONObject obj = pendingContentCache.get(chapter_temp.bookId + chapter_temp.serialId);
								chapter_temp.contentOffset = obj.getLong("start");
								chapter_temp.contentLength = obj.getInt("length");
								// 此时已经写入文件,清除已经写入的信息
								pendingContentCache.remove(chapter_temp.bookId + chapter_temp.serialId);
							}
							int blockSize = writeChapterInfo(indexTmpFile, chapter_temp);
							logCount++;
							// The log text is flushed every 100 blocks.
							if (logCount >= 100) {
								LogUtils.t("NovelCacheBase", "writeCha:" + sbLog.toString() + "|" + NovelHelper.joinIds(actSerials));
								sbLog.setLength(0);
								actSerials.clear();
								logCount = 0;
							} else {
								actSerials.add(chapter_temp.serialId);
								sbLog.append(blockSize).append(",");
							}
							// A failed write stops the loop. Chapters after it are left out of the
							// new index, and writtenCount covers only those that were written.
							if (blockSize <= 0) {
								break;
							}
							// totalSize, before this block is added, is the block's start offset.
							// Blocks of 64 and 80 bytes sit at offsets 0 and 64.
							getIndexCache(bookId, new StringBuilder().append("saveChapters-")).put(chapter_temp.serialId,
									new IndexEntry(chapter_temp.serialId, totalSize));
							getOrCreateMap(chapterIdToSerialId, bookId).put(chapter_temp.chapterId, chapter_temp.serialId);
							getOrCreateMap(serialIdToChapterId, bookId).put(chapter_temp.serialId, chapter_temp.chapterId);
							totalSize += blockSize;
							writtenCount++;
						}
						LogUtils.t("NovelCacheBase", "writeCha:" + sbLog.toString() + "|" + NovelHelper.joinIds(actSerials));
						indexTmpFile.close();
						// 将旧的删掉，把tmpFile 重命名为.indx即可
						LogUtils.t("NovelCacheBase", "saveChapters#3.3" + id + " :step 3.3");
						boolean deleteResult = indexFile.delete();
						LogUtils.t("NovelCacheBase", "saveChapters#3.4" + id + "," + deleteResult);
						boolean renameResult = tempIndexFile.renameTo(new File(novelDirectory, bookId + "-" + ".indx"));
						LogUtils.t("NovelCacheBase", "saveChapters#3.5" + id + "," + renameResult + ","
								+ isExistFileByType(bookId, 1));
					} else {
						LogUtils.t("NovelCacheBase", "saveChapters#" + id + " append" + " oldSize:+"
								+ headerValiadSize + ", chapInfo:" + chapterInfo);
						// 仅在新章节紧接已有章节时追加
						if (chapterInfo.serialId - headerValiadSize == 1) {
							writtenCount = headerValiadSize;
							indexRdFile = new RandomAccessFile(indexFile, "rw");
							long offset = 0;
							// Finds the end of the existing blocks by hopping over header.size
							// length prefixes; each hop is 4 plus the stored length.
							for (int i = 0; i < headerValiadSize; i++) {
								indexRdFile.seek(offset);
								offset += indexRdFile.readInt() + 4;
							}
							// Writing starts here and overwrites anything past the last counted
							// block.
							indexRdFile.seek(offset);
							LogUtils.t("NovelCacheBase", "saveChapters#" + id + " :startPos=" + offset
									+ " indexFile.length=" + indexFile.length());
							for (int i = 0; i < fileSize; ++i) {
								ChapterInfo chapter_temp = chapters.get(i);
								boolean appendContent4Offline = pendingContentCache.containsKey(chapter_temp.bookId
										+ chapter_temp.serialId);
								if (chapter_temp.chapterId <= 0) {
									cachedSerials.add(chapter_temp.serialId);
								}
								// 检查缓存章节，更新对应部分的起始位置与长度
								if (appendContent4Offline) {
									LogUtils.t("NovelCacheBase", "mContentIndexCache has:index.serialID=" + chapter_temp.serialId);
									JSONObject obj = pendingContentCache.get(chapter_temp.bookId
											+ chapter_temp.serialId);
									chapter_temp.contentOffset = obj.getLong("start");
									chapter_temp.contentLength = obj.getInt("length");

									// 此时已经写入文件
									pendingContentCache.remove(chapter_temp.bookId + chapter_temp.serialId);
								}

								int n = writeChapterInfo(indexRdFile, chapter_temp);
								if (n <= 0) {
									break;
								}
								getIndexCache(bookId, new StringBuilder().append("saveChapters-")).put(chapter_temp.serialId,
										new IndexEntry(chapter_temp.serialId, offset));
								getOrCreateMap(chapterIdToSerialId, bookId).put(chapter_temp.chapterId, chapter_temp.serialId);
								getOrCreateMap(serialIdToChapterId, bookId).put(chapter_temp.serialId, chapter_temp.chapterId);
								offset += n;
								writtenCount++;
							}
							indexRdFile.close();
						}
					}
					// For offline loads, the action tells listeners the total chapter count: the
					// list size when covering, otherwise the old count plus the list size, for
					// example 20 + 5 = 25.
					if (loadData > 0) {
						// 在线缓存
						diagnosticSession.record(6, new Object[] { "s30", header, Integer.valueOf(writtenCount),
								DebugUtils.idsToString(cachedSerials, true), Integer.valueOf(loadData) });

						ViewPool readerActionModel = new ViewPool(true, 13);
						readerActionModel.bookId = bookId;
						readerActionModel.offlineType = loadData;
						readerActionModel.chapterCount = cover ? fileSize : headerValiadSize + fileSize;
						readerActionModel.payedSerials = payedSerials;
						readerActionModel.copyrightCpId = copyrightCpId;
						itemState.dispatch(readerActionModel);
					}
					LogUtils.t("NovelCacheBase", "savechapter:" + String.valueOf(callback));
					// The callback receives result 0 whenever no exception escaped, including when
					// append mode wrote nothing.
					if (callback != null) {
						AppResources bookSaveResult = new AppResources();
						bookSaveResult.bookId = bookId;
					    bookSaveResult.result = 0;
					    callback.onSaved(bookSaveResult);
					}
				} catch (Throwable e) {
					LogUtils.t("NovelCacheBase", "saveChapters#" + id + ":" + StatManager.stackTraceOf(e));
					String stringE = e.toString();
					/**
					 * 用户追踪错误在哪一步
					 */
					StringBuffer sb = new StringBuffer();
					sb.append("saveChapters-");

					/**
					 * boodId
					 */
					sb.append(bookId).append("-").append(cover).append("-").append(loadData).append("-")
							.append(stringE).append("-");
					sb.append(StatManager.stackTraceOf(e));
					/**
					 * 时间戳
					 */
					sb.append(System.currentTimeMillis());
					Map<String, String> extra = new HashMap<String, String>();
					extra.put(bookId, sb.toString());
					StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_CACHE", extra);
					if (loadData > 0) {
						new EventReport(bookId).event(Integer.valueOf(18))
								.extra("ext_msg",
										EventReport.describe(context),
										true).message("savChpsFail.excp=" + e.toString());
						new TraceRecord(
								context.statTag,
								7, bookId)
								.errorCode("19").errorMessage("savChpsFail.excp=" + e.toString())
								.commit("0");
					}
				} finally {
					try {
						if (indexRdFile != null)
							indexRdFile.close();
						if (indexTmpFile != null)
							indexTmpFile.close();
					} catch (Exception e) {
						LogUtils.t("NovelCacheBase", "saveChapters2#" + id + ":" + StatManager.stackTraceOf(e));
					}
				}
				if (writtenCount > 0) {
					HeaderInfo header2 = new HeaderInfo(bookId, bookTitle, 2, writtenCount, header.copyright);
					updateHeaderFile(header2);
				}
				LogUtils.t("NovelCacheBaseNovelDownloadController", "saveChapters2######################done");
			}
		});
	}


	/**
	 * 保存一章小说内容数据
	 * 
	 * @param bookId
	 * @param content
	 * @param loadData
	 *            离线标记
	 * @param callback
	 */
	public void saveContent(String bookId, ContentInfo content, boolean loadData, ContentSaveCallback callback) {
		saveContentInternal(bookId, content, loadData, callback, 0, 0, 0, false, false, true, null);
	}

	private boolean isContentValid(String bookId, int serialId) {
		// Checks the legacy three-file store: a 20-byte record in _index.dat keyed by chapterId, a
		// JSON info entry in _info.dat and a text span in _content.dat.
		LogUtils.t("NovelCacheBase", "check bookId:" + bookId + ", serialId:" + serialId);
		try {
			File novelDirectory = context.storage.getBookDir(bookId);
			File indexFile = new File(novelDirectory, bookId + "_index.dat");
			File contentFile = new File(novelDirectory, bookId + "_content.dat");
			File infoFile = new File(novelDirectory, bookId + "_info.dat");
			boolean indexExist = indexFile.exists();
			boolean contentExist = contentFile.exists();
			boolean infoExist = infoFile.exists();
			LogUtils.t("NovelCacheBase", "check ###File#:" + indexExist + "," + contentExist + "," + infoExist);

			if (indexExist && contentExist && infoExist) {
				Integer chapterId = mapSerialIdToChapterId(bookId, serialId);
				LogUtils.t("NovelCacheBase", "check ###File#:" + chapterId);
				if (chapterId == null)
					return false;
				// Offsets are loaded once per book and then served from chapterOffsetCache.
				if (!chapterOffsetCache.containsKey(bookId)) {
					ConcurrentHashMap<Integer, Integer[]> offsetMap = new ConcurrentHashMap<Integer, Integer[]>();
					loadChapterOffsets(indexFile, offsetMap);
					chapterOffsetCache.put(bookId, offsetMap);
				}
				ConcurrentHashMap<Integer, Integer[]> offsets = chapterOffsetCache.get(bookId);
				if (!offsets.containsKey(chapterId)) {
					LogUtils.t("NovelCacheBase", "check ###File#: chapterIds not hit");
					return false;
				}

				Integer[] info = offsets.get(chapterId);
				LogUtils.t("NovelCacheBase", "check ###File#:" + info[0] + "|" + info[1] + "|" + info[2] + "|"
						+ info[3]);
				int infoPos = info[2];
				int infoSize = info[3];
				// An info length of zero means there is no entry.
				if (infoSize == 0)
					return false;
				byte[] buffer = new byte[infoSize];
				RandomAccessFile ioFile = null;
				try {
					ioFile = new RandomAccessFile(infoFile, "r");
					ioFile.seek(infoPos);
					ioFile.read(buffer, 0, infoSize);
					String jsonString = new String(buffer, "UTF-8");
					new JSONObject(jsonString);
				} catch (Exception e) {
					LogUtils.t("NovelCacheBase", StatManager.stackTraceOf(e));
					return false;
				} finally {
					if (ioFile != null)
						ioFile.close();
				}
				int contentPos = info[0];
				int contentSize = info[1];
				// Content is accepted when its length is non-zero, its start is not negative and
				// its length alone fits within the file. A length of 500 in a 400-byte file fails.
				return contentSize != 0 && contentPos >= 0 && contentSize <= contentFile.length();
			}
			return false;
		} catch (Throwable t) {
			return false;
		}
	}

	ContentInfo getSingleContent(String bookId, int serialId, int version) {
		LogUtils.t("NovelCacheBase", "getSingleContent(bookId[" + bookId + "],"
				+ " serialId[" + serialId + "], versionFlag[" + version + "])");
		ContentInfo result = null;
		// Version 1 reads the old data_N files, version 2 a .json named by serialId, and later
		// versions a file named by chapterId, which needs the id mapping.
		if (version == 1) {
			result = parseOldDataContent(bookId, serialId);
		} else if (version == 2) {
			result = getContentByFileId(bookId, serialId, version);
		} else {
			Integer chapterId = mapSerialIdToChapterId(bookId, serialId);
			if (chapterId != null)
				result = getContentByFileId(bookId, chapterId, version);
		}
		return result;
	}

	/**
	 * 从旧数据路径的data_N文件中读取章节内容, 每个文件保存10章; 读出的章节同时转存到新缓存
	 */
	private ContentInfo parseOldDataContent(String bookId, int serialId) {
		ContentInfo result = null;
		String oldPath = null;
		try {
			oldPath = BrowserEngine3.getInstance().getDataPath("http://book.soso.com", BrowserEngine3.DirType.DATA);
		} catch (Exception e) {
		}
		if (!TextUtils.isEmpty(oldPath)) {
			try {
				File bookDir = new File(new File(oldPath), bookId);
				// Each data file holds ten chapters, starting at a multiple of ten plus one.
				// serialId 23 gives (22 / 10) * 10 + 1 = 21, so data_21; serialId 10 gives data_1.
				int firstSerialId = (serialId - 1) / 10 * 10 + 1;
				File dataFile = new File(bookDir, "data_" + firstSerialId);
				if (dataFile != null && dataFile.exists()) {
					JSONObject obj = readJsonFile(dataFile, new Object[] { bookId, serialId, Boolean.valueOf(true) });
					if (obj != null) {
						JSONArray details;
						try {
							details = obj.getJSONArray("details");
						} catch (JSONException e) {
							LogUtils.t("NovelCacheBase", "parseOldDataJsonObj5:" + e.toString());
							details = null;
						}
						if (details != null && details.length() > 0) {
							int length = details.length();
							for (int i = 0; i < length; i++) {
								try {
									ContentInfo item = parseContentInfo(details.getJSONObject(i));
									if (item.content != null) {
										// Old markup line breaks are turned into CRLF before
										// saving.
										item.content = item.content.replace("<br>", "\r\n");
										item.content = item.content.replace("<br/>", "\r\n");
									}
									// Every chapter in the file is saved into the new cache, not
									// just the requested one, so later reads of its neighbours hit
									// the new layout.
									saveContent(item.resourceId, item, false, null);
									if (item.serialId == serialId) {
										result = item;
									}
								} catch (JSONException e) {
									LogUtils.t("NovelCacheBase", "parseOldDataJsonObj:" + StatManager.stackTraceOf(e));
								}
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtils.t("NovelCacheBase", "parseOldDataJsonObj2:" + StatManager.stackTraceOf(e));
			}
		}
		return result;
	}

	private ContentInfo getContentByFileId(String bookdid, int chapterId, int versionFlag) {
		LogUtils.t("NovelCacheBase", "getContentByFileId(bookId[" + bookdid + "], fileId[" + chapterId
				+ "], versionFlag[" + versionFlag + "])");
		JSONObject obj = null;
		ContentInfo result = null;
		File novelDirectory = context.storage.getBookDir(bookdid);
		// File names match getContentFile: .novel for version 4 and above, .json otherwise.
		File currentPackFile = new File(novelDirectory, chapterId + (versionFlag >= 4 ? ".novel" : ".json"));
		LogUtils.t("NovelCacheBase", "file2Json 1");
		// readJsonFile already deletes a file that is not valid JSON and returns null for it.
		obj = readJsonFile(currentPackFile, new Object[] { bookdid, chapterId, versionFlag });
		LogUtils.t("NovelCacheBase", "file2Json 1.1");
		if (obj != null) {
			try {
				result = parseContentInfo(obj);
				LogUtils.t("NovelCacheBase", "file2Json 1.2");
			} catch (JSONException e) {
				LogUtils.t("NovelCacheBase", "getContentFromFileDisk:" + StatManager.stackTraceOf(e));
				Integer serialId = null;
				// To tag the trace, a file named by chapterId is mapped back to its serialId.
				// Version 2 files are already named by serialId.
				if (versionFlag > 2) {
					ConcurrentHashMap<Integer, Integer> perMap = getOrCreateMap(chapterIdToSerialId, bookdid);
					serialId = perMap.get(chapterId);
				} else {
					serialId = chapterId;
				}
				if (serialId != null) {
					new TraceRecord(context.statTag, 3, bookdid + "-" + serialId)
							.errorCode("18").errorMessage(e.toString());
				}
				// A file whose JSON lacks a required key is deleted on another thread, so the next
				// lookup falls through to other layouts.
				if (currentPackFile != null && currentPackFile.isFile())
					FileUtils.deleteFileOnThread(currentPackFile);
				return null;
			}
		}
		return result;
	}

	public JSONObject serializeContent(ContentInfo conentInfo, Integer copyrightCpId) throws JSONException {
		// Keys match what parseContentInfo reads; concuruser records the current account.
		JSONObject obj = new JSONObject();
		obj.put("resourceid", conentInfo.resourceId);
		obj.put("serialurl", conentInfo.serialUrl);
		obj.put("serialid", conentInfo.serialId);
		obj.put("serialmd5", conentInfo.serialMd5);
		obj.put("serialname", conentInfo.serialName);
		obj.put("booktitle", conentInfo.bookTitle);
		obj.put("contentOnline", conentInfo.contentOnline);
		obj.put("contentUuid", conentInfo.contentUuid);
		obj.put("seriallastmodifytime", conentInfo.lastModifyTime);
		obj.put("serialsitename", conentInfo.siteName);

		obj.put("chapterid", conentInfo.chapterId);
		obj.put("conpayret", conentInfo.payResult);
		obj.put("conpaymsg", conentInfo.payMessage);
		obj.put("conpayprice", conentInfo.payPrice);
		obj.put("conchpprice", conentInfo.chapterPrice);
		obj.put("conpbookrice", conentInfo.bookPrice);
		obj.put("conpaybanlance", conentInfo.payBalance);
		obj.put("conpaybanlancefree", conentInfo.payBalanceFree);
		obj.put("conpayintegrity", conentInfo.payIntegrity);
		obj.put("concuruser", AccountManager.getInstance().getCurrentUserId());

		// Put last because encipherContent may also add the pack key to obj.
		obj.put("serialcontent", encipherContent(conentInfo, obj, copyrightCpId));
		return obj;
	}

	private ContentInfo getContentBySerialId(String bookid, int serialId) {
		RandomAccessFile rdlFile0 = null;
		RandomAccessFile rdlFile1 = null;

		ContentInfo result = null;
		LogUtils.t("NovelCacheBase", "bookId:" + bookid + ", serialId:" + serialId);
		TraceRecord atp = new TraceRecord(context.statTag, 3, bookid + "-" + serialId);
		try {
			File novelDirectory = context.storage.getBookDir(bookid);
			File indexFile = new File(novelDirectory, bookid + "-" + ".indx");
			File currentPackFile = new File(novelDirectory, bookid + "-" + ".newContent");
			LogUtils.t("NovelCacheBase", "indexFile exsit:" + indexFile.exists() + ", contentFile exsit:"
					+ currentPackFile.exists());
			// Reads from the shared content pack. The position comes from pendingContentCache when
			// present, otherwise from the chapter's index block; trace codes 12 to 17 record why
			// none was found.
			if (currentPackFile.exists()) {
				long rdIndex = 0;
				int contentLen = 0;
				if (pendingContentCache.containsKey(bookid + serialId)) {
					JSONObject jobj = pendingContentCache.get(bookid + serialId);
					rdIndex = jobj.getLong("start");
					contentLen = jobj.getInt("length");
					if (contentLen <= 0)
						atp.errorCode("12");
				} else if (!indexFile.exists()) {
					atp.errorCode("13");
				} else {
					rdlFile0 = new RandomAccessFile(indexFile, "r");
					StringBuilder tempB = new StringBuilder();
					tempB.append("getContent-");
					if (getIndexCache(bookid, tempB).containsKey(serialId)) {
						StringBuilder tempB2 = new StringBuilder();
						tempB.append("getContent2-");
						rdlFile0.seek(getIndexCache(bookid, tempB2).get(serialId).offset);
						// Skips the length field, then checks the in-use flag.
						rdlFile0.readInt();

						int validate = rdlFile0.readInt();
						int rdserialId = rdlFile0.readInt();
						if (validate == 1) {
							ChapterInfo chapterInfo = readChapterInfoLegacy(rdlFile0, bookid, rdserialId);
							if (chapterInfo != null) {
								rdIndex = chapterInfo.contentOffset;
								contentLen = chapterInfo.contentLength;
							}
							if (contentLen <= 0)
								atp.errorCode("17");
						} else {
							atp.errorCode("15");
						}
					} else {
						atp.errorCode("14");
					}
				}
				LogUtils.t("NovelCacheBase", "getContent:" + serialId + "|" + rdIndex + "|" + contentLen);
				// When no position was found, returns null without opening the pack.
				if (contentLen == 0) {
					return result;
				}
				byte[] buffer = new byte[contentLen];
				rdlFile1 = new RandomAccessFile(currentPackFile, "r");
				rdlFile1.seek(rdIndex);
				rdlFile1.read(buffer, 0, contentLen);
				String contentString = new String(buffer, "UTF-8");
				JSONObject jsonNodeContent = new JSONObject(contentString);
				// The stored serialid is overwritten with the requested one, so the result matches
				// the caller's numbering.
				if (jsonNodeContent.getInt("serialid") != serialId)
					jsonNodeContent.put("serialid", serialId);
				result = parseContentInfo(jsonNodeContent);
				result.resourceId = bookid;
			}
		} catch (Throwable e) {
			LogUtils.t("NovelCacheBase", "getContentBySerialId:" + StatManager.stackTraceOf(e));
			Map<String, String> extra = new HashMap<String, String>();
			/**
			 * 主要用于定位异常在哪一步
			 */
			StringBuffer sb = new StringBuffer();
			sb.append("getContentBySerialId-");
			/**
			 * 书的id
			 */
			sb.append(bookid).append("-").append(serialId).append("-").append(StatManager.stackTraceOf(e));
			extra.put(bookid, sb.toString());
			StatManager.getInstance().upload("MTT_UPLOAD_NOVEL_GET_CON", extra);
			String errString = e.toString();
			// JSON errors and missing-file errors are reported without a stack trace.
			if (!((e instanceof JSONException) || (e instanceof FileNotFoundException)))
				errString = errString + "@" + DebugUtils.stackToString(e.getStackTrace());
			atp.warnCode("19").warnMessage(errString);
		} finally {
			try {
				if (rdlFile0 != null)
					rdlFile0.close();
			} catch (Exception e) {
				LogUtils.t("NovelCacheBase", "getContentBySerialId2:" + StatManager.stackTraceOf(e));
			}
			try {
				if (rdlFile1 != null)
					rdlFile1.close();
			} catch (Exception e) {
				LogUtils.t("NovelCacheBase", "getContentBySerialId3:" + StatManager.stackTraceOf(e));
			}
		}

		return result;
	}

	private ContentInfo getContentFromIndex(String bookId, int serialId) {
		RandomAccessFile contentFile = null;
		ContentInfo result = null;
		LogUtils.t("NovelCacheBase", "bookId:" + bookId + ", serialId:" + serialId);
		TraceRecord atp = new TraceRecord(context.statTag, 3, bookId + "-" + serialId);
		File novelDirectory = context.storage.getBookDir(bookId);
		File indexFile_p0 = new File(novelDirectory, bookId + "_index.dat");
		File contentFile_p0 = new File(novelDirectory, bookId + "_content.dat");
		File infoFile_p0 = new File(novelDirectory, bookId + "_info.dat");
		boolean indexExist = indexFile_p0.exists();
		boolean contentExist = contentFile_p0.exists();
		boolean infoExist = infoFile_p0.exists();
		LogUtils.t("NovelCacheBase", "###File#:" + indexExist + "," + contentExist + "," + infoExist);
		// In the legacy three-file store, the info JSON gives the chapter's metadata and the text
		// comes from _content.dat. All three files must exist.
		if (indexExist && contentExist && infoExist) {
			Integer chapterId = mapSerialIdToChapterId(bookId, serialId);
			LogUtils.t("NovelCacheBase", "###File#:" + chapterId);
			if (chapterId == null) {
				atp.errorCode("27");
				return result;
			}
			if (!chapterOffsetCache.containsKey(bookId)) {
				ConcurrentHashMap<Integer, Integer[]> offsetMap = new ConcurrentHashMap<Integer, Integer[]>();
				loadChapterOffsets(indexFile_p0, offsetMap);
				chapterOffsetCache.put(bookId, offsetMap);
			}
			ConcurrentHashMap<Integer, Integer[]> offsets = chapterOffsetCache.get(bookId);
			if (!offsets.containsKey(chapterId)) {
				atp.errorCode("28");
				LogUtils.t("NovelCacheBase", "###File#: chapterIds not hit");
				return result;
			}

			Integer[] info = offsets.get(chapterId);
			LogUtils.t("NovelCacheBase", "###File#:" + Arrays.deepToString(info));

			int infoPos = info[2];
			int infoSize = info[3];
			if (infoSize != 0) {
				byte[] buffer = new byte[infoSize];
				try {
					contentFile = new RandomAccessFile(infoFile_p0, "r");
					contentFile.seek(infoPos);
					contentFile.read(buffer, 0, infoSize);
					String jsonString = new String(buffer, "UTF-8");
					JSONObject jsonObject = new JSONObject(jsonString);
					// The stored serial id is forced to the requested one, as in
					// getContentBySerialId.
					if (jsonObject.getInt("iSerialID") != serialId)
						jsonObject.put("iSerialID", serialId);
					// parseSerialContent reads the legacy key names. A missing key throws and is
					// recorded as code 30.
					result = parseSerialContent(jsonObject);
					result.resourceId = bookId;
				} catch (Exception e) {
					atp.errorCode("30").errorMessage(e.toString());
					LogUtils.t("NovelCacheBase", StatManager.stackTraceOf(e));
				} finally {
					if (contentFile != null)
						try {
							contentFile.close();
						} catch (IOException e) {
						}
				}
			} else {
				atp.errorCode("29").errorMessage("" + infoSize);
			}

			contentFile = null;

			int contentPos = info[0];
			int contentSize = info[1];
			// A content length of zero returns the info-only result, or null if the info failed.
			if (contentSize == 0) {
				atp.errorCode("31").errorMessage("" + infoSize);
				return result;
			}
			byte[] buffer = new byte[contentSize];
			try {
				contentFile = new RandomAccessFile(contentFile_p0, "r");
				contentFile.seek(contentPos);
				contentFile.read(buffer, 0, contentSize);
				String contentString = new String(buffer, "UTF-8");
				// Text is attached only when the info part parsed. Otherwise the method returns
				// null, even if the text was read.
				if (result != null)
					result.content = contentString;
			} catch (Exception e) {
				atp.errorCode("32").errorMessage(e.toString());
				LogUtils.t("NovelCacheBase", StatManager.stackTraceOf(e));
			} finally {
				if (contentFile != null)
					try {
						contentFile.close();
					} catch (IOException e) {
					}
			}
		}
		else if (!indexExist)
			atp.warnCode("24");
		else if (!contentExist)
			atp.warnCode("25");
		else if (!infoExist)
			atp.warnCode("26");
		return result;
	}

	private JSONObject readJsonFile(File file, Object[] objs) {
		int recommitPolicyFlag = 0;
		File currentPackFile = file;
		// objs[0] and objs[1] form the trace key, for example a book id and a chapter id.
		if (currentPackFile == null || !currentPackFile.exists()) {
			new TraceRecord(context.statTag, 3, objs[0] + "-" + objs[1])
					.warnCode("23").warnMessage(file == null ? "null" : file.getAbsolutePath());
			return null;
		}

		BufferedReader reader = null;
		try {
			StringBuilder srtBuff = new StringBuilder();
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(currentPackFile.getAbsolutePath()), "UTF-8"));

				// Lines are joined without separators, so line breaks in the file are dropped
				// before parsing.
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					srtBuff.append(line);
				}
			} catch (Throwable e) {
				// 读取失败时仍尝试解析已读出的部分
				LogUtils.t("NovelCacheBase", "file2Json:" + e.toString());
				new TraceRecord(context.statTag, 3, objs[0] + "-" + objs[1])
						.errorCode("20")
						.errorMessage(e.toString());
			}
			try {
				return new JSONObject(srtBuff.toString());
			} catch (Throwable e) {
				LogUtils.t("NovelCacheBase", "file2Json2:" + e.toString());
				// A parse failure marks the file for deletion after the reader is closed, whether
				// the text was complete or cut short by a read error.
				recommitPolicyFlag = 1;
				new TraceRecord(context.statTag, 3, objs[0] + "-"
								+ objs[1])
						.errorCode("21")
						.errorMessage(e.toString());
			}
		} catch (Throwable e) {
			LogUtils.t("NovelCacheBase", "file2Json3:" + e.toString());
			new TraceRecord(context.statTag, 3, objs[0] + "-" + objs[1])
					.errorCode("20")
					.errorMessage(e.toString());
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e2) {
					LogUtils.t("NovelCacheBase", "file2Json4:" + e2.toString());
				}
		}
		if (recommitPolicyFlag != 0) {
			// FileUtils deletes the file on another thread.
			FileUtils.deleteFileOnThread(currentPackFile);
		}
		return null;
	}

	public static ContentInfo parseSerialContent(JSONObject jsonNodeContent) throws JSONException {
		// Reads the legacy info keys of the three-file store. Every key is required, so a missing
		// one throws JSONException back to getContentFromIndex.
		ContentInfo contentInfo = new ContentInfo();
		contentInfo.serialId = jsonNodeContent.getInt("iSerialID");
		contentInfo.serialUrl = jsonNodeContent.getString("sSerialUrl");
		contentInfo.serialName = jsonNodeContent.getString("sSerialName");
		contentInfo.serialMd5 = jsonNodeContent.getString("sContentMD5");
		contentInfo.chapterId = jsonNodeContent.getInt("sSerialUniqID");
		contentInfo.siteName = jsonNodeContent.getString("sSiteName");
		contentInfo.contentUuid = jsonNodeContent.getString("sContentUniqID");
		LogUtils.t("NovelCacheBase", "parseJsonToContentInfo contentInfo:" + contentInfo);
		return contentInfo;
	}

	/**
	 * Key written by serializeContent. When reading, its presence only triggers log lines.
	 */
	private static final String JSON_KEY_CON_CUR_USER = "concuruser";// 当前用户

	public static ContentInfo parseContentInfo(JSONObject jsonNodeContent) throws JSONException {
		ContentInfo contentInfo = new ContentInfo();
		// These seven keys are required, and a missing one throws JSONException. Callers then
		// delete the file (getContentByFileId) or skip the item (parseOldDataContent). The keys
		// below are optional.
		contentInfo.content = jsonNodeContent.getString("serialcontent");

		contentInfo.resourceId = jsonNodeContent.getString("resourceid");
		contentInfo.bookTitle = jsonNodeContent.getString("booktitle");
		contentInfo.serialId = jsonNodeContent.getInt("serialid");
		contentInfo.serialUrl = jsonNodeContent.getString("serialurl");
		contentInfo.serialName = jsonNodeContent.getString("serialname");
		contentInfo.serialMd5 = jsonNodeContent.getString("serialmd5");

		// Optional keys leave ContentInfo's defaults in place when absent.
		if (jsonNodeContent.has("serialsitename"))
			contentInfo.siteName = jsonNodeContent
					.getString("serialsitename");

		if (jsonNodeContent.has("contentOnline"))
			contentInfo.contentOnline = jsonNodeContent
					.getInt("contentOnline");
		if (jsonNodeContent.has("contentUuid"))
			contentInfo.contentUuid = jsonNodeContent
					.getString("contentUuid");
		if (jsonNodeContent.has("seriallastmodifytime"))
			contentInfo.lastModifyTime = jsonNodeContent
					.getLong("seriallastmodifytime");
		if (jsonNodeContent.has("chapterid"))
			contentInfo.chapterId = jsonNodeContent
					.getInt("chapterid");
		if (jsonNodeContent.has("conpayret"))
			contentInfo.payResult = jsonNodeContent
					.getInt("conpayret");
		if (jsonNodeContent.has("conpaymsg"))
			contentInfo.payMessage = jsonNodeContent
					.getString("conpaymsg");
		if (jsonNodeContent.has("conpayprice"))
			contentInfo.payPrice = jsonNodeContent
					.getInt("conpayprice");
		if (jsonNodeContent.has("conchpprice"))
			contentInfo.chapterPrice = jsonNodeContent
					.getInt("conchpprice");
		if (jsonNodeContent.has("conpbookrice"))
			contentInfo.bookPrice = jsonNodeContent
					.getInt("conpbookrice");
		if (jsonNodeContent.has("conpaybanlance"))
			contentInfo.payBalance = jsonNodeContent
					.getInt("conpaybanlance");
		if (jsonNodeContent.has("conpaybanlancefree"))
			contentInfo.payBalanceFree = jsonNodeContent
					.getInt("conpaybanlancefree");
		if (jsonNodeContent.has("conpayintegrity"))
			contentInfo.payIntegrity = jsonNodeContent
					.getBoolean("conpayintegrity");

		if (jsonNodeContent.has(JSON_KEY_CON_CUR_USER)) {
			LogUtils.t("NovelCacheBase", "JSON_KEY_CON_CUR_USER:" + contentInfo.resourceId
					+ "|"+ contentInfo.serialId +"|"+contentInfo.serialName);
			LogUtils.t("NovelCacheBase", "JSON_KEY_CON_CUR_USER:"
					+ jsonNodeContent.optString("conpaymsg"));
		}

		// Deciphering runs only for non-empty text that carries a pack marker.
		if (TextUtils.isEmpty(contentInfo.content)) {
			LogUtils.t("NovelCacheBase", "parseJsonToContentInfo decipher skipped:" +
					" TextUtils.isEmpty(contentInfo.mDataContent)");
		} else if (!jsonNodeContent.has("pack")) {
			LogUtils.t("NovelCacheBase", "parseJsonToContentInfo decipher skipped:" +
					" !jasonObj.has(JSON_KEY_CONTENT_ENCIPHER)");
		} else {
			long t0 = System.currentTimeMillis();
			int cipher = jsonNodeContent.getInt("pack");
			boolean illegalForm = false;
			switch (cipher) {
			// This is the pack value written by encipherContent. TEACoding decodes the base64 text
			// with teaKey, and the bytes are read as UTF-16BE to undo encipherContent's encoding.
			// On null or an exception, the enciphered text stays in content.
			case NOVEL_CONTENT_PACKED_TEA:
				String contentEncrypted = contentInfo.content;
				try {
					// decrypt from base64 string
					byte[] decodeBytes = new TEACoding(teaKey).decodeFromBase64Str(contentInfo.content);
					if (decodeBytes != null) {
						// decrypted data specify encoding
						contentInfo.content = new String(decodeBytes, "UTF-16BE");
					} else {
						LogUtils.t("NovelCacheBase", "TEACoding.decodeFromBase64Str(String) returns null");
					}
				} catch (Throwable e2) {
					LogUtils.t("NovelCacheBase", "decodeFromBase64Str:" + StatManager.stackTraceOf(e2));
				}

				long t1 = System.currentTimeMillis();
				LogUtils.t("NovelCacheBase", "decipher takes " + (t1 - t0) + "ms"
						+ " for " + contentInfo.content.length() + "words, book:" + contentInfo.bookTitle + ","
						+ contentInfo.resourceId + "," + contentInfo.chapterId + "," + contentInfo.serialId
						+","+contentInfo.serialName
						+ ",deciphered=\"" + DebugUtils.abbreviate(contentEncrypted, 7, false)
						+ "\"->\"" + DebugUtils.abbreviate(contentInfo.content, 7, false) + '"');
				break;
			default:
				// Unknown pack values leave the text as it is and are only logged.
				illegalForm = true;
				break;
			}
			if (illegalForm) {
				LogUtils.t("NovelCacheBase", "parseJsonToContentInfo decipher skipped:" + 
						" cipher(" + cipher + ") != " + "NOVEL_CONTENT_PACKED_TEA");
			}
		}
		LogUtils.t("NovelCacheBase", "parseJsonToContentInfo contentInfo:" + contentInfo);
		return contentInfo;
	}

	/**
	 * Marker stored under the pack key. parseContentInfo deciphers only when it finds exactly this
	 * value.
	 */
	private static final int NOVEL_CONTENT_PACKED_TEA = 19831025;
	private String encipherContent(ContentInfo contentInfo, JSONObject conentJsonObject, Integer copyrightCpId) {
		String encryptedContent = contentInfo.content;
		if (!TextUtils.isEmpty(encryptedContent)) {
			long startTime = System.currentTimeMillis();
			if (copyrightCpId != null && !copyrightCpId.equals(0)) {
				try {													// content encryption
					String encrypted = new TEACoding(teaKey).encode2HexBase64(encryptedContent.getBytes("UTF-16BE"));
					if (!TextUtils.isEmpty(encrypted)) {
						encryptedContent = encrypted;
						conentJsonObject.put("pack", NOVEL_CONTENT_PACKED_TEA);
					}
				} catch (Throwable e) {
				}
				long endTime = System.currentTimeMillis();
				LogUtils.t("NovelCacheBase", "encipher takes " + (endTime - startTime) + "ms "
						+ "for " + contentInfo.content.length() + "words, copyright_cpid:" + copyrightCpId
						+ "," + contentInfo.chapterId + "," + contentInfo.serialId + ","
						+ contentInfo.serialName + ", content=\""
						+ (TextUtils.isEmpty(contentInfo.content) ? "" : contentInfo.content.substring(0, Math.min(7, contentInfo.content.length()))) + "...\"->\""
						+ (TextUtils.isEmpty(encryptedContent) ? "" : encryptedContent.substring(0, Math.min(7, encryptedContent.length()))) + "...\"");
			}
		}
		return encryptedContent;
	}

	/**
	 * 章节缓存任务执行接口
	 * 
	 */
	public static abstract class CacheTask extends Task {
		/**
		 * 总进度
		 */
		public float progress = 0;
		/**
		 * 当前执行到的章节信息
		 */
		public ChapterInfo currentChapter = null;
	}

	/**
	 * 章节检测参数
	 * 
	 */
	public static class ChapterRequest {
		/**
		 * flags is fixed at construction. The range and limit start as null, which runCheck reads
		 * as unbounded, for the caller to set.
		 */
		public ChapterRequest(int aFlags) {
			flags = aFlags;
		}

		/**
		 * 起始章节(serial id)
		 */
		public Integer fromSerialId = null;
		/**
		 * 结束章节(serial id)
		 */
		public Integer toSerialId = null;
		/**
		 * 数量上限
		 */
		public Integer limit = null;
		/**
		 * 检查标志位: 0x1 检查本地文件, 0x2 校验文件内容, 0x4 解析内容以确定是否离线可用
		 */
		public final int flags;
		/**
		 * Example: flags 3, fromSerialId 1, toSerialId 10 and limit null give
		 * [f:0x3,sid:[1-10]s:null].
		 */
		@Override
		public String toString() {
			return "[f:0x" + Integer.toHexString(flags)
					+ ",sid:[" + fromSerialId + "-" + toSerialId + "]" +
					"s:" + limit + "]";
		}
	}
}
