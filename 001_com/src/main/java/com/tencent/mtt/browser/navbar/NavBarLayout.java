/*
 * Abstract top bar with back, refresh and share buttons that slides in and out by scrolling its
 * own content. The scroll offset is the hidden part of the bar, clamped between zero and the
 * subclass's expanded height. showPartially puts the bar into the LayerManager overlay on first
 * use, then scrolls so the requested height shows, and computeScroll hides the view once it is
 * fully scrolled away. Clicks route back to closing the menu, share to the current page's share
 * data, and refresh to an engine reload plus stat events. Touch can be switched off so the bar
 * swallows and ignores events.
 */
package com.tencent.mtt.browser.navbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.toolbar.navbar.controller.NavBarController;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.external.ResourceIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

public abstract class NavBarLayout extends QBFrameLayout
  implements View.OnClickListener
{
  /**
   * Static across all bars. When it is 1, the next share click logs one extra stat event and
   * resets it to -1, so the event fires once per arming.
   */
  public static int pendingStatFlag = -1;
  private QBImageView backButton;
  QBImageView refreshButton;
  QBImageView shareButton;
  protected NavBarController presenter;
  /**
   * Set once the bar is in the overlay layer. It stops showPartially from adding the bar again and
   * gates getVisibleHeight.
   */
  private boolean layoutAdded = false;
  /**
   * Holds the pixels currently shown (expanded height minus scroll), not the scrolled-off amount.
   * onAttachedToWindow replays it to restore the position.
   */
  private int hiddenOffset = 0;
  /**
   * Tracks whether the last setVisibility call passed VISIBLE; the override at the bottom keeps it
   * current.
   */
  private boolean visible = false;
  int toolbarHeight;
  /**
   * While true, the touch overrides take every event from the children and then refuse it, so
   * neither the bar nor its buttons react.
   */
  boolean touchBlocked;

  protected NavBarLayout(Context context)
  {
    super(context);
    setVisibility(View.INVISIBLE);
    this.toolbarHeight = ResourceUtils.getDimension(ResourceIds.dimen.toolbar_height);
  }

  /**
   * Takes the scroll offset, meaning the pixels hidden at the top, and clamps it to 0..expanded
   * height. For example, with an expanded height of 120, an input of 150 scrolls to 120 with 0
   * shown, and -5 scrolls to 0 with 120 shown. It makes the view visible as soon as any part shows
   * but never hides it; hiding is left to computeScroll.
   */
  private void applyScroll(int height)
  {
    if (height < 0)
      height = 0;
    if (height > getExpandedHeight())
      height = getExpandedHeight();
    this.hiddenOffset = (getExpandedHeight() - height);
    if ((getVisibility() != View.VISIBLE) && (height < getExpandedHeight()))
      setVisibility(View.VISIBLE);
    // Equal offsets skip the scroll and the queued redraw.
    if (getScrollY() != height)
    {
      scrollTo(0, height);
      postInvalidate();
    }
  }

  /**
   * Builds a strip of toolbar height pinned to the top, with back on the left, refresh on the
   * right and share to the left of refresh. The ids 1, 2 and 3 matter because share's LEFT_OF rule
   * finds refresh by id.
   */
  protected void buildToolbar()
  {
    QBRelativeLayout toolbarContainer = new QBRelativeLayout(getContext());
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.toolbarHeight);
    toolbarContainer.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.insideapp_top_bar_background));
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    addView(toolbarContainer, lp);
    this.backButton = new QBImageView(getContext());
    this.backButton.setId(1);
    int iconWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
    int iconHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
    RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
    backLp.addRule(RelativeLayout.CENTER_VERTICAL);
    backLp.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_16);
    this.backButton.setImageNormalPressDisableIntIds(R.drawable.singlebutton_back_common, R.color.insideapp_tab_image_nomal_color, R.drawable.singlebutton_back_press, R.color.insideapp_tab_image_pressed_color, QBStyleConstants.DISABLED_COLOR, 127);
    this.backButton.setOnClickListener(this);
    toolbarContainer.addView(this.backButton, backLp);
    this.refreshButton = new QBImageView(getContext());
    this.refreshButton.setId(2);
    RelativeLayout.LayoutParams refreshLp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
    refreshLp.addRule(RelativeLayout.CENTER_VERTICAL);
    refreshLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    refreshLp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_20);
    this.refreshButton.setImageNormalPressDisableIntIds(ResourceIds.drawable.adrbar_btn_refresh, R.color.insideapp_tab_image_nomal_color, R.drawable.theme_adrbar_btn_refresh_press, R.color.insideapp_tab_image_pressed_color, QBStyleConstants.DISABLED_COLOR, 127);
    this.refreshButton.setOnClickListener(this);
    toolbarContainer.addView(this.refreshButton, refreshLp);
    this.shareButton = new QBImageView(getContext());
    this.shareButton.setId(3);
    RelativeLayout.LayoutParams shareLp = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
    shareLp.addRule(RelativeLayout.CENTER_VERTICAL);
    // 2 is the id given to refreshButton above, which places share just to its left.
    shareLp.addRule(RelativeLayout.LEFT_OF, 2);
    refreshLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    shareLp.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_28);
    this.shareButton.setImageNormalPressDisableIntIds(R.drawable.share_icon, R.color.insideapp_tab_image_nomal_color, R.drawable.share_icon_press, R.color.insideapp_tab_image_pressed_color, QBStyleConstants.DISABLED_COLOR, 127);
    this.shareButton.setOnClickListener(this);
    toolbarContainer.addView(this.shareButton, shareLp);
  }

  /**
   * Takes the pixels to show. For example, expanded 120 and visibleHeight 40 scroll to 80.
   */
  protected void showPartially(int visibleHeight)
  {
    if (!this.layoutAdded)
      addToContainer();
    applyScroll(getExpandedHeight() - visibleHeight);
  }

  protected abstract void setupContent(BrowserTabInfo tabInfo);

  public void setTouchEnabled(boolean enabled)
  {
    this.touchBlocked = (!enabled);
  }

  /**
   * Sizes the overlay entry by the top-bar height from ScreenUtils rather than getExpandedHeight,
   * anchored top-left.
   */
  public void addToContainer()
  {
    int sbHeight = ScreenUtils.getTopBarHeight();
    FrameLayout.LayoutParams scrim = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sbHeight, Gravity.TOP | Gravity.LEFT);
    // Set first: adding the bar attaches it, and onAttachedToWindow must not add it a second time.
    this.layoutAdded = true;
    LayerManager.getInstance().addOverlayView(this, scrim);
  }

  /**
   * Reports 0 while hidden or not yet in the overlay; otherwise it returns the shown pixel count
   * kept by applyScroll.
   */
  protected int getVisibleHeight()
  {
    return (this.visible) && (this.layoutAdded) ? this.hiddenOffset : 0;
  }

  /**
   * Sets visibility from the scroll offset alone on each scroll pass. An offset at or past the
   * expanded height hides the bar, and anything less shows it; the setVisibility override updates
   * visible either way.
   */
  public void computeScroll()
  {
    super.computeScroll();
    if (getScrollY() >= getExpandedHeight())
      setVisibility(View.INVISIBLE);
    else
      setVisibility(View.VISIBLE);
  }

  /**
   * Falls back to 0 when no presenter is attached, as getContentHeight does.
   */
  protected byte getStateCode()
  {
    return this.presenter != null ? this.presenter.getState() : 0;
  }

  protected abstract int getExpandedHeight();

  protected abstract int getCollapsedHeight();

  public NavBarController getPresenter()
  {
    return this.presenter;
  }

  public int getContentHeight()
  {
    return this.presenter != null ? this.presenter.getContentHeight() : 0;
  }

  /**
   * Stats are logged even with no current page. With a page, its ShareData goes first to an info
   * container's own web view, otherwise to the current X5 view, otherwise it is posted to the
   * engine. A page without share data gets a toast, and no page does nothing more.
   */
  public void share()
  {
    StatManager.getInstance().statAction(57);
    StatManager.getInstance().statEvent("N5");
    WebPage page = BrowserEngine2.getInstance().getCurrentPage();
    if (page != null)
    {
      ShareData bundle = page.getShareBundle();
      if (bundle != null)
      {
        // The ContainerPage branch returns, so the fallback below runs only when that page's web
        // view is null or the page is of another kind.
        page = BrowserEngine2.getInstance().getCurrentPage();
        if (((page instanceof ContainerPage)) && (((ContainerPage)page).isInfoContainer()))
        {
          QBWebView webView = ((ContainerPage)page).getQBWebView();
          if (webView != null)
          {
            webView.share(bundle, "a", null);
            return;
          }
        }
        X5WebView webView = BrowserEngine2.getInstance().getCurrentWebView();
        if (webView != null)
          webView.share(bundle, "a", null);
        else
          BrowserEngine2.getInstance().postShareData(bundle);
      }
      else
      {
        TipsToast.showResourceTip(R.string.share_disable, 0);
      }
    }
  }

  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Replays the stored shown height so a reattached bar comes back at the same scroll position.
    showPartially(this.hiddenOffset);
  }

  public void onClick(View view)
  {
    if (view == this.backButton)
      BrowserEngine2.getInstance().postCloseMenu();
    else if (view == this.shareButton)
    {
      share();
      if (pendingStatFlag == 1)
      {
        StatManager.getInstance().statEvent("BMSY19");
        pendingStatFlag = -1;
      }
    }
    else if (view == this.refreshButton)
    {
      StatManager.getInstance().statEvent("H101");
      StatManager.getInstance().statAction(54);
      WebPage rawPage = BrowserEngine2.getInstance().getCurrentPage();
      // With no page, url stays empty and getKeyword is still called. The reload happens only when
      // rawPage.can(7) is true.
      String url = "";
      if (rawPage != null)
      {
        if (rawPage.can(7))
          BrowserEngine2.getInstance().getEngine().reload();
        url = rawPage.getUrl();
      }
      String keyword = SearchEngineManager.getInstance().getKeyword(url);
      // H108 is logged only when SearchEngineManager extracts a non-empty keyword from the page
      // URL.
      if (!TextUtils.isEmpty(keyword))
        StatManager.getInstance().statEvent("H108");
    }
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Intercepting everything while blocked sends each event to onTouchEvent below, which returns
    // false, so the touch is consumed by no one.
    return (this.touchBlocked) || (super.onInterceptTouchEvent(event));
  }

  public boolean onTouchEvent(MotionEvent ev)
  {
    return this.touchBlocked ? false : super.onTouchEvent(ev);
  }

  public void setVisibility(int visibility)
  {
    // Every visibility change passes through here, including those from applyScroll and
    // computeScroll; 0 is View.VISIBLE.
    this.visible = (visibility == 0);
    super.setVisibility(visibility);
  }
}
