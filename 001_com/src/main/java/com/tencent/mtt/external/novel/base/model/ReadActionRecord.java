package com.tencent.mtt.external.novel.base.model;

/** One reading session of a book: when, how long, how many chapters and the last one read. */
public class ReadActionRecord {
	public String bookId;
	/** Day of the session, yyyyMMdd. */
	public String date;
	/** Start and end, seconds since 1970. */
	public long startTime;
	public long endTime;
	public int serialCount;
	public int lastSerialId;

	@Override
	public String toString() {
		return "[" + bookId + "," + date + "," + startTime + "-" + endTime + ",n_" + serialCount + ",last_" + lastSerialId + "]";
	}
}
