/*
 * Drives account login for a screen built on BaseAccountLogin. It obtains a login proxy from
 * QuickLoginManager and a WtLoginHolder, forwards password, quick-login and check-picture requests
 * to them, and receives every outcome through one shared IWTLoginStateListener. Outcomes that
 * arrive off the main thread are funneled into mainHandler as message codes, so onLoginSuccess,
 * showLoginFail and showCheckPicture run on the main looper. A successful login for which
 * info.isQQAccount holds is not reported at once: a WUP request fetches its qbId, and only
 * handleQBIdResponse passes the updated AccountInfo on, while other accounts go straight to
 * handleLoginSuccess. Calls made while loadSdk's background thread runs are parked in pendingTask
 * and run when loading finishes; onExit detaches the listener and drops that task.
 */
package com.tencent.mtt.browser.account;

import MTT.IDCenterQBIdStruct;
import MTT.IDCenterResponseHeader;
import MTT.QBIdResponse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.view.View;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.base.memory.MemoryManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.share.WXShareManager;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 类说明: QQ/微信快速登录以及帐号密码登录的UI和业务逻辑。
 */
public class AccountLoginManager extends BaseAccountLogin implements IWUPRequestCallBack {
    // /////////////////////////////////////////////////////////
    // 错误信息提示
    // /////////////
    public static final String JUSTIFY_ERROR_MSG = ResourceUtils
            .getString(R.string.account_login_justify_error); // 验证出错
    /**
     * Both messages are resolved once, when the class is initialized; onQuickLoginResult
     * concatenates them with the return code, so retCode 5 yields JUSTIFY_ERROR_MSG +
     * SAVE_DATA_ERROR_MSG + "5".
     */
    public static final String SAVE_DATA_ERROR_MSG = ResourceUtils
            .getString(R.string.account_login_save_data_error); // 保存数据出错

    // ///////////////////////////////////////////////////////////
    // 成员变量
    // //////////

    private final int headIconSize = ResourceUtils
            .getDimensionPixelOffset(R.dimen.account_manager_head_icon_size);
    /**
     * Single listener built by initLoginListener in the constructor and registered on both
     * quickLoginProxy and wtLogin; onExit unregisters it from both.
     */
    IWTLoginStateListener loginStateListener = null;

    Runnable retryRunnable = null;
    Runnable loadFailRunnable = null;
    Runnable cancelRunnable = null;
    boolean qqLoginEnabled = true;
    boolean loginPending = false;
    // 静默登陆时登录成功不刷新加载框
	public boolean isSilent = false;

    /**
     * Set by loadSdk; onLoadSdkTimeout interrupts it only while isLoadingSdk is still true.
     */
    private Thread loadThread = null;

    /**
     * Bound to the main looper, so every branch below runs on the UI thread. The codes are 0 load
     * finished, 1 login success, 2 check picture, 3 login failure, 4 load timeout and 5 load
     * cancelled.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    onLoadSdkTimeout();
                    break;
                case 5: // 取消
                    if (loadListener != null) {
                        loadListener.onLoadCancelled();
                    }
                    break;
                // Posted by the loading thread once the proxy and holder are in place: a call
                // parked during loading runs first, then the load listener is told.
                case 0:
                    if (pendingTask != null) {
                        pendingTask.run();
                    }
                    if (loadListener != null) {
                        loadListener.onLoaded();
                    }
                    break;
                // Same stat report as the main-thread branch of handleLoginSuccess, so both paths
                // report H119 under the same conditions.
                case 1: {
                    if (reportLoginStat && canUseQQLogin()) {
                        StatManager.getInstance().reportAction("H119");
                    }
                    AccountInfo info = (AccountInfo) msg.obj;
                    onLoginSuccess(info.qq, info);
                }
                break;
                case 2: {
                    CheckPictureInfo info = (CheckPictureInfo) msg.obj;
                    showCheckPicture(info.code, info.bitmap);
                    break;
                }
                case 3: {
                    String qq = (String) msg.obj;
                    int errorCode = msg.arg1;
                    Bundle errBundle = msg.getData();
                    showLoginFail(qq, errorCode, errBundle);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Written by the loading thread and read on the caller's thread, hence volatile; null means
     * not loaded yet.
     */
    volatile IWTQuickLoginProxy quickLoginProxy = null;
    /**
     * True from loadSdk until the loading thread finishes or fails to start; while it is true,
     * login, quickLogin and startWTLogin park their work in pendingTask.
     */
    volatile boolean isLoadingSdk = false;
    public LoginLoadListener loadListener = null;
    /**
     * Holds at most one deferred call, so a second call during loading replaces the first; message
     * 0 runs it and onExit clears it.
     */
    Runnable pendingTask = null;

    WtLoginHolder wtLogin = null;
	private LoginActionListener actionListener=null;

    public AccountLoginManager(Context context) {
        super(context);
        // The listener must exist before loadSdk or any login registers it with a proxy or holder.
        initLoginListener();
    }

    // 获取登录QQ 的头像图片
    public Bitmap getAvatar(AvatarSource source) {
        // Looks up the head icon for whichever account AccountManager reports as current, scaled
        // to headIconSize in both directions.
        return AccountManager.getInstance().getUserHeadIcon(false, getCurrentAccount(), headIconSize,
                headIconSize, 0);
    }

    /**
     * Handles only request code 130. Each outcome becomes a failure callback on the proxy with its
     * own code, except a zero quicklogin_ret with a ticket buffer, which starts a ticket login
     * through GetStWithPasswd.
     */
    public void onQuickLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 130) {
            IWTQuickLoginProxy proxy = QuickLoginManager.getInstance()
                    .getProxy();
            // A cancelled result reports -7643123 with no bundle and does nothing when no proxy is
            // available.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (proxy == null) {
                    return;
                }

                // Each branch returns inside its try, so only an exception reaches the shared
                // failure report below.
                try {
                    proxy.callListenerLoginFail("", -7643123, null);
                    return;
                } catch (Exception e) {
                }
            } else if (data == null) {
                try {
                    Bundle bd = new Bundle();
                    bd.putString(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE),
                            JUSTIFY_ERROR_MSG);

                    if (proxy != null) {
                        proxy.callListenerLoginFail("", -7643125, bd);
                    }
                    return;
                } catch (Exception e) {
                }
            } else {
                try {
                    // Missing extras throw here and end in the shared -7643135 report; a nonzero
                    // code reports -7643126 with the code appended to the message.
                    int retCode = data.getExtras().getInt("quicklogin_ret");
                    if (retCode != 0) {
                        Bundle bd = new Bundle();
                        bd.putString(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE),
                                JUSTIFY_ERROR_MSG
                                        + SAVE_DATA_ERROR_MSG + retCode);
                        if (proxy != null) {
                            proxy.callListenerLoginFail("", -7643126, bd);
                        }
                        return;
                    } else {
                        String uin = data.getExtras().getString("quicklogin_uin");
                        byte[] wt = data.getExtras().getByteArray("quicklogin_buff");
                        // A missing quicklogin_buff is reported like a bad return code; retCode is
                        // 0 on this path, so the message ends in 0.
                        if (wt == null) {
                            Bundle bd = new Bundle();
                            bd.putString(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE),
                                    JUSTIFY_ERROR_MSG
                                            + SAVE_DATA_ERROR_MSG + retCode);
                            if (proxy != null) {
                                proxy.callListenerLoginFail("", -7643126, bd);
                            }
                            return;
                        }
                        if (retCode == 0) {
                            if (proxy != null) {
                                // 拿到st发起Login请求
                                proxy.GetStWithPasswd(uin,
                                        AccountConst.QQ_FAST_LOGIN_APPID, 1, 4141810,
                                        "", wt);
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                }
            }

            // 上面任一步骤抛出异常时，统一按验证出错回调
            Bundle bd = new Bundle();
            // Reached only when one of the branches above threw.
            bd.putString(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE),
                    JUSTIFY_ERROR_MSG);
            if (proxy != null) {
                proxy.callListenerLoginFail("", -7643135, bd);
            }
        }
    }

    /**
     * A null response or a missing stRsp ends as a network error with -7643131, and a missing
     * header or one whose code is not 200 ends with -7643132. bindObject is cast to AccountInfo
     * for both the error and the success path.
     */
    void handleQBIdResponse(WUPResponseBase response, Object bindObject) {
        if (response == null) {
            showNetError(bindObject, -7643131);
            return;
        }

        QBIdResponse qbIdResponse = (QBIdResponse) response
                .get("stRsp");
        if (qbIdResponse == null) {
            showNetError(bindObject, -7643131);
            return;
        }

        IDCenterResponseHeader header = qbIdResponse.header;
        if (header == null || header.code != 200) {
            showNetError(bindObject, -7643132);
            return;
        }

        IDCenterQBIdStruct qBIdStruct = qbIdResponse.qbIdInfo;

        AccountInfo info = (AccountInfo) bindObject;
        // The qbId is written into the same AccountInfo that came from the login listener, so the
        // success callback sees it.
        info.qbId = qBIdStruct.qbId;
        // 回调登陆成功
        handleLoginSuccess(info);
    }

    /**
     * Safe to call from any thread: on the main thread it reports and calls onLoginSuccess
     * directly, otherwise it posts message 1. Queued 1 messages are removed first, so of several
     * off-thread successes still waiting only the newest AccountInfo is delivered.
     */
    public void handleLoginSuccess(AccountInfo info) {
        if (isMainThread()) {
            if (reportLoginStat && canUseQQLogin()) {
                StatManager.getInstance().reportAction("H119");
            }
            onLoginSuccess(info.qq, info);
        } else {
            mainHandler.removeMessages(1);
            Message msg = mainHandler.obtainMessage(1);
            msg.obj = info;
            mainHandler.sendMessage(msg);
        }
    }

	public void setActionListener(LoginActionListener actionListener){
		this.actionListener = actionListener;
	}

	/**
	 * Called through notifyActionListener from the button listener of the dialog built by
	 * showErrorDialog.
	 */
	protected interface  LoginActionListener{
		public void onAction();
	}

    /**
     * Builds a failure bundle with the code as KEY_MSG_ID, an empty title and the network error
     * text, then routes it through handleLoginFail so the thread rule applies; obj must be an
     * AccountInfo, whose qq becomes the failed account.
     */
    void showNetError(Object obj, int errorCode) {
        AccountInfo info = (AccountInfo) obj;

        Bundle bundle = new Bundle();
        bundle.putInt(ResourceUtils.getString(R.string.KEY_MSG_ID), errorCode);
        bundle.putString(ResourceUtils.getString(R.string.KEY_MSG_TITLE), "");
        bundle
                .putString(
                        ResourceUtils.getString(R.string.KEY_MSG_MESSAGE),
                        ResourceUtils
                                .getString(R.string.account_login_dialog_net_error));
        handleLoginFail(info.qq, errorCode, bundle);
    }

    @Override
    public void deleteAccount(String account) {
        // The deleted flag in settings is what getLoginUsers uses to hide the account. The proxy's
        // copy is removed only when the proxy is loaded and AccountRecordManager holds no record
        // of the account.
        AppSettings prefs = AppSettings.getInstance(context);
        prefs.setAccountDeleted(account, true);
        boolean hasAccount = AccountRecordManager.getInstance().hasAccount(account);
        if (quickLoginProxy != null && !hasAccount) {
            quickLoginProxy.deleteUserAccount(account);
        }
    }

    /**
     * Same thread rule as handleLoginSuccess, using message 3 with qq in obj, the code in arg1 and
     * the bundle as message data; only the newest queued failure survives.
     */
    public void handleLoginFail(final String qq, final int errorCode,
                                final Bundle errBundle) {
        if (isMainThread()) {
            showLoginFail(qq, errorCode, errBundle);
        } else {
            mainHandler.removeMessages(3);
            Message msg = mainHandler.obtainMessage(3);
            msg.obj = qq;
            msg.arg1 = errorCode;
            msg.setData(errBundle);
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Message.obj holds a single object, so the code and bitmap travel together in this holder.
     */
    public class CheckPictureInfo {
        String code;
        Bitmap bitmap;

    }

    /**
     * Follows the same thread rule with message 2, and it too drops any check picture still
     * queued.
     */
    public void handleCheckPicture(final String code, final Bitmap bitmap) {
        if (isMainThread()) {
            showCheckPicture(code, bitmap);
        } else {
            CheckPictureInfo info = new CheckPictureInfo();
            info.code = code;
            info.bitmap = bitmap;
            mainHandler.removeMessages(2);
            Message msg = mainHandler.obtainMessage(2);
            msg.obj = info;
            mainHandler.sendMessage(msg);
        }
    }

    @Override
    public void checkPicture(String code, String passwd) {
        if (quickLoginProxy != null) {
            quickLoginProxy.doCheckPicture(code, passwd);
        }
    }

    @Override
    public boolean saveAccount(Object user) {
        boolean result = false;
        try {
            AccountInfo info = (AccountInfo) user;
            result = AccountManager.getInstance().saveAccount(info);
            if (result) {
                WupRequestManager.getInstance().onAccountSaved();
            }

        } catch (AndroidRuntimeException e) {
            throw e;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    protected void onButtonClick(int index) {
        super.onButtonClick(index);
        switch (index) {
            case 1:
                String removeMsg = ResourceUtils
                        .getString(R.string.account_forget_password_url);
                BrowserEngine.getInstance();
                OpenRequest urlParams = new OpenRequest(removeMsg).setOpenType(
                        33).setFromWhere((byte) 0).setExtra((Bundle)null);
                urlParams.open();
                break;
        }
    }

    /**
     * Type 0 is what routes the reply to handleQBIdResponse in onWUPTaskSuccess and a failure to
     * showNetError in onWUPTaskFail, with this object as the callback.
     */
    public void sendAccountInfoRequest(AccountInfo info) {

        WUPRequest request = AccountManager.createQBIdRequest(info, this);
        request.setType((byte) 0);
        WUPTaskProxy.send(request);
    }

    @Override
    public void login(final String qq, final String pwd) {
        if (quickLoginProxy != null) {
            showLoadingDialog(loadingTip);
            quickLoginProxy.normalLogin(qq, pwd);
        } else if (isLoadingSdk) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    if (quickLoginProxy != null) {
                        quickLoginProxy.normalLogin(qq, pwd);
                    }
                }
            };
        } else {
            quickLoginProxy = QuickLoginManager.getInstance()
                    .getProxy();
            if (quickLoginProxy != null) {
                quickLoginProxy.addWTLoginStateListener(loginStateListener);
                quickLoginProxy.normalLogin(qq, pwd);
            }
        }
    }

    @Override
    public boolean isNeedLoginWithPassword(String qq) {
        try {
            if (quickLoginProxy != null) {
                return quickLoginProxy.isNeedLoginWithPassword(qq);
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void refreshCheckPicture(String passwd) {
        if (quickLoginProxy != null) {
            quickLoginProxy.refreshCheckPicture(passwd);
        }
    }

    /**
     * Runs from message 4, scheduled 10 seconds after the loading thread starts. If loading has
     * finished, isLoadingSdk is false and nothing happens. Otherwise it posts the cancel message,
     * interrupts the thread and shows a non-cancelable dialog that reports -7643133 through
     * resultCallback when the clicked view's id is 100.
     */
    protected void onLoadSdkTimeout() {
        if (isLoadingSdk) {
            mainHandler.removeMessages(5);
            mainHandler.sendEmptyMessage(5);
            loadThread.interrupt();
            String removeMsg = ResourceUtils
                    .getString(R.string.account_login_load_sdk_failed_tips);
            String btnText = ResourceUtils.getString(R.string.ok);

            DialogBuilder dialogBuilder = new DialogBuilder();

            dialogBuilder.setMessage(removeMsg);
            dialogBuilder.setTitle((String) null);


            dialogBuilder.setPositiveButton(btnText, 1);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (v.getId() == 100) {

                        resultCallback.onResult(-7643133);

                    }
                }
            });

            AlertDialog dialog = dialogBuilder.create();
            if (dialog != null) {

                dialog.show();
            }
        }
    }

    public void loadSdk() {
        // Loading starts at most once: it returns when a proxy exists or a load is already
        // running.
        if (quickLoginProxy != null || isLoadingSdk) {
            return;
        }
        isLoadingSdk = true;
        loadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                mainHandler.removeMessages(4);
                // The timeout is armed inside the thread, so it counts from when the thread begins
                // running, not from the loadSdk call.
                mainHandler.sendEmptyMessageDelayed(4, 10 * 1000);
                quickLoginProxy = QuickLoginManager.getInstance()
                        .getProxy();

                if (quickLoginProxy != null) {
                    quickLoginProxy
                            .addWTLoginStateListener(loginStateListener);
                }
                if (wtLogin == null) {
                    wtLogin = WtLoginHolder.getInstance();
                    wtLogin.setLoginStateListener(loginStateListener);
                }
                // Cleared before message 0 is posted, so a timeout still queued finds the load
                // finished and does nothing.
                isLoadingSdk = false;
                mainHandler.removeMessages(0);
                mainHandler.sendEmptyMessage(0);
            }
        }, "loadWtlogin");
        try {

            loadThread.start();
        } catch (OutOfMemoryError e) {
            isLoadingSdk = false;
            MemoryManager.getInstance().onOutOfMemory(e);
        }
    }

    @Override
    public ArrayList<WloginLoginInfo_x> getLoginUsers() {
        ArrayList<WloginLoginInfo_x> loginLoginInfos = new ArrayList<WloginLoginInfo_x>();
        if (quickLoginProxy != null) {
            ArrayList<WloginLoginInfo_x> allLoginUsers = quickLoginProxy.getAllLoginUsers();

            AppSettings prefs = AppSettings.getInstance();
            Iterator<WloginLoginInfo_x> iterator = allLoginUsers.iterator();
            WloginLoginInfo_x loginInfo_x;
            while (iterator.hasNext()) {
                loginInfo_x = iterator.next();
                if(loginInfo_x==null) {
                    continue;
                }
                String qq = String.valueOf(loginInfo_x.mUin);

                if (prefs.isAccountDeleted(qq)) {
                    continue;
                }
                loginLoginInfos.add(loginInfo_x);
            }
        }

        return loginLoginInfos;
    }

    @Override
    public String getLastLoginAccount() {
        // Null until a proxy is loaded.
        return quickLoginProxy != null ? quickLoginProxy.getLastLoginAccount()
                : null;
    }

    @Override
    public void quickLogin() {
        if (quickLoginProxy != null) {
            quickLoginProxy.deCacelLogin();
            quickLoginProxy.quikLogin();
        } else if (isLoadingSdk) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    if (quickLoginProxy != null) {
                        quickLoginProxy.deCacelLogin();
                        quickLoginProxy.quikLogin();
                    }
                }
            };
        } else {
            quickLoginProxy = QuickLoginManager.getInstance()
                    .getProxy();
            if (quickLoginProxy != null) {
                quickLoginProxy.addWTLoginStateListener(loginStateListener);
                quickLoginProxy.deCacelLogin();
                quickLoginProxy.quikLogin();
            }
        }
    }

    @Override
    public void cancelLogin() {
        if (quickLoginProxy != null) {
            quickLoginProxy.cancelLogin();
        }
    }

    public String getCurrentAccount() {
        AccountManager mAccountManager = AccountManager.getInstance();

        return mAccountManager.getCurrentAccount();
    }

    /**
     * Replaces the shared listener, so it must run before loadSdk or a login registers it. Its
     * callbacks may arrive on any thread, and each one routes through a handle method that applies
     * the thread rule.
     */
    public void initLoginListener() {

        loginStateListener = new IWTLoginStateListener() {

            @Override
            public void onLoginSucc(AccountInfo info) {
                // When not silent, the loading dialog text switches to the loading message on the
                // main thread, posted separately from the success report.
                if(!isSilent) {
	                new Handler(Looper.getMainLooper()).post(new Runnable() {
		                @Override
		                public void run() {
			                refreshLoadingDialog();
		                }
	                });
                }
                // An account for which isQQAccount holds goes through the qbId lookup first and
                // has its deleted flag cleared, so getLoginUsers lists it again; any other account
                // is reported as logged in at once.
                if (info.isQQAccount()) {
                    sendAccountInfoRequest(info);

                    AppSettings.getInstance(context.getApplicationContext()).setAccountDeleted(info.getQQorWxId(), false);
                } else {
                    WupRequestManager.getInstance().onWXLoginSuccess();
                    handleLoginSuccess(info);
                }
            }

            @Override
            public void onLoginFail(final String qq, final int errorCode,
                                    final Bundle errBundle) {
            	
                handleLoginFail(qq, errorCode, errBundle);
            }

            @Override
            public void onShowCheckImage(final String strCheckImageUrl,
                                         final Bitmap bm) {
                handleCheckPicture(strCheckImageUrl, bm);
            }
        };
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase task) {
        if (task == null) {
            return;
        }

        switch (task.getType()) {
            case 0:
                showNetError(task.getBindObject(), -7643130);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase base, WUPResponseBase response) {
        // A null response is treated as a network error with -7643131 before the type is checked.
        if (response == null) {
            showNetError(base.getBindObject(), -7643131);
            return;
        }

        switch (base.getType()) {
            case 0:
                handleQBIdResponse(response, base.getBindObject());
                break;
            default:
                break;
        }
    }

    @Override
    public void onExit() {
        // Detaches the shared listener from the proxy and the holder and drops the load listener
        // and any parked call, so a load that finishes later posts message 0 with nothing to run.
        super.onExit();
        if (quickLoginProxy != null) {
            quickLoginProxy.clearWTLoginStateListener(loginStateListener);
        }
        if (wtLogin != null) {
            wtLogin.setLoginStateListener((IWTLoginStateListener) null);
        }
        loadListener = null;
        pendingTask = null;
    }

    @Override
    public int getFastLoginType() {
        final boolean qvalue = canUseQQLogin();
        final boolean wvalue = WXShareManager.getInstance().canUseWXFastLogin();

        return (qvalue && wvalue) ? 3 : (qvalue ? 1 : (wvalue ? 2 : 0));

    }

    @Override
    public void startWTLogin() {
        if (wtLogin != null) {
            if (loginStateListener == null) {
                showLoginFail("", -7643123, null);
            } else {
                wtLogin.setLoginStateListener(loginStateListener);
                wtLogin.login();
            }

            return;
        }

        if (isLoadingSdk) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    if (wtLogin != null) {
                        if (loginStateListener == null) {
                            showLoginFail("", -7643123, null);
                        } else {
                            wtLogin.setLoginStateListener(loginStateListener);
                            wtLogin.login();
                        }
                    } else {
                        showLoginFail("", -7643126, null);
                    }
                }
            };
        } else {
            if (wtLogin == null) {
                wtLogin = WtLoginHolder.getInstance();
                wtLogin.setLoginStateListener(loginStateListener);
            }
            if (loginStateListener == null) {
                showLoginFail("", -7643123, null);
            } else {
                wtLogin.setLoginStateListener(loginStateListener);
                wtLogin.login();
            }
        }
    }

    /**
     * False without a context or when FunctionWindowManager reports a restricted state. Otherwise
     * the installed com.tencent.mobileqq version must compare at least 4.6.0, or its part before
     * the first dot must parse to 10 or more. For example, "4.5.2" fails both tests, and a missing
     * package or versionName gives false.
     */
    public boolean canUseQQLogin() {
        if (context == null || FunctionWindowManager.isRestricted()) {
            return false;
        }
        PackageInfo pinfo = PackageUtils.getPackageInfo(
                "com.tencent.mobileqq", context);
        if (pinfo != null && pinfo.versionName != null) {
            String vn = pinfo.versionName;
            if (compareVersions(vn, "4.6.0") >= 0) {
                return true;
            } else {
                int index = vn.indexOf(".");
                if (index >= 0) {
                    vn = vn.substring(0, index);
                    try {
                        if (Integer.parseInt(vn) >= 10) {
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        return false;
    }

    /** Compares dotted versions part by part as numbers ("4.10.0" is newer than "4.6.0"); a part that is no number counts as 0. */
    static int compareVersions(String a, String b) {
        // Missing parts count as 0, so "4.6" equals "4.6.0", and only a part's leading digits
        // count, so "6b" reads as 6. The loop returns -1 or 1 at the first differing part, for
        // example 1 for "4.6.1" against "4.6.0", and 0 when no part differs.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = 0, v = 0;
            try { u = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D.*", "")) : 0; } catch (NumberFormatException e) { }
            try { v = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D.*", "")) : 0; } catch (NumberFormatException e) { }
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public void startQQLogin() {

        // Refuses with an error dialog when canUseQQLogin is false; otherwise it sets loadingTip
        // before handing over to the base class.
        if (!canUseQQLogin()) {
            showErrorDialog(ResourceUtils.getString(R.string.account_login_can_not_use_qq_tips));
            return;
        }

        loadingTip = ResourceUtils.getString(R.string.account_login_dialog_start_qq);
        super.startQQLogin();
    }

    @Override
    public void startWXLogin() {
        // Refuses with an error dialog when canUseWXFastLogin is false; otherwise it sets
        // loadingTip before handing over to the base class.
        if (!WXShareManager.getInstance().canUseWXFastLogin()) {
            // 提示打开不了
            showErrorDialog(ResourceUtils.getString(R.string.account_login_can_not_use_wx_tips));
            return;
        }

        loadingTip = ResourceUtils.getString(R.string.account_login_dialog_start_wx);
        super.startWXLogin();
    }
    /**
     * Acts only on a dialog that is already showing. It switches both loadingTip and the status
     * text to the loading message with no image, so later reads of loadingTip also see the new
     * text.
     */
    public void refreshLoadingDialog() {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            String loadTip = ResourceUtils.getString(R.string.account_login_dialog_load);
            loadingTip = loadTip;
            Drawable statusImg = null;

            loadingDialog.setStatus(statusImg, loadTip);

        }

    }

    public void refreshLoadingTip() {

        refreshLoadingDialog();
    }

    /**
     * onLoaded runs on the main thread after loading completes and after any parked call;
     * onLoadCancelled runs when the load times out.
     */
    public interface LoginLoadListener {

        public void onLoaded();

        public void onLoadCancelled();
    }

	public interface AvatarSource {
	}

    /**
     * Shows a non-cancelable dialog with one button and no title; its listener calls
     * notifyActionListener when the clicked view's id is 100.
     */
    private void showErrorDialog(String msg) {

        String btnText = ResourceUtils.getString(R.string.connect_wx_qq_fail_btn_text);

        DialogBuilder dialogBuilder = new DialogBuilder();

        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle((String) null);
        dialogBuilder.setPositiveButton(btnText, 1);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (v.getId() == 100) {
                    notifyActionListener();

                }
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
    void notifyActionListener(){
        if(actionListener!=null){
            actionListener.onAction();
        }
    }
}
