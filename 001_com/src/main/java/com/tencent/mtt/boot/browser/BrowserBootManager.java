/*
 * Runs the browser's startup as a single shared object, from the first activity to the running
 * state, then routes launch intents and handles leaving the app. attachActivity records the
 * activity and intent, and onActivityResumed prepares the boot and builds the home layout. Either
 * a splash screen or an immediate initHome follows. HomeLoader's ready callback leads to
 * onSplashReady, then showMain, then a posted startRunning that commits the batched settings and
 * sets bootStatus to 1. Intents that arrive before that point wait in bootState.intent or
 * bootState.nextIntent. Page-type changes are broadcast to the BootListener set.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.AppState;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.SystemBarColorManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.RootFragmentHolder;
import com.tencent.mtt.base.stat.CommStatData;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatPvRecorder;
import com.tencent.mtt.base.stat.StatReporter;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.GuidUtils;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.boot.browser.splash.SplashIndexListener;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.boot.browser.splash.TransitionParams;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.boot.stat.LoginStatManager;
import com.tencent.mtt.browser.daemon.DaemonManager;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.engine.core.EngineLoader;
import com.tencent.mtt.browser.engine.recover.RecoverManager;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.file.FileInfoUtils;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.homepage.model.IconRequest;
import com.tencent.mtt.browser.layer.HomeLoader;
import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.browser.layer.RootFragment;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.push.service.PushController;
import com.tencent.mtt.browser.setting.defaultbrowser.DefaultBrowserHelper;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.share.ShareFileUtils;
import com.tencent.mtt.browser.share.ShareService;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.external.beacon.BeaconReporter;
import com.tencent.mtt.external.shortcut.manager.ShortcutManager;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.external.LibraryLoader;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Only listeners is guarded by a lock. The other fields are read and written without one, and many
 * updates reach them through mainHandler posts.
 */
public class BrowserBootManager {
   /**
    * Created lazily by getInstance and never replaced afterwards.
    */
   private static BrowserBootManager sInstance = null;
   /**
    * attachActivity and onNewIntent each append one entry. No method here removes entries.
    */
   public ArrayList<IntentEntry> intentQueue = new ArrayList<>();
   /**
    * Shared boot data. prepareBoot, handleIntent, initHome and startRunning all read the launch
    * intent and launch type from here.
    */
   public BootState bootState = new BootState();
   /**
    * Moves from -1 (not started) to 0 in startBootOnce, to 1 in startRunning, and to 2 in
    * moveToBackground. isStarted, isRunning, isNotStarted and isBackgrounded all test this one
    * field.
    */
   int bootStatus = -1;
   /**
    * Set by the first initHome call so the home is opened only once. onSplashState and
    * createHomeView can both reach initHome.
    */
   boolean initialized = false;
   /**
    * Becomes true in onSplashReady and is never cleared here.
    */
   boolean mainShown = false;
   /**
    * While set, launch types 3 and 4 open with type 6 instead of their usual open type. Both
    * branches clear it after use.
    */
   boolean externalLaunch = false;
   /**
    * Receives the boot, splash, intent, focus and exit events this class forwards.
    */
   BootEventListener bootHandler = new BootEventHandler();
   /**
    * Main-looper handler. The splash callbacks, the ready callback, startRunning and the exit
    * steps are all posted here.
    */
   Handler mainHandler = new Handler(Looper.getMainLooper());
   private boolean launchFlag = false;
   /**
    * Starts at -1, so the first setPageType call always counts as a change.
    */
   private int pageType = -1;
   /**
    * Set on the first switch to page type 1. It gates request 3 on later switches to page type 0
    * and stops the delayed stat upload from being scheduled again.
    */
   private boolean statSent = false;
   /**
    * A set, so adding the same listener twice keeps a single entry.
    */
   final HashSet<BootListener> listeners = new HashSet<>();

   private BrowserBootManager() {
   }

   /**
    * verifySignature compares this string, ignoring case, with the first signing certificate's
    * Signature.toCharsString() hex form.
    */
   private static String getExpectedSignature() {
      return "3082023f308201a8a00302010202044c46914a300d06092a864886f70d01010505003064310b30090603550406130238363110300e060355040813074265696a696e673110300e060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111300f0603550403130873616d75656c6d6f301e170d3130303732313036313835305a170d3430303731333036313835305a3064310b30090603550406130238363110300e060355040813074265696a696e673110300e060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111300f0603550403130873616d75656c6d6f30819f300d06092a864886f70d010101050003818d0030818902818100c209077044bd0d63ea00ede5b839914cabcc912a87f0f8b390877e0f7a2583f0d5933443c40431c35a4433bc4c965800141961adc44c9625b1d321385221fd097e5bdc2f44a1840d643ab59dc070cf6c4b4b4d98bed5cbb8046e0a7078ae134da107cdf2bfc9b440fe5cb2f7549b44b73202cc6f7c2c55b8cfb0d333a021f01f0203010001300d06092a864886f70d010105050003818100b007db9922774ef4ccfee81ba514a8d57c410257e7a2eba64bfa17c9e690da08106d32f637ac41fbc9f205176c71bde238c872c3ee2f8313502bee44c80288ea4ef377a6f2cdfe4d3653c145c4acfedbfbadea23b559d41980cc3cdd35d79a68240693739aabf5c5ed26148756cf88264226de394c8a24ac35b712b120d4d23a";
   }

   /**
    * Builds the tab root layout and returns it for showHomeView to attach. If a splash exists and
    * its view shows, initHome is deferred until onSplashState fires. For example, if hasSplash is
    * true but show fails, tryStartSplash returns false, result becomes true and the home is
    * initialized here at once.
    */
   private View createHomeView(Context ctx) {
      TabWindowManager window = TabWindowManager.getInstance();
      window.initRootLayout(ctx);
      boolean result = SplashManager.getInstance().hasSplash();
      if(result) {
         // the home is set up right away only when no splash could be shown
         result = !this.tryStartSplash(ctx);
      } else {
         result = true;
      }

      if(result) {
         this.initHome();
      }

      return window.getRootLayout();
   }

   /**
    * Double-checked creation under the class lock.
    */
   public static BrowserBootManager getInstance() {
      if(sInstance == null) {
         synchronized(BrowserBootManager.class) {
            if(sInstance == null) {
               sInstance = new BrowserBootManager();
            }
         }
      }

      return sInstance;
   }

   /**
    * Every Throwable is swallowed, including link errors. A library that fails to load does not
    * stop initActivity.
    */
   public static void loadNativeLibrary(Context context, String name) {
      try {
         LibraryLoader.loadLibrary(context, name);
      } catch (Throwable ignored) {
      }

   }

   // Compares the package's first signing certificate with the expected one; appends it to buffer when given.
   private static boolean verifySignature(StringBuffer buffer) {
      // The result starts true. A missing context, package info or signature array, or any
      // exception, leaves it true, so only a real mismatch returns false.
      boolean valid = true;
      try {
         Context context = AppContext.getContext();
         if(context != null) {
            PackageInfo info = PackageUtils.getPackageInfo(context.getPackageName(), context, PackageManager.GET_SIGNATURES);
            if(info != null) {
               Signature[] signatures = info.signatures;
               if(signatures != null && signatures.length > 0) {
                  String signature = signatures[0].toCharsString();
                  if(buffer != null) {
                     buffer.append(signature);
                  }
                  if(signature == null || !signature.equalsIgnoreCase(getExpectedSignature())) {
                     valid = false;
                  }
               }
            }
         }
      } catch (Exception ignored) {
      }

      return valid;
   }

   /**
    * The callback is attached before show, so any event raised during show reaches onSplashState
    * or onSplashEnd. If show fails, the callback is removed so a splash that never appeared cannot
    * drive the boot.
    */
   private boolean tryStartSplash(Context ctx) {
      TransitionParams splashView = SplashManager.getInstance().getSplashView();
      SplashCallback callback = new SplashCallback();
      splashView.addListener(callback);
      boolean result;
      if(!splashView.show(ctx)) {
         splashView.removeListener(callback);
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Every change of bootState.launchType in this class goes through here.
    */
   private void setLaunchType(int launchType) {
      this.bootState.launchType = launchType;
   }

   // When the signature check fails, opens a web page in the system browser and quits.
   public static void redirectToBrowser(Activity activity) {
      // Filled by verifySignature with the certificate string, which is then hashed for the query.
      StringBuffer buff = new StringBuffer();
      if(!verifySignature(buff)) {
         String url = "http://redirect.example/mh?from=juggled";
         try {
            String packageSign = buff.toString();
            String version = GuidUtils.getChannelId();
            // An empty certificate string gives an empty keymd5 instead of a hash.
            String signature = !TextUtils.isEmpty(packageSign) ? Md5Utils.getMD5(packageSign) : "";
            // The query carries the channel id, the trimmed lower-case device model, the SDK
            // level, an lc code and the certificate MD5. url keeps its bare form until this line
            // succeeds, so the catch block still has a target if building the query throws.
            url = "http://redirect.example/mh?from=juggled&version=6.7&buildid=2431&channel=" + version + "&devicename=" + Build.MODEL.trim().toLowerCase() + "&sdkversion=" + DeviceUtils.getSdkVersion() + "&lc=" + UserAgentUtils2.getLcCode() + "&keymd5=" + signature + "&imei=";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            // The literal action is never empty, so this test reduces to uri != null.
            if(uri != null && !TextUtils.isEmpty("android.intent.action.VIEW")) {
               intent.setAction("android.intent.action.VIEW");
               intent.setData(uri);
               // The stock browser activity is named explicitly. If starting it throws, the catch
               // block retries with an implicit VIEW intent that any browser can take.
               intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
               activity.startActivity(intent);
               activity.finish();
               ActivityUtils.exitApp();
            }
         } catch (Exception e) {
            // Here url holds the full query if the failure came at startActivity, or only the bare
            // address if it came while building the query.
            try {
               Uri uri = Uri.parse(url);
               if(uri != null && !TextUtils.isEmpty("android.intent.action.VIEW")) {
                  Intent intent = new Intent();
                  intent.setAction("android.intent.action.VIEW");
                  intent.setData(uri);
                  activity.startActivity(intent);
                  activity.finish();
                  ActivityUtils.exitApp();
               }
            } catch (Exception ignored) {
            }
         }
      }

   }

   /**
    * Reads the intent saved by attachActivity, or the one onNewIntent put in its place before the
    * boot started. Batch mode stays on until startRunning switches it off.
    */
   private void prepareBoot() {
      Intent intent = this.bootState.intent;
      BootSettings.getInstance().setBatchMode(true);
      // BrowserFlags flag 4 becomes splashDone. That value drives isSplashEnabled,
      // shouldClearSplashCache, launch stat 7 and the settings reset in startRunning.
      this.bootState.splashDone = BrowserFlags.hasFlag(4);
      // A login tip is wanted only when splashDone is true and no last build is stored.
      this.bootState.needsLogin = this.bootState.splashDone && TextUtils.isEmpty(BootSettings.getInstance().getLastBuild());
      // Example: a 480-pixel-wide screen gives true, which later makes startRunning store splash
      // value 0.
      this.bootState.largeScreen = DeviceUtils.getScreenWidth() > 460;
      this.bootState.activityValid = LaunchHelper.checkActivity(this.bootState.activity);
      boolean silent = LaunchHelper.isSilentIntent(intent);
      // A valid, non-silent intent skips both recovery and the splash so its content opens
      // directly. Any other intent goes through the recovery check and the splash start instead.
      if(LaunchHelper.isValidIntent(intent) && !silent) {
         RecoverManager.getInstance().cancelRecover();
         SplashManager.getInstance().disableSplash();
      } else {
         RecoverManager.getInstance().checkIntent(intent);
         SplashManager.getInstance().onAppStart(this.bootState.activity, intent);
         if(intent != null && !silent && SplashManager.getInstance().isDisplayable()) {
            // setAction returns the same Intent, so the saved launch intent is changed in place to
            // a MAIN action while a displayable splash is pending.
            this.bootState.intent = intent.setAction("android.intent.action.MAIN");
         }
      }

      // During a recovery the launch type is left as it was, which is 9 on a first boot.
      if(!RecoverManager.getInstance().needRecover()) {
         this.setLaunchType(LaunchHelper.getLaunchType(intent));
      }

      // The false argument here differs from the true that onNewIntent passes for a running app.
      IntentRouter.getInstance().applyNightAndFullscreenMode(intent, false);
   }

   /**
    * Only the first call builds the home view. Later calls find bootStatus already at 0 or above.
    */
   private void startBootOnce() {
      if(this.bootStatus <= -1) {
         this.bootStatus = 0;
         this.showHomeView();
      }

   }

   /**
    * Window flag 16 follows the hide-bottom setting, and all orientation locks are then reset.
    */
   private void applyStatusBarTheme() {
      Activity activity = FunctionWindowManager.getInstance().getMainActivity();
      if(activity != null) {
         ScreenMetrics metrics = ScreenMetrics.getInstance();
         Window window = activity.getWindow();
         if(BootSettings.getInstance().isHideBottom()) {
            metrics.addWindowFlags(window, 16);
         } else {
            metrics.clearWindowFlags(window, 16);
         }
      }

      RotateScreenManager.getInstance().resetAllOrientations();
   }

   /**
    * Runs on the main thread through SplashCallback.onItemShown. It records the milliseconds since
    * SplashActivity was created, and item 7 skips the trim call. When the splash is enabled,
    * bootHandler.onInit runs on a maximum-priority worker thread, and initHome is posted back to
    * the main thread afterwards. Any throwable from onInit is swallowed, so initHome is still
    * posted. Repeated calls are harmless because initHome runs once.
    */
   void onSplashState(int splashIndex) {
      this.bootState.splashStartTime = System.currentTimeMillis() - SplashActivity.sCreateTime;
      if(splashIndex != 7) {
         this.bootHandler.onTrimMemory(splashIndex);
      }

      if(this.isSplashEnabled()) {
         Runnable task = new Runnable() {
            @Override
            public void run() {
               try {
                  BrowserBootManager.this.bootHandler.onInit();
               } catch (Throwable ignored) {
               }

               new Handler(Looper.getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                     BrowserBootManager.this.initHome();
                  }
               });
            }
         };
         Thread thread = new Thread(task, "first_boot_init");
         thread.setPriority(Thread.MAX_PRIORITY);
         thread.start();
      } else {
         this.initHome();
      }

   }

   /**
    * Maps the launch to a stat code, and splash-enabled boots always report 7. For type 0, a
    * restore gives 4, splash type 2 or 8 gives 6, and otherwise the code is 1. Type 3 gives 3, or
    * 5 when the URL's packagename parameter matches the one fixed package name or loginType is 24.
    * Type 4 gives 2, and every other type gives 0.
    */
   void reportLaunchStat(int launchType, boolean restored, int splashType, Intent intent) {
      int statType = 0;
      if(this.isSplashEnabled()) {
         statType = 7;
      } else {
         switch(launchType) {
         case 0:
            statType = 1;
            if(restored) {
               statType = 4;
            } else if(splashType == 2 || splashType == 8) {
               statType = 6;
            }
            break;
         case 3:
            statType = 3;
            if(intent != null && ("com.tencent.mm".equals(UrlUtils2.getUrlParamValue(IntentRouter.getDataUrl(intent), "packagename")) || intent.hasExtra("loginType") && intent.getIntExtra("loginType", -1) == 24)) {
               statType = 5;
            }
            break;
         case 4:
            statType = 2;
            break;
         default:
            break;
         }
      }

      StatManager.getInstance().reportLaunchType(statType);
   }

   /**
    * Exit bookkeeping under exitLock, skipped entirely when the lock is already held. Run state is
    * set to 1 before RecoverManager.onExit. If onExit leaves any other run state, exit type 2 is
    * recorded.
    */
   public void onFirstActivity(Activity activity) {
      if(!AppState.isLocked(BootConstants.exitLock)) {
         AppState.lock(BootConstants.exitLock);
         AppState.setRunState(1);
         RecoverManager.getInstance().onExit();
         if(AppState.getRunState() != 1) {
            AppState.setExitType(2);
         }

         AppState.unlock(BootConstants.exitLock);
         this.bootHandler.onExitBackground();
      }

   }

   /**
    * Intents dispatched this way never count as restored, so launch type 0 reports 1 or 6, not 4.
    */
   void dispatchIntent(Intent intent) {
      this.handleIntent(intent, false);
   }

   /**
    * Branches on bootState.launchType, not on the intent itself, so callers set the type first.
    * handleLaunchIntent and startRunning do this, and showMain relies on prepareBoot. The
    * initialized branch of case 1 and case 17 dereference intent without a null check. Every path
    * ends in reportLaunchStat.
    */
   void handleIntent(Intent intent, boolean restored) {
      int externalType = 6;
      int currentPage = 1;
      BrowserEngine2.getInstance();
      switch(this.bootState.launchType) {
      case 0:
         if(intent != null && "android.intent.action.SEND".equalsIgnoreCase(intent.getAction())) {
            ShareFileUtils.handleSendIntent(intent);
         }

         if(intent != null) {
            String channelId = intent.getStringExtra("ChannelID");
            String posId = intent.getStringExtra("PosID");
            if(!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(posId)) {
               try {
                  // A non-numeric PosID throws here, skips the channel report and falls through to
                  // setting login type 0.
                  int pos = Integer.parseInt(posId);
                  boolean needStatLogin = intent.getBooleanExtra("MTT_NEED_STAT_LOGIN", true);
                  LoginStatManager.getInstance().setNeedStatLogin(needStatLogin);
                  StatManager.getInstance().reportChannel(channelId, pos, "qb");
                  // After a successful channel report, this break leaves the switch before login
                  // type 0 is set.
                  break;
               } catch (Exception ignored) {
               }
            }
         }

         WupRequestManager.getInstance().setLoginType((byte)0);
         break;
      case 1:
         // With the downloader ready, a "method" extra is handled as a download command, and
         // without one the download window 102 opens. Without the downloader, it is initialized
         // first and the intent is always handled.
         if(DownloadManager.getDefaultInstance().isInitialized()) {
            String method = intent.getStringExtra("method");
            if(!TextUtils.isEmpty(method)) {
               DownloadManager.handleDownloadIntent(intent);
            } else {
               RootFragmentHolder.getInstance().hideAll();
               FunctionWindowManager.getInstance().openWindow(102);
            }
         } else {
            DownloadManager.getDefaultInstance().initDownloader();
            DownloadManager.handleDownloadIntent(intent);
         }
         break;
      case 2:
         // When the downloader is not initialized, launch type 2 does nothing except report the
         // stat.
         if(DownloadManager.getDefaultInstance().isInitialized()) {
            if(VideoManager.getInstance().getPlayerFactory() != null) {
               Bundle bundle = new Bundle();
               bundle.putByte("PAGE_TYPE", (byte)2);
               FunctionWindowManager.getInstance().openWindowWithArgs(121, bundle);
            } else {
               TipsToast.showResourceTip(R.string.video_loadingdex_failed, 0);
            }
         }
         break;
      case 3:
         {
            // externalType is 6. Without an external launch, the router gets open type 1.
            int openType = !this.externalLaunch ? 1 : externalType;
            IntentRouter.getInstance().handleIntent(FunctionWindowManager.getInstance().getMainActivity(), intent, openType);
            this.setExternalLaunch(false);
            break;
         }
      case 4:
         if(intent != null) {
            String url = IntentRouter.getUrl(intent);
            if(LaunchHelper.isHomeUrl(url)) {
               intent.setData(Uri.parse("qb://home"));
               this.setLaunchType(0);
            }

            if(intent.getBooleanExtra("internal_back", false)) {
               this.setLaunchType(0);
            }

            int openType = !this.externalLaunch ? IntentRouter.getIntentType(intent) : externalType;
            IntentRouter.getInstance().handleIntent(FunctionWindowManager.getInstance().getMainActivity(), intent, openType);

            try {
               WebPage page = BrowserEngine2.getInstance().getCurrentPage();
               // Reported only when the URL's engine type matches the first fixed engine type and
               // the URL carries a search keyword. current_page is 0 when the shortcut view is
               // showing. Otherwise it is 2 for the second engine type, 3 for any other, and stays
               // 1 when the current page uses the first engine type.
               if(page != null && "sogou-page".equalsIgnoreCase(SearchEngineManager.getInstance().getEngineType(url)) && !TextUtils.isEmpty(SearchEngineManager.getInstance().getSearchKeyword(url))) {
                  CommStatData data = new CommStatData();
                  data.eventName = "sogou_inputmethod_thrd_call";
                  if(ShortcutManager.getInstance().isShowing()) {
                     currentPage = 0;
                  } else {
                     String pageUrl = page.getUrl();
                     String engineType = SearchEngineManager.getInstance().getEngineType(pageUrl);
                     if("baidu-page".equalsIgnoreCase(engineType)) {
                        currentPage = 2;
                     } else if(!"sogou-page".equalsIgnoreCase(engineType)) {
                        currentPage = 3;
                     }
                  }

                  data.addParam("current_page", "" + currentPage);
                  data.addParam("current_searchengine", SearchEngineManager.getInstance().getCurrentEngineName());
                  StatManager.getInstance().report(data);
               }
            } catch (Exception ignored) {
            }

            this.setExternalLaunch(false);
         }
         break;
      case 13:
         ShareService.getInstance().deviceLogoutDialog(-1);
         break;
      case 16:
         {
            FilePageParam param = FilePageParamFactory.createForPath(IntentRouter.getUrl(intent), true);
            param.fromOuter = true;
            Bundle bundle = FileInfoUtils.buildBundle(param, true);
            // The file page opens with source 13 and with fromOuter set.
            bundle.putInt("filefromwhere", 13);
            FunctionWindowManager.getInstance().openWindowWithArgs(105, bundle);
            break;
         }
      case 17:
         {
            // A bind-code bundle takes the share-page path, and an intent without one takes the
            // fast-spread path.
            Bundle bindCode = intent.getBundleExtra("sniffer_bind_code");
            if(bindCode != null) {
               ShareService.getInstance().handleSharePageNotify(bindCode);
            } else {
               ShareService.getInstance().handlerFastSpreadExtraIntent(intent);
            }
            break;
         }
      default:
         break;
      }

      // Reads launchType again, so a reset made by case 4 is the value reported.
      this.reportLaunchStat(this.bootState.launchType, restored, SplashManager.getInstance().getSplashType(), intent);
   }

   /**
    * initActivity runs first so the signature check happens before anything is attached. A new
    * RootFragment is made for every call, carrying the activity's launch intent.
    */
   public void attachActivity(QbActivityBase activity) {
      this.initActivity(activity);
      this.bootState.activity = activity;
      this.bootState.intent = activity.getIntent();
      RootFragment layer = new RootFragment();
      layer.setLaunchIntent(activity.getIntent());
      RootFragmentHolder.getInstance().setRootFragment(layer);
      // A main activity made again while the boot runs (a rotation) shows the windows already open.
      if(this.isStarted() && TabWindowManager.getInstance().getRootLayout() != null) {
         layer.setRootView(TabWindowManager.getInstance().getRootLayout());
         layer.setLevel(100);
         activity.addFragment(layer, false);
      }
      // Each attached activity's intent is queued with a timestamp.
      this.intentQueue.add(new IntentEntry(activity.getIntent()));
   }

   /**
    * Null is ignored. The set keeps one entry per listener.
    */
   public void addListener(BootListener listener) {
      if(listener != null) {
         synchronized(this.listeners) {
            this.listeners.add(listener);
         }
      }

   }

   /**
    * Read once by launch type 3 or 4, which then clear it.
    */
   public void setExternalLaunch(boolean externalLaunch) {
      this.externalLaunch = externalLaunch;
   }

   public Handler getHandler() {
      return this.mainHandler;
   }

   /**
    * Item 7 skips onBackground. showMain does nothing once the app is running.
    */
   void onSplashEnd(int splashIndex) {
      if(splashIndex != 7) {
         this.bootHandler.onBackground(splashIndex);
      }

      this.showMain();
   }

   /**
    * The first resume starts the boot. After bootStatus reaches 1, the resume is forwarded to
    * bootHandler.onActivityPause on a later main-thread turn. While bootStatus is 0, nothing
    * happens.
    */
   public void onActivityResumed(final Activity activity) {
      if(!this.isStarted()) {
         this.prepareBoot();
         this.startBootOnce();
      } else if(this.isRunning()) {
         this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
               BrowserBootManager.this.bootHandler.onActivityPause(activity);
            }
         });
      }

   }

   /**
    * Handling depends on the boot phase. Before the boot, a valid, non-silent intent replaces the
    * launch intent that prepareBoot will read. Between boot and running, it cancels a visible
    * splash when valid and waits in nextIntent for startRunning. Once running, internal URLs open
    * at once, and other intents are posted to handleLaunchIntent.
    */
   public void onNewIntent(final Intent intent) {
      if(intent != null) {
         boolean valid = LaunchHelper.isValidIntent(intent);
         this.intentQueue.add(new IntentEntry(intent));
         if(!this.isStarted()) {
            if(valid) {
               SplashManager.getInstance().disableSplash();
            }

            if(!LaunchHelper.isSilentIntent(intent) && valid) {
               RecoverManager.getInstance().cancelRecover();
               this.bootState.intent = intent;
            }
         } else if(!this.isRunning()) {
            if(valid && this.hasPendingSplash()) {
               SplashManager.getInstance().getSplashView().cancel();
            }

            this.bootState.nextIntent = intent;
         } else {
            // Forces page type 0 without the listener broadcast that setPageType would send.
            if(this.pageType != 0) {
               this.pageType = 0;
               PushController.getInstance().resetPageType();
            }

            if(IntentRouter.isInternalUrl(IntentRouter.getUrl(intent))) {
               IntentRouter.getInstance().handleIntent(FunctionWindowManager.getInstance().getMainActivity(), intent, IntentRouter.FUNCTION_TYPE_BROWSER);
            } else {
               if(FunctionWindowManager.getInstance().getMainActivity() != null) {
                  if(FunctionWindowManager.getInstance().getActivityState() == FunctionWindowManager.ActivityState.foreground && !intent.hasExtra("internal_back")) {
                     // Makes launch type 4 fall back to 0 in handleIntent, so the stat reports an
                     // internal return.
                     intent.putExtra("internal_back", true);
                  }

                  if(FunctionWindowManager.getInstance().getActivityState() == FunctionWindowManager.ActivityState.foreground) {
                     LayerManager.getInstance().removeBottomBar();
                     LayerManager.getInstance().removeTopBar();
                  }

                  IntentRouter.getInstance().applyNightAndFullscreenMode(intent, true);
               }

               // Stays set only until the posted handling runs, which clears it.
               this.bootState.nextIntent = intent;
               this.mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     BrowserBootManager.this.handleLaunchIntent(intent);
                     BrowserBootManager.this.bootState.nextIntent = null;
                  }
               });
               this.bootHandler.onNewIntent(intent);
            }
         }
      }

   }

   /**
    * Removing a listener that is absent changes nothing.
    */
   public void removeListener(BootListener listener) {
      synchronized(this.listeners) {
         this.listeners.remove(listener);
      }
   }

   /**
    * Focus events reach bootHandler only while running, but the splash view's focus is always
    * updated.
    */
   public void onHomeVisible(boolean visible) {
      if(this.isRunning()) {
         if(visible && FunctionWindowManager.getInstance().getMainActivity() != null) {
            TabWindowManager tabWindow = TabWindowManager.getInstance();
            if(tabWindow.getTabContainer() != null) {
               tabWindow.getTabContainer().invalidate();
            }
         }

         this.bootHandler.onFocusChanged(visible);
      }

      SplashManager.getInstance().getSplashView().setFocused(visible);
   }

   /**
    * Does nothing when the type is unchanged. Example: -1 to 1 schedules a stat upload after 5000
    * ms when the flag is on, starts the page-view recorder, sets statSent and refreshes the search
    * engines. A later 1 to 0 flushes stats, sends request 3 and hides the daemon. When there is no
    * main activity, only refreshState and the flush run.
    */
   public void setPageType(int type) {
      if(this.pageType != type) {
         this.pageType = type;
         FunctionWindowManager.getInstance().refreshState();
         if(this.pageType == 0) {
            StatManager.getInstance().flushStat();
         }

         if(FunctionWindowManager.getInstance().getMainActivity() != null) {
            PushController.getInstance().onPageTypeChanged(type);
            if(this.pageType == 0) {
               if(this.statSent) {
                  WupRequestManager.getInstance().sendRequest(3);
               }
            } else if(this.pageType == 1) {
               // first switch to page type 1: schedule the delayed stat upload once
               if(WupRequestManager.isFlagEnabled() && !this.statSent) {
                  AppEnv.getInstance().runDelayed(new Runnable() {
                     @Override
                     public void run() {
                        StatReporter.getInstance().report(false, true);
                     }
                  }, 5000L);
                  StatPvRecorder.getInstance().start();
               }

               this.statSent = true;
               WupRequestManager.getInstance().bindVerifyEnabled = true;
            }

            if(this.pageType == 0 && DaemonManager.peekInstance() != null) {
               DaemonManager.getInstance().onHidden();
            }

            if(this.pageType == 1 && SearchEngineManager.isInitialized()) {
               SearchEngineManager.getInstance().refresh();
            }

            // Listeners are copied under the lock and called outside it. A listener can therefore
            // add or remove listeners from onState without disturbing the loop.
            BootListener[] snapshot;
            synchronized(this.listeners) {
               snapshot = this.listeners.toArray(new BootListener[this.listeners.size()]);
            }

            for(BootListener listener : snapshot) {
               listener.onState(this.pageType);
            }
         }

      }
   }

   /**
    * While running, pauses RecoverManager and forwards the activity to
    * bootHandler.onActivityResume.
    */
   public void onActivityPause(Activity activity) {
      if(this.isRunning()) {
         RecoverManager.getInstance().onPause();
         this.bootHandler.onActivityResume(activity);
      }

   }

   /**
    * Expects a non-null intent, since its action is read unconditionally. A default-browser intent
    * sets launch type 14, and a refresh action ensures a tab and dismisses the page. Both stop
    * without dispatching. Any other intent gets a fresh launch type, and a packet-capture action
    * also starts capture before dispatch.
    */
   void handleLaunchIntent(Intent intent) {
      if(LaunchHelper.isValidIntent(intent)) {
         if(DefaultBrowserHelper.handleDefaultBrowserIntent(intent)) {
            this.setLaunchType(14);
            return;
         }

         BrowserEngine2 engine = BrowserEngine2.getInstance();
         if("com.tencent.mttkankan.action.REFRESH".equalsIgnoreCase(intent.getAction())) {
            engine.getHandler().sendEmptyMessage(BrowserEngine2.MSG_ENSURE_TAB);
            engine.postDismissPage();
            return;
         }
      }

      this.setLaunchType(LaunchHelper.getLaunchType(intent));
      if("com.tencent.mttkankan.action.NETPACKETCAPTURE".equals(intent.getAction())) {
         BrowserEngine3.getInstance().startPacketCapture();
      }

      this.dispatchIntent(intent);
   }

   public void setLaunchFlag(boolean launchFlag) {
      this.launchFlag = launchFlag;
   }

   /**
    * True in states 0, 1 and 2.
    */
   public boolean isStarted() {
      return this.bootStatus > -1;
   }

   /**
    * Asks SplashManager to try showing the splash view with true.
    */
   public void onActivityDestroy(Activity activity) {
      SplashManager.getInstance().tryShowSplashView(true);
   }

   /** -1 before boot, 0 home view built, 1 running, 2 in the background. */
   public int getBootStatus() {
      return this.bootStatus;
   }

   public boolean isRunning() {
      return this.bootStatus == 1;
   }

   void initActivity(Activity activity) {
      redirectToBrowser(activity);
      DeviceUtils.init(activity);
      // these models need the native libraries loaded up front
      if(Build.MODEL.equalsIgnoreCase("LT18i") || Build.MODEL.equalsIgnoreCase("MT15i")) {
         loadNativeLibrary(activity, "QrcodeDecoder");
         loadNativeLibrary(activity, "lbs");
         loadNativeLibrary(activity, "NativeRQD");
         loadNativeLibrary(activity, "webp");
         loadNativeLibrary(activity, "mttcpuinfo");
      }

      DeviceUtils.initDisplay(activity);
   }

   /**
    * True only before startBootOnce has run.
    */
   public boolean isNotStarted() {
      return this.bootStatus == -1;
   }

   /**
    * Both this and shouldClearSplashCache return the BrowserFlags flag 4 value stored by
    * prepareBoot.
    */
   public boolean isSplashEnabled() {
      return this.bootState.splashDone;
   }

   /** The user switched the web core off (setting "key_x5_disabled"): pages use the system engine. */
   public boolean isX5Disabled() {
      return AppSettings.getInstance().getBoolean2("key_x5_disabled", false);
   }

   /** A new build drops the splash images of the old one. */
   public boolean shouldClearSplashCache() {
      return this.bootState.splashDone;
   }

   /**
    * Set once in prepareBoot.
    */
   public boolean needsLoginTip() {
      return this.bootState.needsLogin;
   }

   /**
    * Asks the live splash view, so the answer can change between calls.
    */
   public boolean hasPendingSplash() {
      return SplashManager.getInstance().getSplashView().isShowing();
   }

   /**
    * True once onSplashReady has run.
    */
   public boolean isMainShown() {
      return this.mainShown;
   }

   /**
    * Needs bootState.activity from attachActivity and reuses the RootFragment created there. It
    * wraps the layout from createHomeView at level 100.
    */
   public void showHomeView() {
      QbActivityBase activity = this.bootState.activity;
      View v = this.createHomeView(activity);
      RootFragment frameV = RootFragmentHolder.getInstance().getRootFragment();
      frameV.setRootView(v);
      frameV.setLevel(100);
      activity.addFragment(frameV, false);
   }

   /**
    * Runs only once. Settings switch to batch editing here, and startRunning commits them. Splash
    * types 7 and 1 enable the beacon and boot reports. Opening the home or loading the launch
    * intent is handed to the tab manager, whose ReadyCallback later leads to onSplashReady. The
    * main activity must already exist, since its content view is fetched without a check.
    */
   public void initHome() {
      if(!this.initialized) {
         this.initialized = true;
         AppSettings settings = AppSettings.getInstance();
         settings.setScreenLocked(true);
         SettingManager.getInstance().setBatchEdit(true);
         BrowserSettingHelper.loadSettings();
         RotateScreenManager.getInstance().resetAllOrientations();
         TabWindowManager tabWindow = TabWindowManager.getInstance();
         ReadyCallback callback = new ReadyCallback();
         int splashType = SplashManager.getInstance().getSplashType();
         if(splashType == 7 || splashType == 1) {
            BeaconReporter.getInstance().enableReport(true);
            StatManager.getInstance().reportBoot();
         }

         boolean openHome = LaunchHelper.needOpenHome(this.bootState.launchType, this.bootState.intent);
         // The animation flag is passed as byte 1 or 0.
         tabWindow.openWithCallback(openHome, (byte) (LaunchHelper.needAnimation(this.bootState.launchType, this.bootState.intent) ? 1 : 0), callback);
         if(!openHome) {
            // When the home is not opened, the tab container loads the launch intent and is told
            // whether a recovery is pending.
            tabWindow.getTabContainer().loadIntent(this.bootState.intent, RecoverManager.getInstance().needRecover());
         }

         BrowserEngine2.getInstance().ensureHandler();
         ViewGroup root = (ViewGroup) FunctionWindowManager.getInstance().getMainActivity().getContentView();
         FunctionWindowManager.getInstance().getMainActivity().initSystemBarColorManagerIfNeed(root);
      }

   }

   /**
    * Records the main-ready time since SplashActivity was created. If a splash is still visible,
    * only its exit starts, and the later onItemHidden reaches showMain through onSplashEnd.
    * Otherwise showMain runs now.
    */
   void onSplashReady() {
      this.mainShown = true;
      if(!this.isRunning()) {
         this.bootState.mainStartTime = System.currentTimeMillis() - SplashActivity.sCreateTime;
         TabWindowManager.getInstance().registerCallbacks();
         SystemBarColorManager barColorManager = this.bootState.activity.getSystemBarColorManager();
         if(barColorManager != null) {
            barColorManager.updateColor();
         }

         FunctionWindowManager.getInstance().onMainReady(FunctionWindowManager.getInstance().getMainActivity());
         if(this.hasPendingSplash()) {
            SplashManager.getInstance().getSplashView().startExit();
         } else {
            this.showMain();
         }

      }
   }

   /**
    * Runs recovery first so its result marks the launch stat as restored. startRunning is posted,
    * so bootStatus stays below 1 until it runs, and intents arriving meanwhile go to nextIntent.
    */
   void showMain() {
      if(!this.isRunning()) {
         this.applyStatusBarTheme();
         boolean restored = this.runStartupTasks();
         this.handleIntent(this.bootState.intent, restored);
         if(this.bootState.splashDone) {
            GeneralPrefs.getInstance().clearNewVersion();
         }

         this.bootHandler.onStop();
         this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
               BrowserBootManager.this.startRunning();
            }
         });
      }
   }

   /**
    * Runs once. When splashDone is set, the install time is reset and the upgrade flags cleared.
    * The splash setting becomes 0 on large screens and 1 otherwise, and it is written only when
    * that differs. The batched flags and settings are then committed, batch mode ends, and any
    * parked nextIntent is dispatched.
    */
   void startRunning() {
      int bootSplash = 1;
      if(this.bootStatus != 1) {
         this.bootStatus = 1;
         BrowserEngine2.getInstance();
         AppSettings prefSettings = AppSettings.getInstance();
         BrowserEngine.getInstance().init(AppContext.getContext());
         if(this.bootState.splashDone) {
            prefSettings.setInstallTime(System.currentTimeMillis());
            prefSettings.setUpgradeFlag(false);
            prefSettings.setUpgradeVersion("");
            if(getInstance().bootState.largeScreen) {
               bootSplash = 0;
            }

            if(bootSplash != BootSettings.getInstance().getSplash()) {
               BootSettings.getInstance().setSplash(bootSplash);
            }
         }

         BrowserFlags.commit();
         prefSettings.commitAndReset();
         SettingManager.getInstance().commitEditor();
         BootFlags.saveFlags();
         BootSettings.getInstance().setBatchMode(false);
         BootSettings.getInstance().apply();
         DeviceUtils.onBootFinished();
         SplashManager.getInstance().init();
         Intent nextIntent = this.bootState.nextIntent;
         if(nextIntent != null) {
            this.bootState.nextIntent = null;
            this.setLaunchType(LaunchHelper.getLaunchType(nextIntent));
            this.dispatchIntent(nextIntent);
         }

         this.bootHandler.onStart(this.bootState.splashDone);
      }
   }

   /**
    * A pending recovery is performed and counted. Otherwise any leftover backup is cleared. The
    * engine is preloaded on a worker unless a recovery is running or recovery is disabled. The
    * returned flag becomes the restored argument of handleIntent.
    */
   public boolean runStartupTasks() {
      boolean restored = false;
      if(RecoverManager.getInstance().needRecover()) {
         RecoverManager.getInstance().doRecover();
         StatManager.getInstance().recordAction("H128");
         restored = true;
      } else if(RecoverManager.getInstance().hasBackup()) {
         RecoverManager.getInstance().clearBackup();
      }

      if(!RecoverManager.getInstance().isRecovering() && !RecoverManager.getInstance().isRecoverDisabled()) {
         Runnable task = new Runnable() {
            @Override
            public void run() {
               EngineLoader.getInstance().preload();
            }
         };
         AppEnv.getInstance().runTask(task);
      }

      return restored;
   }

   public int getLaunchType() {
      return this.bootState.launchType;
   }

   /**
    * Sets launch type 0.
    */
   public void resetLaunchType() {
      this.setLaunchType(0);
   }

   public boolean isBackgrounded() {
      return this.bootStatus == 2;
   }

   /**
    * bootStatus 2 blocks a second call. The task moves back and all windows close before
    * finishAndExit runs on a later main-thread turn.
    */
   public void moveToBackground() {
      if(!this.isBackgrounded()) {
         this.bootStatus = 2;
         MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
         if(activity != null) {
            try {
               activity.moveTaskToBack(true);
            } catch (Exception ignored) {
            }
         }

         FunctionWindowManager.getInstance().closeAllWindows();
         this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               BrowserBootManager.this.finishAndExit();
            }
         }, 0L);
      }
   }

   /**
    * Lowers run state 1 to 0, finishes recovery, notifies the handler and finishes the main
    * activity. The delayed exit check is posted before AppState.exitProcess is called.
    */
   void finishAndExit() {
      if(AppState.getRunState() == 1) {
         AppState.setRunState(0);
      }

      RecoverManager.getInstance().onFinish();
      this.bootHandler.onEnterBackground();
      MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
      if(activity != null) {
         activity.finish();
      }

      this.scheduleExit();
      AppState.exitProcess();
   }

   /**
    * 2000 ms later, if a main activity is still registered, runs the exit bookkeeping in
    * onFirstActivity.
    */
   void scheduleExit() {
      this.mainHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
            if(activity != null) {
               BrowserBootManager.this.onFirstActivity((Activity) activity);
            }
         }
      }, 2000L);
   }

   public boolean isLaunchFlagSet() {
      return this.launchFlag;
   }

   public int getPageType() {
      return this.pageType;
   }

   /**
    * onState receives the new page type from setPageType.
    */
   public interface BootListener {
      void onState(int state);
   }

   /**
    * Whatever thread calls onReady, onSplashReady runs on the main thread.
    */
   class ReadyCallback implements HomeLoader.ReadyListener {
      @Override
      public void onReady() {
         BrowserBootManager.this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
               BrowserBootManager.this.onSplashReady();
            }
         });
      }
   }

   /**
    * Both events carry the item id to the main thread, where id 7 skips the handler calls.
    */
   class SplashCallback implements SplashIndexListener {
      @Override
      public void onItemShown(final int id) {
         BrowserBootManager.this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
               BrowserBootManager.this.onSplashState(id);
            }
         });
      }

      @Override
      public void onItemHidden(final int id) {
         BrowserBootManager.this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
               BrowserBootManager.this.onSplashEnd(id);
            }
         });
      }
   }

   public static class BootState {
      public QbActivityBase activity = null;
      public Intent intent = null;
      public Intent nextIntent = null;
      /**
       * Stays 9 until prepareBoot or an intent handler sets it.
       */
      int launchType = 9;
      boolean splashDone = false;
      boolean needsLogin = false;
      public boolean largeScreen = false;
      public boolean activityValid = true;
      public IconRequest homeInfo = null;
      public boolean enabled = true;
      /** The last page was opened by the browser's own shortcut (true) or by another app. */
      public boolean internalOpen = false;
      public long splashStartTime = 0L;
      public long mainStartTime = 0L;
      /** The statistics worker has loaded its stored data. */
      public boolean statLoaded = false;
      /** The home page may be drawn from its saved snapshot while it is built. */
      public boolean snapshotEnabled = false;
      /** The main window draws with hardware acceleration. */
      public boolean gpuEnabled = false;
   }

   /**
    * expireTime stays 0 unless the screen is found off 3000 ms after creation.
    */
   public static class IntentEntry {
      public Long expireTime = Long.valueOf(0L);
      public Intent intent;
      public Long createTime;

      public IntentEntry(Intent intent) {
         this.intent = intent;
         this.createTime = System.currentTimeMillis();
         // Captured at construction. For example, an entry created at 100000 ms gets 40000 as its
         // possible expiry.
         final Long expired = System.currentTimeMillis() - 60000L;
         // if the screen is off shortly after, the entry is marked as already expired
         BrowserBootManager.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               try {
                  if(!((PowerManager) AppContext.getContext().getSystemService("power")).isScreenOn()) {
                     IntentEntry.this.expireTime = expired;
                  }
               } catch (Exception ignored) {
               }
            }
         }, 3000L);
      }
   }
}
