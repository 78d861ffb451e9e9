package com.tencent.mtt.base.webview;

import android.webkit.WebSettings;

/** The settings of a QBWebView. */
public class QBWebSettings {
	private final WebSettings settings;
	private boolean savePassword = false;
	private int imageQuality = 1;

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

	public void setLoadImageSetting(boolean load) {
		settings.setLoadsImagesAutomatically(load);
		settings.setBlockNetworkImage(!load);
	}

	/** The image quality option; the system view shows images as they come, so it is only kept. */
	public void setImageQualitySetting(int quality) {
		imageQuality = quality;
	}

	public int getImageQualitySetting() {
		return imageQuality;
	}
}
