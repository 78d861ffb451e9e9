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
  private ArrayList<QBImageView> operationViews = new ArrayList();
  private final int clickInterval = 500;
  boolean enabled = true;
  final int creditTaskType = 1;
  final int giftsType = 2;
  final int billType = 3;
  final int loginType = 1;
  final int giftsClickType = 2;
  final int billClickType = 3;
  final int redeemClickType = 4;
  static final String cacheDir = ConfigUtils2.getDataDir() + "/usercenter";

  public UserCenterView(Context paramContext, ViewPool paramViewPool)
  {
    super(paramContext);
    this.functionWindow = paramViewPool;
    this.handler = new Handler(Looper.getMainLooper(), this);
    initViews();
  }

  // Decodes the cached image for the given key; decoding failures yield null.
  public static Bitmap loadBitmap(String paramString)
  {
    Bitmap localBitmap = null;
    if (TextUtils.isEmpty(paramString))
      return localBitmap;
    File localFile = cacheFile(paramString);
    if ((localFile == null) || (!localFile.exists()))
      return localBitmap;
    FileInputStream localFileInputStream = null;
    try
    {
      localFileInputStream = new FileInputStream(localFile);
      localBitmap = BitmapFactory.decodeStream(localFileInputStream);
    }
    catch (Exception localException)
    {
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      MemoryManager.getInstance().onOutOfMemory(localOutOfMemoryError);
    }
    finally
    {
      if (localFileInputStream != null)
      {
        try
        {
          localFileInputStream.close();
        }
        catch (IOException localIOException)
        {
        }
      }
    }
    return localBitmap;
  }

  private View createDivider(boolean paramBoolean)
  {
    QBFrameLayout localQBFrameLayout = new QBFrameLayout(getContext());
    localQBFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
    localQBFrameLayout.setBackgroundIds(QBStyleConstants.DEFAULT_STYLE, R.color.theme_common_color_item_bg);
    DividerLayout localDividerLayout = new DividerLayout(getContext());
    localDividerLayout.setLineColorIds(QBStyleConstants.DEFAULT_STYLE, R.color.theme_common_color_item_line);
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -1);
    if (paramBoolean)
      localLayoutParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.common_item_margin_left);
    localQBFrameLayout.addView(localDividerLayout, localLayoutParams);
    return localQBFrameLayout;
  }

  public static File cacheFile(String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return null;
    return new File(cacheDir, paramString.hashCode() + ".png");
  }

  private void initViews()
  {
    setOrientation(1);
    this.contentLayout = new LinearTouchHandler(getContext());
    this.contentLayout.setScrollOrientation((byte)1);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -1, 1.0F);
    this.contentLayout.setLayoutParams(localLayoutParams);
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
    String str = "";
    if (AccountManager.getInstance().isLoggedIn())
      str = ResourceUtils.getString(R.string.user_center_current_credits) + " " + AppSettings.getInstance().getInt("key_personal_center_credits", 0);
    this.creditsView.update(R.drawable.user_center_my_credits_icon, ResourceUtils.getString(R.string.user_center_my_credits), str, "");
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
    AppSettings localAppSettings = AppSettings.getInstance();
    this.giftsView.update(R.drawable.user_center_credits_exchange_icon, ResourceUtils.getString(R.string.user_center_credits_gifts), localAppSettings.getString("key_personal_center_gifts_text", ""), localAppSettings.getString("key_personal_center_gifts_img", ""));
  }

  public void refresh()
  {
    initAccountView();
    updateGiftsView();
  }

  public void onUserCenterUpdate(UserCenterRsp paramUserCenterRsp)
  {
    updateCreditsView();
    updateGiftsView();
  }

  public boolean handleMessage(Message paramMessage)
  {
    boolean bool1 = false;
    switch (paramMessage.what)
    {
    case 1:
    {
      Bundle localBundle = new Bundle();
      localBundle.putInt(ResourceUtils.getString(R.string.KEY_FROM_WHERE), ResourceUtils.getInteger(R.integer.ACCOUNT_FROME_MENU));
      this.functionWindow.openWindow(106, getContext(), localBundle);
      bool1 = true;
      break;
    }
    case 2:
      if (paramMessage.obj instanceof FunctionWindowConfig.PageParams)
      {
        UserCenterWebPage localUserCenterWebPage = new UserCenterWebPage(getContext(), this.functionWindow);
        this.functionWindow.setNextPageParams((FunctionWindowConfig.PageParams)paramMessage.obj);
        this.functionWindow.addPage(localUserCenterWebPage);
        this.functionWindow.showNextPage();
        if (paramMessage.arg1 == 1)
        {
          AppSettings localAppSettings2 = AppSettings.getInstance();
          localUserCenterWebPage.loadUrl(localAppSettings2.getString("key_personal_center_credit_url", "http://credits.example/index?view=usercenter#page=mytask"));
        }
        else if (paramMessage.arg1 == 2)
        {
          AppSettings localAppSettings1 = AppSettings.getInstance();
          localUserCenterWebPage.loadUrl(localAppSettings1.getString("key_personal_center_gifts_url", "http://credits.example/market/middle.html"));
        }
        else if (paramMessage.arg1 == 3)
        {
          AppSettings localAppSettings4 = AppSettings.getInstance();
          localUserCenterWebPage.loadUrl(localAppSettings4.getString("key_personal_center_credits_bill_url", "http://credits.example/index?view=usercenter#page=creditshistory"));
        }
        else if (paramMessage.arg1 == 4)
        {
          AppSettings localAppSettings3 = AppSettings.getInstance();
          localUserCenterWebPage.loadUrl(localAppSettings3.getString("key_personal_center_my_reddem_url", "http://credits.example/index?view=usercenter#page=redeemhistory"));
        }
      }
      bool1 = true;
      break;
    case 3:
    {
      String str = (String)paramMessage.obj;
      if (this.operationViews != null)
      {
        for (int i = 0; i < this.operationViews.size(); i++)
        {
          QBImageView localQBImageView = this.operationViews.get(i);
          if ((localQBImageView != null) && (localQBImageView.getTag() != null))
          {
            OperationItem localOperationItem = (OperationItem)localQBImageView.getTag();
            if (localOperationItem.imageUrl.equalsIgnoreCase(str))
            {
              Bitmap localBitmap = loadBitmap(str);
              localQBImageView.setImageBitmap(localBitmap);
            }
          }
        }
      }
      bool1 = true;
      break;
    }
    default:
      break;
    }
    return bool1;
  }

  public void onClick(View paramView)
  {
    long l = System.currentTimeMillis();
    if (l - this.lastClickTime <= 500L)
    {
      this.lastClickTime = l;
      return;
    }
    this.lastClickTime = l;
    if ((paramView.getId() >= 100) && (paramView.getId() <= 102))
    {
      int i = paramView.getId() - 100;
      String str = (String)paramView.getTag();
      FunctionWindowConfig.PageParams localb1 = new FunctionWindowConfig.PageParams();
      localb1.showToolBar = false;
      AppSettings localAppSettings1 = AppSettings.getInstance();
      String str1 = localAppSettings1.getString("key_personal_center_gifts_url", "http://credits.example/market/middle.html");
      localb1.title = ResourceUtils.getString(R.string.user_center_credits_gifts);
      UserCenterWebPage localUserCenterWebPage1 = new UserCenterWebPage(getContext(), this.functionWindow);
      localUserCenterWebPage1.loadUrl(str1);
      this.functionWindow.setNextPageParams(localb1);
      this.functionWindow.addPage(localUserCenterWebPage1);
      FunctionWindowConfig.PageParams localb2 = new FunctionWindowConfig.PageParams();
      localb2.showToolBar = false;
      localb2.title = ResourceUtils.getString(R.string.user_center_credits_gifts);
      UserCenterWebPage localUserCenterWebPage2 = new UserCenterWebPage(getContext(), this.functionWindow);
      localUserCenterWebPage2.loadUrl(str);
      this.functionWindow.setNextPageParams(localb2);
      this.functionWindow.addPage(localUserCenterWebPage2);
      this.functionWindow.removeCurrentPage(false, 0);
      this.functionWindow.showNextPage();
      return;
    }
    if (paramView == this.accountView)
    {
      this.handler.sendEmptyMessage(1);
      return;
    }
    if (paramView == this.creditsView)
    {
      if (AccountManager.getInstance().isLoggedIn())
      {
        FunctionWindowConfig.PageParams localb3 = new FunctionWindowConfig.PageParams();
        localb3.title = ResourceUtils.getString(R.string.user_center_my_credits);
        localb3.showToolBar = false;
        Message localMessage1 = this.handler.obtainMessage(2);
        localMessage1.arg1 = 1;
        localMessage1.obj = localb3;
        localMessage1.sendToTarget();
        return;
      }
      this.handler.sendEmptyMessage(1);
      return;
    }
    if (paramView == this.giftsView)
    {
      FunctionWindowConfig.PageParams localb4 = new FunctionWindowConfig.PageParams();
      localb4.title = ResourceUtils.getString(R.string.user_center_credits_gifts);
      Message localMessage2 = this.handler.obtainMessage(2);
      localMessage2.arg1 = 2;
      localMessage2.obj = localb4;
      localMessage2.sendToTarget();
    }
  }
}
