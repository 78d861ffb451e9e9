package com.tencent.mtt.browser.db.user;

/** A row of the history table: a page the user visited, with its sync state. */
public class UserHistoryRecord
{
	public Integer id;
	public String url;
	public String title;
	public long time;
	public String syncId;
	public String syncKey;
	public int syncFlag;
	public int flagged;
	public String data;
	public int entryType;
}
