/*
 * Gives lazy, shared access to the quick-login plugin proxy. getInstance builds one manager under
 * a class lock. getProxy loads the plugin class through ModuleHolder on first use and connects it
 * to account removal and activity launching. It then hands the plugin the bundle key names and
 * message texts that AccountLoginPresenter reads back in onLoginMessage.
 */
package com.tencent.mtt.browser.account;

import android.content.Intent;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.module.ModuleHolder;
import com.tencent.mttkankan.R;

public class QuickLoginManager
{

    /**
     * AccountLoginPresenter.checkTicket reports a failed ticket check with quickLoginFailMsg.
     */
    public static final String quickLoginFailCodeMsg = ResourceUtils
            .getString(R.string.account_login_onfast_longin_fail_errcode);
    public static final String quickLoginFailMsg = ResourceUtils.getString(R.string.account_login_onfast_longin_fail);
    private final int stateFailed = 5;
    private final int stateInit = 1;
    private final int stateLoading = 2;
    private final int stateSuccess = 4;
    private final int stateVerifying = 3;
    private static QuickLoginManager instance;

    private QuickLoginManager()
    {

    }

    public static QuickLoginManager getInstance()
    {
        // The outer null check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from building two managers.
        if (instance == null)
            synchronized (QuickLoginManager.class)
            {
                if (instance == null)
                {
                    instance = new QuickLoginManager();
                }
            }
        return instance;
    }

    public IWTQuickLoginProxy getProxy()
    {
        // When createInstance yields null, proxy stays null, so a later call tries to load the
        // plugin again.
        if (proxy == null)
        {
            ModuleHolder<IWTQuickLoginProxy> mWtloginHolder = new ModuleHolder<IWTQuickLoginProxy>(
                    "com.tencent.mtt.wtlogin.jar", "com.tencent.mtt.browser.account.index.WTQuickLoginProxy", null, "5");
            mWtloginHolder.setCheckVersionEnable(true);
            proxy = mWtloginHolder.createInstance();
            // The plugin's class loader is stored even when no instance was created.
            this.pluginClassLoader = mWtloginHolder.getClassLoader();
            if (this.proxy != null)
            {
                try
                {
                    // The plugin reports a deleted user through this callback, which removes that
                    // account; it starts activities through the function window manager.
                    proxy.init(AppContext.getContext(), new IWtloginCallBack()
                    {
                        @Override
                        public void deleteUser(String userId)
                        {
                            AccountManager.getInstance().removeAccount(userId);
                        }

                        @Override
                        public void startActivityForResult(Intent intent, int requestCode)
                        {
                            FunctionWindowManager.getInstance().startActivityForResult(intent, requestCode);
                        }
                    });

                    // These keys must match the ones AccountLoginPresenter uses to read title and
                    // message from the result Bundle.
                    proxy.setKEY_MSG_ID(ResourceUtils.getString(R.string.KEY_MSG_ID));
                    proxy.setKEY_MSG_TITLE(ResourceUtils.getString(R.string.KEY_MSG_TITLE));
                    proxy.setKEY_MSG_MESSAGE(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE));
                    // If the plugin lacks one of these methods, NoSuchMethodError skips the
                    // remaining setters, but the proxy is still kept and returned.
                    proxy.setKEY_MSG_OTHERINFO(ResourceUtils.getString(R.string.KEY_MSG_OTHERINFO));

                    proxy.setqqJustifyMsg(ResourceUtils.getString(R.string.account_login_justify_error));
                    proxy.setqqLoginFailMsg(ResourceUtils.getString(R.string.account_login_onfast_longin_fail));

                }
                catch (NoSuchMethodError e)
                {
                }
            }
        }
        return this.proxy;
    }

    IWTQuickLoginProxy proxy = null;

    public ClassLoader pluginClassLoader = null;
}
