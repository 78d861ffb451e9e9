package com.tencent.mtt.browser.bookmark.engine;

import java.io.Serializable;

/** One step of a batch handed to the bookmark provider: 3 clears the table, 6 inserts a row. */
public class BookmarkOperation implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int OP_CLEAR = 3;
	public static final int OP_INSERT = 6;

	public int operation;
	public int serverId;
	public String name;
	public String url;
	public byte[] icon;
	public int order;
	public int type;
	public long createTime;
	public int checked;
	public int reserved;
}
