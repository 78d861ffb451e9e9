/*
 * Hosts one web page of the personal center inside a ViewPool and links page navigation back to
 * that pool. When the X5 engine is enabled but not yet loaded, the constructor shows a loading
 * overlay, loads the engine on a background thread and defers web view creation to onEngineLoaded.
 * Until then, loadUrl and resumeWebView only record what to do. Pages steer the pool by embedding
 * command words in URLs, which shouldOverrideUrlLoading passes to handleUrlAction. A JavaScript
 * bridge named "usercenter" acts only while the current URL's host matches the host this page was
 * told to load. Every instance registers with the shared pool, and onPageChanged uses needsReload
 * to refresh the page that becomes current after a back step.
 */
package com.tencent.mtt.browser.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindowConfig;
import com.tencent.mtt.base.functionwindow.ViewPool;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.webview.QBDownloadListener;
import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.base.webview.QBWebSettings;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.ImageLoadManager;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;

public class UserCenterWebPage extends QBFrameLayout
  implements ViewPool.ViewPoolListener, BrowserEngine3.LoadListener
{
  private QBWebView webView;
  private HomeNavLoadingView loadingView;
  /**
   * URL requested before the web view existed; onEngineLoaded loads it once the view is built.
   */
  private String pendingUrl = null;
  // The host of the URL this view was told to load; only its pages get the "usercenter" bridge.
  private String ownHost = null;
  /**
   * Set when resumeWebView is called before the web view exists, so onEngineLoaded can resume it.
   */
  private boolean reloadPending = false;
  /**
   * True from loadUrl until that load finishes or fails; only then do page start, finish and error
   * callbacks show or hide the loading overlay.
   */
  boolean pendingUrlLoad;
  /**
   * Set by goBackAndRefresh on the page being left; consumed in onPageChanged.
   */
  boolean needsReload = false;
  ViewPool functionWindow;

  public UserCenterWebPage(Context context, ViewPool viewPool)
  {
    super(context);
    this.functionWindow = viewPool;
    this.functionWindow.addViewPoolListener(this);
    // The web view can be built at once when X5 is disabled or already loaded. Otherwise
    // onEngineLoaded builds it after the background load completes.
    if ((!BrowserEngine3.getInstance().isX5Enabled()) || (BrowserEngine3.getInstance().isLoaded()))
    {
      initWebView();
      return;
    }
    BrowserEngine3.getInstance().addLoadListener(this);
    showLoadingView();
    BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
    {
      public void doRun()
      {
        BrowserEngine3.getInstance().load();
      }
    });
  }

  /**
   * ownHost is copied after loadUrl, which sets it from the new URL, so the child page keeps this
   * page's host and its bridge stays tied to the original site.
   */
  private void openInNewPage(String url)
  {
    FunctionWindowConfig.PageParams params = new FunctionWindowConfig.PageParams();
    params.showToolBar = false;
    UserCenterWebPage page = new UserCenterWebPage(getContext(), this.functionWindow);
    page.loadUrl(url);
    page.ownHost = this.ownHost;
    this.functionWindow.setNextPageParams(params);
    this.functionWindow.addPage(page);
    this.functionWindow.showNextPage();
  }

  private void initWebView()
  {
    this.webView = new QBWebView(getContext());
    this.webView.setWebViewType(9);
    this.webView.setAutoFitScreen(true);
    this.webView.getRealView().setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View v)
      {
        // Returning true consumes every long press on the web content.
        return true;
      }
    });
    if (BrowserSettingHelper.getInstance().isNightMode())
      this.webView.getRealView().setBackgroundColor(Color.BLACK);
    else
      this.webView.getRealView().setBackgroundColor(ResourceUtils.getColor(R.color.news_content_bkg));
    this.webView.setWebViewClient(new QBWebViewClient()
    {
      @Override
      public void onReceivedError(QBWebView view, int errorCode, String description, String failingUrl)
      {
        // Hides the overlay only for an outstanding loadUrl request, then clears the flag so later
        // errors are ignored.
        if (UserCenterWebPage.this.pendingUrlLoad)
        {
          UserCenterWebPage.this.hideLoadingView();
          UserCenterWebPage.this.pendingUrlLoad = false;
        }
      }

      @Override
      public void onPageStarted(QBWebView view, String url, Bitmap favicon)
      {
        if (UserCenterWebPage.this.pendingUrlLoad)
          UserCenterWebPage.this.showLoadingView();
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public boolean shouldOverrideUrlLoading(QBWebView view, String url)
      {
        if (UserCenterWebPage.this.handleUrlAction(url))
          return true;
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageFinished(QBWebView view, String url)
      {
        // For a page whose URL is exactly "testurl", ignoring case, the current page's title bar
        // gets a right button that pushes a rules page.
        if (url.equalsIgnoreCase("testurl"))
        {
          FunctionWindowConfig.PageParams pageParams = UserCenterWebPage.this.functionWindow.getCurrentPageParams();
          pageParams.showRightButton = true;
          pageParams.rightButtonText = ResourceUtils.getString(R.string.user_center_credits_rule);
          pageParams.rightButtonType = 105;
          pageParams.rightButtonId = 100;
          pageParams.rightButtonListener = new View.OnClickListener()
          {
            public void onClick(View v)
            {
              FunctionWindowConfig.PageParams ruleParams = new FunctionWindowConfig.PageParams();
              ruleParams.showToolBar = false;
              ruleParams.title = ResourceUtils.getString(R.string.user_center_credits_rule);
              UserCenterWebPage rulePage = new UserCenterWebPage(UserCenterWebPage.this.getContext(), UserCenterWebPage.this.functionWindow);
              UserCenterWebPage.this.functionWindow.setNextPageParams(ruleParams);
              UserCenterWebPage.this.functionWindow.addPage(rulePage);
              UserCenterWebPage.this.functionWindow.showNextPage();
              rulePage.loadUrl("http://static.example///jifen/faxianjingcai/html/rule.html");
            }
          };
        }
        if (view != null)
        {
          // The current page's title follows the loaded document's title.
          UserCenterWebPage.this.functionWindow.getCurrentPageParams().title = view.getTitle();
          UserCenterWebPage.this.functionWindow.refreshTitleBar();
        }
        if (UserCenterWebPage.this.pendingUrlLoad)
        {
          UserCenterWebPage.this.hideLoadingView();
          UserCenterWebPage.this.pendingUrlLoad = false;
        }
        super.onPageFinished(view, url);
      }
    });
    QBWebSettings settings = this.webView.getQBSettings();
    IX5WebSettingsExtension settingsExtension = this.webView.getSettingsExtension();
    if (settingsExtension != null)
      settingsExtension.setDayOrNight(!BrowserSettingHelper.getInstance().isNightMode());
    settings.setLoadImageSetting(ImageLoadManager.getInstance().getLoadImageSetting());
    settings.setImageQualitySetting(ImageLoadManager.getInstance().getImageQualitySetting());
    settings.setJavaScriptEnabled(true);
    settings.setSavePassword(false);
    this.webView.setWebViewType(1);
    this.webView.getRealView().setFocusableInTouchMode(true);
    QBWebChromeClient chromeClient = new QBWebChromeClient(this.webView);
    this.webView.setWebChromeClient(chromeClient);
    // Messages from the bridge are swallowed (true returned) unless isOwnPage holds, so pages on
    // other hosts cannot reach JsPageOpener's handling.
    this.webView.addJavascriptInterface(new JsPageOpener(this.functionWindow, getContext())
    {
      @Override
      public boolean handleMessage(Message msg)
      {
        return !UserCenterWebPage.this.isOwnPage() || super.handleMessage(msg);
      }
    }, "usercenter");
    QBDownloadListener downloadListener = new QBDownloadListener(this.webView, 9, null);
    this.webView.setDownloadListener(downloadListener);
    addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  private void goBack()
  {
    this.functionWindow.back();
  }

  /**
   * Marks this page so that, once the pool switches pages after back, onPageChanged reloads the
   * page that becomes current.
   */
  private void goBackAndRefresh()
  {
    this.needsReload = true;
    this.functionWindow.back();
  }

  private void reloadWebView()
  {
    if (this.webView != null)
      this.webView.reload();
  }

  private void popToRoot()
  {
    // Pops until only the first page remains; a single-page pool is left unchanged.
    while (this.functionWindow.getPageCount() > 1)
      this.functionWindow.popPage(false, 0);
  }

  private void popToRootAndRefresh()
  {
    while (this.functionWindow.getPageCount() > 1)
      this.functionWindow.popPage(false, 0);
    // After popping, only a root that is a UserCenterWebPage is reloaded; other root views are
    // left as they are.
    View current = this.functionWindow.getCurrentPageView();
    if ((current != null) && ((current instanceof UserCenterWebPage)))
      ((UserCenterWebPage)current).reloadWebView();
  }

  private HomeNavLoadingView createLoadingView()
  {
    HomeNavLoadingView view = new HomeNavLoadingView(getContext());
    view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    return view;
  }

  public void applyTheme(int paramInt)
  {
    if (this.webView != null)
    {
      // The background colour is reapplied only under X5, while the day/night setting, skin
      // refresh and redraw apply to any web view.
      if (BrowserEngine3.getInstance().isX5Enabled())
      {
        if (BrowserSettingHelper.getInstance().isNightMode())
          this.webView.getRealView().setBackgroundColor(Color.BLACK);
        else
          this.webView.getRealView().setBackgroundColor(ResourceUtils.getColor(R.color.news_content_bkg));
      }
      IX5WebSettingsExtension settingsExtension = this.webView.getSettingsExtension();
      if (settingsExtension != null)
        settingsExtension.setDayOrNight(!BrowserSettingHelper.getInstance().isNightMode());
      this.webView.refreshSkin();
      if (this.webView.getX5WebView() != null)
        X5WebView.applyNightMode(this.webView.getX5WebView());
      this.webView.invalidateContent();
    }
  }

  // Handles navigation commands embedded in page URLs.
  boolean handleUrlAction(String url)
  {
    if (!StringUtils.isEmpty(url))
    {
      if (url.contains("dbnewopen"))
      {
        openInNewPage(url.replace("dbnewopen", "none"));
        return true;
      }
      if (url.contains("dbbackrefresh"))
      {
        url.replace("dbbackrefresh", "none");
        goBackAndRefresh();
        return true;
      }
      if (url.contains("dbbackrootrefresh"))
      {
        url.replace("dbbackrootrefresh", "none");
        popToRootAndRefresh();
        return true;
      }
      if (url.contains("dbbackroot"))
      {
        url.replace("dbbackroot", "none");
        popToRoot();
        return true;
      }
      if (url.contains("dbback"))
      {
        url.replace("dbback", "none");
        goBack();
        return true;
      }
    }
    return false;
  }

  /**
   * Before the engine is ready there is no view to resume, so the request is recorded for
   * onEngineLoaded.
   */
  public void resumeWebView()
  {
    if (this.webView != null)
    {
      this.webView.resume();
      return;
    }
    this.reloadPending = true;
  }

  boolean isOwnPage()
  {
    // False when no host was recorded; otherwise the current URL's host must equal ownHost,
    // ignoring case. Only the bridge on the web view calls this, so webView is set whenever it
    // runs.
    return !TextUtils.isEmpty(this.ownHost) && this.ownHost.equalsIgnoreCase(UrlUtils.getHost(this.webView.getUrl()));
  }

  /**
   * Records the target host for isOwnPage and marks a load as outstanding. The URL is loaded now
   * if the view exists, otherwise it is kept in pendingUrl.
   */
  public void loadUrl(String url)
  {
    this.pendingUrlLoad = true;
    this.ownHost = UrlUtils.getHost(url);
    if (this.webView != null)
    {
      this.webView.loadUrl(url);
      return;
    }
    this.pendingUrl = url;
  }

  public void dismissLoading()
  {
    hideLoadingView();
  }

  void showLoadingView()
  {
    // A new overlay is made only when none is attached to this view, so repeated page starts do
    // not stack overlays.
    if ((this.loadingView == null) || (this.loadingView.getParent() != this))
    {
      this.loadingView = createLoadingView();
      this.loadingView.startLoading();
      addView(this.loadingView);
    }
  }

  void hideLoadingView()
  {
    if (this.loadingView != null)
    {
      this.loadingView.stopLoading();
      if (this.loadingView.getParent() == this)
        removeView(this.loadingView);
    }
  }

  @Override
  public void onEngineLoaded()
  {
    // Runs after a deferred engine load: builds the view, then replays the URL and resume request
    // recorded while it was missing.
    initWebView();
    if (this.webView != null)
    {
      if (!TextUtils.isEmpty(this.pendingUrl))
        this.webView.loadUrl(this.pendingUrl);
      if (this.reloadPending)
        this.webView.resume();
    }
  }

  protected void onDetachedFromWindow()
  {
    // Stops engine-load callbacks for a page that has left the window.
    BrowserEngine3.getInstance().removeLoadListener(this);
    super.onDetachedFromWindow();
  }

  public void onPageChanged(int fromIndex, FunctionPage from, int toIndex, FunctionPage to)
  {
    // Every page in the pool receives this callback, but only one that set needsReload reloads the
    // new current page, and it clears the flag so the reload happens once.
    if (this.needsReload)
    {
      View current = this.functionWindow.getCurrentPageView();
      if ((current != null) && ((current instanceof UserCenterWebPage)))
        ((UserCenterWebPage)current).reloadWebView();
      this.needsReload = false;
    }
    // Focus moves to the underlying X5 or system view of the target page when it is a
    // UserCenterWebPage with a built web view.
    View toView = to.getContentView();
    if ((toView != null) && ((toView instanceof UserCenterWebPage)))
    {
      UserCenterWebPage page = (UserCenterWebPage)toView;
      if (page.webView == null)
        return;
      if (page.webView.isX5WebView())
      {
        page.webView.getX5WebView().getView().requestFocus();
        return;
      }
      page.webView.getSysWebView().requestFocus();
    }
  }

  public void switchSkin()
  {
    // Reapplies this page's web theme after the base skin switch.
    super.switchSkin();
    applyTheme(0);
  }
}
