package com.tencent.common.plugin;

/** What the plugin list says of one plugin, and where and whether it is installed. */
public class QBPluginItemInfo {
	public String mPackageName = "";
	public int mPluginType;
	public String mTitle;
	public String mIconUrl;
	public String mUrl;
	/** The content kind the plugin acts on, e.g. "img". */
	public String mExt;
	public String mVersion = "";
	public String mPackageSize = "";
	public String mMd5 = "";
	/** 1 when installed. */
	public int mIsInstall;
	public String mInstallDir = "";
	public String mInstallVersion = "";
}
