/*
 * Builds the browser's WUP requests for login, preferences, bind verification and the id-center
 * report, takes their results through the IWUPRequestCallBack methods, and applies what the server
 * returns to AppSettings and the other settings stores. A single lazily created instance holds the
 * shared state: the preference request's in-flight flag and callback, the pending-login flag, the
 * IP-list throttle and one Timer task for account token refresh. Lifecycle calls such as load,
 * requestLogin and reportDailyIfDue hand numbered request sets to WupRequestScheduler. Those
 * requests come back by type code to onWUPTaskSuccess or onWUPTaskFail. Preferences are applied as
 * one batch, and gray-control entries are resolved against the first hex digit of the GUID before
 * listeners hear of them.
 */
package com.tencent.mtt.base.wup;

import MTT.IDCenterIdStruct;
import MTT.IDCenterTokenStruct;
import MTT.LoginReq;
import MTT.LoginRsp;
import MTT.PluginInfoNew;
import MTT.PluginRspNew;
import MTT.PreferencesKeyValue;
import MTT.PreferencesReq;
import MTT.PreferencesRsp;
import MTT.ReportInformation;
import MTT.SearchItemRsp;
import MTT.VerifyBindInfoReq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.DesUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppBuildInfo;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.net.NetworkUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatPvRecorder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.ClientInfoUtils;
import com.tencent.mtt.base.utils.CryptoHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.boot.startup.WupRequestScheduler;
import com.tencent.mtt.browser.WupBinder;
import com.tencent.mtt.browser.account.AccountConst;
import com.tencent.mtt.browser.account.TokenRefresher;
import com.tencent.mtt.browser.account.listener.TokenRefreshListener;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.hotword.HotWordManager;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.notification.ResidentNotification;
import com.tencent.mtt.browser.push.tips.PushCommandHandler;
import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.setting.prefs.MediaPrefs;
import com.tencent.mtt.browser.setting.prefs.PushSettings;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.shortcut.ShortcutManager;
import com.tencent.mtt.browser.shortcut.ShortcutHelper;
import com.tencent.mtt.browser.video.config.VideoBarrageConfig;
import com.tencent.mtt.external.beacon.BeaconReporter;
import com.tencent.mtt.external.market.inhost.MarketSettings;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静静的对WUP请求进行分析、执行、补充等
 */
public class WupRequestManager implements IWUPRequestCallBack, AppLifecycleListener,
		TokenRefreshListener {
    /* schudule with timer */
    private final static long DAY_REFRESH_INTERVAL = 3600 * 1000 * 2;
	/**
	 * Application context captured in the constructor; applyPreferences uses it to send the
	 * floating-window SHOW and HIDE broadcasts.
	 */
	private Context appContext;
	private static int     sVersion = 1;
	/**
	 * Keys of server-sent preference entries. applyPreferences compares each incoming key with
	 * these through isSameValue, an exact, case-sensitive match, so a key that differs only in
	 * case is ignored. ADR_GRAY_CTRL is the exception: any key that starts with it matches.
	 */
	private static String  gpuKey                          = "GPU";
	private static String  guessYourFavKey                 = "GUESS_YOUR_FAV";
	private static String  readerEmailTelCheckKey          = "READER_EMAIL_TEL_CHECK";
	private static String  readerPromotWxPbEnableKey       = "READER_PROMOT_WX_PB_ENABLE";
	private static String  readerPromotQmailEnableKey      = "READER_PROMOT_QMAIL_ENABLE";
	private static String  readerCreateWxShortcutEnableKey = "READER_CREATE_WX_SHORT_CUT_ENABLE";
	private static String  readerCreateQqShortcutEnableKey = "READER_CREATE_QQ_SHORT_CUT_ENABLE";
	private static String  wapUseQproxyKey                 = "WAP_USE_QPROXY";
	private static String  directUseAdblockKey             = "DIRECT_USE_ADBLOCK";
	private static String  enableSdkKey                    = "ENABLE_SDK";
	private static String  openWifiEncryptKey           = "OPEN_WIFI_ENCRYPT";
	private static String  androidVideoBarrageKey = "ANDROID_VIDEO_BARRAGE";				//	android视频弹幕开关
	private static String  androidConvertGetToPostKey = "ANDROID_CONVERT_GET_TO_POST"; 				//	GET转POST
	private static String  androidDynamicCanvasGpuKey = "ANDROID_DYNAMIC_CANVAS_GPU";					// 动态Canvas
	private static String  tbsPushRestartDelaytimeKey = "TBS_PUSH_RESTART_DELAYTIME";
	private static String  androidJsonSizeForPvKey = "ANDROID_JSON_SIZE_FOR_PV";
	private static String  dowloadSizeThresholdKey = "DOWLOAD_SIZE_THRESHOLD";
    private static String  androidLogKey = "ANDROID_LOG";
    private static String  androidUploadFileKey = "ANDROID_UPLOAD_FILE";
    private static String  androidNotificationShowKey = "ANDROID_NOTIFICATION_SHOW";
    private static String  testAndroidFloatingKey = "TEST_ANDROID_FLOATING";
    private static String  androidDesktopBaiduKey = "ANDROID_DESKTOP_BAIDU";
	private static String  androidBaiduappDesktopBaiduKey = "ANDROID_BAIDUAPP_DESKTOP_BAIDU";
	private static String  androidDesktopBaiduIconTypeKey = "ANDROID_DESKTOP_BAIDU_ICON_TYPE";
	private static String  enableDnsToLocalhostQproxyKey = "ENABLE_DNS_TO_LOCALHOST_QPROXY";
	private static String  videoSameLayerKey = "VIDEO_SAME_LAYER";
	private static String  sdkVideoSameLayerKey = "SDK_VIDEO_SAME_LAYER";
	private static String  admGrayCtrlKey = "ADR_GRAY_CTRL";
	private static String  enableQua2Key = "ENABLE_QUA2";
	private static String  androidEnableShowUserPointsKey = "ANDROID_ENABLE_SHOW_USER_POINTS";
	private static String  preferenceDefaultBrowserKey = "PREFERENCE_DEFAULT_BROWSER";
	private static String  androidShotcutBaiduNativeKey = "ANDROID_SHOTCUT_BAIDU_NATIVE";
	private static String  androidMoneyappDlgIntervalKey = "ANDROID_MONEYAPP_DLG_INTERVAL";
	private static String  androidDownloadDlgP3TimeoutKey = "ANDROID_DOWNLOAD_DLG_P3_TIMEOUT";
	private static String  androidDevicesnifferSwitchKey = "ANDROID_DEVICESNIFFER_SWITCH";
	private static String  videoDefaultScreenKey = "VIDEO_DEFAULT_SCREEN";
	private static String  androidProfileFrequencyKey = "ANDROID_PROFILE_FREQUENCY";
	private static String  enableQuaKey = "ENABLE_QUA";
	private static String  tbsInfoUploadArgumentsKey = "TBS_INFO_UPLOAD_ARGUMENTS";
	public static String androidEnablePageExceptionRecordKey = "ANDROID_ENABLE_PAGE_EXCEPTION_RECORD";
	public static String androidEnablePageExceptionUpToServerKey = "ANDROID_ENABLE_PAGE_EXCEPTION_UP_TO_SERVER";
	public static String androidEnableLocalServerKey = "ANDROID_ENABLE_LOCAL_SERVER";
	public static String androidEnableGameProcessSandboxKey = "ANDROID_ENABLE_GAME_PROCESS_SANDBOX";
	private static String preferenceTypeStopOomReportKey = "PREFERENCE_TYPE_STOP_OOM_REPORT";
	private static String androidFixTimeoutExceptionKey = "ANDROID_FIX_TIMEOUT_EXCEPTION";
	private static String androidDnsTtlKey = "ANDROID_DNS_TTL";
	private static String androidFeedsImageSuccessReportKey = "ANDROID_FEEDS_IMAGE_SUCCESS_REPORT";
	private static String androidEnableHomepagePartySitesKey = "ANDROID_ENABLE_HOMEPAGE_PARTY_SITES";
	private static String androidEnableServerKey = "ANDROID_ENABLE_SERVER";
	private static String androidAccountEnableUsercenterSidKey = "ANDROID_ACCOUNT_ENABLE_USERCENTERSID";
	private static String androidOpenBaiduyunKey = "ANDROID_OPEN_BAIDUYUN";						// 开启百度云
	private static String androidMarketSearchUseSocketKey = "ANDROID_MARKET_SEARCH_USE_SOCKET";
	private static String androidWifiCacheTimeKey = "ANDROID_WIFI_CACHE_TIME";
	private static String androidWifiSdkEnableStrKey = "ANDROID_WIFI_SDK_ENABLE_STR";
	private static String preferenceTypeWifiGrayKey = "PREFERENCE_TYPE_WIFI_GRAY";
	private static String preferenceTypeWifiUserExperienceAssure4PelmelixKey = "PREFERENCE_TYPE_WIFI_USER_EXPRIENCE_ASSURE_4_PELMELIX";	// 用户体验保障 tms
	private static String preferenceTypeWifiGjPromotionControlKey = "PREFERENCE_TYPE_WIFI_GJ_PROMOTION_CONTROL";	// 极速版推广控制
	private static String preferenceTypeWifiLoginPageAutoShowControlKey = "PREFERENCE_TYPE_WIFI_LOGIN_PAGE_AUTO_SHOW_CONTROL";	// 是否动态下发自动弹窗控制
	
	/**
	 * Static, so it spans the whole process: the first deferred IP-list request waits 60 s, and
	 * every later deferral waits 300 s.
	 */
	private static boolean firstIpDelay = true;
    /**
     * Read once in the constructor from BrowserFlags value 2097152, which the browser process then
     * clears; the static copy keeps the value for createLoginReq after the flag itself is gone.
     */
    private static boolean flagEnabled = false;

	/**
	 * Wall-clock time of the last successful login, seeded with the construction time;
	 * reportDailyIfDue measures 24 hours from it.
	 */
	private long lastLoginTime = -1;
	/**
	 * Callback of the latest requestPreferences call that actually sent a request; each such call
	 * replaces it, and type-10 results are reported to it.
	 */
	private TaskCallback taskCallBack = null;
	/**
	 * Runs on the main looper and delivers the deferred IP-list messages posted by scheduleIpList.
	 */
	private Handler handler = new MainHandler();
	private static WupRequestManager instance = null;
	private static Object instanceLock = new Object();
	/**
	 * Set once load has scheduled the boot set (type 0), so later load calls skip scheduling it
	 * again.
	 */
	private boolean loadedFlag = false;
	/**
	 * Login type for the next request built by getLoginRequest; it stays 0 until setLoginType is
	 * called.
	 */
	private byte loginType = 0;
	/**
	 * True from requestLogin until load runs; while it is set, onWebCoreReady and reportDailyIfDue
	 * retry the login.
	 */
	public boolean loginPending = false;

	/**
	 * The one pending token-refresh task; scheduleRefresh cancels it before scheduling a new one,
	 * all under timerLock.
	 */
	private TimerTask refreshTask = null;
	private Object timerLock = new Object();
	private Timer timer = null;
	/**
	 * Gate for apnType 3 in refreshAccountToken; it stays false unless set from outside this
	 * class.
	 */
	public boolean bindVerifyEnabled = false;
	/**
	 * Set after a delayed applyIpConfig retry has run; once it is true, calls made with an invalid
	 * GUID stop posting retries.
	 */
	boolean ipListLoaded = false;

	/**
	 * Listeners per preference key, guarded by listenerLock; notifyListeners returns at once while
	 * the map is null or empty.
	 */
	private HashMap<String, ArrayList<ValueListener>> listenerMap = null;
	private Object listenerLock = new Object();
    
	/**
	 * Guards the preference request: set when one is built and cleared when its type-10 result
	 * arrives, so only one is outstanding at a time.
	 */
	private boolean requestInFlight = false;
	/**
	 * APN type and monotonic timestamp of the last IP-list call that got past the throttle in
	 * scheduleIpList.
	 */
	private int     lastApn = 0;
	private long    lastIpRequestNanos = System.nanoTime();
    /**
     * 15 seconds in nanoseconds (15 × 10^9). It is compared with System.nanoTime differences,
     * which wall-clock changes do not affect.
     */
    private final long ipRequestIntervalNanos = 15L * 1000L * 1000L * 1000L; 
    
	/**
	 * Message code of the deferred IP-list send; arg1 carries the APN type and arg2 is 1 for
	 * proxy-only.
	 */
	private static final int IP_LIST_MSG = 1;
    
	/**
	 * Receives a key/value pair resolved by applyIpConfig. It is called on the thread applying the
	 * preferences while listenerLock is held, so a listener runs with that lock taken.
	 */
	public static interface ValueListener{
		public void onValueChanged(String key, String value);
	}
	
	/**
	 * Captures the context, snapshots the static flag and starts the daily-report clock now. Only
	 * the browser process clears the flag and registers a WupBinder as QBServiceProxy's local
	 * service; other processes leave the flag untouched.
	 */
	private WupRequestManager() {
		appContext = AppContext.getContext();
		flagEnabled = BrowserFlags.hasFlag(2097152);
		lastLoginTime = System.currentTimeMillis();
        if (ThreadUtils.isQQBrowserProcess(appContext)
                && flagEnabled)
        {
            BrowserFlags.clearFlag(2097152);
        }
        
        if (ThreadUtils.isQQBrowserProcess(appContext)) {
            QBServiceProxy.getInstance(appContext).setLoacalService(new WupBinder());
        }
    }

    /**
	 * 应用云端下发的配置
	 */
    private void applyPreferences(WUPResponseBase response) {
		// A null response or a missing "rsp" ends the method before any setting is touched, so the
		// stored update time and md5 stay as they were for the next request.
		if (response == null) {
			return;
		}

		PreferencesRsp preferencesRsp = (PreferencesRsp) response
				.get("rsp");
        if (preferencesRsp == null) {
			return;
		}

		ArrayList<PreferencesKeyValue> preferencesKeyValues = preferencesRsp.keyValues;

		// The loop runs between setScreenLocked(true) here and setScreenLocked(false) plus
		// commitAndReset at the end, so the whole batch is committed once.
		AppSettings appSettings = AppSettings.getInstance();
		appSettings.setScreenLocked(true);

		// Each entry goes to the first branch whose key matches. Most boolean switches become true
		// only for the exact string "1", so "0", "true" or an empty string all turn them off. Keys
		// with no branch fall through with no effect.
		for (PreferencesKeyValue keyValue : preferencesKeyValues) {
			// Switching the GPU setting is also reported as stat key N230, whatever the value.
			if (isSameValue(keyValue.key, gpuKey)) {
			    BootSettings.getInstance().setGpu(
						StringUtils.isStringEqual(keyValue.value, "1") ? true
								: false);
				StatManager.getInstance().reportKey("N230");
			}
			else if (isSameValue(keyValue.key, wapUseQproxyKey)) {
				appSettings
						.setCanUseQproxyUnderProxy(StringUtils.isStringEqual(keyValue.value, "1") ? true
								: false);
			}
			else if (isSameValue(keyValue.key, directUseAdblockKey)) {
				appSettings
						.setCanUseAdblockUnderDirect(StringUtils.isStringEqual(keyValue.value, "1") ? true
								: false);
			}
			else if (isSameValue(keyValue.key, guessYourFavKey)) {
                MediaPrefs.getInstance().setMyVideoShowGuess(
						StringUtils.isStringEqual(keyValue.value, "1") ? true
								: false);
			}
			else if (isSameValue(keyValue.key, readerEmailTelCheckKey)) {
				appSettings
						.setBoolean(
								"key_reader_email_tel_check_enable",
								StringUtils.isStringEqual(keyValue.value, "1") ? true
										: false);
			}
			else if (isSameValue(keyValue.key, readerPromotWxPbEnableKey)) {
				appSettings.setBoolean(
						"key_promote_wx_pb_enable",
						StringUtils.isStringEqual(keyValue.value, "1") ? true
								: false);
			}
			else if (isSameValue(keyValue.key, readerPromotQmailEnableKey)) {
				appSettings.setBoolean(
						"key_promote_qmail_enable",
						StringUtils.isStringEqual(keyValue.value, "1") ? true
								: false);
			}
			else if (isSameValue(keyValue.key, readerCreateQqShortcutEnableKey)) {
				appSettings
						.setBoolean(
								"key_reader_create_qq_shortcut_enable",
								StringUtils.isStringEqual(keyValue.value, "1") ? true
										: false);
			}
			else if (isSameValue(keyValue.key, readerCreateWxShortcutEnableKey)) {
				appSettings
						.setBoolean(
								"key_reader_create_wx_shortcut_enable",
								StringUtils.isStringEqual(keyValue.value, "1") ? true
										: false);
			}
			else if (isSameValue(keyValue.key, androidVideoBarrageKey)) {	//定制视频弹幕开关
				// The barrage switch takes an integer; a value that does not parse becomes 0.
				VideoBarrageConfig.setBarrageSwitch(StringUtils.parseInt(keyValue.value, 0));
			}
			else if(isSameValue(keyValue.key, androidConvertGetToPostKey)){//添加GET转POST的功能
				// Passed through as the raw string; AppSettings interprets it.
				appSettings.setCanConvertGetToPost(keyValue.value);
			}
			else if(isSameValue(keyValue.key, androidDynamicCanvasGpuKey)){	//动态Canvas
				appSettings.setCanUseDynamicCanvasGpu(StringUtils.isStringEqual(keyValue.value, "1") ? true : false);
			}
			//判断是否禁止上报oom
			else if(isSameValue(keyValue.key, preferenceTypeStopOomReportKey)) {
			    appSettings.setStopOomReport(StringUtils.isStringEqual(keyValue.value, "1") ? true : false);
			}
			else if(isSameValue(keyValue.key, tbsPushRestartDelaytimeKey)){
				// A value that is not an integer is dropped, and the previous delay stays.
				try {
					int value = Integer.parseInt(keyValue.value);
					appSettings.setTbsPushRestartDelay(value);					
				} catch (Exception e) {
				}
			}
			else if(isSameValue(keyValue.key, dowloadSizeThresholdKey) ){
				// Input that does not parse stores -1.0F rather than keeping the previous
				// threshold.
				appSettings.setDownloadSizeThreshold(StringUtils.parseFloat(keyValue.value, -1.0F));
			}
			else if(isSameValue(keyValue.key, androidNotificationShowKey)){
				// Starts as true, so a value that fails to parse still goes on to show the
				// notification below.
				boolean bHasNotification = true;
				try {
					int value = Integer.parseInt(keyValue.value);
					// A positive value is a show command identified by its number. If it equals
					// the stored cmdshowlast, continue skips the rest of this entry, so a repeated
					// command does nothing. Example: stored 3 and value "3" means the entry is
					// skipped; stored 2 and value "3" means 3 is written and the notification is
					// shown.
					if (value > 0) {
                        SharedPreferences msgSharedPref = MultiProcPrefs.getSharedPreferences(
                            AppContext.getContext(), "residentNotification",
                            Context.MODE_MULTI_PROCESS, false, true);
                        if (msgSharedPref.getInt("cmdshowlast", -1) == value)
                        {
                            continue;
                        }
                        
                        SharedPreferences.Editor editor = msgSharedPref.edit();
                        editor.putInt("cmdshowlast", value);
                        editor.commit();
                        
					} else {
						// Zero or a negative value hides the notification and resets cmdshowlast
						// to -1, so the next positive command is shown whatever its number.
						bHasNotification = false;
						SharedPreferences msgSharedPref = MultiProcPrefs.getSharedPreferences(AppContext.getContext(),"residentNotification", Context.MODE_MULTI_PROCESS, false, true);
						SharedPreferences.Editor editor = msgSharedPref.edit();
						editor.putInt("cmdshowlast", -1);
						editor.commit();
					}
				} catch (Exception e) {
				}
				// Written before the version checks below, which read the notification version to
				// choose what to show or cancel.
				GeneralPrefs.getInstance().setNotificationShow(bHasNotification);


               if(bHasNotification)
                {
                    // Version 2 shows the resident notification and version 4 the half
                    // notification, each only if AppSettings allows it; ResidentNotification.show
                    // runs for every version.
                    if(GeneralPrefs.getInstance().getNotificationVersion() == 2)
                    {
                        if(AppSettings.getInstance().isResidentNotificationAllowed()){
                            PushTipsManager.getInstance().showResidentNotification(GeneralPrefs.getInstance().getNotificationType());
                        }
                    }
                    else if(GeneralPrefs.getInstance().getNotificationVersion() == 4){
                        if(AppSettings.getInstance().isHalfNotificationAllowed()){
                            PushTipsManager.getInstance().showHalfNotification();
                        }
                    }
                   new ResidentNotification().show(AppContext.getContext(),true);
                }
                else
                {
                	// Cancelling mirrors the show side. For versions 0, 2 and 4 the hot-word
                	// notification is also cancelled, and its register flag is cleared in the
                	// shared multi-process settings.
                	if(GeneralPrefs.getInstance().getNotificationVersion() == 2){
                		PushTipsManager.getInstance().cancelResidentNotification();
                	}
                	if(GeneralPrefs.getInstance().getNotificationVersion() == 4){
                    	PushTipsManager.getInstance().cancelHalfNotification();
                    }
                    if(GeneralPrefs.getInstance().getNotificationVersion() == 2
                    	||GeneralPrefs.getInstance().getNotificationVersion() == 0
                    	||GeneralPrefs.getInstance().getNotificationVersion() == 4)
                    {
                        PushTipsManager.getInstance().cancelHotwordNotification();
                        SharedPreferences setting = MultiProcPrefs.getSharedPreferences(AppContext.getContext(), "mulit_process_public_settings", 
                            Context.MODE_MULTI_PROCESS, true, true);     
                        SharedPreferences.Editor ed = setting.edit();
                        ed.putBoolean("key_notification_hotword_register", false);
                        ed.commit();
                    }
                    		
                    // These two cancels run whatever the notification version, the one with id 83
                    // included.
                    ResidentNotification.cancel();
                    NotificationHelper.cancelNotification(AppContext.getContext(), 83);
                }
				
            } 
			else if (isSameValue(keyValue.key, testAndroidFloatingKey)){
				// The floating-window choice is stored first. Showing also requires that the user
				// has not closed the window, and the tip appears only when AppSettings holds the
				// notify token. Both broadcasts are limited to one target package with setPackage.
				boolean bNeedFloating = StringUtils.isStringEqual(keyValue.value, "1") ? true : false;
				PushSettings.getInstance().setFloatWindowOperation(bNeedFloating);
				if (bNeedFloating){
				  if(!PushSettings.getInstance().isFloatingClosed())
				  {
					  if(AppSettings.getInstance().isFloatWindowNotifyToken()){
							PushTipsManager.getInstance().showFloatingTips();
					    }
					  Intent intent = new Intent(
						"com.tencent.mtt.floatwindow.SHOW");
						intent.setPackage("com.tencent.mttkankan");
						appContext.sendBroadcast(intent);
				  }
			    }
				else{
					Intent intent = new Intent("com.tencent.mtt.floatwindow.HIDE");
					intent.setPackage("com.tencent.mttkankan");
					appContext.sendBroadcast(intent);
				}
			} 
            else if (isSameValue(keyValue.key, androidDesktopBaiduKey)) {
           		appSettings.setBoolean("key_baidu_need_create_desktop_icon", StringUtils.isStringEqual(keyValue.value, "1") ? true : false);
			}
			else if (isSameValue(keyValue.key, androidBaiduappDesktopBaiduKey)) {
				// Only the value "0" acts. The shortcut is created 3 s later on the BrowserEngine2
				// handler, and only if no shortcut exists, none is recorded as created, and the
				// checked package is installed.
				if (StringUtils.isStringEqual(keyValue.value, "0")){
					if (!ShortcutHelper.isShortcutCreated() && 
						!AppSettings.getInstance().getBoolean("key_baidu_create_desktop_icon", false)){
						boolean config = false;
					    if (PackageUtils.getInstalledPackageInfo("com.baidu.searchbox", AppContext.getContext()) != null){
					    	config = true;
						}
						if (config){
							Runnable run = new Runnable(){
								@Override
								public void run() {
									ShortcutManager.createBaiduShortcut();
								}
							};
		            		BrowserEngine2.getInstance().getHandler().postDelayed(run, 3000L);
						}
					}
				}
			}
			else if (isSameValue(keyValue.key, androidUploadFileKey)) {
				BrowserEngine2.getInstance().setUploadFileConfig(keyValue.value);

			}	
			else if(keyValue.key.startsWith(admGrayCtrlKey))
			{
				applyIpConfig(keyValue.value, appSettings);				
			}
			else if (isSameValue(keyValue.key, enableQua2Key))
			{
				// equalsIgnoreCase called on the literal is null-safe: a null value yields false
				// instead of throwing.
				appSettings.setBoolean("key_enable_qua_2", "1"
						.equalsIgnoreCase(keyValue.value));
			}
			else if (isSameValue(keyValue.key, "ANDROID_ENABLE_REPORT_DIRECT_URL")) {
				appSettings.setBoolean("key_is_direct_url_report_enabled", StringUtils.isStringEqual(keyValue.value, "1") ? true : false);
			}
			else if (StringUtils.isStringEqual(keyValue.key, "ANDROID_MARKET_SHOW_RECOMEND_DLG_INTERVAL")) {
				// These market settings parse with a fallback when the value does not parse: -1
				// for the interval, 1 for the strategy, 1 for the temp root and 255 for the
				// segment size.
				MarketSettings.getInstance().setRecommendDialogInterval(StringUtils.parseInt(keyValue.value, -1));
			}
			else if (StringUtils.isStringEqual(keyValue.key, "ANDROID_MARKET_SHOW_RECOMEND_DLG_STRATEGY")) {
				MarketSettings.getInstance().setRecommendDialogStrategy(StringUtils.parseInt(keyValue.value, 1));
			}
			else if (StringUtils.isStringEqual(keyValue.key, "MARKETTEMPROOT")) {
				MarketSettings.getInstance().setTempRoot(StringUtils.parseInt(keyValue.value, 1));
			}
			else if (StringUtils.isStringEqual(keyValue.key, "ANDROID_APP_MARKET_RECOMMEND_PROF")) {
				appSettings.setString("key_app_market_recomment_prof", keyValue.value);
			}
			else if (StringUtils.isStringEqual(keyValue.key, "ANDROID_APK_DETECT_SEGMENT_SIZE")) {
				appSettings.setApkDetectSegmentSize(StringUtils.parseInt(keyValue.value, 255));
			}
			else if (isSameValue(keyValue.key, androidMoneyappDlgIntervalKey)) {
				// The value is in days and is stored in seconds: "3" becomes 3 × 24 × 60 × 60 =
				// 259,200. Empty or non-numeric values leave the setting unchanged.
				if (!TextUtils.isEmpty(keyValue.value)) {
					try {
						long getSecond = Long.parseLong(keyValue.value);
						long second = getSecond * 24 * 60 * 60;
						appSettings.setLong("key_preference_guanjian_dlg_show_interval", second);
					} catch (Exception e) {
					}
				}
			}
			else if (isSameValue(keyValue.key, androidJsonSizeForPvKey)) {
				if (!TextUtils.isEmpty(keyValue.value)) {
					try {
						appSettings.setJsonSizeForPv(Integer.parseInt(keyValue.value));
					} catch (Exception e) {
					}
				}
			}
			else if (isSameValue(keyValue.key, androidEnableShowUserPointsKey)) {
				if (!TextUtils.isEmpty(keyValue.value)) {
				    // Only the exact value "1" enables the points entrance and any other non-empty
				    // value disables it; an empty value leaves the setting unchanged.
				    boolean enablePoints = 
			            (isSameValue(keyValue.value, "1") ? true : false);
					appSettings.setBoolean("key_show_user_points_entrance_release", enablePoints);
				}
			}
			else if (isSameValue(keyValue.key, enableQuaKey)) {
				appSettings.setEnableQua("1".equalsIgnoreCase(keyValue.value));
			}
			else if (isSameValue(keyValue.key, preferenceDefaultBrowserKey)) {
				if (!TextUtils.isEmpty(keyValue.value)) {
					try {
						// Expects two integers separated by ';': "7;30" stores show day 7 and
						// dismiss day 30. Any other number of parts is ignored. A part that is not
						// an integer throws inside the try and skips the rest; if only values[1]
						// fails, the show day is already stored.
						String[] values = keyValue.value.split(";");
						if (values.length == 2) {
							appSettings.setInt("key_default_browser_show_day", Integer.valueOf(values[0]));
							appSettings.setInt("key_default_browser_dimiss_day", Integer.valueOf(values[1]));
						}
					} catch (Exception e) {
					}
				}
			}
			else if (isSameValue(keyValue.key, androidDownloadDlgP3TimeoutKey)) {
				if (!TextUtils.isEmpty(keyValue.value)) {
					try {
						// Non-numeric input is dropped, and the previous timeout stays.
						long value = Long.parseLong(keyValue.value);
						appSettings.setDownloadDlgP3Timeout(value);
					} catch (Exception e) {
					}
				}
			}
			else if (isSameValue(keyValue.key, androidDevicesnifferSwitchKey)) {
				if (!TextUtils.isEmpty(keyValue.value)) {
					try {
						// The value is wrapped as {"type":"cmd","info":value} and handed to
						// PushCommandHandler in the same form as a push command.
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("type","cmd");  
						jsonObj.put("info", keyValue.value);
						PushCommandHandler.getInstance().handleCommand(jsonObj.toString(), true);
					} catch (JSONException e) {
					}
				}
			}
			else if (isSameValue(keyValue.key, videoDefaultScreenKey)) {
				if (!TextUtils.isEmpty(keyValue.value)) {
                    // An empty value leaves the fullscreen default unchanged; otherwise only "1"
                    // turns it on.
                    boolean flag = (isSameValue(keyValue.value, "1") ? true : false);
                    AppSettings.getInstance(appContext).setVideoDefaultFullscreen(flag);
                }
			}
			// 迭代统计需求, 追加上报参数
			else if (StringUtils.isStringEqual(keyValue.key, tbsInfoUploadArgumentsKey)) {
				// Only stored here. After the loop, the tbs switcher and refresh flags decide
				// whether the real-time upload interval is refreshed.
				appSettings.setTbsInfoUploadArguments(keyValue.value);
			}
			else if (StringUtils.isStringEqual(keyValue.key, androidProfileFrequencyKey)) {
				appSettings.setProfileReportFrequency(keyValue.value);
			}
			else if (isSameValue(keyValue.key, enableQuaKey)) {
				appSettings.setEnableQua("1".equalsIgnoreCase(keyValue.value));
			}
			else if (isSameValue(keyValue.key, androidShotcutBaiduNativeKey))
			{
				appSettings.setShortcutBaiduNative("1".equalsIgnoreCase(keyValue.value));
			}
			else if (isSameValue(keyValue.key, androidEnableLocalServerKey))
			{
				appSettings.setLocalServerEnabled("1".equalsIgnoreCase(keyValue.value));
			}
			else if (isSameValue(keyValue.key, androidFixTimeoutExceptionKey))
			{
				// 不做处理
			}
			else if (isSameValue(keyValue.key, androidDnsTtlKey))
			{
				// Non-numeric TTL values are dropped. Long.valueOf(null) also throws
				// NumberFormatException, so a missing value is dropped too.
				try {
					appSettings.setLong("key_ttl_snd", Long.valueOf(keyValue.value));
				} catch (NumberFormatException e) {
				}
			}
			else if(isSameValue(keyValue.key, androidFeedsImageSuccessReportKey))
			{
                MediaPrefs.getInstance().setHomeFeedsImageSuccessReport(
                        StringUtils.isStringEqual(keyValue.value, "1") ? true: false);
			}
			else if(isSameValue(keyValue.key, androidEnableHomepagePartySitesKey))
			{
				appSettings
						.setBoolean("key_home_party_site_enable", 
								StringUtils.isStringEqual(keyValue.value, "1") ? true:false);
			}
			else if(isSameValue(keyValue.key, androidEnableServerKey))
			{
				// The raw value is handed to WupServerManager.setServerConfig unparsed.
				WupServerManager.setServerConfig(keyValue.value);
			}
			else if(isSameValue(keyValue.key, androidAccountEnableUsercenterSidKey))
			{
				appSettings.setAccountSidEnable(StringUtils.isStringEqual(keyValue.value, "1"));
			}
			else if (isSameValue(keyValue.key, androidOpenBaiduyunKey))
			{
				appSettings.setBaiduyunEnable(StringUtils.isStringEqual(keyValue.value, "1"));
			}
			else if (isSameValue(keyValue.key, androidEnableGameProcessSandboxKey))
			{
				appSettings.setGameProcessSandbox("1".equalsIgnoreCase(keyValue.value));
			}
			else if (isSameValue(keyValue.key, androidMarketSearchUseSocketKey))
			{
			    MarketSettings.getInstance().setSearchUseSocket(StringUtils.isStringEqual(keyValue.value, "1"));
			}
			else if (isSameValue(keyValue.key, androidWifiCacheTimeKey))
			{
			    // Falls back to 30 when the value does not parse.
			    appSettings.setLong("key_wifi_info_available_time", StringUtils.parseLong(keyValue.value,30L));
			}
			else if (isSameValue(keyValue.key, androidWifiSdkEnableStrKey))
			{
			    appSettings.setString("key_wifi_sdk_enable_str", keyValue.value);
			}
			else if (isSameValue(keyValue.key, preferenceTypeWifiGrayKey)) {
                // A positive integer enables the wifi entry and reports stat key AWNWF5_14, and
                // the exact string "0" disables it. Anything else, negative numbers included,
                // changes nothing.
                if (StringUtils.parseInt(keyValue.value, 0) > 0) {
                	AppSettings.getInstance().setBoolean("key_enable_wifi_entry", true);
                	
                    int iGrayStatus = AppSettings.getInstance().getInt("key_enable_wifi_gray", -1);
                    if (iGrayStatus == -1) {
                    }
	                //更新灰度发放，则灰度名单上报
	                StatManager.getInstance().reportKey("AWNWF5_14");
                } else if (StringUtils.isStringEqual(keyValue.value, "0")) {
                	AppSettings.getInstance().setBoolean("key_enable_wifi_entry", false);
                	
                    int iGrayStatus = AppSettings.getInstance().getInt("key_enable_wifi_gray", -1);
                    if (iGrayStatus == -1) {
                    }
                }
			}
			//用户体验保障tms
			else if (isSameValue(keyValue.key, preferenceTypeWifiUserExperienceAssure4PelmelixKey))
			{
				// Only "1" turns this on. The next two checks treat every value except "0" as on,
				// so an empty string enables them.
				if (StringUtils.isStringEqual(keyValue.value, "1")) {
                    AppSettings.getInstance().setBoolean("key_wifi_user_experience_assure_4_pelmelix", true);
                } else {
                    AppSettings.getInstance().setBoolean("key_wifi_user_experience_assure_4_pelmelix", false);
                }
			}
			//极速版推广控制
			else if (isSameValue(keyValue.key, preferenceTypeWifiGjPromotionControlKey))
			{
                if (StringUtils.isStringEqual(keyValue.value, "0")) {
                    AppSettings.getInstance().setBoolean("key_wifi_gj_promotion_control", false);
                } else {
                    AppSettings.getInstance().setBoolean("key_wifi_gj_promotion_control", true);
                }
			}
			//是否动态下发自动弹窗控制
			else if (isSameValue(keyValue.key, preferenceTypeWifiLoginPageAutoShowControlKey))
			{
                if (StringUtils.isStringEqual(keyValue.value, "0")) {
                    AppSettings.getInstance().setBoolean("key_wifi_login_enable_by_server", false);
                } else {
                    AppSettings.getInstance().setBoolean("key_wifi_login_enable_by_server", true);
                }
			}			
		}// end set down preference
		
		// When the switcher is on and the refresh is not yet marked, this marks the refresh and
		// sets the real-time interval from key_tbs_info_upload_argument_time, or 60 if that is
		// absent. Later batches skip it while the refresh flag stays set.
		if (appSettings.getBoolean("key_tbs_info_upload_argument_switcher", false) && !appSettings.getBoolean("key_tbs_info_upload_refresh", false)) {
			appSettings.setTbsInfoUploadRefresh(true);
			appSettings.setTbsInfoUploadRealTime(appSettings.getLong("key_tbs_info_upload_argument_time", 60L));
		}

		// The update time is stored whatever the content. md5 is stored only if it is non-empty,
		// so an empty md5 keeps the previous one; both go out with the next
		// buildPreferencesRequest.
		appSettings.setPreferenceUpdateTime(preferencesRsp.updateTime);
		if (!TextUtils.isEmpty(preferencesRsp.md5)) {
			appSettings.setString("key_preference_md5", preferencesRsp.md5);
		}
		
        // clearPreference runs before the unlock and the single commit of the batch.
        appSettings.clearPreference();
		appSettings.setScreenLocked(false);

		appSettings.commitAndReset();
		
	}

    
    public static boolean isFlagEnabled() {
        return flagEnabled;
    }

	/**
	 * A null value returns false instead of throwing, and the length test rejects a mismatch
	 * quickly before equals runs. sample must not be null.
	 */
	private boolean isSameValue(String value, String sample) {
		if (value != null) {
			if (value.length() == sample.length()) {
				return value.equals(sample);
			}
		}
		return false;
	}

	/**
	 * Creates the instance lazily under instanceLock, so concurrent first calls build only one.
	 */
	public static WupRequestManager getInstance() {
		synchronized (instanceLock) {
			if (instance == null)
				instance = new WupRequestManager();
			}
		return instance;
	}

	/**
	 * 处理WUP登录返回
	 * @param response
	 */
	private void onLoginResponse(WUPResponseBase response) {
		// Any non-null response counts as a success: the login date, the log line, the PV login
		// result and lastLoginTime are set even if stLRsp is missing.
		if (response == null) {
			return;
		}
		
		AppSettings.getInstance().setLastLoginDate(ActivityUtils.getCurrentDate());
		BrowserEngine3.getInstance().log("[login-succeed]");
		StatPvRecorder.getInstance().setLoginResult(true);
		
		lastLoginTime = System.currentTimeMillis();

		LoginRsp loginRsp = (LoginRsp) response.get("stLRsp");
		if (loginRsp != null) {
			// Owner info arrives as UTF-8 bytes and is stored as text; a null or empty array
			// leaves the stored value as it was.
			byte[] ownerInfo = loginRsp.ownerInfo;
			if (ownerInfo != null) {
				if (ownerInfo.length > 0) {
					try {
						String content = new String(ownerInfo, "UTF-8");
						AppSettings.getInstance().setOwnerInfo(content);
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
			AppSettings.getInstance().setLoginFlag(loginRsp.loginFlag);
			// This fixed login version string is written on every successful login, alongside the
			// flag and token from the response.
			AppSettings.getInstance().setLoginVersion("2431");
			AppSettings.getInstance().setLoginToken(loginRsp.loginToken);
		}
	}

	private void notifyListeners(String key, String value){
	    // An empty key or value means there is nothing to report, so listeners never receive empty
	    // strings.
	    if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
	        return;
	    
	    synchronized(listenerLock){
	        if(listenerMap == null || listenerMap.size() <= 0){
	            return;
	        }
	        
	        ArrayList<ValueListener> listeners = listenerMap.get(key);
	        if(listeners == null || listeners.size() <= 0){
	            return ;
	        }
	        
	        // Walks backwards so that removing a null entry does not shift the entries still to be
	        // visited; null slots are pruned as a side effect.
	        for(int i = listeners.size() -1; i >= 0; i --){
	            ValueListener lis = listeners.get(i);
	            if(lis == null){
	                listeners.remove(i);
	                continue;
	            }
	            
	            // Called while listenerLock is held, in reverse registration order.
	            lis.onValueChanged(key, value);
	        }
	    }
	}

	private LoginReq createLoginReq(byte byLoginType) {
		LoginReq req = new LoginReq();

		// The GUID bytes go out twice: unchanged in guid and mixed into encryptedGuid.
		byte[] imei = WupConfig.getInstance().getGuidBytes();
		int iLen = imei.length;
		req.clientInfo = ClientInfoUtils.getClientInfo(31);
		req.guid = imei;
		// 原始字节与随机字节交错后再加密
		byte[] newid = new byte[iLen * 2];
		byte[] noise = new byte[iLen];
		new SecureRandom().nextBytes(noise);
		// Even indices take GUID bytes and odd indices take fresh random ones. For example, GUID
		// {g0,g1} with noise {r0,r1} becomes {g0,r0,g1,r1}, so a 16-byte GUID yields 32 bytes and
		// the plaintext differs on every call.
		for (int i = 0; i < iLen; ++i) {
			newid[i * 2] = imei[i];
			newid[i * 2 + 1] = noise[i];
		}
		req.encryptedGuid = (new CryptoHelper()).encrypt(newid, DesUtils.KEY);
		req.macAddress = DeviceUtils.getMacAddress();
		req.networkName = DeviceUtils.getNetworkName();
		req.progType = 1;
		req.reserved = 0;
		req.remark = "";
		req.userAgent = UserAgentUtils2.getDefaultUserAgent();
		req.loginType = byLoginType;
		req.extData = null;
		try {
			// While the static flag is set, the installer is read from InstallerInfo, saved to
			// AppSettings, and InstallerInfo is set to INVALIDATE; a later read that returns
			// INVALIDATE sends and saves an empty string. Without the flag, the saved value is
			// sent. Any exception leaves installer unset.
			if (isFlagEnabled()) {
				String installer = InstallerInfo.getInstance().getInstaller();
				req.installer = "INVALIDATE".equalsIgnoreCase(installer) ? "" : installer;
				AppSettings.getInstance().setQbInstaller(req.installer);
				InstallerInfo.getInstance().setInstaller("INVALIDATE");
			} else {
				req.installer = AppSettings.getInstance().getString("key_qb_installer", "");
			}
		} catch (Exception e) {
		}
		req.sn = AppSettings.getInstance().getSn();
		
		req.buildInfo = AppBuildInfo.getBuildInfo();
		req.deviceName = DeviceUtils.getDeviceName(AppContext.getContext());

		return req;
	}

	private void handlePluginResponse(WUPResponseBase response) {
		if (response == null)
			return;

		PluginRspNew rsp = (PluginRspNew) response.get("rsp");
		if (rsp == null)
			return;

		ArrayList<PluginInfoNew> pluginList = rsp.pluginList;
		if (pluginList == null)
			return;

		PluginInfoNew pi = null;
		for (int i = 0, size = pluginList.size(); i < size; i++) {
			pi = pluginList.get(i);
		}

	}

	/**
	 * 创建请求对象
	 * 
	 * @param bindObject
	 * @param bForeground
	 * @return
	 */
	public WUPRequest buildPreferencesRequest(Object bindObject,
			boolean bForeground) {
		// Returns null while another preference request is outstanding. Otherwise it marks a
		// request in flight, which only a type-10 result in onWUPTaskSuccess or onWUPTaskFail
		// clears.
		if (requestInFlight) {
			return null;
		}
		
		requestInFlight = true;
		WUPRequest request = new WUPRequest("CMD_DOWN_PREFERENCES",
				"getPreferences");

		request.setBindObject(bindObject);
		// Type 10 routes the result to applyPreferences and the task callback in onWUPTaskSuccess,
		// or to onFailed in onWUPTaskFail.
		request.setType((byte) 10);
		request.setRequestCallBack(this);

		PreferencesReq req = new PreferencesReq();
		// -1 and "" are sent when nothing is stored yet, which is the state before the first
		// applied response.
		req.updateTime = AppSettings.getInstance().getInt("key_preference_update_time", -1);
		req.extInfo = "SR=QB";
		req.md5 = AppSettings.getInstance().getString("key_preference_md5", "");
		
		request.put("req", req);
		return request;
	}

	/**
	 * 设置登录类型
	 * @param type
	 *            byte
	 * @return void
	 */
	public void setLoginType(byte type) {
		// The type is kept for getLoginRequest; every type except 25 is also reported to
		// StatManager.
		loginType = type;
		if (type != 25) {
			StatManager.getInstance().reportLoginType((int) type);
		}
	}

	public void refreshAccountToken(int apnType) {
		// Does nothing unless an account is logged in and the network is available.
		if (!AccountManager.getInstance().isLogined() || !NetworkUtils.isNetworkAvailable())
			return;

		AccountInfo account = AccountManager.getInstance().getCurrentUserInfo();
		boolean checkRefreshTask = false;
		TokenRefresher accountHelper = TokenRefresher.getInstance();
		// A WX account whose refresh token is no longer valid is logged out instead of refreshed.
		if (account.isWXAccount() && !account.isRefreshTokenValidate()) {
			checkRefreshTask = true;
			AccountManager.getInstance().logout(checkRefreshTask);
		} else {
			// apnType picks the trigger. 0 refreshes QQ accounts at once, and WX accounts only
			// when the access token has expired; otherwise it calls scheduleRefresh with
			// getATokenValidateTimeGap(). 2, used by the timer task, refreshes WX accounts. 3
			// refreshes an expired WX access token only when bindVerifyEnabled is set. Results
			// return through onRefreshToken.
			switch (apnType) {
			case 0:
				if (account.isQQAccount()) {
					accountHelper.refreshToken(account, this, apnType);
				} else if (account.isWXAccount()) {
					if (account.isAccessTokenValidate()) {
						long atime = account.getATokenValidateTimeGap();
						scheduleRefresh(atime);
					} else {
						accountHelper.refreshToken(account, this,
								apnType);
					}
				}
				break;
			case 2:
				if (account.isWXAccount()) {
					accountHelper.refreshToken(account, this, apnType);
				}
				break;
			case 3:
				if (this.bindVerifyEnabled) {
					if (account.isWXAccount() && !account.isAccessTokenValidate()) {
						accountHelper.refreshToken(account, this, apnType);
					}
				}
				break;
			default:
				break;
			}
		}

	}

	public void sendIpList(final int apnType, final boolean onlyProxy) {
	    // apnType is only logged. The request is built with createIpListRequest(onlyProxy) and
	    // sent on an IO executor thread.
	    BrowserEngine3.getInstance().log("[send-ip-list][apn=" + Apn.getApnName(apnType) 
	            + "][only-proxy=" + onlyProxy + "]");
		BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				WUPTaskProxy.send(UserAgentUtils2.getWupClient().createIpListRequest(onlyProxy));
			}
		});
	}

	public void scheduleIpList(int apnType, boolean schedule, boolean onlyProxy) {
	    // Throttle: a call passes only if the APN type changed or 15 s have elapsed since the last
	    // call that passed. lastIpRequestNanos starts at construction and lastApn at 0, so a
	    // type-0 call within 15 s of construction is dropped, while a type-2 call goes through at
	    // once and resets the clock.
	    long currentNanoTs = System.nanoTime();
	    if(apnType != lastApn 
	            || (currentNanoTs - lastIpRequestNanos >= ipRequestIntervalNanos)){
	       lastApn = apnType;
	       lastIpRequestNanos = currentNanoTs;
	    }else
	        return;
	    
		// schedule=true sends now and drops any deferred message. false defers the send unless a
		// message is already queued (60 s for the first deferral in the process, 300 s after
		// that), so repeated failures do not stack messages.
		if (schedule) {
			handler.removeMessages(IP_LIST_MSG);
			sendIpList(apnType, onlyProxy);
		} else {
			if (!handler.hasMessages(IP_LIST_MSG)) {
			    Message ipMsg = Message.obtain(handler, IP_LIST_MSG, apnType, onlyProxy ? 1 : 0);
				handler.sendMessageDelayed(ipMsg, firstIpDelay ? 60* 1000 : 300*1000);
				firstIpDelay = false;
			}
		}
	}

	public class MainHandler extends Handler {
		/**
		 * Bound to the main looper, so deferred sends start on the main thread; sendIpList then
		 * moves the work to an IO thread.
		 */
		public MainHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Unpacks arg1 as the APN type and arg2 == 1 as onlyProxy, matching the Message.obtain
			// call in scheduleIpList.
			switch (msg.what) {
			case IP_LIST_MSG:
				sendIpList(msg.arg1, (msg.arg2 != 1) ? false : true);
				break;
			default:
				break;
			}

		}
	}

	public void scheduleRefresh(long delay) {
		// Keeps at most one pending refresh: the previous task is cancelled and a new one is
		// scheduled on a lazily created shared Timer. Calling this again restarts the countdown at
		// delay ms.
		synchronized (timerLock) {
			if (refreshTask != null) {
				refreshTask.cancel();
				refreshTask = null;
			}
			if (refreshTask == null) {
				refreshTask = new TimerTask() {
					@Override
					public void run() {
                        // Runs on the Timer thread, and refreshes with apnType 2 only if the boot
                        // status is 0 and a WX account is still logged in when the delay ends.
                        if(BrowserBootManager.getInstance().getBootStatus() == 0
                                && AccountManager.getInstance().isLogined()
                                && AccountManager.getInstance().getCurrentUserInfo().isWXAccount())
                        {
                            refreshAccountToken(2);					    
                        }
                    }
				};
			}
			if (timer == null) {
				timer = new Timer();
			}
			timer.schedule(refreshTask, delay);
		}
	}

	void applyIpConfig(String cfgInfo, AppSettings appSettings) {
		// Before the GUID is valid the config cannot be resolved, so the same arguments are
		// applied again 2000 ms later through AppEnv. The retry sets ipListLoaded only after its
		// own call, so that call may post one more retry. Once the flag is true no retries are
		// posted, and a GUID that stays invalid drops the config.
		if(!ipListLoaded && !WupConfig.getInstance().isGuidValid()){
			AppEnv.getInstance().postDelayed(new Runnable() {
				
				private String config = null;
				private AppSettings st = null;
				
				@Override
				public void run() {
				    applyIpConfig(config, st);
					ipListLoaded = true;
				}

				// Carries the arguments into the anonymous Runnable and returns it, so it can be
				// posted in one expression.
				public Runnable setData(String data, AppSettings settings) {
					config = data;
					st = settings;
					return this;
				}
				
			}.setData(cfgInfo, appSettings), 2000L);
		}
		
		// Execution continues after a retry is posted, but this check returns early until the GUID
		// is valid.
		if (!WupConfig.getInstance().isGuidValid()) {
			return;
		}
		
		if (TextUtils.isEmpty(cfgInfo)) {
			return;
		}
		
		// 格式: key=起_止,值;起_止,值|key=...，按GUID首位十六进制字符落入的区间取值
		String[] confs = cfgInfo.split("\\|");
		if (confs == null || confs.length <= 0) {
			return;
		}
		
		for (int n = 0; n < confs.length; ++n) {
			String oneLine = confs[n];
			if(TextUtils.isEmpty(oneLine)){
				continue;
			}
			
			// An entry without exactly one '=' is skipped, so an entry whose value contains '=' is
			// skipped too.
			String[] parts = oneLine.split("=");
			if(parts == null || parts.length != 2){
			    continue;
			}
			
			String key = parts[0];
			String vals = parts[1];
			String[] items = vals.split(";");
			if(items == null || items.length <= 0){
				continue;
			}
			
			String value = "";
			// Scans every rule. A later matching rule overwrites an earlier one, and if none
			// matches, value stays empty and the key is skipped below.
			for (int m = 0; m < items.length; ++m) {
				String item = items[m];
				if(TextUtils.isEmpty(item)){
					continue;
				}
				String[] rule = item.split(",");
				if(rule == null || rule.length != 2){
				    continue;
				}
				
				String range = rule[0];
				String[] parts2 = range.split("_");
				if (parts2 == null || parts2.length != 2) {
					continue;
				}
				
				// The range bounds and the GUID's first character become positions among the
				// lowercase hex digits. Example: GUID "a3..." gives idx2 = 10; rule "8_b,on" has
				// iStart 8 and iEnd 11, so value becomes "on", while "0_7,off" is skipped. An
				// uppercase first character maps to -1 and falls below every range whose start is
				// found.
				int iStart = "0123456789abcdef".indexOf(parts2[0]);
				int iEnd = "0123456789abcdef".indexOf(parts2[1]);
				int idx2 = "0123456789abcdef".indexOf(WupConfig.getInstance().getGuidString()
						.subSequence(0, 1).toString());

				if (idx2 < iStart || idx2 > iEnd) {
					continue;
				}
				
				value = rule[1];
			}
			
			if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			    continue;
			}
			
			// The resolved value is stored under the entry's own key, not the ADR_GRAY_CTRL key,
			// and is then passed to the listeners registered for that key.
			appSettings.setPreferenceDownKey(key, value);
			notifyListeners(key, value);
		}
	}

	public void onIpListFailed(boolean onlyProxy, String error) {
        BrowserEngine3.getInstance().log("[ip-list-failed][only-qproxy=" + onlyProxy
                + "][reason=" + error + "]");

        // Retries through the deferred path with the current APN type, subject to the 15 s
        // throttle in scheduleIpList.
        scheduleIpList(Apn.getApnTypeS(), false, onlyProxy);
    }

    public boolean requestPreferences(TaskCallback callback, Object bindObject) {
        // Returns false without touching taskCallBack when a preference request is already in
        // flight, so the earlier caller keeps receiving that result.
        WUPRequest req = buildPreferencesRequest(bindObject, false);
        boolean ok = false;
        if (req != null) {
            ok = true;
            taskCallBack = callback;
            WUPTaskProxy.send(req);
        }
        return ok;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /** Tells the preferences' callback that the bound request succeeded (or failed). */
    public void notifySuccess(Object bindObject, String message) {
        // Passes a null result, and reaches only the callback of the latest sent preference
        // request; nothing happens when none was sent.
        if (taskCallBack != null) {
            taskCallBack.onSucceeded(bindObject, null);
        }
    }

    public void notifyFailed(Object bindObject) {
        if (taskCallBack != null) {
            taskCallBack.onFailed(bindObject);
        }
    }

    /** Runs the scheduler's request set of the type (0 boot, 3 after the first page, ...). */
    public void sendRequest(int type) {
        WupRequestScheduler.getInstance().schedule((byte) type);
    }

    /** Sets the WUP client up: its channel and cached IP lists. */
    public void init() {
        UserAgentUtils2.getWupClient();
    }

    /** The web core is up, so the user agent is final: a login waiting for it goes now. */
    public void onWebCoreReady() {
        if (loginPending) {
            requestLogin();
        }
    }

    /** The id crash reports are filed under: the GUID. */
    public String getCrashId() {
        return WupConfig.getInstance().getGuid();
    }

    /** A signed-in account was saved: the id center hears of it. */
    public void onAccountSaved() {
        sendIdCenterReport();
    }

    /** WeChat tokens expire: their refresh is scheduled. */
    public void onWXLoginSuccess() {
        scheduleDefaultRefresh();
    }

    /**
     * 创建登录请求对象
     * @param login_type
     *            byte
     * @return WUPRequest
     */
    public WUPRequest createLoginRequest(byte login_type) {
        // Type 1 sends the result to onLoginResponse and then
        // WupRequestScheduler.onLoginFinished(true), or to onLoginFinished(false) on failure.
        WUPRequest wupReq = new WUPRequest("login", "login");
        wupReq.put("stLReq", createLoginReq(login_type));
        wupReq.setRequestCallBack(this);
        wupReq.setType((byte) 1);

        return wupReq;
    }

    public void requestLogin() {
        // Set before scheduling, so the flag is up even if schedule throws and the catch swallows
        // it; only load clears it.
        loginPending = true;
        try {
            WupRequestScheduler.getInstance().schedule((byte) 1);
        } catch (Throwable t) {
        }
    }

    public void reportDailyIfDue() {              
        // Due once 86,400,000 ms (24 hours) have passed since construction or the last successful
        // login, and the work runs on an IO thread. A pending login is retried in place of the
        // daily set; otherwise scheduler set 3 runs and beacon status and stats are uploaded.
        // lastLoginTime is not updated here, so later calls stay due until a login succeeds.
        if ((System.currentTimeMillis() - lastLoginTime) >= 86400000L) {
            BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                        @Override
                        public void doRun() { 
                            if (loginPending) {
                                requestLogin();
                            } else {
                                WupRequestScheduler.getInstance().schedule((byte) 3);
                                BeaconReporter.getInstance().reportStatus();
                                StatManager.getInstance().upload();
                            }
                        }
            });
        }
    }

    public WUPRequest getLoginRequest() {
        return createLoginRequest(loginType);
    }
    
    /**
     * 构造绑定关系校验请求
     * @return
     */
    public WUPRequest buildVerifyBindRequest() {
        WUPRequest wupRequest = null;
       
        // Returns null until the GUID is valid, so callers get no request instead of one without a
        // GUID.
        if(WupConfig.getInstance().isGuidValid()) {
            String qq = AccountManager.getInstance().getCurrentUserId();
            // The default_user id means no signed-in account, so the account fields go out as
            // empty strings; account and bindAccount carry the same id.
            if("default_user".equalsIgnoreCase(qq))
                qq = "";

            VerifyBindInfoReq verifyReq = new VerifyBindInfoReq();
            
            verifyReq.guid = BrowserEngine2.getInstance().getCommUser().guid;
            verifyReq.accountType = 1;
            verifyReq.account = qq;
            verifyReq.bindAccount = qq;
            verifyReq.imei = DeviceUtils.getImei();

            wupRequest = new WUPRequest("bindrelation", "verifyBindInfo");
            wupRequest.put("stReq", verifyReq);
            wupRequest.setRequestCallBack(this);
            // Type 9: on success, a return code of 1013 makes ShareManager show its device-logout
            // dialog.
            wupRequest.setType((byte) 9);            
        }

        return wupRequest;
    }

    public void scheduleDefaultRefresh() {
        // DAY_REFRESH_INTERVAL is 3600 × 1000 × 2 = 7,200,000 ms, which is two hours.
        scheduleRefresh(DAY_REFRESH_INTERVAL);
    }

    public void sendIdCenterReport() {
        WUPTaskProxy.send(buildIdCenterReport());
    }

    public WUPRequest buildIdCenterReport() {
        WUPRequest request = null;

        // Returns null when nobody is logged in.
        if (AccountManager.getInstance().isLogined()) {
            AccountInfo account = AccountManager.getInstance().getCurrentUserInfo();
            request = new WUPRequest("idcenter4client", "report", this);
            ReportInformation ri = new ReportInformation();

            IDCenterIdStruct id = new IDCenterIdStruct();
            HashMap<Integer, IDCenterTokenStruct> tokens = new HashMap<Integer, IDCenterTokenStruct>();
            // A QQ account reports its number as id type 1, with the A2 token under key 4 and the
            // fast-login app id as text. Any other account reports its openid as id type 2, with
            // the access token under key 2 and no app id.
            if (account.isQQAccount()) {
                id.id = account.qq;
                id.idType = 1;

                IDCenterTokenStruct token = new IDCenterTokenStruct();
                token.token = account.A2;
                token.appId = String.valueOf((int) AccountConst.QQ_FAST_LOGIN_APPID);
                tokens.put(4, token);
            } else {
                id.id = account.openid;
                id.idType = 2;

                IDCenterTokenStruct token = new IDCenterTokenStruct();
                token.token = account.access_token;
                tokens.put(2, token);
            }
            
            ri.idInfo = id;
            ri.tokens = tokens;

            // Type 73: a success with return code 0 records today's date as the last login-info
            // report.
            request.setType((byte) 73);
            request.put("stRI", ri);
        }

        return request;
    }

    /** Stops the scheduled requests (the counterpart of load). */
    public void unload() {
        WupRequestScheduler.getInstance().stop();
    }

    @Override
    public void load() {
        // Every load clears loginPending. The boot set (type 0) is scheduled until one attempt
        // completes without throwing; a throw leaves loadedFlag false, so the next load tries
        // again.
        loginPending = false;
        if (!loadedFlag) {
            try {
                WupRequestScheduler.getInstance().schedule((byte) 0);
                this.loadedFlag = true;
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onRefreshToken(AccountInfo info, int err) {
        // Schedules the next two-hour refresh after each WX refresh result except error -10002.
        if (err != -10002 && info.isWXAccount()) {
            scheduleDefaultRefresh();
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase requestBase) {
        // Failures mirror the success routing. Login (1) and stat (51) report false to the
        // scheduler. A failed preference request (10) tells its callback and clears
        // requestInFlight so a new one can be built. Other types are ignored.
        switch (requestBase.getType()) {
        case 1: {
            WupRequestScheduler.getInstance().onLoginFinished(false);
        }
            break;
        case 10: {
            if(taskCallBack != null){
                taskCallBack.onFailed(requestBase.getBindObject());                
            }
            requestInFlight = false;
        }
            break;
        case 51: {
            WupRequestScheduler.getInstance().onStatFinished(false);
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase requestBase,
            WUPResponseBase responseBase) {
        // Both the request and the response are required; if either is null, nothing is applied.
        if (requestBase == null || responseBase == null) {
            return;
        }
        BrowserEngine2.getInstance();
        final AppSettings appSettings = AppSettings.getInstance();
        SettingManager settingManager = SettingManager.getInstance();
        
        // All handlers run inside one AppSettings lock and one SettingManager batch edit, which
        // are committed after the switch. applyPreferences opens and commits its own bracket
        // inside this one.
        appSettings.setScreenLocked(true);
        settingManager.setBatchEdit(true);

        switch (requestBase.getType()) {
            case 1: {           
                onLoginResponse(responseBase);
                WupRequestScheduler.getInstance().onLoginFinished(true);
            }
                break;
            case 4: {
                handlePluginResponse(responseBase);
            }
                break;

            case 9: {
                Integer ret = responseBase.getReturnCode();
                if (ret != null && ret.intValue() == 1013) {

                    ShareManager.getInstance()
                            .deviceLogoutDialog(5);
                }
            }
                break;
            case 73: {
                Integer ret = responseBase.getReturnCode();
                if (ret != null && ret.intValue() == 0) {
                    appSettings.setString("key_last_report_login_info_date",
                            ActivityUtils.getCurrentDate());
                }
            }
            break;
            case 10: {
                // Settings are applied before the callback hears of success, so the callback
                // already sees the new values; the in-flight flag is cleared last.
                applyPreferences(responseBase);
                if(taskCallBack != null){
                    taskCallBack.onSucceeded(requestBase.getBindObject(), responseBase.getContextFeature());
                }
                requestInFlight = false;
            }
            break;
            case 11: {
                // Hot-word results are passed unchanged to HotWordManager.
                HotWordManager.getInstance().onWUPTaskSuccess(requestBase, responseBase);
            } break;
            case 72: {
               
                // Checked with instanceof, so a missing or differently typed rsp is ignored.
                if (responseBase.get("rsp") instanceof SearchItemRsp) {
                    SearchEngineManager.getInstance().updateSearchEngines((SearchItemRsp) responseBase.get("rsp"));
                }
            } break;
            default:
                break;
        }

        appSettings.commitAndReset();
        settingManager.commitEditor();
        // Runs for every request type after the commits, including types with no case above.
        WupConfig.getInstance().onConfigReceived(requestBase);
    }

}
