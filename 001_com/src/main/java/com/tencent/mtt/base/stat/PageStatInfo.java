package com.tencent.mtt.base.stat;

/** One finished page load, as the web view client reports it. */
public class PageStatInfo {
	public String url = "";
	public boolean fromUi;
	public boolean safeMode;
	public boolean incognito;
	public boolean reportRemote;
	public int clickType;
}
