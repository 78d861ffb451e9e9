/*
 * Connects WebView callbacks to a WebViewListener and to browser services. Page start and finish
 * events update a loading flag and notify the listener. History updates remember the last URL, so
 * the matching page-finished event can save that page to history on a background task; each
 * finished page is also reported to StatManager. Authentication, SSL and form-resubmission prompts
 * go to dialogs, and stored HTTP credentials are reused when present. shouldOverrideUrlLoading
 * decides per URL whether the browser takes over, an external app gets it, or the WebView loads
 * it; the loading and lastUrl fields carry state between these callbacks.
 */
package com.tencent.mtt.browser.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.PageStatInfo;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.WebDialogHelper;
import com.tencent.mtt.browser.external.ExternalAppLauncher;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.url.UrlHandler;
import com.tencent.mtt.browser.x5.x5webview.HttpAuthDialog;
import com.tencent.mttkankan.R;

public class BrowserWebViewClient extends WebViewClient {

	/**
	 * True from onPageStarted until onPageFinished resets it, which happens only for
	 * BrowserWebView views. shouldOverrideUrlLoading uses it to let non-qb URLs that arrive
	 * mid-load go to the WebView.
	 */
	private boolean loading;
	private WebViewListener listener;
	/**
	 * URL from the latest history update, kept only while key_incongnito is off. onPageFinished
	 * saves a page to history only when its URL equals this value, then clears it so each update
	 * saves at most once.
	 */
	private String lastUrl;
	/**
	 * Set once any started URL begins with "http" and never reset here; from then on every
	 * finished page also notifies BrowserEngine.
	 */
	private boolean httpPageLoaded = false;
	/**
	 * Dialog currently asking for HTTP credentials; set back to null when the user confirms or
	 * cancels.
	 */
	HttpAuthDialog authDialog;

	public BrowserWebViewClient(WebViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The title and url parameters are final because the anonymous background task captures them.
	 */
	private void saveVisitedPage(final String title, final String url) {
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				HistoryManager.getOrCreateInstance().findEntry(title, url);
			}
		});
	}

	@Override
	public void doUpdateVisitedHistory(WebView webview, String url,
			boolean newEntry) {
		// With key_incongnito on, lastUrl keeps its old value, so onPageFinished will not save
		// this page; the listener is told either way.
		if (!AppSettings.getInstance().getBoolean2("key_incongnito", false))
			lastUrl = url;

		listener.onHistoryUpdated();
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		WebDialogHelper.handleFormResubmission(dontResend, resend);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Views that are not BrowserWebView get no handling here at all, not even listener
		// notification.
		if (view instanceof BrowserWebView) {
			loading = false;
			((BrowserWebView) view).onPageLoadFinished();

			if (listener != null) {
				listener.onPageFinished((WebPage) view, url);

				if (!AppSettings.getInstance().getBoolean2("key_incongnito", false)
						&& lastUrl != null && lastUrl.equals(url)) {
					lastUrl = null;
					saveVisitedPage(view.getTitle(), url);
				}
				
				// Stats record for the finished URL with every flag false and clickType 0, handed
				// straight to StatManager.
				PageStatInfo mIclient = new PageStatInfo();
				mIclient.fromUi = false ;
	            mIclient.safeMode = false;
	            mIclient.incognito = false ;
	            mIclient.url = url;
	            mIclient.reportRemote = false;
	            mIclient.clickType=0;
	            
	            StatManager.getInstance().report(mIclient);
				
				if (httpPageLoaded) {
					BrowserEngine.getInstance().onWebPageFinished();
				}
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// loading is set even without a listener; the BrowserWebView start hook below runs only
		// when a listener exists.
		loading = true;
		if (listener != null) {
			listener.onPageStarted((WebPage) view, url, favicon);			
			// Any URL starting with "http", including "https", sets the flag; file or about URLs
			// do not.
			if (url.startsWith("http")) {
				httpPageLoaded = true;
			}
			
			/**
			 * To notify correct page start.
			 */
			if(view instanceof BrowserWebView)
				((BrowserWebView)view).onPageLoadStarted(url);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if (listener != null)
			listener.onReceivedError((WebPage) view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		if (view == null)
			return;

		String username = null;
		String password = null;

		// get username:password from WebViewDatabase
		String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
		if (credentials != null && credentials.length == 2) {
			username = credentials[0];
			password = credentials[1];
		}

		if (username != null && password != null) {
			handler.proceed(username, password);
		} else {
			// The title is the http_auth_title string with the realm filled in. The dialog needs
			// the MainActivity from FunctionWindowManager.
			final String title = String.format(ResourceUtils
					.getString(R.string.http_auth_title), realm);

			final MainActivity activity = FunctionWindowManager.getInstance()
					.getMainActivity();
			if (activity != null) {
				authDialog = new HttpAuthDialog(activity);
				// Each callback answers the handler, proceeding with the typed values or
				// cancelling, and then drops the dialog reference.
				authDialog.configure(title, username, password, new HttpAuthDialog.AuthCallback() {
					
					@Override
					public void onConfirm(String user, String pass) {
						if (handler != null) {
							handler.proceed(user, pass);
							authDialog = null;
						}
					}
					
					@Override
					public void onCancel() {
						if (handler != null) {
							handler.cancel();
							authDialog = null;
						}
					}
				});
				
				authDialog.show();
			}
		}

	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Only WebPage views reach WebDialogHelper; the handler and error go in the helper's own
		// wrapper types.
		if (view instanceof WebPage)
			WebDialogHelper.handleSslError((WebPage) view,
					new WebDialogHelper.SslHandlerWrapper(handler),
					new WebDialogHelper.SslErrorWrapper(error));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL itself. The default is true, so a
		// URL that UrlHandler.handleUrl maps to an empty result, or one ExternalAppLauncher is
		// already handling, is consumed here.
		boolean overrideUrl = true;

		if (!StringUtils.isEmpty(UrlHandler.handleUrl(url))
				&& !ExternalAppLauncher.getInstance().isHandling(url)) {
			// Branches are tested in order. Unsupported URLs go to an external app and stay
			// consumed (true). Non-web, non-qb URLs return false, and so do non-qb URLs seen while
			// a page loads. All remaining URLs are decided by the listener.
			if (!UrlUtils2.isBrowserSupported(url)) {
				ExternalAppLauncher.getInstance().launch(view.getUrl(), url, 2);
			} else if (!UrlUtils.isWebUrl(url) && !UrlUtils2.isQbUrl(url)) {
				overrideUrl = false;
			} else if (loading && !UrlUtils2.isQbUrl(url)) {
				overrideUrl = false;
			} else {
				overrideUrl = listener.shouldOverrideUrlLoading(((BrowserWebView) view), url);
			}
		}
		
		return overrideUrl;
	}
}
