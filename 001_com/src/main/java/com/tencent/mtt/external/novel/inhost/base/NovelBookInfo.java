/*
 * Holds one shelf book: all bean fields plus in-memory reading state, with a synchronized integer
 * key/value map kept mirrored into the bean's bookPos string. setValue, addValue and setValueMap
 * update the map under its lock and then rewrite bookPos as "key=value;" pairs. parseValueString
 * runs the other way, rebuilding the map from bookPos or readPosition. copyFrom pulls fields from
 * another bean and picks between these two paths by the source's runtime class. Identity for
 * equals, hashCode and findMatch comes from a case-insensitive bookId plus srcCpId, and the pay,
 * serial and update helpers derive display or navigation values from the price, serial and chapter
 * fields.
 */
package com.tencent.mtt.external.novel.inhost.base;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.db.user.NovelBookBean;
import com.tencent.mtt.external.Resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

@SuppressLint("UseSparseArrays")
public class NovelBookInfo extends NovelBookBean implements Cloneable {

	public int type = 0;
	/**
	 * Guarded by synchronizing on itself; every read and write below takes this lock, and bookPos
	 * holds its serialized form.
	 */
	private final HashMap<Integer, Integer> valueMap = new HashMap<Integer, Integer>();

	public int flag = 0;
	/**
	 * 1-based current serial; the getters and step methods keep it within 1..serialNum.
	 */
	int curSerialId = 1;
	public Stack<Integer> history = null;
	public int userCpId = 0;
	/** EPUB purchase: 1 bought; the free chapters, the charge type and the pay data of the server. */
	public int payState = 0;
	public int maxFreeNum;
	public int chargeType;
	public String payInfo = "";
	/** The server's description of the EPUB file (its blocks). */
	public String epubFileInfo = "";
	/** The last serial id of the book's chapters. */
	public int maxSerialId;
	public String coverUrl = "";
	/** Server time of the book's data. */
	public long infoTime;

	public NovelBookInfo() {

	}

	/**
	 * The argument's static type selects copyFrom(NovelBookBean), so even a NovelBookInfo passed
	 * here yields only bean fields and its value map, not type, flag, history or the other
	 * subclass fields.
	 */
	public NovelBookInfo(NovelBookBean info) {
		copyFrom(info);
	}

	public NovelBookInfo(String bookId, int srcCpId) {
		this();
		this.bookId = bookId;
		this.srcCpId = srcCpId;
	}

	/**
	 * Returns true at the first character that is not a digit, so "12a" gives true, "123" false,
	 * and null or "" false; Character.isDigit also accepts non-ASCII digits.
	 */
	static public boolean containsNonDigit(String src) {
		if (src != null) {
			char[] chars = src.toCharArray();
			for (char ch : chars) {
				if (!Character.isDigit(ch)) {
					return true;
				}
			}
		}
		return false;
	}

	public NovelBookInfo(int type) {
		this();
		this.type = type;
	}


	/**
	 * Missing keys read as 0, so a stored 0 and an absent key look the same; containsKey tells
	 * them apart.
	 */
	public int getValue(int key) {
		int v = 0;
		synchronized (valueMap) {
			Integer integer = valueMap.get(key);
			v = (integer == null ? 0 : integer);
		}
		return v;
	}

	/**
	 * Keeps books of the requested novelType (2 matches any type) that isSameBook accepts. An
	 * exact srcCpId match returns at once; a looser match is possible only when this book's
	 * srcCpId is 0 and allowZeroCp is set, and then the last one wins, e.g. candidates with cp 3
	 * and cp 7 give cp 7. A null collection gives null.
	 */
	public NovelBookInfo findMatch(Collection<NovelBookInfo> col, int collect_type, boolean allowZeroCp) {
		if (col == null)
			return null;
		NovelBookInfo ret = null;
		for (NovelBookInfo bookInfo : col) {
			if (bookInfo != null && (bookInfo.novelType == collect_type || collect_type == 2)) {
				if (isSameBook(bookInfo, allowZeroCp)) {
					if (bookInfo.srcCpId == srcCpId) {
						return bookInfo;
					}
					else{
						ret = bookInfo;
					}
				}
			}
		}
		return ret;
	}


	// Writes the value map into bookPos as "key=value;" pairs.
	void syncStringFromMap() {
		// Entries are copied into a flat list under the lock so the string is built without
		// holding it; order follows HashMap iteration, e.g. {0=120, 3=7} may become "0=120;3=7;".
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		synchronized (valueMap) {
			for (java.util.Map.Entry<Integer, Integer> it : valueMap.entrySet()) {
				arrayList.add(it.getKey());
				arrayList.add(it.getValue());
			}
		}
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < arrayList.size() - 1; i += 2) {
			sBuilder.append(arrayList.get(i)).append("=").append(arrayList.get(i + 1)).append(";");
		}
		bookPos = sBuilder.toString();
	}

	/**
	 * Adds to the stored amount, with an absent key counting as 0: 5 then addValue(k, 3) stores 8,
	 * and int overflow wraps. bookPos is refreshed after the lock is released.
	 */
	public void addValue(int key, int value) {
		synchronized (valueMap) {
			int pos = valueMap.containsKey(key) ? valueMap.get(key) : 0;
			value += pos;
			valueMap.put(key, value);
		}
		syncStringFromMap();
	}


	/**
	 * Ignores null and this. A NovelBookInfo source hands over its parsed map, while a plain
	 * bean's raw bookPos and readPosition are copied and then parsed.
	 */
	public void copyFrom(NovelBookBean info) {
		if (info == null || info == this) {
			return;
		}
		this.id = info.id;
		this.bookId = info.bookId;
		this.title = info.title;
		this.iconUrl = info.iconUrl;
		this.author = info.author;
		this.owner = info.owner;

		this.summary = info.summary;
		this.category = info.category;
		this.status = info.status;
		this.addTime = info.addTime;
		this.favoriteTime = info.favoriteTime;
		this.lastUpdateTime = info.lastUpdateTime;
		this.sortIndex = info.sortIndex;
		this.words = info.words;
		this.lastSerialName = info.lastSerialName;
		this.newSerialNum = info.newSerialNum;
		this.serialNum = info.serialNum;
		this.url = info.url;
		this.readUrl = info.readUrl;
		this.readOffset = info.readOffset;
		this.readProgress = info.readProgress;
		this.readSerialId = info.readSerialId;
		this.readSerialName = info.readSerialName;
		this.readTime = info.readTime;
		this.updateCount = info.updateCount;
		this.readWords = info.readWords;
		this.price = info.price;
		this.novelType = info.novelType;
		this.lastChpTime = info.lastChpTime;
		this.lastChpId = info.lastChpId;
		this.lastSerialName = info.lastSerialName;
		this.lastSerialId = info.lastSerialId;
		this.readChpId = info.readChpId;
		this.srcCpId = info.srcCpId;
		this.copyCpId = info.copyCpId;
		this.cpName = info.cpName;
		this.payType = info.payType;
		this.bookPayPrice = info.bookPayPrice;
		this.chapterPayPrice = info.chapterPayPrice;
		this.discount = info.discount;
		this.vipFlag = info.vipFlag;
		this.payStatus = info.payStatus;
		this.payAuto = info.payAuto;
		this.checkTime = info.checkTime;
		this.extraInfo = info.extraInfo;
		this.tag = info.tag;
		this.recommendType = info.recommendType;
		this.supportType = info.supportType;
		this.fileSize = info.fileSize;
		this.openType = info.openType;
		this.epubFreeNum = info.epubFreeNum;
		this.epubPayed = info.epubPayed;
		this.epubDownUrl = info.epubDownUrl;
		this.bookName = info.bookName;
		this.bookTitle = info.bookTitle;
		this.filePath = info.filePath;
		this.updateTime = info.updateTime;
		this.chapterCount = info.chapterCount;
		this.lastChapterOrder = info.lastChapterOrder;
		this.serialCount = info.serialCount;
		this.bookPrice = info.bookPrice;
		this.chapterPrice = info.chapterPrice;
		this.freeSerialCount = info.freeSerialCount;
		this.finished = info.finished;
		this.sourceType = info.sourceType;
		this.chapterId = info.chapterId;
		this.serialId = info.serialId;
		this.serialUrl = info.serialUrl;
		this.serialWordsNum = info.serialWordsNum;
		this.bookType = info.bookType;
		this.importSrcCpId = info.importSrcCpId;
		this.copyrightCpId = info.copyrightCpId;
		this.letterPrice = info.letterPrice;
		// The source's map is cloned and bookPos is rebuilt from it; readPosition keeps this
		// book's old value in this branch.
		if (info instanceof NovelBookInfo) {
			final NovelBookInfo book = (NovelBookInfo) info;
			setValueMap(book.valueMap);
		}
		else {
			this.readPosition = info.readPosition;
			this.bookPos = info.bookPos;
			parseValueString();
		}
	}

	/**
	 * Bean fields go first, then subclass fields. history ends up as the same Stack object as the
	 * source's, so pushes on either show in both.
	 */
	public void copyFrom(NovelBookInfo info) {
		copyFrom((NovelBookBean) info);
		this.type = info.type;
		this.flag = info.flag;
		this.curSerialId = info.curSerialId;
		this.history = info.history;
		this.userCpId = info.userCpId;
		this.payState = info.payState;
		this.maxFreeNum = info.maxFreeNum;
		this.chargeType = info.chargeType;
		this.payInfo = info.payInfo;
		this.maxSerialId = info.maxSerialId;
		this.coverUrl = info.coverUrl;
		this.infoTime = info.infoTime;
	}

	/**
	 * Passing this book's own map returns early, since clearing it would wipe the source. The
	 * argument is cloned under its own lock and then copied under this map's lock, so the two
	 * locks are never held together.
	 */
	public void setValueMap(HashMap<Integer, Integer> vM) {
		if (vM == valueMap) {
			return;
		}
		HashMap<Integer, Integer> arg = null;
		synchronized (vM) {
			arg = (HashMap<Integer, Integer>) vM.clone();
		}
		synchronized (valueMap) {
			valueMap.clear();
			for (java.util.Map.Entry<Integer, Integer> it : arg.entrySet()) {
				valueMap.put(it.getKey(), it.getValue());
			}
		}
		syncStringFromMap();
	}

	/**
	 * Counts as the same book when the bookIds match ignoring case and either the srcCpIds are
	 * equal or, with allowZeroCp, this book's srcCpId is 0; this book's bookId must be non-null.
	 */
	public boolean isSameBook(NovelBookInfo info, boolean allowZeroCp) {
		if (info != null) {
			if (bookId.equalsIgnoreCase(info.bookId)) {
				if (srcCpId == info.srcCpId) {
					return true;
				}
				if (srcCpId == 0 && allowZeroCp) {
					return true;
				}
			}
		}
		return false;
	}

	// Rebuilds the value map from bookPos, falling back to readPosition stored under key 0.
	void parseValueString() {
		// Parsing goes into a local map first, so the shared map is locked only for the swap at
		// the end.
		HashMap<Integer, Integer> valueMap = new HashMap<Integer, Integer>();
		String bookPos = this.bookPos;
		if (!TextUtils.isEmpty(bookPos)) {
			if (novelType == 0) {

			}
			// Entries without exactly one '=' are skipped, so "0=120;3=7;x" gives {0=120, 3=7};
			// bookPos itself is not rewritten.
			String[] keyvalues = bookPos.split(";");
			for (String keyvalue : keyvalues) {
				String[] one = keyvalue.split("=");
				if (one.length == 2) {
					int key = StringUtils.parseInt(one[0], 0);
					int value = StringUtils.parseInt(one[1], 0);
					valueMap.put(key, value);
				}
			}

		}
		else if (readPosition != 0) {
			if (novelType == 0) {

			}
			valueMap.put(0, readPosition);
		}
		// If bookPos is empty and readPosition is 0, the map ends up empty.
		synchronized (this.valueMap) {
			this.valueMap.clear();
			for (java.util.Map.Entry<Integer, Integer> it : valueMap.entrySet()) {
				this.valueMap.put(it.getKey(), it.getValue());
			}
		}
	}

	public void setValue(int key, int value) {
		synchronized (valueMap) {
			valueMap.put(key, value);
		}
		syncStringFromMap();
	}



	public boolean containsKey(int key) {
		synchronized (valueMap) {
			return valueMap.containsKey(key);
		}
	}

	/**
	 * Negative ids are stored as 0.
	 */
	public void setReadSerialId(int sId) {
		if (sId < 0) {
			readSerialId = 0;
		}
		else {
			readSerialId = sId;
		}
	}

	public boolean isCopyCpZero() {
		return copyCpId == 0 ? true : false;
	}

	/**
	 * Also repairs a negative stored id to 0, so the result is never negative.
	 */
	public int getReadSerialId() {
		if (readSerialId < 0) {
			readSerialId = 0;
		}
		return readSerialId & 0x7fffffff;
	}

	/**
	 * Uses the same price classification as getPayType. A book price alone accepts mode 2, a
	 * chapter price alone accepts 1 or 3, and no price accepts 0. A book priced both ways accepts
	 * no mode.
	 */
	public boolean matchesPayType(int payMode) {
		boolean m = false;
		if (bookPayPrice != null && bookPayPrice > 0) {
			if (chapterPayPrice == null || chapterPayPrice <= 0) {
				m = payMode == 2;
			}
		}
		else {
			if (chapterPayPrice != null && chapterPayPrice > 0) {
				m = payMode == 1 || payMode == 3;
			}
			else {
				m = payMode == 0;
			}
		}
		return m;
	}

	/**
	 * Classifies the two nullable prices, where null or non-positive counts as no price: book
	 * price only gives 2, chapter price only 1, neither 0, and both -1.
	 */
	public int getPayType() {
		int payType = 0;
		if (bookPayPrice != null && bookPayPrice > 0) {
			if (chapterPayPrice == null || chapterPayPrice <= 0) {
				payType = 2;
			}
			else {
				payType = -1;
			}
		}
		else {
			if (chapterPayPrice != null && chapterPayPrice > 0) {
				payType = 1;
			}
			else {
				payType = 0;
			}
		}
		return payType;
	}

	/** Bought here, or marked bought in the shelf data. */
	public boolean isPaid() {
		return payState == 1 || (epubPayed != null && epubPayed.intValue() == 1);
	}

	public int getCurrentSerialId() {
		return getCurSerialId();
	}

	public void setCurrentSerialId(int serialId) {
		setCurSerialId(serialId);
	}

	/**
	 * Values of 0 or below become 1; there is no upper bound here, since getCurSerialId applies
	 * serialNum on read.
	 */
	public void setCurSerialId(int curSerialId) {
		if (curSerialId <= 0) {
			curSerialId = 1;
		}
		this.curSerialId = curSerialId;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj == this) {
			result = true;
		}
		else if (obj instanceof NovelBookInfo) {
			result = this.isSameBook((NovelBookInfo) obj, false);
		}
		return result;
	}

	/**
	 * Clamps the stored field on read, e.g. 12 with serialNum 10 becomes 10; with serialNum 0 it
	 * first drops to 0 and then rises to 1.
	 */
	public int getCurSerialId() {
		if (curSerialId > serialNum) {
			curSerialId = serialNum;
		}
		if (curSerialId <= 0) {
			curSerialId = 1;
		}
		return curSerialId;
	}

	public void prevSerialId() {
		--curSerialId;
		if (curSerialId <= 0) {
			curSerialId = 1;
		}
	}

	/**
	 * Caps at serialNum only, so with serialNum 0 the field becomes 0 until getCurSerialId lifts
	 * it to 1.
	 */
	public void nextSerialId() {
		++curSerialId;
		if (curSerialId >= serialNum) {
			curSerialId = serialNum;
		}
	}

	@Override
	public int hashCode() {
		// Starts from srcCpId and folds each bookId character's case, matching equalsIgnoreCase.
		// Books that equals accepts (same srcCpId, bookId differing only in case) therefore get
		// the same hash.
		int h = srcCpId;
		if (bookId != null) {
			for (char c : bookId.toCharArray()) {
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
			}
		}
		return h;
	}

	public String getUpdateText() {
		String sRet = null;
		// Gives null when the read chapter is the latest or there are no updates. Above 99 it uses
		// a resource string, otherwise the count itself, e.g. 5 gives "5".
		if (readChpId == lastChpId || updateCount <= 0) {
		}
		else if (updateCount > 99) {
			sRet = ResourceUtils.getString(Resources.StringIds.updateCountOverflow);
		}
		else {
			sRet = Integer.toString(updateCount);
		}

		return sRet;
	}

	/**
	 * Only support types 2 and 3 count; null counts as unsupported.
	 */
	public boolean isSupportedType() {
		boolean b = false;
		if (supportType != null) {
			if (supportType.intValue() == 2 || supportType.intValue() == 3) {
				b = true;
			}
		}
		return b;
	}

	public boolean isFreeToRead() {
		// The parentheses group the open-type and price tests, so the result is a supported type
		// together with either open type 1 or a price of 0.
		return isSupportedType() && (openType != null && openType.intValue() == 1 || price == 0L);
	}

	public boolean isEpubPayed() {
		// Unlike isPaid, this ignores payState.
		return epubPayed != null && epubPayed == 1;
	}

	@Override
	public String toString() {
		return "bookId: " + bookId + ",  copycp: " + copyCpId + ",  srcCpId: " + srcCpId + " , owner: " + owner + ", title: " + title + ", readSerialID: "
				+ readSerialId + ", url: " + url + " , type :" + type + " , mNovelType :" + novelType + " , mUpdate :" + updateCount + " , mReadSerialname :" + readSerialName
				+ " , curSerialId: " + curSerialId + ", readWords:" + readWords + ", serialNum=" + serialNum + " , mPayType :" + payType + " , mPayAuto :"
				+ payAuto + " , mLastChpId :" + lastChpId + " , mLastSerialId :" + lastSerialId + " , mLastSerialName :" + lastSerialName + " , mUserCpId :" + userCpId
				+ ", bookPos:" + bookPos + " , support_type:" + supportType + " , file_size:" + fileSize + " , open_type:" + openType + " , epub_free_num:"
				+ epubFreeNum + " , epub_payed:" + epubPayed + " , epub_down_url:" + epubDownUrl;

	}
}
