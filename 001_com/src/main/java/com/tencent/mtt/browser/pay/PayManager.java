/*
 * Runs a Midas payment and reports its outcome to a PayCallback on the main thread. pay stores the
 * callback, session and request, passes the plugin class loader to Midas, initialises the SDK and
 * calls startPay. startPay resolves a session and checks the offer id, then after a delay
 * launchPay builds and launches the request. Midas results and early check failures arrive as
 * messages on the shared main-thread handler, which turns each code into one callback call and
 * then clears the listener.
 */
package com.tencent.mtt.browser.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.browser.account.QuickLoginManager;

import dalvik.system.DexClassLoader;

public class PayManager
  implements IAPMidasPayCallBack
{
  PayCallback listener;
  PayRequestInfo payInfo;
  SessionInfo session;
  /**
   * Message codes map to callbacks: 0 calls onSuccess, -100 calls onLoginRequired, and any other
   * code calls onFailure with that code, for example -101 for a missing offer id. Because the
   * listener is cleared after delivery, only the first outcome of each pay call reaches the
   * caller.
   */
  Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      default: 
        if (PayManager.this.listener != null)
        {
          PayManager.this.listener.onFailure(message.what);
          PayManager.this.listener = null;
        }
        break;
      case -100: 
        if (PayManager.this.listener != null)
        {
          PayManager.this.listener.onLoginRequired();
          PayManager.this.listener = null;
        }
        break;
      case 0: 
        if (PayManager.this.listener != null)
        {
          PayManager.this.listener.onSuccess();
          PayManager.this.listener = null;
        }
        break;
      }
    }
  };
  
  /**
   * Prefers the login plugin's class loader. If that field is null, getProxy is called and the
   * field is read again. The application class loader is used when the field is still null or
   * there is no manager.
   */
  public static ClassLoader getPayClassLoader()
  {
    QuickLoginManager loginManager = QuickLoginManager.getInstance();
    Object classLoader = null;
    if (loginManager != null)
    {
      ClassLoader pluginLoader = loginManager.pluginClassLoader;
      classLoader = pluginLoader;
      if (pluginLoader == null)
      {
        loginManager.getProxy();
        classLoader = loginManager.pluginClassLoader;
        if (classLoader == null) {
          classLoader = AppContext.getAppContext().getClassLoader();
        }
      }
    }
    else
    {
      classLoader = AppContext.getAppContext().getClassLoader();
    }
    return (ClassLoader)classLoader;
  }
  
  /**
   * Only a DexClassLoader is handed to Midas as its parent; any other loader type is not passed
   * on.
   */
  public static void setMidasClassLoader()
  {
    Object loader = getPayClassLoader();
    if ((loader instanceof DexClassLoader)) {
      APMidasPayAPI.setParentClassloader((DexClassLoader)loader);
    }
  }
  
  @Override
  public void MidasPayCallBack(APMidasResponse response)
  {
    // The Midas result code becomes the message code, so the handler's switch dispatches it on the
    // main thread.
    this.handler.sendEmptyMessage(response.resultCode);
  }
  
  @Override
  public void MidasPayNeedLogin()
  {
    this.handler.sendEmptyMessage(-100);
  }
  
  /**
   * Overwrites any earlier listener, session and request, so a second call made before the first
   * finishes sends the outcome to the new callback.
   */
  public void pay(Activity activity, SessionInfo session, PayRequestInfo payInfo, PayCallback callback)
  {
    this.listener = callback;
    this.session = session;
    this.payInfo = payInfo;
    setMidasClassLoader();
    APMidasPayAPI.init(activity);
    startPay(activity);
  }
  
  SessionInfo resolveSession(SessionInfo sessionInfo)
  {
    AccountInfo account = AccountManager.getInstance().getCurrentUserInfo();
    // A valid session that was passed in is returned unchanged. Otherwise one is built from the
    // logged-in account: QQ accounts use the qq number and skey, other accounts use openid and
    // access token. Null means no user is logged in.
    if ((sessionInfo == null) || (!sessionInfo.isValid()))
    {
      if ((account != null) && (account.isLogined()))
      {
        if (account.isQQAccount()) {
          sessionInfo = new SessionInfo(account.qq, account.skey, "uin", "skey");
        } else {
          sessionInfo = new SessionInfo(account.openid, account.access_token, "hy_gameid", "wc_actoken");
        }
      }
      else
      {
        sessionInfo = null;
      }
    }
    return sessionInfo;
  }
  
  void startPay(final Activity activity)
  {
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        final SessionInfo info = PayManager.this.resolveSession(PayManager.this.session);
        if (info == null)
        {
          PayManager.this.handler.sendEmptyMessage(-100);
          return;
        }
        if ((PayManager.this.payInfo == null) || (TextUtils.isEmpty(PayManager.this.payInfo.offerId)))
        {
          PayManager.this.handler.sendEmptyMessage(-101);
          return;
        }
        // The launch runs 500 ms later on the same handler and reads payInfo only then, so a later
        // pay call can change which request is used.
        PayManager.this.handler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            PayManager.this.launchPay(activity, info, PayManager.this.payInfo);
          }
        }, 500L);
      }
    });
  }
  
  void launchPay(Activity activity, SessionInfo sessionInfo, PayRequestInfo requestInfo)
  {
    APMidasBaseRequest request;
    // Coin purchases use a game request; any other purchase uses a goods request that carries the
    // token URL with token type 1.
    if (requestInfo.isCoins)
    {
      request = new APMidasGameRequest();
    }
    else
    {
      APMidasGoodsRequest goodsRequest = new APMidasGoodsRequest();
      goodsRequest.goodsTokenUrl = requestInfo.tokenUrl;
      goodsRequest.tokenType = 1;
      request = goodsRequest;
    }
    request.offerId = requestInfo.offerId;
    request.openId = sessionInfo.openId;
    request.openKey = sessionInfo.openKey;
    request.sessionId = sessionInfo.sessionId;
    request.sessionType = sessionInfo.sessionType;
    request.zoneId = requestInfo.zoneId;
    request.pf = requestInfo.pf;
    request.pfKey = requestInfo.pfKey;
    request.acctType = requestInfo.acctType;
    request.saveValue = requestInfo.saveValue;
    request.resId = requestInfo.iconResId;
    request.isCanChange = requestInfo.enableModify;
    request.mpInfo.payChannel = requestInfo.payChannel;
    request.mpInfo.discountType = "";
    request.mpInfo.discountUrl = "";
    try
    {
      // Open Midas screens are closed before launching; exceptions from either call are caught,
      // and no message is sent.
      APMidasPayAPI.closeAll();
      APMidasPayAPI.launchPay(activity, request, this);
    }
    catch (Exception e) {}
  }
}
