/*
 * Routes intents that reach the app from outside into browser actions and records where each
 * launch came from. dispatch classifies an intent with getIntentType, passes it to the singleton's
 * handleIntent, and then finishes or forwards the launching activity. handleIntent drops launches
 * while the screen is off and reports entrance statistics. It then branches to search, share,
 * push, download, file, video or plain page-opening helpers, most of which end in an OpenRequest.
 * The singleton keeps screen state from screen broadcasts and the night and fullscreen toggles
 * parsed from the launch URL, and the helpers read their inputs from the URL that getDataUrl takes
 * from the intent's data string or its launchParam or url extras.
 */
package com.tencent.mtt.boot.function;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tencent.common.utils.QuaExtendInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wifi.WifiLoginManager;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.startup.WupRequestScheduler;
import com.tencent.mtt.browser.desktop.BaiduActivity;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.dialog.DownloadCommonDialog;
import com.tencent.mtt.browser.download.dialog.DownloadDialogManager;
import com.tencent.mtt.browser.flowctrl.AppDownloadStatManager;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.function.FunctionUrlHandler;
import com.tencent.mtt.browser.homepage.WeatherManager;
import com.tencent.mtt.browser.homepage.appcenter.AppUpdateManager;
import com.tencent.mtt.browser.layer.BrowserBackModel;
import com.tencent.mtt.browser.layer.ChannelBackModel;
import com.tencent.mtt.browser.layer.DefaultBackModel;
import com.tencent.mtt.browser.layer.FileListManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.layer.ShortcutBackModel;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.UrlBackModel;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.notification.weather.CalendarNotification;
import com.tencent.mtt.browser.notification.weather.ConstellationNotification;
import com.tencent.mtt.browser.push.service.PushSettingHandler;
import com.tencent.mtt.browser.push.tips.AppMsgNotifier;
import com.tencent.mtt.browser.push.tips.PushMessageManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.PushSettings;
import com.tencent.mtt.browser.share.ShareItem;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.external.market.inhost.MarketUrlHelper;
import com.tencent.mtt.external.novel.inhost.INovelAccessPoint;
import com.tencent.mtt.external.novel.inhost.NovelAccessManager;
import com.tencent.mtt.external.novel.inhost.base.NovelUrlUtils;
import com.tencent.mtt.external.qrcode.inhost.NormalResultActivity;
import com.tencent.mtt.external.qrcode.inhost.QrWifiInfo;
import com.tencent.mtt.external.qrcode.inhost.QrcodeType;
import com.tencent.mtt.external.search.ExternalSearchHandler;
import com.tencent.mtt.external.yiya.inhost.YiyaAsistantActivity;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mttkankan.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton router that also listens for screen broadcasts, because handleIntent needs to know
 * whether the screen is on before it acts on an external launch.
 */
public class IntentRouter implements BroadcastListener
{
    /**
     * Three-valued switch so a launch URL can force a mode on, force it off, or leave the saved
     * setting alone with UNSET.
     */
    public static enum ToggleState
    {
        UNSET,
        TRUE,
        FALSE;

    }

    /**
     * Screen state as last learned; UNKONWN until the first screen broadcast arrives or the first
     * check inside handleIntent runs.
     */
    enum ScreenState
    {
        UNKONWN, ON, OFF
    }

    /**
     * Set by applyNightAndFullscreenMode from the startNightMode parameter of the launch URL; it
     * goes back to UNSET when a later launch URL lacks the parameter.
     */
    public ToggleState nightMode = ToggleState.UNSET;
    /**
     * Set by applyNightAndFullscreenMode from the startFullscreenMode parameter, with the same
     * rules as nightMode.
     */
    public ToggleState fullscreenMode = ToggleState.UNSET;
    /**
     * Written by onBroadcastReceiver and by the fallback check in handleIntent; any value other
     * than ON makes the next handleIntent ask PowerManager before acting.
     */
    ScreenState screenState = ScreenState.UNKONWN;
    /**
     * Captured at screen-off so that handleIntent, after dropping a screen-off launch, resumes
     * windows only when none were shown at that moment.
     */
    boolean wasWindowShownOnScreenOff = false;

    /**
     * Registers with the browser engine's broadcast listeners so that screen on and off broadcasts
     * reach onBroadcastReceiver while the singleton exists.
     */
    private IntentRouter()
    {
        BrowserEngine.getInstance().addBroadcastListener(this);
    }

    /**
     * Creates the router on the first call, which also performs the listener registration; later
     * calls return the same instance.
     */
    public static IntentRouter getInstance()
    {
        if (instance == null)
            instance = new IntentRouter();
        return instance;
    }

    private static IntentRouter instance;

    public static int getIntentType(Intent intent)
    {
        int ret = 0;
        if (intent == null)
            return ret;
        String action = intent.getAction();
        // getUrl strips any launch parameters, so the prefix tests below see the bare target URL.
        String url = getUrl(intent);
        String pid = null;
        Bundle bd = intent.getExtras();
        if (bd != null) {
            pid = bd.getString("KEY_PID");
        }

        // Tested before the action, so a market URL counts as a browser function even inside a
        // passthrough intent.
        if (MarketUrlHelper.getUrlType(url) == 1)
        {
            return FUNCTION_TYPE_BROWSER;
        }
        else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.tencent.QQBrowser.action.INTENT_PASSTHROUGH"))
        {
            ret= 5;
        }
        else if (!TextUtils.isEmpty(url) && ( (url.startsWith("mttbrowser://") && url.contains("x5gameplayer://")) ||  url.startsWith("x5gameplayer://")) )
        {
            // Matches either a bare game-player URL or one wrapped inside an mttbrowser URL.
            ret= 7;
        }
        else if (!TextUtils.isEmpty(url) && url.startsWith("qb://filesystem"))
        {
            ret= FUNCTION_TYPE_BROWSER;
        }
        else if (!TextUtils.isEmpty(url) && url.startsWith("qb://image"))
        {
            ret= FUNCTION_TYPE_BROWSER;
        }
        else if (!TextUtils.isEmpty(url) && (url.startsWith("qb://video/myvideo/find") || url.startsWith("qb://video/myvideo")))
        {
            // My-video pages count as browser functions only when the feature is enabled;
            // otherwise code 0 sends the launch down the default path.
            if(!BrowserEngine3.isMyVideoEnabled(AppContext.getAppContext()))
                ret=0;
            else ret=FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://setting/notification")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://setting/keepreading")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://setting/floatwindow")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if (!TextUtils.isEmpty(url) && url.startsWith("qb://setting/yiyaassistant")) {
            ret = FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://share")){
            ret=FUNCTION_TYPE_FEATURE;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://pluginitem")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && (url.startsWith("qb://ext/novel/shelf?ch=") || url.startsWith("qb://ext/cbnovel/shelf?ch=")) ){
            // A shelf URL of the same kind counts as a browser function. For one of a different
            // kind, the open novel content activity is finished at once and ret stays 0, so
            // dispatch goes on with the default launch instead.
            int shelfState = NovelUrlUtils.getShelfState(url);
            if(shelfState == NovelUrlUtils.resultSameType){
                ret=FUNCTION_TYPE_BROWSER;
            }else{
                if(shelfState == NovelUrlUtils.resultDiffType){
                    INovelAccessPoint naccess = NovelAccessManager.getInstance().getAccessPoint();
                    if(naccess != null)
                        naccess.finishNovelContentActivityAtOnce(false);
                }
            }
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://bookmark_history_bm")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://bookmark_history_his")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://bookmark")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://history")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if(UrlUtils2.isExternalSearchUrl(url))
        {
            try{
                // A search URL becomes code 4 only when its mode parameter parses to a positive
                // number; a missing or non-numeric mode parses to 0, and any exception is
                // swallowed, so such URLs keep code 0. The later download and other prefix
                // branches are not tried for external search URLs.
                Map<String, String> map = UrlUtils2.getUrlParams(url);
                int intValue = StringUtils.parseInt(map.get("mode"), 0);
                if(intValue > 0)
                    return FUNCTION_TYPE_SEARCH;
            } catch (Exception e) {}
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://download")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://filereader_controller")){
            ret=FUNCTION_TYPE_BROWSER;
        }
        else if(!TextUtils.isEmpty(url) && url.startsWith("qb://rubbishclean")){
            ret=FUNCTION_TYPE_BROWSER;
        }else if(pid !=null && pid.equalsIgnoreCase("baidushortcut")&& AppSettings.getInstance().isShortcutBaiduNative()){
            ret=FUNCTION_TYPE_BROWSER;
        }
        return ret;
    }

    /**
     * Routing codes returned by getIntentType and switched on in dispatch and handleIntent; codes
     * 5 and 7 appear only as bare literals.
     */
    public static final int FUNCTION_TYPE_BROWSER = 2;
    static final int FUNCTION_TYPE_FEATURE = 3;
    static final int FUNCTION_TYPE_SEARCH = 4;

    /**
     * 按Intent类型分发外部调用
     * @param activity
     * @param intent
     */
    public static void dispatch(Activity activity, Intent intent)
    {
        // The intent must be non-null, since its extras are read before any other step.
        String pid = null;
        Bundle bd = intent.getExtras();
        if (bd != null) {
            pid = bd.getString("KEY_PID");
        }

        // Shortcut launches get login type, origin, position and channel extras before
        // classification, so reportEntranceStat and routeIntent later treat them as the shortcut
        // channel with position 1.
        if(pid !=null && pid.equalsIgnoreCase("baidushortcut")){
            intent.putExtra("loginType", 10);
            intent.putExtra("fromWhere", (byte) 23);
            intent.putExtra("PosID", "1");
            intent.putExtra("ChannelID", "shotcut");
        }

        int type = getIntentType(intent);
        switch(type)
        {
        case FUNCTION_TYPE_BROWSER:
        {
            // The handler runs while this activity is still alive; the activity is finished only
            // afterwards.
            getInstance().handleIntent(activity, intent, type);

            if(intent!=null){
                // The login type comes from loginType, or from login_type when loginType is
                // missing or negative, and defaults to 0; it is narrowed to a byte for the request
                // scheduler.
                int loginType = intent.getIntExtra("loginType", -1);
                if(loginType < 0)
                    loginType = intent.getIntExtra("login_type", 0);

                WupRequestScheduler.getInstance().setRequestType((byte) 5, (byte)loginType);
            }
            activity.finish();
            break;
        }
        case FUNCTION_TYPE_FEATURE:
        {
            // Touches the settings helper singleton before handling; unlike the other coded
            // branches, this one does not finish the launching activity.
            BrowserSettingHelper.getInstance();
            getInstance().handleIntent(activity, intent, type);
            break;
        }
        case FUNCTION_TYPE_SEARCH:
        {
            getInstance().handleIntent(activity, intent, type);
            activity.finish();
            break;
        }
        case 5:
        {
            getInstance().handleIntent(activity, intent, type);
            activity.finish();
            break;
        }
        case 7:
        {
            // The game-player launch reports request type 6 with loginType, defaulting to 0,
            // before the game player is opened.
            if(intent!=null){
                int loginType = intent.getIntExtra("loginType", 0);
                WupRequestScheduler.getInstance().setRequestType((byte) 6, (byte)loginType);
            }
            getInstance().handleIntent(activity, intent, type);
            activity.finish();
            break;
        }
        default:
        {
        	// Intents arriving through IntentDispatcherActivity are re-aimed at MainActivity by
        	// class name. The clear-task and no-history flags are removed first, so the forwarded
        	// launch does not wipe the existing task or drop out of history.
        	if (activity instanceof IntentDispatcherActivity){
        		if (intent == null)
            		intent = new Intent();
                intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClassName("com.tencent.mttkankan", "com.tencent.mttkankan.MainActivity");
                activity.startActivity(intent);
                activity.finish();
        	}else if(activity instanceof SplashActivity){
        		// From the splash screen, an intent that carries a data URL is forwarded as it is,
        		// so MainActivity still sees the URL and extras; otherwise a fresh intent carries
        		// over only the source bounds. Start failures are swallowed, and the splash
        		// activity is not finished here.
        		if(!TextUtils.isEmpty(getDataUrl(intent))){
                	intent.setClass(activity, MainActivity.class);
					try {
						activity.startActivity(intent);
					} catch (Exception e) {
					}
                }else{
                	Intent mainIntent = new Intent(activity, MainActivity.class);
                    if ( intent != null ){
                    	mainIntent.setSourceBounds(intent.getSourceBounds());
                    }
                    try{
                        activity.startActivity(mainIntent);
                    }catch(Exception e){
                    }
                }
        	}
        	break;
        }
        }

    }

    @Deprecated
    public static boolean isInternalUrl(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            if (url.startsWith("qb://bookmark_history_bm"))
            {
                return true;
            }
            else if (url.startsWith("qb://bookmark_history_his"))
            {
                return true;
            }
            else if (url.startsWith("qb://bookmark"))
            {
                return true;
            }
            else if (url.startsWith("qb://history"))
            {
                return true;
            }
            else if (url.startsWith("qb://filesystem"))
            {
                return true;
            }
            else if (url.startsWith("qb://image"))
            {
                return true;
            }
            else if (url.startsWith("qb://video/myvideo/find"))
            {
                if(BrowserEngine3.isMyVideoEnabled(AppContext.getAppContext()))
                    return true;
            }
            else if (url.startsWith("qb://video/myvideo"))
            {
                if(BrowserEngine3.isMyVideoEnabled(AppContext.getAppContext()))
                    return true;
            }
            else if (url.startsWith("qb://setting"))
            {
                return true;
            }
            else if (url.startsWith("qb://download"))
            {
                return true;
            }
            else if (MarketUrlHelper.getUrlType(url) == 1)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取Intent地址上的参数
     * @param i
     * @param key
     * @return
     */
    public static String getIntentParam(Intent i, String key)
    {
        // Returns null when the data URL has no launch parameters, for example a plain web URL
        // with no launch section, or when getDataUrl gives null.
        String dataUrl = getDataUrl(i);
        if(UrlUtils2.hasLaunchParams(dataUrl))
            return UrlUtils2.getLaunchParam(dataUrl, key);
        else return null;
    }

    /**
     * 获取Intent上参数
     * @param i
     * @param key
     * @return
     */
    public static int getIntParam(Intent i, String key)
    {
        // Reads the raw parameter value. Missing launch parameters give -1, and a missing or
        // non-numeric value makes parseInt throw, which also gives -1; so forcedownload=1 yields 1
        // and every other case yields a value other than 1.
        String dataUrl = getDataUrl(i);
        try
        {
            if(UrlUtils2.hasLaunchParams(dataUrl))
                return Integer.parseInt(UrlUtils2.getRawLaunchParam(dataUrl, key));
            else return -1;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * 获取搜索内容
     * @param intent
     * @return
     */
    public static String getSearchQuery(Intent intent)
    {
        // The intent must be non-null. The custom search action takes its keyword from the quary
        // extra, the system web-search action takes it from query, and any other action returns
        // null, which handleIntent treats as no search.
        String keyword = null;
        String action = intent.getAction();
        if ("com.tencent.mttkankan.action.SEARCH".equals(action))
        {
        	keyword = intent.getStringExtra("quary");
        }
        else if ("android.intent.action.WEB_SEARCH".equals(action))
        {
            keyword = intent.getStringExtra("query");
        }
        return keyword;
    }

    /**
     * 更新应用的ID
     * @param appId
     */
    private void reportAppId(final int appId)
    {
        // Non-positive ids, including the -1 default that openUrlInBrowser passes for a missing
        // appid, are ignored. The app update runs on the AppEnv executor rather than on the
        // caller's thread, and the message notification is skipped for one listed id.
        if (appId > 0)
        {
            AppEnv.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String name = AppUpdateManager.getTypeKey(18);
                    AppUpdateManager.getInstance().updateApp(appId, name);
                }
            });

            if (appId != 9206) {
                AppMsgNotifier.onAppMessage(appId);
            }
        }
    }

    /**
     * 上报入口统计
     * @param intent
     */
    public static void reportEntranceStat(Intent intent, Bundle bundle, String pid, String url, String query)
    {
        // Starts at 28 and keeps that value only when no branch below changes it. Pid branches are
        // tested first; then non-shortcut, non-search actions go through the action-based chain,
        // and shortcut or custom-search actions get 10.
        int loginType = 28;
        boolean isWidgetA = false;
        Bundle bd = bundle;

        // Notification entrances refresh the matching resident notification before logging it;
        // N447 and login type 32 apply to every notification entrance, whatever its path.
        if(pid !=null && pid.equalsIgnoreCase("notification")){
            String path = null;
            if(bd!=null){
                path = bd.getString("key_entrance");
            }
            //天气
            if(path!=null && path.equalsIgnoreCase("key_entrance_notification_weather")){
                Intent intent_weather = new Intent();
                intent_weather.setAction("com.tencent.QQBrowser.action.residentnotification.REFRESH");
                AppContext.getAppContext().sendBroadcast(intent_weather);
                StatManager.getInstance().statEvent("N448");
            }//星座
            else if(path!=null && path.equalsIgnoreCase("key_entrance_notification_constellation")){
                ConstellationNotification.getInstance().refresh();
                StatManager.getInstance().statEvent("AINN7");
            }
            //日历
            else if(path!=null && path.equalsIgnoreCase("key_entrance_notification_calendar")){
                CalendarNotification.getInstance().refresh();
                StatManager.getInstance().statEvent("BBNW1");
            }
            StatManager.getInstance().statEvent("N447");
            loginType = 32;
        }
        else if(pid !=null && pid.equalsIgnoreCase("widgetb")){
            // Widget B entrances keep login type 28. Each path logs its own event; the weather
            // path also requests weather when it is not yet loaded, and the voice path starts the
            // assistant activity in a new task with a copy of the intent.
            StatManager.getInstance().statEvent("AWNW108");
            String path = null;
            if(bd!=null){
                path = bd.getString("key_entrance");
            }
            if(path!=null && path.equalsIgnoreCase("key_entrance_widget_weather")){
                StatManager.getInstance().statEvent("AWNW101");

                if (!WeatherManager.getInstance().isWeatherLoaded())
                    WeatherManager.getInstance().requestWeather();
            }
            else if(path!=null && (path.equalsIgnoreCase("key_entrance_widget_voice") || path.equalsIgnoreCase("key_entrance_widget_voice")) )
            {
                StatManager.getInstance().statEvent("N455");
                AppContext.getAppContext().startActivity(new Intent(intent).setClass(AppContext.getAppContext(), YiyaAsistantActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            else if(path!=null && (path.equalsIgnoreCase("key_entrance_widget_zxing") || path.equalsIgnoreCase("key_entrance_widget_zxing")) )
            {
                StatManager.getInstance().statEvent("N435");
            }
            else if(path!=null && (path.equalsIgnoreCase("key_entrance_widget_search") || path.equalsIgnoreCase("key_entrance_widget_search")) )
            {
                StatManager.getInstance().statEvent("N434");
            }
        }
        else if(pid !=null && pid.equalsIgnoreCase("widgeta")){
            // Widget A logs its extra event only for the hotword path. isWidgetA makes the channel
            // statistics below run even for intents that the IME QR-code test would skip.
            StatManager.getInstance().statEvent("AWNW108");
            String path = null;
            if(bd!=null){
                path = bd.getString("key_entrance");
            }
            if(("key_entrance_widget_search".equalsIgnoreCase(path)
                    || "key_entrance_widget_hotword".equalsIgnoreCase(path))){
                if( "key_entrance_widget_hotword".equalsIgnoreCase(path) ){
                    StatManager.getInstance().statEvent("N436");
                }
            }

            isWidgetA = true;
        }else if(pid !=null && pid.equalsIgnoreCase("baidushortcut")){
            // Shortcut-pid entrances get login type 33, and below they get a fixed shortcut
            // entrance record when no ChannelID is present.
            StatManager.getInstance().statEvent("AIND1");
            loginType = 33;

        }else if( !"com.tencent.QQBrowser.action.SHORTCUT".equals(intent.getAction())
                && !"com.tencent.qbx.action.SHORTCUT".equals(intent.getAction())
                && !"com.tencent.qbx5.action.SHORTCUT".equals(intent.getAction())
                && !"com.tencent.mttkankan.action.SEARCH".equals(intent.getAction())) {
            // The first matching test wins, so fromWhere 32 gives 11 before any action is looked
            // at. For example, an ACTION_VIEW intent with ChannelID shotcut and fromWhere 45 gives
            // 34, with any other fromWhere gives -1, and with no ChannelID gives 12.
            if(intent.getByteExtra("fromWhere", (byte) 0) == 32){
                loginType = 11;
            } else if (UrlUtils2.getQueryValue(getDataUrl(intent), "backParm").startsWith("weixin"))
            {
                loginType = 24;
            }else if (Intent.ACTION_VIEW.equals(intent.getAction())){
                String channelId = intent.getStringExtra("ChannelID");
                if(channelId!=null && channelId.equals("com.tencent.mobileqq"))
                    loginType = 13;
                else if (channelId!=null && channelId.equals("shotcut")){
                    if(getFromWhere(intent)==45)
                    {
                        loginType = 34;
                    }
                    else
                    {
                        loginType = -1;
                    }
                }
                else
                    loginType = 12;
            }else if ("com.tencent.QQBrowser.action.VIEW".equals(intent.getAction()))
            {
                // For the browser's own VIEW action, the listed channel packages map to 13, 24 or
                // 14, and an unknown or missing channel maps to -1.
                String channelId = intent.getStringExtra("ChannelID");
                if ("com.tencent.mobileqq".equals(channelId) || "com.tencent.mobileqq:web".equals(channelId))
                    loginType = 13;
                else if ("com.tencent.mm:tools".equals(channelId) || "com.tencent.mm".equals(channelId))
                    loginType = 24;
                else if ("com.qzone".equals(channelId) || "com.qzone:browser".equals(channelId))
                    loginType = 14;
                else
                    loginType = -1;
            } else if (intent.getIntExtra("loginType", -1) == 7)
            {
                loginType = 7;
            } else if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction()))
            {
                // System web searches are tagged on the intent itself with channel system and
                // position 9, so the statistics block below reports them under that channel.
                intent.putExtra("ChannelID", "system");
                intent.putExtra("PosID", "9"); //system统一标识搜索，9系统搜索
                loginType = 27;
            } else if (intent.getIntExtra("login_type", -1) >= 0) {
                // login_type is used when it is non-negative; otherwise the value falls back to
                // loginType and may stay -1.
                loginType = intent.getIntExtra("login_type", -1);
            }else
            {
                loginType = intent.getIntExtra("loginType", -1);
            }
        } else {
            /* 快捷方式及搜索入口 */
            loginType = 10;
        }

        // qrcode_channel defaults to -1. The statistics below are skipped only when qrcode_channel
        // is 0, fromWhere is 4 and the entrance is not widget A; any single mismatch lets them
        // run.
        int intExtra = intent.getIntExtra("qrcode_channel", -1);
        byte byteExtra = getFromWhere(intent);

        //从IME的QbConnector点击二维码进来的不统计
        if ((intExtra != 0 || byteExtra != 4 || isWidgetA) )
        {
            String string = intent.getStringExtra("ChannelID");
            if (string != null) {
                // The position comes from the PosID string when it is present and numeric, and the
                // positions 8, 12, 13, 3 and 11 each log their own event as well. When the string
                // is missing or unparsable, an int PosID extra is tried instead.
                String tmpStr = intent.getStringExtra("PosID"); //传递过来的时候为String型，这里转成INT
                int posID = -1;
                if (tmpStr != null) {
                    posID = StringUtils.parseInt(tmpStr, -1);
                    if (StringUtils.isStringEqual(tmpStr, "8")) {
                        StatManager.getInstance().statEvent("AWND056");
                    } else if (StringUtils.isStringEqual(tmpStr, "12")) {
                        StatManager.getInstance().statEvent("AWND058");
                    } else if (StringUtils.isStringEqual(tmpStr, "13")) {
                        StatManager.getInstance().statEvent("AWND059");
                    } else if (StringUtils.isStringEqual(tmpStr, "3")) {
                        StatManager.getInstance().statEvent("AWND054");
                    } else if (StringUtils.isStringEqual(tmpStr, "11")) {
                        StatManager.getInstance().statEvent("AWND057");
                    }
                }
                if (posID == -1) {
                    posID = intent.getIntExtra("PosID", -1);
                }

                // Non-web entrances and searches are reported with a synthetic URL: the query cats
                // becomes search_cats, a non-web url X with no query becomes search_X, and when
                // both are empty the reported URL is qb.
                if(!UrlUtils2.isWebUrl(url) || query!=null){
                    if(!TextUtils.isEmpty(url)||!TextUtils.isEmpty(query))
                        if(!TextUtils.isEmpty(query))
                            url = "search_" + query;
                        else url = "search_" + url;
                    else url = "qb";
                }

                // The headsup channel overrides whatever login type was computed above with 36.
                if ("headsup".equalsIgnoreCase(string)) {
                    loginType = 36;
                }
                StatManager.getInstance().statEntrance(string, posID, url);
            }else if(pid !=null && pid.equalsIgnoreCase("baidushortcut")){
                // A shortcut pid with no ChannelID is reported under the shotcut channel with
                // position 1, the same values that dispatch puts on the intent.
                int posID = Integer.parseInt("1");
                StatManager.getInstance().statEntrance("shotcut",posID, "www.baidu.com");//shotcut，在后台与桌面图标关联
            }else {
                StatManager.getInstance().statEntrance("otherapp", 0, "qb");
            }

            // Statistics pulling stays enabled unless the intent sets MTT_NEED_STAT_LOGIN to
            // false. The login type is narrowed to a byte, so -1 reaches the request manager as
            // byte -1.
            boolean needStatLogin = intent.getBooleanExtra("MTT_NEED_STAT_LOGIN",true);
            WupRequestScheduler.getInstance().setPullEnabled(needStatLogin);
            WupRequestManager.getInstance().setLoginType((byte) loginType);
        }

    }
    
    /**
     * Handles launch URLs that carry a downloadurl parameter and does nothing when it is empty.
     * All work runs in a task posted to the main looper, and the task does nothing if no current
     * activity exists when it runs.
     */
    private void handleDownloadUrl(final Intent intent, final String url, final String downloadUrl, final String downloadCookie, final String downloadFileName, final String downloadMimeType, final boolean bForceDownload )
	{
		// 处理外部下载链接
        if (!TextUtils.isEmpty(downloadUrl)) {
            //延迟执行，否则下载对话框可能出现在打开页面对话框以下
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    QbActivityBase mainActivity = FunctionWindowManager.getInstance().getCurrentActivity();
                    if (mainActivity != null) {
                        // The task is built from launch parameters: the download URL serves as
                        // both name and url, the page URL is kept in hash, the file name in label,
                        // and the MIME type in filePath, which the type checks below read.
                        DownloadTask task = new DownloadTask();
                        task.cookie = intent.getStringExtra("ChannelID");
                        task.referer = "110102";
                        task.name = downloadUrl;
                        task.url = downloadUrl;
                        task.hidden = false;
                        task.hash = url;
                        task.label = downloadFileName;
                        task.filePath = downloadMimeType;

                        String fileName = task.label;
                        long sizeByte = task.totalSize;
                        String size = StringUtils
                                .getSizeString(sizeByte);
                        // A size of zero is shown as the localized unknown-size text instead of a
                        // formatted zero.
                        if (sizeByte == 0)
                            size = ResourceUtils
                                    .getString(R.string.download_file_size_unknown_des);
                        boolean popListBox;
                        // The chooser list is offered for video, direct-download and media files;
                        // every other type gets popListBox false, and the N105 event is logged
                        // only when the list is offered.
                        if( !DownloadStarter.isVideoType(fileName, task.filePath)
                                && !DownloadStarter.isDirectDownloadType(fileName, null, task.filePath)
                        		&& !DownloadStarter.isMediaType(fileName)) {
                            popListBox = false;
                        } else {
                            StatManager.getInstance().statEvent("N105");
                            popListBox = true;
                        }
                        if (DownloadStarter.isVideoType(fileName, task.filePath))
                        {
                            // Video tasks get a normalized file name from the download scheduler
                            // unless deleteOnFail is set. The engine lock is held only while the
                            // default DownloadManager is fetched, not while it is used.
                            if (!task.deleteOnFail)
                            {
	                            DownloadManager manager;
	                            synchronized (BrowserEngine2.getInstance()) {
	                                manager = DownloadManager.getDefaultInstance();
	                            }
                                fileName = manager.getScheduler().fixFileName(task.label, task.name, task.pageUrl, 99, task.filePath);
                            }

                            //判断是否为m3u8任务
                            if (fileName.toLowerCase().endsWith(".m3u8"))
                            {
                                task.maxRetries = 1;
                                task.totalSize = -1;
                                size = StringUtils.getSizeString(task.totalSize);
                            }
                            else
                            {
                                task.maxRetries = 0;
                                if(task.totalSize == 0)
                                {
                                    task.totalSize = -1;
                                    size = StringUtils.getSizeString(task.totalSize);
                                }
                            }
                            task.label = fileName;
                            task.verified = false;
                        }

                        // A label equal to that market package name is replaced with the computed
                        // file name.
                        if( task.label != null && task.label.equals( "com.tencent.android.qqdownloader" ) ) {
                            task.label = fileName;
                        }

                        int yybShow = AppSettings.getInstance().getYybButtonShow();
                        int iRet = 0;
                        int downloadType = 0; // 标志下载是通过QB下载，还是YYB下载
                        // APK files go through the market-download check: result 1 marks the
                        // download as handled by that app (type 2), an APK with any other result
                        // keeps type 0, and non-APK files use type 1. Result 3 also clears
                        // verified unless the button setting is 3.
                        if (ConfigUtils2.isApkFile(fileName))
                        {
                            task.verified = false;
                            iRet = DownloadCommonDialog.checkYybDownload(task);
                            if(iRet == 1) {
                                downloadType = 2;
                            }
                        }
                        else {
                            downloadType = 1;
                        }

                        if (iRet == 3)  {
                            if(yybShow != 3)
                                task.verified = false;
                        }

                        boolean bRetry = (task.failedCount == 1);
                        // Unless forcedownload=1, the type tests choose in order: video plays in
                        // the player, with page title and page URL falling back to label and hash;
                        // direct types start downloading at once; reader types open in the reader.
                        // Everything else, and every forced download, goes to the download dialog.
                        // These tests use the file name and MIME type from the launch URL, not the
                        // normalized name.
                        if( !bForceDownload && DownloadStarter.isVideoType(downloadFileName, task.filePath) )
                        {
                            H5VideoInfo info = new H5VideoInfo();
                            info.mVideoUrl = task.name;
                            info.mWebTitle = task.pageUrl;
                            info.mWebUrl = task.category;
                            if(TextUtils.isEmpty(info.mWebTitle))
                                info.mWebTitle = task.label;
                            if(TextUtils.isEmpty(info.mWebUrl))
                                info.mWebUrl = task.hash;
                            DownloadStarter.playVideo(info);
                        }
                        else if(  !bForceDownload && DownloadStarter.isDirectDownloadType(downloadFileName, null, downloadMimeType))
                        {
                            DownloadManager manager;
                            synchronized (BrowserEngine2.getInstance()) {
                                manager = DownloadManager.getDefaultInstance();
                            }
                            manager.startDownloadTask(task);
                            DownloadStarter.onDirectDownload(task.name, task.label);
                        } else if ( !bForceDownload && DownloadStarter.isReaderType(downloadFileName, downloadMimeType)) {
                            DownloadStarter.openReader(task.name, task.hash);
                        } else {
                            new DownloadDialogManager().startDownload(mainActivity, popListBox,
                                    task.mode != 5, false, iRet, bRetry, "" ,downloadType, task, size, null);
                        }
                    }
                }
            });
        }
	}
    
    /**
     * Opens a local file named by the decoded path of the intent data, so intent.getData() must be
     * non-null. Supported MIME types pass their extension to openFile; other types use
     * openFileByType with mode 3. A current tab is ensured afterwards.
     */
    private void handleFileOpen( Intent intent, String type )
	{
		if (DownloadStarter.isSupportedMimeType(type)) 
		{
            DownloadStarter.openFile(Uri.decode(intent.getData()
                    .getPath()),
                    DownloadStarter.getExtensionFromMimeType(type));
        } else 
        {
        	DownloadStarter.openFileByType(Uri.decode(intent.getData()
                    .getPath()), 3);
        }
		
		BrowserEngine2.getInstance().ensureCurrentTab();
	}

    private void handleViewInWindow( String url, String action )
	{
		// Only the VIEW_IN_VALID_WND action is passed on; the caller opens the URL on its own
		// after this.
		if("com.tencent.QQBrowser.action.VIEW_IN_VALID_WND".equals(action)){
            BrowserEngine3.getInstance().onViewInValidWindow(url);
        }
	}
    
	/**
	 * A current tab is ensured before the bind flow starts, so that the flow has a tab to work in.
	 */
	private void startDeviceBind(String url, JSONObject params) {
		BrowserEngine2.getInstance().ensureCurrentTab();
		ShareManager.getInstance().startDeviceBind(url, params);
	}

	/**
	 * Returns true when the URL itself was consumed: Wi-Fi QR URLs go to openQrcodeResult, and
	 * device-bind URLs start binding. When only the bindUrl query parameter is a bind URL, binding
	 * starts but false is returned, so handleIntent goes on to route the outer URL. Parse errors
	 * are swallowed and give false.
	 */
	private boolean handleBindUrl(byte fromWhere, final String url)
	{
		try {
			if(UrlUtils2.isWifiQrcodeUrl(url)){
				// 直接扫描二维码
				openQrcodeResult(fromWhere, url);
				return true;
			}else if(UrlUtils2.isDeviceBindUrl(url)){
				// 直接属于绑定的链接
                startDeviceBind(url, null);
				return true;
			}else{
				android.net.Uri uri = android.net.Uri.parse(url);
				String bindUrl = uri.getQueryParameter("bindUrl");
				if(UrlUtils2.isDeviceBindUrl(bindUrl)){
					StatManager.getInstance().statEvent("AHNG1");
					startDeviceBind(bindUrl, null);
					return false;
				}
			}
			
		} catch (Exception e) {}
		
		return false;
	}
    
	private void openQrcodeResult(byte fromWhere, String url)
	{
        // With parsed Wi-Fi info and a current activity, the result screen gets the QR content and
        // the network fields; otherwise the raw URL opens as a page with open type 2 and the
        // caller's origin.
        QrWifiInfo wifiInfo = UrlUtils2.parseWifiInfo(url);
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        
        if (wifiInfo != null && activity != null) {
            Intent intent = new Intent(activity,
                    NormalResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("qrtype", QrcodeType.WIFI);
            bundle.putCharSequence("qrcontent", url);
            bundle.putCharSequence("ssid", wifiInfo.ssid);
            bundle.putCharSequence("password", wifiInfo.password);
            bundle.putCharSequence("encryption", wifiInfo.encryption);
            bundle.putBoolean("hidden", wifiInfo.hidden);
            intent.putExtras(bundle);
            activity.startActivity(intent);

            BrowserEngine2.getInstance().ensureCurrentTab();
        } else {
            BrowserEngine2.getInstance();
            new OpenRequest(url).setOpenType(2).setFromWhere(fromWhere).setExtras((Bundle) null).open();
        }
	}
	
	/**
	 * Returns the target URL without its launch parameters, or the data URL unchanged when it has
	 * none; the result is null when getDataUrl gives null.
	 */
	public static String getUrl(Intent i)
	{
	    String dataUrl = getDataUrl(i);
	    
	    if(UrlUtils2.hasLaunchParams(dataUrl))
	    {
	        return UrlUtils2.getLaunchUrl(dataUrl);
	    }
	    else
	    {
	        return dataUrl;
	    }
	}

    /**
     * Sources are tried in order: the intent data string, then the URL-decoded launchParam extra,
     * then the URL-decoded url extra, and the first present one wins. Any exception, including the
     * one a null intent causes, gives null.
     */
    public static String getDataUrl(Intent i)
    {
    	String dataStr = null;
    	try {
	        if (i.getDataString() != null)
	        {
	            dataStr = i.getDataString();
	        }
	        else if (i.hasExtra("launchParam"))
	        {
	            dataStr = URLDecoder.decode(i.getStringExtra("launchParam"));
	        }
	        else if (i.hasExtra("url"))
	        {
	            dataStr = URLDecoder.decode(i.getStringExtra("url"));
	        }
    	} catch (Exception e) {}
        return dataStr;
    }
    
    /**
     * Returns the byte fromWhere extra, or -1 when the intent is null, has no such extra, or
     * reading it throws.
     */
    public static byte getFromWhere(Intent i) 
    {
    	byte bFrom = -1;
    	if (i != null) {
	    	try {
		        if (i.hasExtra("fromWhere"))
		        {
		            bFrom = i.getByteExtra("fromWhere", (byte) -1);
		        }
	    	} catch (Exception e) {}
    	}
    	return bFrom;
    }
    
    /**
     * Maps the action to an OpenRequest open type: VIEW_IN_CURRENT gives 33, VIEW_IN_NEW gives 2,
     * and any other action, including null, gives 60.
     */
    private byte getFromByAction(String action)
    {
    	return "com.tencent.QQBrowser.action.VIEW_IN_CURRENT".equals(action) ? (byte) 33
    			: ("com.tencent.QQBrowser.action.VIEW_IN_NEW".equals(action) ? (byte) 2 : (byte) 60);
    }
    
    
    /**
     * All three shortcut action strings are accepted; handleIntent sends a matching intent to
     * openUrlInBrowser.
     */
    private boolean isShortcutAction( String action )
    {
    	return "com.tencent.QQBrowser.action.SHORTCUT".equals(action) || "com.tencent.qbx.action.SHORTCUT".equals(action) || "com.tencent.qbx5.action.SHORTCUT".equals(action);
    }
    
    // push处理逻辑
    private void handlePush( Intent i, String url )
    {
       // Nothing is done for an empty URL. The app id and message id default to -1, and the click
       // report at the end needs both to be present.
       if( !TextUtils.isEmpty(url) ){
    	    int appId = i.getIntExtra("appid", -1);
    	    int msgid = i.getIntExtra("msgid", -1);
        	PushMessageManager.getInstance().onAppClicked(appId);
			if (i.getBooleanExtra("extra_is_app_msg", false)) {
				AppMsgNotifier.onAppMessage(appId);
			}
            // The push-settings URL is handled in place as a function URL rather than opened as a
            // page.
            if (url.startsWith("qb://setting/push")) {
            	FunctionUrlHandler.handleUrl(url);
                BrowserEngine2.getInstance().ensureCurrentTab();
                PushSettingHandler.onPushSettingOpened();
            }
            else{
            	String backStr = i.getStringExtra("back_url");
            	String backPair = null;
            	if (TextUtils.isEmpty(backStr))
            		backPair = "qb://home/?opt=2";
            	else if ((backStr.equals("qb://home"))||backStr.startsWith("qb://home/feeds")||backStr.startsWith("qb://home/top"))
                    backPair = backStr.concat("?opt=2");
                else
                    backPair = "qb://home/?opt=2";

                UrlBackModel parm = new UrlBackModel(backPair);
                new OpenRequest(url).setOpenType(2).setFromWhere((byte) 32).setBackModel(parm).setExtras((Bundle) null).open();
            }
            // Setting dis_webapp_ps turns off the stored web-app push button setting.
            if (i.getBooleanExtra("dis_webapp_ps", false)) {
                PushSettings.putBoolean("push_webAppBtn", false);
            }
   
            // report push click
            if(appId != -1 && msgid != -1)
            {
            	// PosID 1 or 2 adds the extra byte 2 or 3 to the click report; any other or
            	// missing PosID uses the shorter overload.
            	String strPosId = i.getStringExtra("PosID");       	
            	if(strPosId != null && strPosId.equals("1")){
                	PushMessageManager.getInstance().reportPushClick(appId, msgid, 2, 0, (byte) 2);
            	}
            	else if(strPosId != null && strPosId.equals("2")){
                	PushMessageManager.getInstance().reportPushClick(appId, msgid, 2, 0, (byte) 3);
            	}
            	else{
                	PushMessageManager.getInstance().reportPushClick(appId, msgid, 2, 0);
            	}
            }
       }
    }
    
    private boolean hasVideoUrl( Intent i )
    {
    	return (i.getStringExtra("VIDEO_URL") != null);
    }
    
    /**
     * Builds a download task from the video extras and passes it to the scheduler's player with
     * the main activity. A missing length gives -1, and VIDEO_TYPE is passed both as the player
     * type and in task.maxRetries.
     */
    private void playVideo( Intent i )
    {
        String url = i.getStringExtra("VIDEO_URL");
        String referUrl = i.getStringExtra("VIDEO_REFER_URL");
        String title = i.getStringExtra("VIDEO_TITLE");
        int length = i.getIntExtra("VIDEO_LENGTH", -1);
        int type = i.getIntExtra("VIDEO_TYPE", -1);

        DownloadTask task = new DownloadTask();
        task.name = url;
        task.label = title;
        task.totalSize = length;
        task.hash = null;
        task.maxRetries = type;
        
        DownloadManager manager;
        synchronized (BrowserEngine2.getInstance()) {
            manager = DownloadManager.getDefaultInstance();
        }
        manager.getScheduler().playVideo(FunctionWindowManager.getInstance().getMainActivity(), title, referUrl,
                type, task, null);
    }

    private boolean isInternalBack( Intent i )
    {
    	return i.getBooleanExtra("internal_back", false);
    }
    
    /**
     * Treats the last path segment as a window id. For example, a URL ending in /1003 activates
     * window 1003 after hiding the multi-window view if it is showing, while /abc, a trailing
     * slash, or an id below 1000 activates nothing. A current tab is ensured in every case.
     */
    private void handleTrailingId(String url)
    {
    	int windowId = 0;
    	try {
    		if ( !TextUtils.isEmpty(url)){
	           int lastIndexOf = url.lastIndexOf('/');
	           if ( lastIndexOf != -1 )
	           {
	               String substring = url.substring(lastIndexOf + 1);
	               windowId = Integer.parseInt(substring);
	           }
    		}
    	} catch (Exception e) {}
           
        if ( windowId >= 1000 )
        {
        	if ( WindowController.isShowing() )
        	{
        		WindowController.getInstance().hide();
        	}
        	
        	TabWindowManager.getInstance().activateWindowById(windowId);
        }
    	
    	BrowserEngine2.getInstance().ensureCurrentTab();
    }
    
    /**
     * Without ExtraUrlList nothing happens, not even tip clearing. Open type 0 or 1 posts every
     * URL as a page and logs N180 or N181; type 2 adds tip messages and shows the current message
     * list; any other type only clears.
     */
    private void handleShare( Intent i )
    {
    	int intExtra = i.getIntExtra("share_open_type", -1);
        ArrayList extraUrlList = (ArrayList) i.getSerializableExtra("ExtraUrlList");

        if (extraUrlList == null)
            return;
        
        int iShareType = i.getIntExtra("share_msg_type", -1);
        // Share tips are kept when share_open_page is true; the pending share push message is
        // cleared either way.
        if (!i.getBooleanExtra("share_open_page", false))
        {
        	ShareManager.getInstance().clearTips(iShareType);
        }
        
        PushMessageManager.getInstance().clearShareMessage(iShareType);
                
        if (intExtra == 1 || intExtra == 0)
        {
        	BrowserEngine2.getInstance().postMultiPages(extraUrlList, iShareType);
        	if(intExtra == 1){
               StatManager.getInstance().statEvent("N181");
        	}else if(intExtra == 0){
        	   StatManager.getInstance().statEvent("N180");
        	}
        }
        else if (intExtra == 2)
        {
        	ShareManager.getInstance().addTipShowMsg(extraUrlList);
            List<ShareItem> msgList = ShareManager.getInstance().getCurMsgList();
            FileListManager.getInstance().showMessages(msgList);
            StatManager.getInstance().statEvent("N178");
        }
    }

    /**
     * Fallback routing for the web, qb or local-file URLs that handleIntent passes on. Branches
     * are tried in order: local file, function URL, current-window URL, VIDEO_URL extra, and
     * otherwise a full page open followed by download handling.
     */
    private void routeIntent(Intent intent, int intentType, String url, String downloadUrl,
            String downloadCookie, String downloadFileName, String downloadMimeType,
            boolean bForceDownload, String action, String type, int loginType, String pid,
            byte fromWhere)
    {
        // 处理本地文件打开
        if (UrlUtils2.isLocalFileIntent(url, type))
        {
            handleFileOpen(intent, type);
        }
                    
        else if( UrlUtils2.isFunctionUrl(url) ){
            FunctionUrlHandler.handleUrl(url, intent);
        }

        //使用当前窗口打开
        else if (UrlUtils2.isCurrentWindowUrl(url)) {
            loadUrlInCurrent(url);
        }

        // 处理视频URL
        else if (hasVideoUrl(intent))
        {
            playVideo(intent);
        }

        // 其他处理
        else {
            // A negative origin becomes 0 in the foreground or 9 in the background, and intentType
            // 1 forces 12. Then loginType 7, 13 or 24 overrides the origin and may set pid. Later
            // checks overwrite earlier ones, so the packagename query parameter has the final say;
            // for example, loginType 13 followed by the third listed package keeps origin 111 but
            // replaces the pid.
            byte intFromWhere = fromWhere;

            if(intFromWhere<0)
            {
                if(FunctionWindowManager.getInstance().getAppState() == FunctionWindowManager.ApplicationState.foreground)
                {
                    intFromWhere = 0;
                }else{
                    intFromWhere = 9;
                }
            }

            if( intentType == 1 )
            {
                intFromWhere = 12;
            }

            switch (loginType) {
                case 7:
                    intFromWhere = 37;
                    break;
                case 13:
                    intFromWhere = 111;
                    pid = "50079";
                    break;
                case 24:
                    intFromWhere = 38;
                    pid = "10318";
                    break;
                default:
                    break;
            }

            if (UrlUtils2.getQueryValue(getDataUrl(intent), "backParm").startsWith("weixin")) {
                intFromWhere = 38;
                pid = "10318";
            }else if(pid !=null && pid.equalsIgnoreCase("notification")){
                intFromWhere = 41;
            }
            
            String packagename = UrlUtils2.getQueryValue(getDataUrl(intent), "packagename");
            if(!TextUtils.isEmpty(packagename)){
            	if(TextUtils.equals(packagename, "com.tencent.mm")){
            		intFromWhere = 38;
                    pid = "10318";
            	}
            	else if(TextUtils.equals(packagename, "com.tencent.mobileqq")){
                    pid = "50079";
            		intFromWhere = 111;
            	}
            	else if(TextUtils.equals(packagename, "com.qzone")){
            		pid = "10494";
            	}
            }
            
	        BrowserBackModel model = null;
	        
	        // A backType extra picks the model directly: 0 shortcut, 1 default, 2 channel, and any
	        // other value leaves it null. Without the extra, the channel configuration decides
	        // from ChannelID and PosID.
	        if( intent.hasExtra("backType") )
	        {
	        	switch (intent.getIntExtra("backType", -1))
	        	{
	        		case 0:
	        			model = new ShortcutBackModel();
	        			break;
	        			
	        		case 1:
	        			model = new DefaultBackModel();
	        			break;
	        		
	        		case 2:
	        			model = new ChannelBackModel();
	        			break;
	        		
	        		default:
	        			break;
	        	}
	        }else
	        {
	            String channelID = intent.getStringExtra("ChannelID");
	            String posId     = intent.getStringExtra("PosID");

                if (BrowserBackModel.ChannelConfig.getInstance().matches(channelID, posId)) {
                    model = new ChannelBackModel();
                } else {
                    model = new DefaultBackModel();
                }
	        }
	        
	         // With a pid, the request uses open type 12 and carries the pid; without one, the
	         // open type comes from the action, and the origin becomes 124 when tbsKeepReading is
	         // set. Both branches clear internalOpen, while dispatchByFlag and openUrlInBrowser
	         // set it.
	         if (!TextUtils.isEmpty(pid)) {
	             new OpenRequest(url).setOpenType(12).setBackModel(model).setFromWhere(intFromWhere).setPid(pid).setExtras(intent.getExtras()).open();
	             BrowserBootManager.getInstance().bootState.internalOpen = false;
	         } else {
	        	 byte openFrom = intent.getBooleanExtra("tbsKeepReading", false) ? (byte) 124 : intFromWhere;
	             new OpenRequest(url).setOpenType((int) getFromByAction(action)).setBackModel(model).setFromWhere(openFrom).setExtras(intent.getExtras()).open();
	         	 BrowserBootManager.getInstance().bootState.internalOpen = false;
	         }

           // Download handling follows the open request, and its own work is posted to the main
           // looper, so it runs after the open request has been issued.
           handleDownloadUrl(intent, url, downloadUrl, downloadCookie, downloadFileName, downloadMimeType, bForceDownload);
        }
    }
    
    /**
     * Handles intents flagged internal_back by their origin byte: 4 passes the URL on and then
     * opens it, 30 is Wi-Fi login, 33 activates a window by trailing id, and 32 is a push. Any
     * other value opens the URL with the shortcut back model, uses origin 41 for the notification
     * pid and 0 for a negative origin, and sets internalOpen.
     */
    private void dispatchByFlag(Intent intent, byte bFlag, String url, String action, String pid)
	{
		if(bFlag == 4)
		{
			handleViewInWindow( url, action );
			BrowserEngine2.getInstance();
			new OpenRequest(url).setOpenType((int) getFromByAction(action)).setFromWhere(bFlag).setExtras((Bundle) null).open();
		}
		else if (bFlag == 30) {
			handleWifiLogin(intent, url);
		}
		else if (bFlag == 33) // 显示更多窗口的请求
		{
			handleTrailingId( url );
		}
		else if (bFlag == 32) // push的请求
		{
			handlePush( intent, url );
		}
		else
		{
            byte intFromWhere = bFlag;

            if (pid != null && pid.equalsIgnoreCase("notification")) {
                intFromWhere = 41;
            } else if (intFromWhere < 0) {
                intFromWhere = 0;
            }

			if (!TextUtils.isEmpty(pid)) {
				new OpenRequest(url)
						.setOpenType(12)
						.setBackModel(new ShortcutBackModel())
						.setFromWhere(intFromWhere)
						.setPid(pid)
						.setExtras(intent.getExtras())
						.open();
	         	BrowserBootManager.getInstance().bootState.internalOpen = true;
			} else {
				new OpenRequest(url)
						.setOpenType((int) getFromByAction(action))
						.setBackModel(new ShortcutBackModel())
						.setFromWhere(intFromWhere)
						.setExtras(intent.getExtras())
						.open();
                BrowserBootManager.getInstance().bootState.internalOpen = true;
			}
		}
	}
    
    /**
     * A true wifilogin extra opens the Wi-Fi login page with origin 30 and logs AHNG103; otherwise
     * the Wi-Fi login manager is re-enabled with state 0 and AHNG105 is logged.
     */
    private void handleWifiLogin(Intent i, String url ) {
		boolean isShow = i.getBooleanExtra("wifilogin", false);
		if (isShow) {
			BrowserEngine2.getInstance();
			new OpenRequest("http://res.browser.example/comm_res/wifi.html").setOpenType(1).setFromWhere((byte) 30).setExtras((Bundle) null).open();
			StatManager.getInstance().statEvent("AHNG103");
		}
		else {
			WifiLoginManager.getInstance().setEnabled(true);
			WifiLoginManager.getInstance().setState(0);
			StatManager.getInstance().statEvent("AHNG105");
		}
	}

    /**
     * Loads the stripped URL into the current page; javascript URLs, or the lack of a current
     * page, mean nothing is loaded.
     */
    private void loadUrlInCurrent(String url)
    {
        String realUrl = UrlUtils2.getLaunchUrl(url);
        if (!UrlUtils.isJavascript(realUrl))
        {
            WebPage page = BrowserEngine2.getInstance().getCurrentPage();
            if (page != null)
            {
                page.loadUrl(realUrl);
            }
        }
    }
    
    public void handleIntent(Activity activity,  Intent intent, int intentType)
    {	
        // A null intent is ignored.
        if(intent==null)
            return;

        // When the screen is not known to be ON, PowerManager is asked and the answer is stored.
        // With the screen off, the launch is logged with its URL and dropped, and windows are
        // resumed only if none were shown at screen-off. With the screen on but the keyguard
        // active, it is logged and handling continues. Once ON is stored, later calls skip these
        // checks until a screen-off broadcast.
        if (this.screenState != ScreenState.ON) {

            // 注册的广播还在处理中，查一下当前屏幕状态
            PowerManager keymgr = (PowerManager) AppContext.getAppContext().getSystemService(Context.POWER_SERVICE);
            this.screenState = keymgr.isScreenOn() ? ScreenState.ON : ScreenState.OFF;

            if (this.screenState != ScreenState.ON) {
                // 屏幕灭了却收到了外部调用，上报后不处理
                HashMap<String, String> infos = new HashMap<String, String>();
                infos.put("key_url", getUrl(intent));
                infos.put("ScreenState", "Off_Confirm");

                StatManager.getInstance().statEvent("SuspiciousUrlOnBoots", infos);

                if (!this.wasWindowShownOnScreenOff) {
                    FunctionWindowManager.resumeWindows();
                }
                
                return;
            }

            // 屏幕亮着但仍处于锁屏状态，上报
            if (this.screenState == ScreenState.ON) {
                KeyguardManager keygrd = (KeyguardManager) AppContext.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
                if (keygrd.inKeyguardRestrictedInputMode()) {
                    HashMap<String, String> infos = new HashMap<String, String>();
                    infos.put("key_url", getUrl(intent));
                    infos.put("ScreenState", "On_Locked");

                    StatManager.getInstance().statEvent("SuspiciousUrlOnBoots", infos);
                }
            }
        }

        byte fromWhere = getFromWhere(intent);
        Bundle bd = intent.getExtras();
        String pid = null;
        if (bd != null) {
            pid = bd.getString("KEY_PID");
        }

        // Shortcut-pid launches always use origin 23, whatever fromWhere the intent carried.
        if(pid !=null && pid.equalsIgnoreCase("baidushortcut")){
            fromWhere = 23;
        }

        getDataUrl(intent);

        String channelId = intent.getStringExtra("ChannelID");
        // A non-empty ChannelID is recorded as the current referrer before any routing runs.
        if (!TextUtils.isEmpty(channelId)) {
            QuaExtendInfo.setCurrentREF(channelId);
        }
        
        String url = getUrl(intent);
        // The download fields come from the launch parameters; a forced download needs
        // forcedownload to be exactly 1.
        String downloadUrl = getIntentParam(intent, "downloadurl");
        String downloadCookie = getIntentParam(intent, "downloadcookie");
        String downloadFileName = getIntentParam(intent, "downloadfilename");
        String downloadMineType = getIntentParam(intent, "downloadmimetype") ;
        boolean bForceDownload = (getIntParam(intent, "forcedownload") == 1);
        String action = intent.getAction();
        String type = intent.getType();
        int loginType = intent.getIntExtra("loginType", -1);
        
        String mSearchQuery = getSearchQuery(intent);        

        // Passthrough intents (type 5) skip entrance statistics and instead log a download-stat
        // record built from pkgName, taskUrl and source, then launch their target intent from the
        // same bundle.
        if( intentType != 5 )
        {
            reportEntranceStat(intent, bd, pid, url, mSearchQuery);
        }
        else
        {
            if (bd != null)
            {
                AppDownloadStatManager.StatRecord rec = new AppDownloadStatManager.StatRecord();
                rec.action = "4";
                rec.ext = "3";
                rec.packageName = bd.getString("pkgName");
                rec.url = bd.getString("taskUrl");
                rec.source = bd.getString("source");
                AppDownloadStatManager.getInstance().addRecord(rec);
            }
        }

        if (intentType == 5) {
            AppDownloadStatManager.getInstance().launchTargetIntent(bd);
        }
        else if(intentType == 7){
        	openInGameplayer(activity, intent, url);
    	}
        else if(intentType != FUNCTION_TYPE_BROWSER && intentType != FUNCTION_TYPE_FEATURE){
            if( UrlUtils2.isExternalSearchUrl(url) ){
                ExternalSearchHandler.handle(url);
            }else if(fromWhere == 27) {
                // 从系统Share接收到的请求
                handleShare( intent );
            }
            else if ((UrlUtils2.isWebUrl(url) || UrlUtils2.isQbUrl(url) || UrlUtils2.isLocalFileIntent(url, type)) && mSearchQuery==null)
            {
                // The bind-URL check runs first; after that, internal_back intents go to
                // dispatchByFlag, shortcut actions to openUrlInBrowser, and everything else except
                // type 6 to routeIntent.
                if (!handleBindUrl(fromWhere, url))
                {
                    if (isInternalBack(intent)) {
                        dispatchByFlag(intent, fromWhere, url, action, pid);
                    }
                    else if (isShortcutAction(action))// 处理SHORTCUT的调用
                    {
                        openUrlInBrowser( intent, fromWhere, url, action, pid);
                    }
                    else if( intentType != 6 ) {
                    	routeIntent( intent, intentType, url, downloadUrl, downloadCookie, downloadFileName, downloadMineType, bForceDownload, action, type, loginType, pid, fromWhere );
                    }
                }
            } else if (!"com.tencent.mttkankan.action.DONOTHING".equals(action)) {
            	// With no search keyword the URL itself is searched, so an intent whose data is a
            	// non-URL text such as weather searches for weather. When both are empty, nothing
            	// happens.
            	if(TextUtils.isEmpty(mSearchQuery))
            		mSearchQuery = url;	
                if (!TextUtils.isEmpty(mSearchQuery)) {
                    openSearch(intent, intentType, fromWhere, pid, mSearchQuery);
                }
            }
        }
        else if(pid !=null && pid.equalsIgnoreCase("baidushortcut")){
            // Browser and feature types with the shortcut pid start a separate activity from the
            // application context; the other browser and feature types go to FunctionUrlHandler
            // with the URL and the intent.
            Context context = AppContext.getAppContext();
            Intent baiduIntent = new Intent();
            baiduIntent.setClass(context, BaiduActivity.class);
            context.startActivity(baiduIntent);
        }
        else {
            FunctionUrlHandler.handleUrl(url, intent);
        }
    }

	private void openUrlInBrowser(Intent intent, byte fromWhere, String url, String action, String pid)
    {
    	// Reports the app id and an event key built from it: appId 5 with cmdID 2 gives
    	// AWND012_5_2, and missing ids give AWND012_-1.
    	int appId = intent.getIntExtra("appid", -1);
        int cmdId = intent.getIntExtra("cmdID", -1);
        reportAppId(appId);

        String strKey = "AWND012_" + appId;
        if (cmdId != -1) {
            strKey = strKey + "_" + String.valueOf(cmdId);
        }
        StatManager.getInstance().statEvent(strKey);
        
    	byte bFlag = fromWhere;
    	
    	// A negative origin becomes 23.
    	if( bFlag < 0 )
    	{
    		bFlag = 23;
    	}
    	
		if(TextUtils.isEmpty(pid))
		{
			// The open type comes from the action but becomes 33 when the current page is a native
			// novel page and the URL is content of the same novel kind. Both branches open
			// immediately without animation and set internalOpen.
			byte openType = getFromByAction(action);
			WebPage page = BrowserEngine2.getInstance().getCurrentPage();
			if (page instanceof NativePage && page != null) {
				String pageUrl = page.getUrl();
				// 小说页面内再打开小说链接时替换当前页
				if (pageUrl.startsWith("qb://ext/novel") && NovelUrlUtils.isNovelContentUrl(url)
						|| pageUrl.startsWith("qb://ext/cbnovel") && NovelUrlUtils.isCbNovelContentUrl(url)) {
					openType = 33;
				}
			}
            new OpenRequest(url).setOpenType((int) openType).setBackModel(new ShortcutBackModel()).setFromWhere(bFlag).setExtras(intent.getExtras()).setAnimated(false).openNow();
			BrowserBootManager.getInstance().bootState.internalOpen = true;
		}
		else
		{
			new OpenRequest(url).setOpenType(12).setBackModel(new ShortcutBackModel()).setFromWhere(bFlag).setPid(pid).setExtras(intent.getExtras()).setAnimated(false).openNow();
         	BrowserBootManager.getInstance().bootState.internalOpen = true;
		}
    }
        
    /**
     * 拉起浏览器搜索
     * @param intent
     * @param intentType
     * @param fromWhere
     * @param pid
     * @param query
     */
	private void openSearch(Intent intent, int intentType, byte fromWhere, String pid, String query) {
		// A negative origin becomes 80 for the tms search entrance, 12 for intentType 1, and
		// otherwise 42 for system web searches or 9; a non-negative origin is kept as it is.
		byte intSearchFrom = fromWhere;

		if (intSearchFrom < 0) {
			int iUrlFrom = "android.intent.action.WEB_SEARCH".equals(intent
					.getAction()) ? 42 : 9;
			if ("key_entrance_tmssearch".equals(intent.getStringExtra("key_entrance"))) {
				intSearchFrom = 80;
			} else if (intentType == 1) {
				intSearchFrom = 12;
			} else {
				intSearchFrom = (byte) iUrlFrom;
			}
		}

		String search_recog_name = intent != null ? intent.getStringExtra("search_recog_name") : "";
		String entrance_key;
		if( intent != null ) {
			entrance_key = intent.getStringExtra("key_entrance");
		} else {
			entrance_key = "";
		}

		// Login statistics are wanted unless the origin is 48 or the entrance is the notification
		// hotword search.
		boolean strangeNeedStatLogin = intSearchFrom != 48;
		if ( !StringUtils.isEmpty(entrance_key)
				&& entrance_key.equalsIgnoreCase("key_entrance_notification_search_hotword"))
		{
			strangeNeedStatLogin = false;
		}

		BrowserEngine2.getInstance().startSearch(query, intSearchFrom, 60, pid, strangeNeedStatLogin, search_recog_name);
	}

    public void openInGameplayer(Activity activity, Intent intent, String url){
    	// A null URL or activity returns without launching.
    	if(url == null || activity==null)
    		return;

		try {
			Intent urlIntent = null;
	        // The URL is parsed as an intent URI and then limited to this app's package with the
	        // BROWSABLE category. Clearing the component, and on SDK 15 and later the selector,
	        // means the target is resolved from data, package and category rather than from a
	        // class named in the URI. Failures to parse or launch are swallowed.
	        urlIntent = Intent.parseUri(url, 0);

	        urlIntent.setPackage("com.tencent.mttkankan");
	        urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
	        urlIntent.setComponent(null);

	        if (DeviceUtils.getSdkVersion() >= 15) {
	            urlIntent.setSelector(null);
	        }

			// The outside-launch flag and the caller's packagename query value travel to the game
			// player as extras.
			urlIntent.putExtra("com.tentent.mtt.external.gameplayer.EXTRA_FROM_OUTSIDE", true);

			String packagename = UrlUtils2.getQueryValue(getDataUrl(intent), "packagename");
			if(packagename != null)
				urlIntent.putExtra("com.tentent.mtt.external.gameplayer.EXTRA_PACKAGENAME", packagename);

	        activity.startActivity(urlIntent);

		} catch (Exception e) {
		}
    }

    /**
     * 根据url中的startNightMode、startFullscreenMode字段（true / false）
     * 决定日夜模式与全屏模式。
     */
	public void applyNightAndFullscreenMode(Intent i, boolean bApplyTheme)
	{
	    // A null data URL leaves both toggles unchanged and skips the theme step.
	    String dataUrl = getDataUrl(i);

	    if (dataUrl != null)
	    {
	        Map<String, String> map = UrlUtils2.getUrlParams(dataUrl);
	        // 处理外部调用设置夜间模式
	        if (map.containsKey("startNightMode"))
	        {
	            // Values are compared case-sensitively with true, so startNightMode=TRUE gives
	            // FALSE. An absent parameter resets the toggle to UNSET, so each call reflects
	            // only the current launch URL.
	            if (map.get("startNightMode").equals("true"))
	            {
	                this.nightMode = ToggleState.TRUE;
	            }
	            else
	            {
	                this.nightMode = ToggleState.FALSE;
	            }
	        }
	        else
	        {
	            this.nightMode = ToggleState.UNSET;
	        }

		// 全屏模式
		if (map.containsKey("startFullscreenMode"))
		{
			if (map.get("startFullscreenMode").equals("true"))
			{
				this.fullscreenMode = ToggleState.TRUE;
			}
			else
			{
				this.fullscreenMode = ToggleState.FALSE;
			}
		}
		else
		{
			this.fullscreenMode = ToggleState.UNSET;
		}
	        // The window theme is applied only when bApplyTheme is true; otherwise the toggles are
	        // just stored.
	        if (bApplyTheme == true)
	        	this.applyThemeToWindow();
	    }
	}

    /**
     * Adds or clears window flag 16 on the main activity, when one exists, according to the stored
     * hide-bottom setting, and then reapplies the current skin in either case.
     */
    public void applyThemeToWindow()
    {
        MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();

        if (mainActivity != null) {
            ScreenMetrics screenMetrics = ScreenMetrics.getInstance();
            if (BootSettings.getInstance().isHideBottom())
            {
                screenMetrics.addWindowFlags(mainActivity.getWindow(), 16);
            }
            else
            {
                screenMetrics.clearWindowFlags(mainActivity.getWindow(), 16);
            }
        }

        String currentSkin = BootSettings.getInstance().getSkin();

        BrowserSettingHelper.getInstance().applySkin(currentSkin, null, false, false);
    }

    /**
     * 处理屏幕亮灭广播
     */
    @Override
    public void onBroadcastReceiver(Intent intent)
    {
    	// Screen-off stores OFF together with whether a function window was shown at that moment;
    	// screen-on stores ON; any other broadcast is ignored.
    	if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
    	{
    		screenState = ScreenState.OFF;
    		wasWindowShownOnScreenOff = FunctionWindowManager.getInstance().isWindowShown();
    	}
    	else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
    	{
    		screenState = ScreenState.ON;
    	}
    }    
    
	/**
	 * Copies the boot manager's queued intents, clears the queue, and then passes the copy to the
	 * push manager, so the handed-over list is independent of the emptied queue; any exception is
	 * swallowed.
	 */
	public static void flushPendingPushMessages() {
		try{
			ArrayList pending = new ArrayList(BrowserBootManager.getInstance().intentQueue);
			BrowserBootManager.getInstance().intentQueue.clear();
			PushMessageManager.getInstance().handlePendingIntents(pending);
		} catch (Exception e) {}
	}
}
