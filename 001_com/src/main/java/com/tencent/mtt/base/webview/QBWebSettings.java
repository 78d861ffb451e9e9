package com.tencent.mtt.base.webview;

import android.webkit.WebSettings;

/** The settings of a QBWebView. */
public class QBWebSettings {
	private final WebSettings settings;
	private boolean savePassword = false;

	public QBWebSettings(WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean enabled) {
		settings.setJavaScriptEnabled(enabled);
	}

	/** Whether passwords typed in pages may be remembered (the system view never does). */
	public void setSavePassword(boolean save) {
		savePassword = save;
	}

	public boolean getSavePassword() {
		return savePassword;
	}
}
