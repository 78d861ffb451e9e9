/*
 * Carries one skin row as public fields. It is filled either one field at a time after the empty
 * constructor or all at once through the full constructor, which copies each of its twenty
 * arguments into the field of the same name.
 */
package com.tencent.mtt.browser.db.pub;

import java.util.Date;

/** A row of the skin table: one installed, preset or offered skin package. */
public class SkinRecord
{
	/**
	 * Boxed, unlike the other numbers, so it can be null.
	 */
	public Integer rowId;
	public int order;
	public String name;
	public String key;
	public String filePath;
	/** 4 installed, 5 preset. */
	public int type;
	public int status;
	public String url;
	public String thumbPath;
	public int version;
	public int minVersion;
	public Date createTime;
	public Date updateTime;
	public String md5;
	/**
	 * Kept as text, like the size in SkinBean.
	 */
	public String size;
	public String author;
	public String desc;
	public String ext;
	public int flag;
	public int skinId;

	public SkinRecord()
	{
	}

	/**
	 * The arguments follow the field order above.
	 */
	public SkinRecord(Integer rowId, int order, String name, String key, String filePath, int type, int status, String url,
			String thumbPath, int version, int minVersion, Date createTime, Date updateTime, String md5, String size,
			String author, String desc, String ext, int flag, int skinId)
	{
		this.rowId = rowId;
		this.order = order;
		this.name = name;
		this.key = key;
		this.filePath = filePath;
		this.type = type;
		this.status = status;
		this.url = url;
		this.thumbPath = thumbPath;
		this.version = version;
		this.minVersion = minVersion;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.md5 = md5;
		this.size = size;
		this.author = author;
		this.desc = desc;
		this.ext = ext;
		this.flag = flag;
		this.skinId = skinId;
	}
}
