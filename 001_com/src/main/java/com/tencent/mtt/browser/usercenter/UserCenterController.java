/*
 * Runs the user-centre function window. It pushes the account overview page and, depending on the
 * window's "action" argument, may open a credits or gifts web page on top. It also keeps the
 * overview up to date: each start, and each login while the overview is on top, queues a local
 * refresh on the UI handler and a server request on a separate network thread. The reply is saved
 * in AppSettings and posted back to the UI thread for UserCenterView.onUserCenterUpdate. The
 * window from WINDOW_FACTORY forwards its start, stop and destroy calls here, and onDestroy quits
 * the network thread.
 */
package com.tencent.mtt.browser.usercenter;

import MTT.OperationItem;
import MTT.UserCenterReq;
import MTT.UserCenterRsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowClient;
import com.tencent.mtt.base.functionwindow.FunctionWindowConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.FunctionWindowRegistry;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mttkankan.R;

public class UserCenterController implements
        Handler.Callback,
        IWUPRequestCallBack,
        AccountManager.AccountLogoutListener,
        FunctionWindowClient {

    /** The user-center window, opened from the menu's account head. */
    public static final int WINDOW_ID = 134;

    /** Builds window 134: the controller's pages in a function window that hands it its life cycle. */
    public static final FunctionWindowRegistry.WindowFactory WINDOW_FACTORY = new FunctionWindowRegistry.WindowFactory() {
        @Override
        public IFunctionWindow create(Activity activity, FunctionWindowController host) {
            // A one-slot array lets the anonymous window refer to a controller that can only be
            // created after the window exists.
            final UserCenterController[] controller = new UserCenterController[1];
            FunctionWindow window = new FunctionWindow() {
                public int getWindowId() { return WINDOW_ID; }
                public void onStart(boolean restore) { controller[0].onStart(restore); }
                public void onStop(boolean saveInstance) { controller[0].onStop(saveInstance); }
                public void onDestroy() { controller[0].onDestroy(); }
            };
            // Attached before the controller is built, because the constructor reads the window's
            // arguments and pushes pages into it.
            window.attach(host);
            controller[0] = new UserCenterController(activity, window);
            return window;
        }
    };

    FunctionWindow window;
    Context context;
    UserCenterView contentView;
    static final String userCenterDir = ConfigUtils2.getDataDir() + "/usercenter";

    public UserCenterController(Context context, FunctionWindow window) {
        this.context = context;
        this.window = window;

        // The overview page goes in first, so any action page below is pushed on top of it.
        addAccountItem();

        Bundle args = window.getArguments();

        if (args != null) {
            // getInt gives 0 when "action" is absent, and 0 matches no case, so the window stays
            // on the overview.
            int action = args.getInt("action");
            switch (action) {
                case 1: {
                    //我的任务
                    if (AccountManager.getInstance().isLogined()) {
                        // Only when logged in; otherwise the overview page stays on top.
                        FunctionWindowConfig.PageParams clientParams = new FunctionWindowConfig.PageParams();
                        clientParams.showRightButton = false;
                        clientParams.title = ResourceUtils.getString(R.string.user_center_my_credits);
                        UserCenterWebPage subPage = new UserCenterWebPage(this.context, this.window);

                        window.setPageParams(clientParams);
                        window.pushPage(subPage);
                        window.forward();

                        final String defaultUrl = "http://points.example/index?view=usercenter#page=mytask";
                        // A URL stored in AppSettings under this key takes priority over the
                        // built-in default.
                        final String url = AppSettings.getInstance().getString("key_personal_center_credit_url", defaultUrl);

                        subPage.loadUrl(url);
                    }

                    break;
                }
                // Unlike case 1, this opens whether or not the user is logged in.
                case 2: {
                    //积分换礼
                    final String defaultUrl = "http://points.example/market/middle.html";
                    final String url = AppSettings.getInstance().getString("key_personal_center_gifts_url", defaultUrl);

                    FunctionWindowConfig.PageParams clientParams = new FunctionWindowConfig.PageParams();
                    clientParams.showRightButton = false;
                    clientParams.title = ResourceUtils.getString(R.string.user_center_credits_gifts);
                    UserCenterWebPage subPage = new UserCenterWebPage(this.context, this.window);

                    window.setPageParams(clientParams);
                    window.pushPage(subPage);
                    window.forward();

                    subPage.loadUrl(url);
                    break;
                }
            }
        }

        // Messages here run handleMessage on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper(), this);

        networkThread =new HandlerThread("UserCenterNetworker");
        // If the thread cannot start, requests fall back to the shared application looper.
        try
        {
            networkThread.start();
        }catch (Throwable e)
        {
            networkThread =null;
        }
        Looper looper = (networkThread !=null)?networkThread.getLooper(): AppEnv.getInstance().looper;

        // Every message triggers one request, whatever its code. Callers always send code 0 and
        // remove pending ones first, so at most one request waits in the queue.
        networkHandler = new Handler(looper){
            @Override
            public void handleMessage(Message msg) {
                requestUserCenter();
                StatManager.getInstance().addStat("AVH5");
            }
        };
    }

    public static void onTabChanged(int reason) {
    }

    private void addAccountItem() {
        FunctionWindowConfig.PageParams clientParams = new FunctionWindowConfig.PageParams();
        clientParams.showRightButton = false;
        clientParams.title = ResourceUtils.getString(R.string.menu_account);
        // Params for the first page, the account overview.
        window.setFirstPageParams(clientParams);
        contentView = new UserCenterView(this.context,this.window);
        window.pushPage(contentView);
    }


    private HandlerThread networkThread;
    private Handler networkHandler;
    private Handler uiHandler;

    /**
     * Quitting the looper drops any request still queued. In the fallback case networkThread is
     * already null, so the shared application looper is never quit.
     */
    private void stopNetworkThread()
    {
        if (null!= networkThread)
        {
            Looper looper = networkThread.getLooper();
            if (null!=looper)
            {
                looper.quit();
            }
        }
        networkThread =null;

    }


    @Override
    public void startBusiness() {
    }

    @Override
    public void onStart(boolean fromBackOrHomeBtn) {
        // Removing before sending keeps at most one refresh and one request queued. The refresh
        // shows local account state at once; the request updates it later.
        uiHandler.removeMessages(MSG_ON_REQUEST_SUC);
        uiHandler.sendEmptyMessage(MSG_ON_REQUEST_SUC);
        networkHandler.removeMessages(0);
        networkHandler.sendEmptyMessage(0);

        View view = window.getCurrentPage();
        if (view instanceof UserCenterWebPage) {
            ((UserCenterWebPage) view).resumeWebView();
        }

        // The account listener is registered here and removed in onStop, so login callbacks only
        // arrive while the window is started.
        AccountManager.getInstance().addListener(this);
    }

    @Override
    public void onStop(boolean fromBackOrHomeBtn) {
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    public boolean enableMenu() {
        //该FuncWindow不支持MenuBar
        return false;
    }

    @Override
    public void onRequestResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onBackPressed(int way) {
        return false;
    }

    @Override
    public void onReceiveInfo(Bundle kv) {
    }

    @Override
    public void onDestroy() {

        // Dismisses the loading state of a web page if one is on top when the window goes away.
        View view = window.getCurrentPage();
        if (view instanceof UserCenterWebPage) {
            ((UserCenterWebPage) view).dismissLoading();
        }


        stopNetworkThread();
    }

    @Override
    public int getWindowId() {
        return 0;
    }

    /**
     * Runs on the network looper. Sends the current user's info to the getUserCenter method; the
     * reply comes back through onWUPTaskSuccess or onWUPTaskFail on this object.
     */
    void requestUserCenter() {

        UserCenterReq userCenterReq = new UserCenterReq();
        userCenterReq.user = AccountManager.getInstance().getRequestUserInfo();

        WUPRequest request = new WUPRequest("jifenpush", "getUserCenter", this);
        request.putRequestParam("req", userCenterReq);

        WUPTaskProxy.send(request);
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase base, WUPResponseBase responseBase) throws RemoteException {

        // Null arguments, and responses whose "rsp" entry is not a UserCenterRsp, are ignored.
        if (base == null || responseBase == null)
            return;

        Object rspObj = responseBase.get("rsp");

        if (rspObj instanceof  UserCenterRsp) {

            UserCenterRsp rsp = (UserCenterRsp)rspObj;

            if (rsp == null)
                return;

            // Credits, tips, badge URLs and page URLs are saved in AppSettings, so they stay
            // available after this window closes.
            AppSettings.getInstance().setInt("key_personal_center_credits",rsp.credits);
            AppSettings.getInstance().setString("key_personal_center_task_tip", rsp.taskTip);
            AppSettings.getInstance().setString("key_personal_center_gifts_tip", rsp.giftsTip);
            AppSettings.getInstance().setString("key_personal_center_gifts_dot_url", rsp.giftsDotUrl);
            AppSettings.getInstance().setString("key_personal_center_task_dot_url", rsp.taskDotUrl);
            AppSettings.getInstance().setPersonalCenterCreditUrl(rsp.creditUrl);
            AppSettings.getInstance().setPersonalCenterGiftsUrl(rsp.giftsUrl);

            if (rsp.operationItems != null) {
                for (int i = 0;i < rsp.operationItems.size();i++) {
                    OperationItem item = rsp.operationItems.get(i);
                }
            }

            // Any older response still queued is dropped, so the view applies only the newest one.
            // The code sent here is the one handleMessage passes to onUserCenterUpdate.
            this.uiHandler.removeMessages(MSG_ON_REQUEST_FAIL);
            Message msg = Message.obtain();
            msg.what = MSG_ON_REQUEST_FAIL;
            msg.obj = rsp;
            this.uiHandler.sendMessage(msg);

            if (AccountManager.getInstance().isLogined()) {
                StatManager.getInstance().addStat("AVH6");
            }
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase base) throws RemoteException {
    }

    /**
     * Runs on the UI thread. Code 1 carries a server response; code 2 asks for a refresh from
     * local account state.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_ON_REQUEST_FAIL:
                UserCenterRsp rsp = (UserCenterRsp)msg.obj;
                contentView.onUserCenterUpdate(rsp);
                return true;
            case MSG_ON_REQUEST_SUC:
                contentView.refresh();
                return true;
        }
        return false;
    }

    @Override
    public void onLoginSuccess() {
        // Only when the overview page is on top; if a web page is on top, nothing is refreshed.
        if (window.getCurrentPage() instanceof UserCenterView) {
            uiHandler.removeMessages(MSG_ON_REQUEST_SUC);
            uiHandler.sendEmptyMessage(MSG_ON_REQUEST_SUC);
            networkHandler.removeMessages(0);
            networkHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onLoginFailed(int reason, String errorDesp) {
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Codes for uiHandler only; networkHandler ignores its message codes.
     */
    static final int MSG_ON_REQUEST_FAIL = 1;
    static final int MSG_ON_REQUEST_SUC = 2;
}
