package com.tencent.mtt.browser.db.user;

/** A stored reading session: a book, when it was read and how many chapters. */
public class ReadActionBean {
	public Long id;
	public String bookId;
	/** Day of the session, yyyyMMdd. */
	public String date;
	/** Start and end, seconds since 1970. */
	public long startTime;
	public long endTime;
	public int serialCount;
	public int lastSerialId;
}
