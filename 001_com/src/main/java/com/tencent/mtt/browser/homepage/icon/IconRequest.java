package com.tencent.mtt.browser.homepage.icon;

/** A home-page icon asked for by its id (the id of the home item it belongs to). */
public class IconRequest {
	public int iconId;
}
