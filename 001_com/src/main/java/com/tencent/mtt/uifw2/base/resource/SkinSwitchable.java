package com.tencent.mtt.uifw2.base.resource;

/** A view that reloads its look when the skin or day/night mode changes. */
public interface SkinSwitchable {
	void switchSkin();
}
