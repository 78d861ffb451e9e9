package com.tencent.mtt.external.setting.base;

/** A page that the setting window tells when it is shown, hidden, refreshed or left with back. */
public interface FlowSaveCallback {
	/** True when the page handles the back key itself. */
	boolean shouldInterceptBack();

	void onPageShow();

	void onPageHide();

	void onDataChanged();

	void onRefresh();
}
