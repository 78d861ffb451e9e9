package com.tencent.mtt.browser.setting.skin;

/** A view or window that redraws itself once a new skin has been switched to. */
public interface SkinChangeListener
{
	void onSkinChanged(SkinChangeEvent event);
}
