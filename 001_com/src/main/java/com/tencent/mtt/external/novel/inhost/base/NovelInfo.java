package com.tencent.mtt.external.novel.inhost.base;

import java.util.Map;
import java.util.TreeMap;

/**
 * One book of a shelf table as the host reads it (see NovelInterfaceModule.readBookFromCursor).
 * The reading positions are kept per key and stored as "key=value;" text in the Pos_array column.
 */
public class NovelInfo {
	public Long id;
	public String bookId;
	public String bookName;
	public int copyrightType;
	public String site;
	public String owner;
	public String subject;
	public String publishNumber;
	public String publishHouse;
	public int contentSize;
	public int score;
	public float price;
	public int isFinish;
	public long lastUpdateTime;
	public int lastSerialId;
	public String lastSerialName;
	public String lastSerialUrl;
	public int serialNum;
	public String originPicUrl;
	public String cutPicUrl;
	public String iconPicUrl;
	public String summary;
	public int readSerialId;
	public String readSerialName;
	public String readSerialUrl;
	public int updateCount;
	public int wordsNum;
	public int reportSucc;
	public long readTime;
	public int novelType;
	public long localLastModifyTime;
	public long serverLastModifyTime;
	public int inPrivateBrowsing;
	public int lastChapterId;
	public int readChapterId;
	public int importSrcCpId;
	public int fromCpId;
	public String fromCpName;
	public int payType;
	public long bookPrice;
	public long letterPrice;
	public long isCharge;
	public long maxFreeSerNum;
	public int sexType;
	public int payAuto;
	public String localFilePath;
	public int supportType;
	public int fileSize;
	public int openType;
	public int epubFreeNum;
	public int epubPayed;
	public String epubDownUrl;

	private final TreeMap<Integer, Integer> posMap = new TreeMap<Integer, Integer>();

	public void setPos(int key, int pos) {
		posMap.put(key, pos);
	}

	/** The position stored under key, 0 when none is. */
	public int getPos(int key) {
		Integer pos = posMap.get(key);
		return pos == null ? 0 : pos;
	}

	/** The positions as the Pos_array column holds them, e.g. "1=120;3=45;". */
	public String getPosArray() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Integer> e : posMap.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
		}
		return sb.toString();
	}
}
