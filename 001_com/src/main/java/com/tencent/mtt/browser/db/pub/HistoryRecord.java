package com.tencent.mtt.browser.db.pub;

/** A row of the inputhistory table: an address or search the user entered. */
public class HistoryRecord
{
	public Integer id;
	public String url;
	public String title;
	public long time;
	public int sourceType;
	public String tag;
	public int subType;
	public String data;
	public String group;
	public int status;
	public byte[] thumbnail;
	public String extraInfo;
	public String pageId;
	public String iconUrl;
	public String category;
	public String summary;
}
