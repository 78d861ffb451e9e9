package com.tencent.mtt.browser.homepage.model;

/**
 * A site icon the home page asks for: its page address, title and the address of the icon; for a
 * web app on the home page also its id, kind, package and the icon itself.
 */
public class IconRequest {
	public String url;
	public String title;
	public String iconUrl;
	public int appId;
	public int appType;
	public int subType;
	public String packageName;
	public android.graphics.Bitmap icon;
}
