/*
 * Receives the X5 web view's page events and forwards them to the owning X5WebView, its
 * pageObserver and app-wide services. onPageStarted and onPageFinished both store the current URL.
 * needNotifyLoadingStatus combines that URL with mLoadType and mBackforwardLoadType to decide
 * whether loading status is reported and history is recorded. Finished pages also get a background
 * check for video pages, which can inject a script on the UI thread. Authentication, SSL and
 * form-resubmission requests are handed to dialogs.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.graphics.Bitmap;
import android.os.Message;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.WebDialogHelper;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.layer.BrowserStateManager;
import com.tencent.mtt.browser.layer.FileListManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.video.script.ScriptLoader;
import com.tencent.mtt.browser.video.utils.VideoUrlUtils;
import com.tencent.mtt.external.pagetoolbox.inhost.PageToolBoxProxy;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewClient extends WebViewClient
{
    /**
     * Public load-type fields set outside this class and read by needNotifyLoadingStatus and the
     * page callbacks. onPageFinished resets mLoadType 3 to 0.
     */
    public int mLoadType;
    public int mBackforwardLoadType;
    private String mCurrentURL;
    private final X5WebView mX5Webview;
    private boolean mNeedDistort = false;
    
    private static final String TAG = "X5WebViewClient";
    
    public X5WebViewClient(X5WebView x5webview)
    {
    	mX5Webview = x5webview;
    }

    void addHistory(String title, String url)
    {
    	HistoryManager.getOrCreateInstance().addVisit(title, url, null, false);
    }
    
    public boolean needNotifyLoadingStatus()
    {
        // Any matching check suppresses notification. For instance, a non-zero
        // mBackforwardLoadType with mLoadType 2 returns false, as do mLoadType 3 or 11 and URLs on
        // the three listed schemes.
        if(mBackforwardLoadType != 0 && (1 == mLoadType || 2 == mLoadType))
            return false;
        
        if(3 == mLoadType)
            return false;
        
        if(11 == mLoadType)
            return false;
        
        //qb://、tencent://、file:// 页面不通知
        if(mCurrentURL != null && (mCurrentURL.startsWith("qb://") || mCurrentURL.startsWith("tencent://")|| mCurrentURL.startsWith("file://")))
            return false;

      return true;  
    }
    
    
    /** Special addresses of a page's links (tel, sms, mailto, market, qb://...) go to UrlHandler. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returns false for any web URL, so the engine loads it itself. For other URLs, the
        // UrlHandler result decides whether the engine skips the load.
        return !com.tencent.common.utils.UrlUtils.isWebUrl(url) && com.tencent.mtt.browser.url.UrlHandler.handleUrl(url, false);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend,Message resend)
    {
        WebDialogHelper.handleFormResubmission(dontResend, resend);
    }


    @Override
    public void onPageFinished(final WebView view, final String url)
    {
    	// Compares against the URL saved by onPageStarted or the previous finish to tell X5WebView
    	// whether the address changed.
    	if(StringUtils.isStringEqual(mCurrentURL, url))
    		mX5Webview.setUrlChanged(false);
    	else
    		mX5Webview.setUrlChanged(true);

        // Stored before needNotifyLoadingStatus so the scheme check sees the finished URL.
        mCurrentURL = url;

        // History is written only when notification is allowed and the incognito setting, read
        // with a default of false, is off.
        if(needNotifyLoadingStatus() && !AppSettings.getInstance().getBoolean2("key_incongnito", false))
        {
        	// The title is read now, so the posted task needs only the two strings.
        	final String title = view.getTitle();
        	AppEnv.getInstance().post(new Runnable(){

				@Override
				public void run() {
					addHistory(title,url);
				}
        	
            });
        }
        
        // Value 2 skips onPageLoadFinished, matching onPageStarted, but the observer below is
        // still told.
        if(mBackforwardLoadType != 2)        	
        	mX5Webview.onPageLoadFinished(url);
        
        mX5Webview.pageObserver.onPageFinished(mX5Webview, url);
        
        BrowserEngine2.getInstance().scheduleMemoryCheck();
        
        if(mX5Webview.needEngineInit)
        {
        	BrowserEngine2.getInstance().scheduleInit();
        }
        
        
        // Load type 3 suppresses notification only until this point. Resetting it lets the next
        // page start notify again.
        if(mLoadType == 3)
        	mLoadType = 0;
        
        final String pageUrl = view.getUrl();

        // The video URL test runs on a background thread. On a match, the script is loaded and
        // passed to loadUrl back on the UI thread, and a null script is skipped.
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			
			@Override
			public void doRun() {
		        if(VideoUrlUtils.isVideoPageUrl(pageUrl))
		        {
		      	
		        	BrowserExecutorSupplier.postTaskToUIThrerad(new BrowserExecutorSupplier.BackgroundRunable() {
						
						@Override
						public void doRun() {
			        		String videoScript = ScriptLoader.loadScript(AppContext.getContext(),"VideoElementsDectect"); 
			            	if(videoScript != null)
			            	    mX5Webview.loadUrl(videoScript);
						}
					});
		        }
			}
		});
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        
        // Saved before the notify check so scheme filtering applies to this page.
        mCurrentURL = url;
        
        if(needNotifyLoadingStatus())
        {
        	if(mBackforwardLoadType != 2)
        		mX5Webview.onPageLoadStarted(mCurrentURL);
        	
        	mX5Webview.pageObserver.onPageStarted(mX5Webview, mCurrentURL, favicon);
        }
        else if(3 == mLoadType)
        {

        }
        
        if(mX5Webview.getCurrentWebView() != null)
        	mX5Webview.getCurrentWebView().clearTextEntry();
        
        mX5Webview.resetLinkState(url);
        
        FileListManager.getInstance().onWindowTypeChanged(8);
        
         PageToolBoxProxy.dismissPageFindDialog();
         PageToolBoxProxy.dismissTranslateDialog();

        // A site the server lists as dangerous is held behind the high-danger warning, unless trusted.
        com.tencent.mtt.browser.danger.SafePageManager safety = com.tencent.mtt.browser.danger.SafePageManager.getInstance();
        // The blocked check uses the full URL, while the ignore-list check uses only its host. The
        // warning dialog is shown on each matching page start.
        if (safety.isBlockedDomain(url) && !safety.isIgnoredHost(com.tencent.common.utils.UrlUtils.getHost(url)))
            new com.tencent.mtt.browser.danger.HighDangerDialog(mX5Webview.getContext(), mX5Webview, url, false).show();
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
        //发送错误消息出去
        mX5Webview.pageObserver.onReceivedError(mX5Webview, errorCode, description, failingUrl);
        // The observer is told first, and the view's own error handling runs only when
        // needHandleError is set.
        if(mX5Webview.needHandleError)
        {
        	mX5Webview.handleLoadError();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        String username = null;
        String password = null;
        boolean reuseHttpAuthUsernamePassword
                = handler.useHttpAuthUsernamePassword();

        // Saved credentials are used only when the handler allows reuse, the view is present and
        // exactly two entries come back.
        if (reuseHttpAuthUsernamePassword && view != null) {
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if (credentials != null && credentials.length == 2) {
                username = credentials[0];
                password = credentials[1];
            }
        }

        // Both values must be non-null to proceed without asking. Otherwise the view shows the
        // login dialog with no pre-filled values.
        if (username != null && password != null) {
            handler.proceed(username, password);
        } else  {
        	mX5Webview.showHttpAuthDialog(handler, host, realm, null,null,null, 0);
        }
    }
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
    	// Both engine objects are wrapped before they reach the shared SSL dialog helper.
    	WebDialogHelper.handleSslError(mX5Webview, new WebDialogHelper.SslHandlerWrapper(handler), new WebDialogHelper.SslErrorWrapper(error));
    }
    
    public void onTransitionToCommitted()
    {
        // The distortion script is loaded and run only after setNeedDistort(true), and a null
        // script is skipped.
        if (mNeedDistort){
    		String distortScript = ScriptLoader.loadScript(AppContext.getContext(),"PageDistortScript"); 
        	if(distortScript != null){
        		mX5Webview.runJavaScript(distortScript, (ValueCallback) null);
        	}
        }
    }
    
    
	/**
	 * Wraps resetAndRefreshFastPage so callers can post it as a task.
	 */
	final Runnable resetAndRefreshFastPageRunnable = new Runnable() {

		@Override
		public void run() {
			resetAndRefreshFastPage();
			
		}
	};
	
    void resetAndRefreshFastPage() {
    	BrowserStateManager stateManager = BrowserStateManager.getInstance();
    	// The loaded flag is cleared before the refresh is requested.
    	stateManager.setFastPageLoaded(false);
		stateManager.refreshFastPage();
    	
    }
    
    public void setNeedDistort(boolean needDistort){
    	this.mNeedDistort = needDistort;
    }
}
