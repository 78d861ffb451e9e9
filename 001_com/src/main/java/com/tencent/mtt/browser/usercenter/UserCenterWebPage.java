package com.tencent.mtt.browser.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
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
  private String pendingUrl = null;
  private boolean reloadPending = false;
  boolean pendingUrlLoad;
  boolean needsReload = false;
  ViewPool functionWindow;

  public UserCenterWebPage(Context paramContext, ViewPool paramViewPool)
  {
    super(paramContext);
    this.functionWindow = paramViewPool;
    this.functionWindow.addViewPoolListener(this);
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

  private void openInNewPage(String paramString)
  {
    FunctionWindowConfig.PageParams localb = new FunctionWindowConfig.PageParams();
    localb.showToolBar = false;
    UserCenterWebPage localUserCenterWebPage = new UserCenterWebPage(getContext(), this.functionWindow);
    localUserCenterWebPage.loadUrl(paramString);
    this.functionWindow.setNextPageParams(localb);
    this.functionWindow.addPage(localUserCenterWebPage);
    this.functionWindow.showNextPage();
  }

  private void initWebView()
  {
    this.webView = new QBWebView(getContext());
    this.webView.setWebViewType(9);
    this.webView.setAutoFitScreen(true);
    this.webView.getRealView().setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View paramAnonymousView)
      {
        return true;
      }
    });
    if (BrowserSettingHelper.getInstance().isNightMode())
      this.webView.getRealView().setBackgroundColor(-16777216);
    else
      this.webView.getRealView().setBackgroundColor(ResourceUtils.getColor(R.color.news_content_bkg));
    this.webView.setWebViewClient(new QBWebViewClient()
    {
      @Override
      public void onReceivedError(QBWebView paramAnonymousQBWebView, int paramAnonymousInt, String paramAnonymousString1, String paramAnonymousString2)
      {
        if (UserCenterWebPage.this.pendingUrlLoad)
        {
          UserCenterWebPage.this.hideLoadingView();
          UserCenterWebPage.this.pendingUrlLoad = false;
        }
      }

      @Override
      public void onPageStarted(QBWebView paramAnonymousQBWebView, String paramAnonymousString, Bitmap paramAnonymousBitmap)
      {
        if (UserCenterWebPage.this.pendingUrlLoad)
          UserCenterWebPage.this.showLoadingView();
        super.onPageStarted(paramAnonymousQBWebView, paramAnonymousString, paramAnonymousBitmap);
      }

      @Override
      public boolean shouldOverrideUrlLoading(QBWebView paramAnonymousQBWebView, String paramAnonymousString)
      {
        if (UserCenterWebPage.this.handleUrlAction(paramAnonymousString))
          return true;
        return super.shouldOverrideUrlLoading(paramAnonymousQBWebView, paramAnonymousString);
      }

      @Override
      public void onPageFinished(QBWebView paramAnonymousQBWebView, String paramAnonymousString)
      {
        if (paramAnonymousString.equalsIgnoreCase("testurl"))
        {
          FunctionWindowConfig.PageParams localb = UserCenterWebPage.this.functionWindow.getCurrentPageParams();
          localb.showRightButton = true;
          localb.rightButtonText = ResourceUtils.getString(R.string.user_center_credits_rule);
          localb.rightButtonType = 105;
          localb.rightButtonId = 100;
          localb.rightButtonListener = new View.OnClickListener()
          {
            public void onClick(View paramAnonymous2View)
            {
              FunctionWindowConfig.PageParams localb = new FunctionWindowConfig.PageParams();
              localb.showToolBar = false;
              localb.title = ResourceUtils.getString(R.string.user_center_credits_rule);
              UserCenterWebPage localUserCenterWebPage = new UserCenterWebPage(UserCenterWebPage.this.getContext(), UserCenterWebPage.this.functionWindow);
              UserCenterWebPage.this.functionWindow.setNextPageParams(localb);
              UserCenterWebPage.this.functionWindow.addPage(localUserCenterWebPage);
              UserCenterWebPage.this.functionWindow.showNextPage();
              localUserCenterWebPage.loadUrl("http://static.example///jifen/faxianjingcai/html/rule.html");
            }
          };
        }
        if (paramAnonymousQBWebView != null)
        {
          UserCenterWebPage.this.functionWindow.getCurrentPageParams().title = paramAnonymousQBWebView.getTitle();
          UserCenterWebPage.this.functionWindow.refreshTitleBar();
        }
        if (UserCenterWebPage.this.pendingUrlLoad)
        {
          UserCenterWebPage.this.hideLoadingView();
          UserCenterWebPage.this.pendingUrlLoad = false;
        }
        super.onPageFinished(paramAnonymousQBWebView, paramAnonymousString);
      }
    });
    QBWebSettings localQBWebSettings = this.webView.getQBSettings();
    IX5WebSettingsExtension localIX5WebSettingsExtension = this.webView.getSettingsExtension();
    if (localIX5WebSettingsExtension != null)
      localIX5WebSettingsExtension.setDayOrNight(!BrowserSettingHelper.getInstance().isNightMode());
    localQBWebSettings.setLoadImageSetting(ImageLoadManager.getInstance().getLoadImageSetting());
    localQBWebSettings.setImageQualitySetting(ImageLoadManager.getInstance().getImageQualitySetting());
    localQBWebSettings.setJavaScriptEnabled(true);
    localQBWebSettings.setSavePassword(false);
    this.webView.setWebViewType(1);
    this.webView.getRealView().setFocusableInTouchMode(true);
    QBWebChromeClient localQBWebChromeClient = new QBWebChromeClient(this.webView);
    this.webView.setWebChromeClient(localQBWebChromeClient);
    this.webView.addJavascriptInterface(new JsPageOpener(this.functionWindow, getContext()), "usercenter");
    QBDownloadListener localQBDownloadListener = new QBDownloadListener(this.webView, 9, null);
    this.webView.setDownloadListener(localQBDownloadListener);
    addView(this.webView, new FrameLayout.LayoutParams(-1, -1));
  }

  private void goBack()
  {
    this.functionWindow.back();
  }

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
    while (this.functionWindow.getPageCount() > 1)
      this.functionWindow.popPage(false, 0);
  }

  private void popToRootAndRefresh()
  {
    while (this.functionWindow.getPageCount() > 1)
      this.functionWindow.popPage(false, 0);
    View localView = this.functionWindow.getCurrentPageView();
    if ((localView != null) && ((localView instanceof UserCenterWebPage)))
      ((UserCenterWebPage)localView).reloadWebView();
  }

  private HomeNavLoadingView createLoadingView()
  {
    HomeNavLoadingView localHomeNavLoadingView = new HomeNavLoadingView(getContext());
    localHomeNavLoadingView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    return localHomeNavLoadingView;
  }

  public void applyTheme(int paramInt)
  {
    if (this.webView != null)
    {
      if (BrowserEngine3.getInstance().isX5Enabled())
      {
        if (BrowserSettingHelper.getInstance().isNightMode())
          this.webView.getRealView().setBackgroundColor(-16777216);
        else
          this.webView.getRealView().setBackgroundColor(ResourceUtils.getColor(R.color.news_content_bkg));
      }
      IX5WebSettingsExtension localIX5WebSettingsExtension = this.webView.getSettingsExtension();
      if (localIX5WebSettingsExtension != null)
        localIX5WebSettingsExtension.setDayOrNight(!BrowserSettingHelper.getInstance().isNightMode());
      this.webView.refreshSkin();
      if (this.webView.getX5WebView() != null)
        X5WebView.applyNightMode(this.webView.getX5WebView());
      this.webView.invalidateContent();
    }
  }

  // Handles navigation commands embedded in page URLs.
  boolean handleUrlAction(String paramString)
  {
    if (!StringUtils.isEmpty(paramString))
    {
      if (paramString.contains("dbnewopen"))
      {
        openInNewPage(paramString.replace("dbnewopen", "none"));
        return true;
      }
      if (paramString.contains("dbbackrefresh"))
      {
        paramString.replace("dbbackrefresh", "none");
        goBackAndRefresh();
        return true;
      }
      if (paramString.contains("dbbackrootrefresh"))
      {
        paramString.replace("dbbackrootrefresh", "none");
        popToRootAndRefresh();
        return true;
      }
      if (paramString.contains("dbbackroot"))
      {
        paramString.replace("dbbackroot", "none");
        popToRoot();
        return true;
      }
      if (paramString.contains("dbback"))
      {
        paramString.replace("dbback", "none");
        goBack();
        return true;
      }
    }
    return false;
  }

  public void resumeWebView()
  {
    if (this.webView != null)
    {
      this.webView.resume();
      return;
    }
    this.reloadPending = true;
  }

  public void loadUrl(String paramString)
  {
    this.pendingUrlLoad = true;
    if (this.webView != null)
    {
      this.webView.loadUrl(paramString);
      return;
    }
    this.pendingUrl = paramString;
  }

  public void dismissLoading()
  {
    hideLoadingView();
  }

  void showLoadingView()
  {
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
    BrowserEngine3.getInstance().removeLoadListener(this);
    super.onDetachedFromWindow();
  }

  public void onPageChanged(int paramInt1, FunctionPage parami1, int paramInt2, FunctionPage parami2)
  {
    if (this.needsReload)
    {
      View localView = this.functionWindow.getCurrentPageView();
      if ((localView != null) && ((localView instanceof UserCenterWebPage)))
        ((UserCenterWebPage)localView).reloadWebView();
      this.needsReload = false;
    }
    View localObject = parami2.getContentView();
    if ((localObject != null) && ((localObject instanceof UserCenterWebPage)))
    {
      UserCenterWebPage locald = (UserCenterWebPage)localObject;
      if (locald.webView == null)
        return;
      if (locald.webView.isX5WebView())
      {
        locald.webView.getX5WebView().getView().requestFocus();
        return;
      }
      locald.webView.getSysWebView().requestFocus();
    }
  }

  public void switchSkin()
  {
    super.switchSkin();
    applyTheme(0);
  }
}
