package com.tencent.mtt.browser.setting.skin;

/** Hears the skin manager's install, apply, removal and failure events, on the UI thread. */
public interface SkinListener
{
	void onSkinChanged(String name);

	void onSkinApplied(int id, String name);

	void onSkinUpdated(int id, String name);

	void onSkinInstalled(int id, String name);

	void onSkinRemoved(int id, String name);

	void onSkinDownloadStarted(String name);

	void onLoadFailed(int id, String name);
}
