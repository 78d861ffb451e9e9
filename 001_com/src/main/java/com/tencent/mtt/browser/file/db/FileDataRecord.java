package com.tencent.mtt.browser.file.db;

/** What the file database knows of one file. */
public class FileDataRecord
{
	public String path;
	public String versionName;
	public long modified;
}
