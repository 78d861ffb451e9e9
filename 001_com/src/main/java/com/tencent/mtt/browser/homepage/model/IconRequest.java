package com.tencent.mtt.browser.homepage.model;

/**
 * A site icon the home page asks for: its page address, title and the address of the icon.
 */
public class IconRequest {
	public String url;
	public String title;
	public String iconUrl;
}
