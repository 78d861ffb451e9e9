package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the web engine SDK's web settings; the stand-in web view hands them on to
 * android.webkit.WebSettings.
 */
public interface IX5WebSettings {
	void setUserAgent(String ua);

	String getUserAgentString();

	void setJavaScriptEnabled(boolean enabled);

	void setLoadsImagesAutomatically(boolean load);

	void setSavePassword(boolean save);

	void setTextZoom(int percent);
}
