package com.tencent.mtt.external.reader;

import com.tencent.mtt.base.stat.StatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the reader records about one opened file (its kind, tag, source and errors); commit
 * sends it to the statistics once.
 */
public class ReaderStatistic
{
	/** 1 a handled kind (apk, svg), 4 an unsupported file. */
	public int category = -1;
	public String tag = "";
	public int from = -1;
	public String sourcePackage;
	public String version;
	String module = "";
	String action = "";
	final List<String> errors = new ArrayList<String>();
	boolean committed = false;

	public static ReaderStatistic create(int category, String module, String action, String tag)
	{
		ReaderStatistic s = new ReaderStatistic();
		s.category = category;
		s.module = module;
		s.action = action;
		s.tag = tag;
		return s;
	}

	public void setSource(int from, String sourcePackage)
	{
		this.from = from;
		this.sourcePackage = sourcePackage;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void logError(String where, Throwable e)
	{
		errors.add(where + ":" + e);
	}

	/** Records one message under a code (900: memory), as a statistics event. */
	public void report(Object data, int code, String message)
	{
		errors.add(code + ":" + message);
		StatManager.getInstance().recordEvent("READER_" + code);
	}

	/** Sends the record once; force sends it even when nothing was tagged. */
	public void commit(boolean force)
	{
		if (committed || (!force && category < 0))
			return;
		committed = true;
		StatManager.getInstance().recordEvent("READER_" + category + "_" + tag);
	}

	public boolean isCommitted()
	{
		return committed;
	}
}
