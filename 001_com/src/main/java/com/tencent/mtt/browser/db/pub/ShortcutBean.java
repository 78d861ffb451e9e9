package com.tencent.mtt.browser.db.pub;

/** A row of the shortcut table: a desktop shortcut the browser installed for an app id. */
public class ShortcutBean
{
	public Integer id;
	public String appId;
	public String title;
	public String url;
	/** 1 when it was put on the desktop on the user's request. */
	public Integer createWhere = 0;
	public Integer cmdId = -1;
}
