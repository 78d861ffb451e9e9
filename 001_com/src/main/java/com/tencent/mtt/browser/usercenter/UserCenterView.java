/*
 * Builds the personal-center screen: a scrolling column with an account header, a credits row and
 * a gifts row separated by dividers, plus static helpers that read cached operation images from
 * disk. Clicks are debounced in onClick and mostly turned into messages for a main-looper Handler;
 * handleMessage opens the account window or pushes a UserCenterWebPage onto the shared ViewPool.
 * For a web page, the URL comes from an AppSettings key chosen by msg.arg1. Row text and images
 * are read from AppSettings each time refresh or onUserCenterUpdate runs, and the row views are
 * created once and then only updated.
 */
package com.tencent.mtt.browser.usercenter;

import MTT.OperationItem;
import MTT.UserCenterRsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindowConfig;
import com.tencent.mtt.base.functionwindow.ViewPool;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.memory.MemoryManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.LinearTouchHandler;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UserCenterView extends QBLinearLayout implements Handler.Callback, View.OnClickListener
{
  /**
   * Bound to the main looper in the constructor, so every message handled by handleMessage runs on
   * the UI thread.
   */
  Handler handler;
  ViewPool functionWindow;
  private AccountHeaderView accountView;
  private MenuItemView creditsView;
  private MenuItemView giftsView;
  private LinearTouchHandler contentLayout;
  private long lastClickTime;
  private int bigLeftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_operation_big_left_margin);
  private int smallRightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_operation_small_right_margin);
  private int bigImageWidth = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_operation_big_image_width);
  private int bigImageHeight = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_operation_big_image_height);
  private int smallImageWidth = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_operation_small_image_width);
  private int smallImageHeight = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_operation_small_image_height);
  private int lineSpace = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_operation_line_space);
  private int smallTextImageSpace = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_operation_small_text_image_space);
  /**
   * Image views whose tags are OperationItem objects; handleMessage case 3 scans them to match a
   * downloaded image URL.
   */
  private ArrayList<QBImageView> operationViews = new ArrayList();
  /**
   * Minimum gap in milliseconds between accepted clicks; see onClick.
   */
  private final int clickInterval = 500;
  boolean enabled = true;
  final int creditTaskType = 1;
  final int giftsType = 2;
  final int billType = 3;
  final int loginType = 1;
  final int giftsClickType = 2;
  final int billClickType = 3;
  final int redeemClickType = 4;
  /**
   * Shared directory for cached images; cacheFile builds every cached file path inside it.
   */
  static final String cacheDir = ConfigUtils2.getDataDir() + "/usercenter";

  public UserCenterView(Context context, ViewPool viewPool)
  {
    super(context);
    this.functionWindow = viewPool;
    this.handler = new Handler(Looper.getMainLooper(), this);
    initViews();
  }

  // Decodes the cached image for the given key; decoding failures yield null.
  public static Bitmap loadBitmap(String key)
  {
    // Returns null for an empty key or when no cached file exists, before any stream is opened.
    Bitmap bitmap = null;
    if (TextUtils.isEmpty(key))
      return bitmap;
    File file = cacheFile(key);
    if ((file == null) || (!file.exists()))
      return bitmap;
    FileInputStream in = null;
    try
    {
      in = new FileInputStream(file);
      bitmap = BitmapFactory.decodeStream(in);
    }
    catch (Exception e)
    {
    }
    catch (OutOfMemoryError oom)
    {
      // Out-of-memory while decoding is reported to the memory manager and swallowed, so the
      // caller still gets the null bitmap.
      MemoryManager.getInstance().onOutOfMemory(oom);
    }
    finally
    {
      // The stream is closed on every path, including decode failures; a close error is ignored
      // because the bitmap is already decoded or null.
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    return bitmap;
  }

  /**
   * Builds a 1-pixel-high row with the item background colour and a line drawn over it. When
   * indented, the line starts at the common left item margin, so the item background shows through
   * on the left. initViews uses the indented form only between the credits and gifts rows.
   */
  private View createDivider(boolean indented)
  {
    QBFrameLayout divider = new QBFrameLayout(getContext());
    divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    divider.setBackgroundIds(QBStyleConstants.DEFAULT_STYLE, R.color.theme_common_color_item_bg);
    DividerLayout line = new DividerLayout(getContext());
    line.setLineColorIds(QBStyleConstants.DEFAULT_STYLE, R.color.theme_common_color_item_line);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    if (indented)
      lp.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.common_item_margin_left);
    divider.addView(line, lp);
    return divider;
  }

  public static File cacheFile(String key)
  {
    if (TextUtils.isEmpty(key))
      return null;
    // The file name is the key's hash code plus ".png", so a key whose hash is -42 maps to
    // "-42.png" in the cache directory. Keys with equal hash codes share one file.
    return new File(cacheDir, key.hashCode() + ".png");
  }

  /**
   * Children are added in display order: account header, full-width divider, credits row, indented
   * divider, gifts row, full-width divider. Each row must be built by its init or update method
   * before it is added, because those methods create the views lazily.
   */
  private void initViews()
  {
    setOrientation(LinearLayout.VERTICAL);
    this.contentLayout = new LinearTouchHandler(getContext());
    this.contentLayout.setScrollOrientation((byte)1);
    // Weight 1 with MATCH_PARENT lets the scrolling content take all the vertical space of this
    // vertical layout.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
    this.contentLayout.setLayoutParams(lp);
    addView(this.contentLayout);
    initAccountView();
    this.contentLayout.addView(this.accountView);
    this.contentLayout.addView(createDivider(false));
    updateCreditsView();
    this.contentLayout.addView(this.creditsView);
    this.contentLayout.addView(createDivider(true));
    updateGiftsView();
    this.contentLayout.addView(this.giftsView);
    this.contentLayout.addView(createDivider(false));
  }

  /**
   * Creates the header and registers this view as its click listener only on the first call. Every
   * call refreshes it, so refresh can reuse this method.
   */
  private void initAccountView()
  {
    if (this.accountView == null)
    {
      this.accountView = new AccountHeaderView(getContext());
      this.accountView.setClickable(true);
      this.accountView.setFocusable(true);
      this.accountView.setOnClickListener(this);
    }
    this.accountView.refresh();
  }

  private void updateCreditsView()
  {
    if (this.creditsView == null)
    {
      this.creditsView = new MenuItemView(getContext(), true, false);
      this.creditsView.setClickable(true);
      this.creditsView.setFocusable(true);
      this.creditsView.setOnClickListener(this);
    }
    // The value column stays empty when logged out. When logged in it shows the label, a space and
    // the stored count, for example a stored 120 gives "<label> 120"; the count defaults to 0.
    String creditsText = "";
    if (AccountManager.getInstance().isLoggedIn())
      creditsText = ResourceUtils.getString(R.string.user_center_current_credits) + " " + AppSettings.getInstance().getInt("key_personal_center_credits", 0);
    this.creditsView.update(R.drawable.user_center_my_credits_icon, ResourceUtils.getString(R.string.user_center_my_credits), creditsText, "");
  }

  private void updateGiftsView()
  {
    if (this.giftsView == null)
    {
      this.giftsView = new MenuItemView(getContext(), true, true);
      this.giftsView.setClickable(true);
      this.giftsView.setFocusable(true);
      this.giftsView.setOnClickListener(this);
    }
    // Text and image for the gifts row come only from AppSettings, with empty defaults when the
    // keys are absent.
    AppSettings settings = AppSettings.getInstance();
    this.giftsView.update(R.drawable.user_center_credits_exchange_icon, ResourceUtils.getString(R.string.user_center_credits_gifts), settings.getString("key_personal_center_gifts_text", ""), settings.getString("key_personal_center_gifts_img", ""));
  }

  /**
   * Refreshes the header and gifts row only; the credits row is updated by onUserCenterUpdate.
   */
  public void refresh()
  {
    initAccountView();
    updateGiftsView();
  }

  /**
   * Re-reads credits and gifts from AppSettings rather than from rsp, so callers must have stored
   * the response values before calling.
   */
  public void onUserCenterUpdate(UserCenterRsp rsp)
  {
    updateCreditsView();
    updateGiftsView();
  }

  public boolean handleMessage(Message msg)
  {
    boolean handled = false;
    switch (msg.what)
    {
    // What 1 opens window 106 with a bundle that records the menu as the entry point.
    case 1:
    {
      Bundle bundle = new Bundle();
      bundle.putInt(ResourceUtils.getString(R.string.KEY_FROM_WHERE), ResourceUtils.getInteger(R.integer.ACCOUNT_FROME_MENU));
      this.functionWindow.openWindow(106, getContext(), bundle);
      handled = true;
      break;
    }
    // What 2 pushes a web page configured by the PageParams in msg.obj. arg1 selects the settings
    // key for its URL: 1 is credit tasks, 2 is gifts, 3 is the credits bill and 4 is redemptions.
    // Any other arg1 shows the page without loading a URL. The message counts as handled even when
    // obj is not a PageParams.
    case 2:
      if (msg.obj instanceof FunctionWindowConfig.PageParams)
      {
        UserCenterWebPage page = new UserCenterWebPage(getContext(), this.functionWindow);
        this.functionWindow.setNextPageParams((FunctionWindowConfig.PageParams)msg.obj);
        this.functionWindow.addPage(page);
        this.functionWindow.showNextPage();
        if (msg.arg1 == 1)
        {
          AppSettings settings = AppSettings.getInstance();
          page.loadUrl(settings.getString("key_personal_center_credit_url", "http://credits.example/index?view=usercenter#page=mytask"));
        }
        else if (msg.arg1 == 2)
        {
          AppSettings settings = AppSettings.getInstance();
          page.loadUrl(settings.getString("key_personal_center_gifts_url", "http://credits.example/market/middle.html"));
        }
        else if (msg.arg1 == 3)
        {
          AppSettings settings = AppSettings.getInstance();
          page.loadUrl(settings.getString("key_personal_center_credits_bill_url", "http://credits.example/index?view=usercenter#page=creditshistory"));
        }
        else if (msg.arg1 == 4)
        {
          AppSettings settings = AppSettings.getInstance();
          page.loadUrl(settings.getString("key_personal_center_my_reddem_url", "http://credits.example/index?view=usercenter#page=redeemhistory"));
        }
      }
      handled = true;
      break;
    // What 3 carries an image URL whose cached file is ready. Every operation view tagged with a
    // matching item URL, compared without case, gets the freshly loaded bitmap, or null if
    // decoding fails.
    case 3:
    {
      String imageUrl = (String)msg.obj;
      if (this.operationViews != null)
      {
        for (int i = 0; i < this.operationViews.size(); i++)
        {
          QBImageView imageView = this.operationViews.get(i);
          if ((imageView != null) && (imageView.getTag() != null))
          {
            OperationItem item = (OperationItem)imageView.getTag();
            if (item.imageUrl.equalsIgnoreCase(imageUrl))
            {
              Bitmap bitmap = loadBitmap(imageUrl);
              imageView.setImageBitmap(bitmap);
            }
          }
        }
      }
      handled = true;
      break;
    }
    default:
      break;
    }
    return handled;
  }

  public void onClick(View view)
  {
    // Every click updates lastClickTime, including rejected ones, so steady tapping keeps
    // extending the lock. For clicks at 0, 400 and 800 ms after an accepted one, all three are
    // dropped because each comes within 500 ms of the previous click.
    long now = System.currentTimeMillis();
    if (now - this.lastClickTime <= clickInterval)
    {
      this.lastClickTime = now;
      return;
    }
    this.lastClickTime = now;
    // Views with ids 100 to 102 carry a page URL in their tag. The gifts page and then a page for
    // that URL are each added after their own setNextPageParams call. The current page is then
    // removed before showNextPage.
    if ((view.getId() >= 100) && (view.getId() <= 102))
    {
      int itemIndex = view.getId() - 100;
      String itemUrl = (String)view.getTag();
      FunctionWindowConfig.PageParams giftsParams = new FunctionWindowConfig.PageParams();
      giftsParams.showToolBar = false;
      AppSettings settings = AppSettings.getInstance();
      String giftsUrl = settings.getString("key_personal_center_gifts_url", "http://credits.example/market/middle.html");
      giftsParams.title = ResourceUtils.getString(R.string.user_center_credits_gifts);
      UserCenterWebPage giftsPage = new UserCenterWebPage(getContext(), this.functionWindow);
      giftsPage.loadUrl(giftsUrl);
      this.functionWindow.setNextPageParams(giftsParams);
      this.functionWindow.addPage(giftsPage);
      FunctionWindowConfig.PageParams itemParams = new FunctionWindowConfig.PageParams();
      itemParams.showToolBar = false;
      itemParams.title = ResourceUtils.getString(R.string.user_center_credits_gifts);
      UserCenterWebPage itemPage = new UserCenterWebPage(getContext(), this.functionWindow);
      itemPage.loadUrl(itemUrl);
      this.functionWindow.setNextPageParams(itemParams);
      this.functionWindow.addPage(itemPage);
      this.functionWindow.removeCurrentPage(false, 0);
      this.functionWindow.showNextPage();
      return;
    }
    // Header clicks go through the handler (what 1) rather than opening the window directly.
    if (view == this.accountView)
    {
      this.handler.sendEmptyMessage(1);
      return;
    }
    if (view == this.creditsView)
    {
      // When logged in, the credits row opens the credit-task page (what 2, arg1 1) without a
      // toolbar. Otherwise it falls through to the account window, as a header click would.
      if (AccountManager.getInstance().isLoggedIn())
      {
        FunctionWindowConfig.PageParams params = new FunctionWindowConfig.PageParams();
        params.title = ResourceUtils.getString(R.string.user_center_my_credits);
        params.showToolBar = false;
        Message msg = this.handler.obtainMessage(2);
        msg.arg1 = 1;
        msg.obj = params;
        msg.sendToTarget();
        return;
      }
      this.handler.sendEmptyMessage(1);
      return;
    }
    // The gifts row always opens the gifts page (what 2, arg1 2), whatever the login state.
    if (view == this.giftsView)
    {
      FunctionWindowConfig.PageParams params = new FunctionWindowConfig.PageParams();
      params.title = ResourceUtils.getString(R.string.user_center_credits_gifts);
      Message msg = this.handler.obtainMessage(2);
      msg.arg1 = 2;
      msg.obj = params;
      msg.sendToTarget();
    }
  }
}
