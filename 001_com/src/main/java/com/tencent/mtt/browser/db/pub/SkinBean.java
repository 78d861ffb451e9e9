package com.tencent.mtt.browser.db.pub;

/** A skin offered for download on the skin page: its key, name, preview, size and download state. */
public class SkinBean
{
	public String skinId;
	public String name;
	public String previewUrl;
	public String url;
	/** Size in bytes, as the server gives it. */
	public String size = "0";
	/** 2 downloaded, 4 and 5 downloading. */
	public int status;
}
