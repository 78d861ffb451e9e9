package com.tencent.smtt.export.internal.interfaces;

import android.os.Debug;

import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

/**
 * Stand-in for the web engine SDK's inner web view interface, as far as the browser calls it. The
 * stand-in web view (com.tencent.smtt.sdk.WebView) implements it over android.webkit.WebView,
 * which plays no video of its own and has no plug-ins.
 */
public interface IX5WebView {

	/** Memory figures of the process. */
	class UtilitiesMem {
		/** The total proportional set size of this process, in KB. */
		public static int getTotalPss() {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			Debug.getMemoryInfo(info);
			return info.getTotalPss();
		}
	}

	IH5VideoProxy getActiveVideoProxy();

	/** Tells the page that the app download a deep link asked for has finished. */
	default void deeplinkDownloadFinished(Object extraData) {
	}

	boolean isPluginFullScreen();

	/** Writes the view tree of the page to the log. */
	void dumpDisplayTree();

	IX5WebSettingsExtension getSettingsExtension();

	IX5WebSettings getSettings();

	android.view.View getView();

	String getUrl();

	String getTitle();

	/** The text of the input field that has the focus, as typed so far. */
	String getFocusCandidateText();

	/** The input field that has the focus is a password field. */
	boolean inputNodeIsPasswordType();

	/** Shows the image at the point of the page by itself. */
	void showImage(int x, int y);

	/** What lies under the last touch on the page. */
	com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult getHitTestResult();

	/** Types the text into the page's focused field, as a paste would. */
	void pasteText(String text);
}
