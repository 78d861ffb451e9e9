/*
 * A singleton that decides which requests to send at each startup and login stage, bundles them
 * into MultiWUPRequest batches, and hands the batches to WUPTaskProxy. setRequestType stores the
 * type and mode and calls dispatchRequest. Types 4 and 7 go to the full login batch, 5 to the
 * login batch, 6 to the lite batch, and any other type to the base info batch. Fields such as
 * requestType, requestStage, hasBaseRequest and needRetry carry state between these sends and the
 * later callbacks. While a splash is pending, business requests shrink to the splash set and the
 * rest wait for flushAfterSplash.
 */
package com.tencent.mtt.boot.startup;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.PluginStatBehavior;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.MultiWUPRequest;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.base.wup.WupConfigManager;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.hotword.HotwordManager;
import com.tencent.mtt.browser.homepage.HomepageManager;
import com.tencent.mtt.browser.plugin.PluginBinderProvider;
import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.PushSettings;
import com.tencent.mtt.browser.update.UpgradeManager;
import com.tencent.mtt.external.setting.stat.SettingStatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送的wup请求统一管理
 */
public class WupRequestScheduler implements QBPluginFactory.IBindPluginCallback, WupConfig.ConfigListener, BroadcastListener {

    /**
     * Created lazily, under instanceLock, on the first getInstance call.
     */
    private static WupRequestScheduler instance = null;
    private static Object instanceLock = new Object();

    /** Wup请求生产工厂 */
    private WupRequestManager wupRequestFactory = null;

    /** 本次请求的类型 */
    private byte requestType = 0;
    /**
     * Guards hasPendingAfterSplash and pendingAfterSplashFlag across buildAllBusinessRequest,
     * flushAfterSplash and stop.
     */
    private Object asyncLock = new Object();
    /**
     * True while business requests are held back because a splash was pending.
     */
    private boolean hasPendingAfterSplash = false;
    /**
     * The isFirstLogin value that flushAfterSplash replays.
     */
    private boolean pendingAfterSplashFlag = false;
    /**
     * True only when a config request was actually put into the last base or login batch.
     * sendDelayedRequest sends business requests only while this and needRetry are both false.
     */
    private boolean hasBaseRequest = false;
    /**
     * setRequestType sets it to 2, and dispatchRequest and sendDelayedRequest then set 4 or 3. A 3
     * makes onNetworkChanged dispatch type 2 again.
     */
    private byte requestStage = 1;
    /**
     * The login mode passed to createLoginRequest and setLoginType. setDefaultRequestType passes
     * -1.
     */
    private byte requestMode = -1;
    /**
     * The last seen APN type, refreshed in onNetworkChanged.
     */
    private int apnType = Apn.getApnTypeS();
    /**
     * True when the base batch got no config request or the last login failed.
     */
    private boolean needRetry = false;
    /**
     * When false, and no config request was added, the base batch leaves out the login request.
     */
    private boolean pullEnabled = true;

    private WupRequestScheduler() {
        // Only getInstance calls this constructor, so the listeners are registered once. stop
        // removes both listeners.
        wupRequestFactory = WupRequestManager.getInstance();

        // 监听配置变化
        WupConfig.getInstance().addListener(this);
        //监听网络变化
        BrowserEngine.getInstance().addListener(this);
    }

    public static WupRequestScheduler getInstance() {
        synchronized (instanceLock) {
            if (null == instance) {
                instance = new WupRequestScheduler();
            }

            return instance;
        }
    }

    /**
     * 判断标识当前正在发送静默登录请求
     */
    private boolean isStateOne() {
        return (requestType == 1);
    }

    /**
     * 判断标识当前正在发送欢迎页启动后的请求
     */
    private boolean isStateThree() {
        return (requestType == 3);
    }

    private ArrayList<WUPRequest> collectRequests(boolean isConfigChanged) {

        ArrayList<WUPRequest> requests = new ArrayList<WUPRequest>();
        BrowserEngine2.getInstance();
        WupConfig config = WupConfig.getInstance();
        AppSettings.getInstance().setScreenLocked(true);

        // The preferences request needs the first-run flag or expired preferences, and in both
        // cases a ready config.
        if ((WupRequestManager.isFlagEnabled() || (AppSettings.getInstance().isPreferenceExpired()))
                && config.isReady()) {
            requests.add(wupRequestFactory.buildPreferencesRequest(null, true));
        }
        // For type 1 (silent login), only the preferences request above can be included.
        if (!isStateOne()) {
            //通知中心的token请求
            if (config.isReady() && AppSettings.getInstance().getBoolean2("key_need_token_feature", false)) {
                requests.add(PushTipsManager.getInstance().buildTokenRequest());
            }

            if (config.isReady() && AppSettings.getInstance().getBoolean2("key_need_point_token_feature", false)) {
                requests.add(PushTipsManager.getInstance().buildPointTokenRequest());
            }

            // 加入待发送的推送请求
            ArrayList<WUPRequest> list = PushTipsManager.getInstance().buildPushRequests();
            if (null != list && list.size() > 0) {
                for (WUPRequest request : list)
                    requests.add(request);
            }

            //统计上报
            if (isStateThree()) {
                ArrayList<WUPRequest> requestArrayList = StatManager.getInstance().buildRequests(true);
                if (requestArrayList != null && requestArrayList.size() > 0) {
                    for (WUPRequest request : requestArrayList)
                        requests.add(request);
                }
            }

            // The verify-bind request is added on every pass for types other than 1.
            requests.add(wupRequestFactory.buildVerifyBindRequest());

            //登录信息每日上报一次
            String date = ActivityUtils.getDateString();
            String lastReportDate = AppSettings.getInstance().getString3("key_last_report_login_info_date", "");
            // The id-center report is added only when today's date string is non-empty and differs
            // from the stored last report date, so it goes out at most once per date.
            if (!TextUtils.isEmpty(date) && !date.equalsIgnoreCase(lastReportDate)) {
                WUPRequest req = wupRequestFactory.buildIdCenterReport();
                if (null != req)
                    requests.add(req);
            }

            WUPRequest requestBase = StatCollector.getInstance().buildRequest(false);
            if (requestBase != null)
                requests.add(requestBase);

            requestBase = HomepageManager.getInstance().buildRequest();
            if (requestBase != null)
                requests.add(requestBase);// 主页请求
        }

        // The account token refresh runs on every call, including type 1.
        wupRequestFactory.refreshAccountToken(0);


        return requests;

    }

    /**
     * 判断标识当前正在发送启动桌面之后的请求
     */
    private boolean isStateFour() {
        return (requestType == 4);
    }


    private void sendAfterSplashRequests(boolean isConfigChanged) {
        // Sends the deferred set as one batch named AfterSplashRequest. An empty list sends
        // nothing.
        ArrayList<WUPRequest> rList = collectRequests(isConfigChanged);

        if (null != rList && rList.size() > 0) {
            // 将多个请求合并发送
            MultiWUPRequest request = new MultiWUPRequest();
            for (WUPRequest r : rList)
                request.add(r);

            request.setRequestName("AfterSplashRequest");
            WUPTaskProxy.send(request);
        }
    }

    /**
     * 判断标识当前正在发送后台切换的请求
     */
    private boolean isStateSeven() {
        return (requestType == 7);
    }

    /**
     * 判断标识当前已经登录成功了
     */
    private boolean isStateFive() {
        return (requestType == 5);
    }

    /**
     * 剩余流量请求流程编号
     */
    private boolean isStateSix() {
        return (requestType == 6);
    }

    /**
     * 各种请求打包发送，减少TCP请求数量
     */
    private void sendBaseInfoRequests() {
        WUPRequest request;
        WupConfig appConfig = WupConfig.getInstance();
        AppSettings appSettings = AppSettings.getInstance();
        MultiWUPRequest rOut = new MultiWUPRequest();
        // 首次运行或配置未就绪时，加入配置请求
        if (WupRequestManager.isFlagEnabled() || !appConfig.isReady()) {
            // buildRequest may return null, and hasBaseRequest records whether a real config
            // request went into the batch.
            request = appConfig.buildRequest(0, null);// 获取配置信息请求
            rOut.add(request);
            // 标识发送了基础config请求
            if (null != request) {
                hasBaseRequest = true;
            } else {
                hasBaseRequest = false;
            }
        } else {
            hasBaseRequest = false;
        }

        // If no config request is in this batch, the business requests are appended to this same
        // batch further down.
        needRetry = !hasBaseRequest;

        // With pull disabled and no config request, login is left out and the stage is set to 4.
        // In every other case the login request is added.
        if ( !pullEnabled ) {
            if ( needRetry ) {
                requestStage = 4;
            } else {
                rOut.add(wupRequestFactory.getLoginRequest());
            }
        } else {
            rOut.add(wupRequestFactory.getLoginRequest());
        }

        if (WupRequestManager.isFlagEnabled()
                || appSettings.isDomainWhiteListExpired()) {
            rOut.add(WupConfigManager.getInstance().buildDomainRequest(null));
        }

        if (WupRequestManager.isFlagEnabled()
                || appSettings.getBoolean2("key_need_req_js_api_list", true)) {
            rOut.add(WupConfigManager.getInstance().buildJsApiListRequest(null));
        }

        /*---------------UI IP列表更新请求--------------*/
        if ((isStateOne()// 静默登录时发送
                || WupRequestManager.isFlagEnabled()
                || appSettings.isUiIpListExpired())
                || WupServerManager.needPullServer()) {
            request = UserAgentUtils2.getWupClient().createIpListRequest(false);
            rOut.add(request);
        }
        /*-------------- UI域名配置更新请求---------------*/
        if (isStateOne()// 静默登录时发送
                || WupRequestManager.isFlagEnabled()
                || appSettings.isUiUrlExpired()) {

            request = UserAgentUtils2.getWupClient().createDefaultRouteUrlRequest();
            rOut.add(request);
        }

        // 添加升级检测请求
        if (BrowserBootManager.getInstance().bootState.enabled) {
            request = UpgradeManager.getInstance().startLoginCheck(0);
            if (null != request) {
                rOut.add(request);
            }
        }

        // addPluginRequest ends up true only if a plugin list request was built and added. After a
        // successful send, it sets pluginStatus to 1 and records an event.
        boolean addPluginRequest = false;
        if (WupRequestManager.isFlagEnabled() || PluginBinderProvider.isReady()) {
            addPluginRequest = true;

            String fragement;
            // The tag becomes part of the request name, giving mulWup_fristInstallRun on first run
            // and mulWup_24Hour otherwise.
            if (WupRequestManager.isFlagEnabled()) {
                fragement = "fristInstallRun";
                //只有首次安装需要重试
                AppSettings.getInstance().putBoolean2("key_pluginlist_fail_need_retry2431", true);
            } else {
                fragement = "24Hour";
            }
            AppSettings.getInstance().putBoolean2("key_have_plugin_push_request", true);
            request = PluginBinderProvider.getInstance().buildPluginListRequest(null, "mulWup_" + fragement);
            if (request != null) {
                rOut.add(request);
                if (WupRequestManager.isFlagEnabled())
                    StatManager.getInstance().recordEvent(PluginStatBehavior.PLUGIN_STAT_TBS_REQUEST_PLUGINLIST_COUNT);
            } else
                addPluginRequest = false;
        }

        rOut.setRequestName("BaseInfoMultiRequest");
        if (needRetry) { //如果add config 请求失败，需要多加一些请求上去
            // This returns null for types 1, 4 and 6, and also while a splash is pending. In the
            // splash case it has already sent the splash set separately, and nothing extra is
            // appended here.
            MultiWUPRequest multiRequests = buildAllBusinessRequest(false);
            List<WUPRequest> requests = null;
            if (multiRequests != null)
                requests = multiRequests.getRequests();

            if (requests != null && !requests.isEmpty()) {
                for (WUPRequest wup : requests) {
                    rOut.add(wup);
                }
            }
        }


        boolean success = WUPTaskProxy.send(rOut);
        if (success && addPluginRequest) {
            PluginBinderProvider.getInstance().pluginStatus = 1;
            StatManager.getInstance().recordEvent("ATNX31");
        }

        // resetFlags runs after the send whether or not the send succeeded.
        resetFlags();
    }


    /**
     * 登录的请求
     */
    private void sendLoginRequests() {
        // The type is set to 5 even when no login is due today.
        requestType = 5;

        String date = ActivityUtils.getDateString();
        String lastLoginDate = AppSettings.getInstance().getString3("key_last_login_date", "");

        // Login is sent at most once per date. A stored date from an earlier day sends it, today's
        // date skips it, and an empty current date always sends it.
        if (TextUtils.isEmpty(date) || (!date.equalsIgnoreCase(lastLoginDate))) {

            MultiWUPRequest request = new MultiWUPRequest();
            request.add(wupRequestFactory.createLoginRequest(requestMode));

            BrowserEngine2.getInstance();
            WupConfig appConfig = WupConfig.getInstance();
            // The config request joins the login batch only while config is not ready.
            if (!appConfig.isReady()) {
                WUPRequest preRequest = appConfig.buildRequest(0, null);
                request.add(preRequest);

                if (null != preRequest) {
                    hasBaseRequest = true;
                } else {
                    hasBaseRequest = false;
                }
            } else {
                hasBaseRequest = false;
            }

            WUPTaskProxy.send(request);
        }
    }

    /**
     * 首次运行时重置数据
     */
    private void resetFlags() {
        // 重置数据
        if (WupRequestManager.isFlagEnabled()) {
            // First run only: sets the token, point token and weather token flags between
            // setScreenLocked(true) and setScreenLocked(false), then commits them.
            AppSettings appSettings = AppSettings.getInstance();
            appSettings.setScreenLocked(true);

            appSettings.setNeedTokenFeature(true);

            appSettings.setNeedWeatherToken(false);

            appSettings.setNeedPointToken(true);

            appSettings.setScreenLocked(false);

            // 提交更改
            appSettings.commitAndReset();
        }
    }


    private void sendSplashRequests() {

        ArrayList<WUPRequest> rList = collectSplashRequests();
        // Sent as a batch named splashCanDoRequest. An empty list sends nothing.
        if (null != rList && rList.size() > 0) {
            // 将多个请求合并发送
            MultiWUPRequest request = new MultiWUPRequest();
            for (WUPRequest r : rList)
                request.add(r);
            request.setRequestName("splashCanDoRequest");
            WUPTaskProxy.send(request);
        }
    }

    private ArrayList<WUPRequest> collectSplashRequests() {
        ArrayList<WUPRequest> rs = new ArrayList<WUPRequest>();
        // 获取通用搜索关键词
        WUPRequest request = HotwordManager.getInstance().buildRequest(11);
        if (request != null)
            rs.add(request);

        rs.addAll(SettingStatManager.getInstance().buildRequests());

        request = AccountManager.getInstance().buildRequest();
        if (request != null) rs.add(request);

        return rs;
    }


    /**
     * 登录的请求
     */
    private void sendLoginRequestsLite() {
        // Unlike the other login paths, this changes neither requestType nor hasBaseRequest.
        BrowserEngine2.getInstance();

        AppSettings appSettings = AppSettings.getInstance();

        MultiWUPRequest rOut = new MultiWUPRequest();
        String date = ActivityUtils.getDateString();
        String lastLoginDate = AppSettings.getInstance().getString3("key_last_login_date", "");

        // Uses the same once-per-date rule as sendLoginRequests.
        if (TextUtils.isEmpty(date) || !date.equalsIgnoreCase(lastLoginDate))
            rOut.add(wupRequestFactory.createLoginRequest(requestMode));

        if (WupRequestManager.isFlagEnabled()
                || appSettings.getBoolean2("key_need_req_js_api_list", true)) {
            rOut.add(WupConfigManager.getInstance().buildJsApiListRequest(null));
        }


        WUPTaskProxy.send(rOut);
    }

    /**
     * 设置启动的请求类型
     *
     * @param type 0为默认，1为静默登录、2为启动后的请求*
     */
    public void setDefaultRequestType(byte type) {
        // A mode of -1 means no login mode is given.
        setRequestType(type, (byte) -1);
    }

    /**
     * 发送静默登录请求时调用
     *
     * @param type 0为父类，1为静默登录、2为启动后的请求*
     * @param mode 1为有界面登录，0为静默登录
     */
    public void setRequestType(byte type, byte mode) {
        // Stage 2 lasts only until dispatchRequest(true) sets it to 4 on the next line.
        requestStage = 2;
        requestType = type;
        requestMode = mode;
        // 开始发送请求
        dispatchRequest(true);
    }


    /** Runs the request set of the type (0 boot, 1 silent login, 2 after the first page, 3 daily). */
    public void schedule(byte type) {
        // Same as setDefaultRequestType, so the mode is -1.
        setDefaultRequestType(type);
    }

    /** Stops listening to config and network changes and drops a pending after-splash batch. */
    public void stop() {
        // The pending flag is cleared under asyncLock, so a later flushAfterSplash sends nothing.
        synchronized (asyncLock) {
            hasPendingAfterSplash = false;
        }
        WupConfig.getInstance().removeListener(this);
        BrowserEngine.getInstance().removeListener(this);
    }

    /** A failed login asks for the base requests again on the next network change. */
    public void onLoginFinished(boolean success) {
        // A success clears needRetry but leaves the stage unchanged.
        needRetry = !success;
        if (!success) {
            requestStage = 3;
        }
    }

    /** A delivered statistics batch marks today as reported. */
    public void onStatFinished(boolean success) {
        if (success) {
            // The date goes through recordLastReportDate together with the current time.
            recordLastReportDate(ActivityUtils.getDateString());
        }
    }

    public void recordLastReportDate(String date) {
        // Stores the date together with the current wall-clock time.
        AppSettings.getInstance().setLastMultipleTask(date,
                System.currentTimeMillis());
    }

    @Override
    public void onConfigChanged(boolean beFirstLogin) {
        // 处理所有业务请求

        MultiWUPRequest request = buildAllBusinessRequest(beFirstLogin);
        if (null != request) {
            WUPTaskProxy.send(request);
        }
    }

    public void flushAfterSplash() {

        // Held under asyncLock so it cannot interleave with buildAllBusinessRequest changing the
        // pending flags.
        synchronized (asyncLock) {
            if (hasPendingAfterSplash) {
                // 发送pending的请求
                sendAfterSplashRequests(pendingAfterSplashFlag);
            }
        }

    }

    public void setPullEnabled(boolean enabled) {
        // Read only by sendBaseInfoRequests.
        this.pullEnabled = enabled;
    }

    public void sendBackgroundRequests() {
        MultiWUPRequest rOut = new MultiWUPRequest();
        // Statistics requests join only once config is ready, and null entries are skipped.
        if (WupConfig.getInstance().isReady()) {
            // 发送静默上报请求
            ArrayList<WUPRequest> rs = StatManager.getInstance().buildRequests(false);
            if (rs != null) {
                for (WUPRequest r : rs) {
                    if (r != null)
                        rOut.add(r);
                }
            }
        }

        PushTipsManager pushTips = PushTipsManager.getInstance();
        // PushSettings is told right after the pending push request is added.
        if (pushTips.isPushPending()) {
            rOut.add(pushTips.buildPushRequest());
            PushSettings.getInstance().onPushRequestAdded();
        }

        // UI IP列表更新请求
        if (AppSettings.getInstance().isUiIpListExpired()) {
            rOut.add(UserAgentUtils2.getWupClient().createIpListRequest(false));
        }
        // UI域名配置更新请求
        if (AppSettings.getInstance().isUiUrlExpired()) {
            rOut.add(UserAgentUtils2.getWupClient().createDefaultRouteUrlRequest());
        }

        // The batch is flagged as a background task and sent even when the config-dependent parts
        // were skipped.
        rOut.setIsBackgroudTask(true);
        rOut.setRequestName("multi_task_backGroud");
        WUPTaskProxy.send(rOut);
    }


    public void dispatchRequest(boolean beFirstLogin) {
        // A true argument sets stage 4, a false one stage 3, before any request is built.
        requestStage = beFirstLogin ? (byte) 4 : (byte) 3;
        if ((isStateFour())) {
            // Type 7 also takes the full path but with needCheck set, so it skips the daily check.
            // sendLoginRequestsFull then changes the type to 4.
            sendLoginRequestsFull(false);
        } else if (isStateFive()) {
            sendLoginRequests();
        } else if (isStateSix()) {
            sendLoginRequestsLite();
        } else if (isStateSeven()) {
            sendLoginRequestsFull(true);
        } else {
            sendBaseInfoRequests();
        }
    }

    public void onNetworkChanged() {
        // Stage 3 comes from a failed login or a dispatch with false. For example, a login fails,
        // the stage becomes 3, and the next connectivity change with network available dispatches
        // type 2, which sets the stage back to 4. Further changes then do nothing until the stage
        // is 3 again.
        if (requestStage == 3 && Apn.isNetworkAvailable()) {
            setDefaultRequestType((byte) 2);
        }

        if (AppSettings.getInstance().getBoolean2("key_wup_server_ever_failed", false)
                || apnType != Apn.getApnTypeS()) {
            //刷新网络状态
            apnType = Apn.getApnTypeS();
        }

    }

    public void sendLoginRequestsFull(boolean needCheck) {
        // The type is set to 4 even when no login is due, which makes buildAllBusinessRequest
        // return null afterwards.
        requestType = 4;
        String date = ActivityUtils.getDateString();
        String lastLoginDate = AppSettings.getInstance().getString3("key_last_login_date", "");
        // needCheck (type 7) forces the batch. Otherwise the same once-per-date rule applies.
        if (needCheck || (TextUtils.isEmpty(date) || (!date.equalsIgnoreCase(lastLoginDate)))) {
            MultiWUPRequest request = new MultiWUPRequest();
            request.add(wupRequestFactory.createLoginRequest(requestMode));

            // 配置未就绪时，在此加上config请求
            WupConfig appConfig = WupConfig.getInstance();
            if (!appConfig.isReady()) {
                WUPRequest preRequest = appConfig.buildRequest(0,
                        null);
                request.add(preRequest);
                if (null != preRequest) {
                    hasBaseRequest = true;
                } else {
                    hasBaseRequest = false;
                }
            } else {
                hasBaseRequest = false;
            }
            request.add(wupRequestFactory.buildPreferencesRequest(null, true));
            // isReady is checked again, so statistics join only when config was already ready and
            // no config request was added above.
            if (WupConfig.getInstance().isReady()) {
                ArrayList<WUPRequest> list = StatManager.getInstance().buildRequests(true, true);
                if (list != null) {
                    for (WUPRequest r : list) {
                        if (r != null)
                            request.add(r);
                    }
                }
            }

            WUPTaskProxy.send(request);

            // The login mode is recorded only after the batch has been handed to WUPTaskProxy.
            wupRequestFactory.setLoginType(requestMode);

        }

    }

    public MultiWUPRequest buildAllBusinessRequest(boolean isFirstLogin) {

        ArrayList<WUPRequest> requests;
        // Types 1, 4 and 6 get no business batch, and null is returned at the end.
        if (!isStateOne() && !isStateFour() && !isStateSix()) {
            synchronized (asyncLock) {
                // With a splash pending, the first-login flag is saved, only the splash set is
                // sent now, and null tells the caller to send nothing more.
                if (BrowserBootManager.getInstance().hasPendingSplash()) {
                    hasPendingAfterSplash = true;
                    pendingAfterSplashFlag = isFirstLogin;
                    // 开屏期间只发送可以先发的请求，其余请求延后
                    sendSplashRequests();
                    return null;
                } else {
                    hasPendingAfterSplash = false;
                }
            }

            MultiWUPRequest requestBusiness = new MultiWUPRequest();
            // Splash requests go first, then the list from collectRequests, all in one bundle
            // named AllBusinissMultiRequest.
            requests = collectSplashRequests();
            if (requests != null && requests.size() > 0) {
                for (WUPRequest request : requests) {
                    requestBusiness.add(request);
                }
            }

            requests = collectRequests(isFirstLogin);
            if (requests != null && requests.size() > 0) {
                for (WUPRequest request : requests) {
                    requestBusiness.add(request);
                }
            }

            requestBusiness.setRequestName("AllBusinissMultiRequest");

            return requestBusiness;
        }

        return null;

    }

    /**
     * 未发送基础wup请求且无需重试时，发送全部业务请求
     */
    public void sendDelayedRequest(boolean beFirstLogin) {

        requestStage = beFirstLogin ? (byte) 4 : (byte) 3;
        // For example, a base batch that carried a config request left hasBaseRequest true, so
        // nothing is sent here. A base batch without one set needRetry, and the business requests
        // already went in that batch.
        if (!hasBaseRequest && !needRetry) {
            MultiWUPRequest request = buildAllBusinessRequest(false);
            if (request != null) {
                WUPTaskProxy.send(request);
            }
        }
    }

    @Override
    public void onBindPluginSuccess(QBPluginProxy mPluginProxy) {
        if (mPluginProxy != null) {
            try {
                // Asks the bound plugin to refresh its plugin list. A RemoteException from the
                // call is ignored.
                mPluginProxy.refreshPluignListIfNeeded();
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onBindPluignFailed() {
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        // Only connectivity broadcasts reach onNetworkChanged. Other intents and null are ignored.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            onNetworkChanged();
        }
    }
}
