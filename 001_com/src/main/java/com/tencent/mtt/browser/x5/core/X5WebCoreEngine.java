/*
 * Runs the browser engine on a web core reached through a QbTbsWizard. load does its work once. It
 * calls initX5Core, which checks the device, runs TbsCoreManager.initCore(1) and QbSdk.initX5Core,
 * and creates the wizard; each step runs only after a 0 from the one before. On success the
 * inherited x5CoreReady is set and the database path, WUP manager, stat reporter and cached
 * version are wired up. Other methods forward to the wizard: cookie and storage calls need only a
 * non-null wizard, while clearing and log calls also need x5CoreReady. loadResult codes: 1 means
 * an unsupported device, 2 means no wizard was created, and any other value comes from the SDK.
 */
package com.tencent.mtt.browser.x5.core;

import MTT.UserBehaviorPV;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.executor.TaskExecutor;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.CoreStatReporter;
import com.tencent.mtt.base.stat.LaunchTimeStat;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.browser.BrowserDebug;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.engine.WebDatabaseManager;
import com.tencent.mtt.browser.engine.WebEngineRegistry;
import com.tencent.mtt.browser.preconnect.PreConnectHelper;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.theme.UserSettingManager;
import com.tencent.mtt.browser.x5.extension.handler.X5ExtensionHandler;
import com.tencent.mttkankan.R;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.QbTbsWizard;
import com.tencent.smtt.utils.TbsLogClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class X5WebCoreEngine extends BrowserEngine3 {
    /**
     * Empty until initX5Core succeeds; afterwards it can be null when TbsCoreManager finds no
     * config.
     */
    private String cachedCoreVersion = "";
    /**
     * Guards load so its body runs once per instance.
     */
    private boolean loaded = false;
    QbTbsWizard wizard;

    public X5WebCoreEngine(Context context) {
        super(context);
    }

    /**
     * Returns null when the shared engine is another BrowserEngine3 subtype.
     */
    public static X5WebCoreEngine getInstance() {
        BrowserEngine3 bw = BrowserEngine3.getInstance();
        if (bw instanceof X5WebCoreEngine) {
            return (X5WebCoreEngine) bw;
        }
        return null;
    }

    /**
     * Returns true at once when the core is already ready; a false result is retried on every
     * call.
     */
    private boolean initX5Core() {
        if (x5CoreReady) {
            return x5CoreReady;
        }
        // Core init runs only when isUnsupportedDevice returns false. Otherwise loadResult becomes
        // 1 and the SDK is not touched.
        if (!TbsCoreManager.isUnsupportedDevice()) {
            // The log client is installed before initCore, so SDK messages during install reach
            // it.
            setupLogClient();
            // initCore does its work once per TbsCoreManager, so a retry here gets back the stored
            // result.
            this.loadResult = TbsCoreManager.getInstance(this.context).initCore(1);
            if (this.loadResult == 0) {
                this.loadResult = QbSdk.initX5Core(this.context);
            }
            if (this.loadResult == 0) {
                this.wizard = QbSdk.createWizard();
                if (this.wizard != null) {
                    x5CoreReady = true;
                    WebDatabaseManager.getInstance().setDatabasePath(this.context.getDir("databases", 0).getPath());
                    WupRequestManager.getInstance().onWebCoreReady();
                    CoreStatReporter.getInstance().setWizard(this.wizard);
                    this.cachedCoreVersion = TbsCoreManager.getInstance(this.context).getCoreVersion();
                } else {
                    // The SDK reported success but gave no wizard; x5CoreReady stays false.
                    this.loadResult = 2;
                }
            }
            return x5CoreReady;
        }
        this.loadResult = 1;
        return false;
    }

    private void setupLogClient() {
        // Messages at levels i, d, w, e and v are dropped; only showLog output appears, as a 1000
        // ms toast.
        QbSdk.setTbsLogClient(new TbsLogClient() {
            public void i(String tag, String msg) {
            }

            public void d(String tag, String msg) {
            }

            public void w(String tag, String msg) {
            }

            public void e(String tag, String msg) {
            }

            public void v(String tag, String msg) {
            }

            public void reportLoadError(int errorCode, String errorLog) {
                if (BrowserDebug.isEnabled()) {
                }
            }

            public void showLog(String message) {
                TipsToast.show(message, 1000);
            }
        });
    }

    private void writeUserActionLog() {
        OutputStreamWriter writer = null;
        FileOutputStream fileOutputStream = null;
        File logFile = new File(Environment.getExternalStorageDirectory() + "/" + (FileUtils.DIR_EXT_MAIN + "/.logTmp"));
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        File logFile2 = new File(logFile.getAbsolutePath() + "/user-actions.txt");
        // The file is removed when the path is not a regular file or exceeds 102400 bytes, so the
        // append below starts it fresh; otherwise a new record is appended.
        if (logFile2.exists() && (!logFile2.isFile() || logFile2.length() > 102400)) {
            logFile2.delete();
        }
        // Write failures are swallowed, so uploadWebCoreLog still uploads.
        try {
            fileOutputStream = new FileOutputStream(logFile2, true);
            writer = new OutputStreamWriter(fileOutputStream, "UTF-8");
            writer.write("The following User Actions were recored at: " + new Date().toString() + "\n");
            writer.write(StatManager.getInstance().dumpUserActions(true, true, true) + "\n");
            writer.flush();
        } catch (Exception e) {
        } finally {
            // Exceptions from close are dropped.
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public QbTbsWizard getWizard() {
        return this.wizard;
    }

    @Override
    public boolean isX5Engine() {
        return true;
    }

    @Override
    public void refreshPlugins() {
        if (this.wizard != null) {
            this.wizard.refreshPlugins(this.context, true);
        }
    }

    @Override
    public String getCoreVersion() {
        return this.cachedCoreVersion;
    }

    @Override
    public void processFile(String filePath) {
    }

    @Override
    public String getCrashExtraMessage() {
        // isX5Engine is always true here, so the result depends on isCoreLoaded and the wizard;
        // otherwise it is "".
        if (isX5Engine() && isCoreLoaded()) {
            if (getWizard() != null) {
                return (String) getWizard().getCrashExtraMessage();
            }
        }
        return "";
    }

    @Override
    public void preConnect(String welcomeUrl) {
        // Preconnect requires a ready wizard and the setting, which defaults to true.
        if (this.wizard != null && x5CoreReady && UserSettingManager.getInstance().getBoolean("setting_title_enable_x5_PreConn_supporting", true)) {
            // With SPDY enabled the raw welcome URL is passed with flag true. Otherwise the host
            // is extracted and rebuilt into a URL, and only an http URL is preconnected, with flag
            // false.
            if (UserSettingManager.getInstance().isSpdyEnabled()) {
                this.wizard.preConnect(true, welcomeUrl);
                return;
            }
            String url = PreConnectHelper.getHost(welcomeUrl);
            if (!TextUtils.isEmpty(url)) {
                url = PreConnectHelper.getUrl(url);
                if (UrlUtils.isHttpUrl(url)) {
                    this.wizard.preConnect(false, url);
                }
            }
        }
    }

    @Override
    public void handleResponseCookies(URL url, Map<String, List<String>> aResponseHeaders, boolean isSchemeHttp) {
    }

    @Override
    public void setCookie(URL url, Map<String, List<String>> aResponseHeaders) {
        // Cookie and storage calls need only a non-null wizard; getters return null without one.
        if (this.wizard != null) {
            this.wizard.setCookie(url, aResponseHeaders);
        }
    }

    @Override
    public void setQCookie(String key, String value) {
        if (this.wizard != null) {
            this.wizard.setQCookie(key, value);
        }
    }

    @Override
    public String getCookie(String url) {
        if (this.wizard != null) {
            return this.wizard.getCookie(url);
        }
        return null;
    }

    @Override
    public String getQCookie(String key) {
        return this.wizard != null ? this.wizard.getQCookie(key) : null;
    }

    @Override
    public Map<String, String> getLocalStorage(String url) {
        if (this.wizard != null) {
            return this.wizard.getLocalStroage(url);
        }
        return null;
    }

    @Override
    public String getCookieForRequest(String url, boolean jsConfig) {
        if (this.wizard != null) {
            return this.wizard.getCookie(url, jsConfig);
        }
        return null;
    }

    @Override
    public void clearCookie() {
        // The clear operations do nothing unless the wizard exists and the core is ready.
        if (this.wizard != null && x5CoreReady) {
            this.wizard.clearCookie(this.context);
        }
    }

    @Override
    public void clearDns() {
        if (this.wizard != null && x5CoreReady) {
            this.wizard.clearDns();
        }
    }

    @Override
    public void clearPermanentPermissions() {
        if (this.wizard != null && x5CoreReady) {
            this.wizard.SmttPermanentPermissions_clearAllPermanentPermission();
        }
    }

    @Override
    public void clearPasswords() {
        if (this.wizard != null && x5CoreReady) {
            this.wizard.clearPasswords(this.context);
        }
    }

    @Override
    public void clearFormData() {
        if (this.wizard != null && x5CoreReady) {
            this.wizard.clearFormData(this.context);
        }
    }

    @Override
    public void clearCache() {
        if (this.wizard != null && x5CoreReady) {
            this.wizard.clearCache();
        }
    }

    @Override
    public void resetSpdySession() {
        if (this.wizard != null && x5CoreReady && UserSettingManager.getInstance().isSpdyEnabled()) {
            this.wizard.resetSpdySession();
        }
    }

    @Override
    public boolean isWritingWebCoreLogToFile() {
        if (this.wizard == null || !x5CoreReady) {
            return false;
        }
        return this.wizard.isWritingWebCoreLogToFile();
    }

    @Override
    public boolean isUploadingWebCoreLog() {
        if (this.wizard == null || !x5CoreReady) {
            return false;
        }
        return this.wizard.isUploadingWebCoreLog2Server();
    }

    @Override
    public void liveLog(String message) {
        if (isX5Engine() && isCoreLoaded()) {
            if (getWizard() != null) {
                getWizard().liveLog(message);
            }
        }
    }

    @Override
    public String getH5FileSystemDir(String surl, BrowserEngine3.H5DataType dataType) {
        if (this.wizard != null) {
            // The enum ordinal is passed, so reordering H5DataType changes the value the wizard
            // receives.
            return this.wizard.getH5FileSystemDir(surl, dataType.ordinal());
        }
        return null;
    }

    public void setGuidToTbs(byte[] channelId, byte[] key, long q) {
        if (this.wizard != null) {
            this.wizard.setGuidToTbs(channelId, key, q);
        }
    }

    @Override
    public void load() {
        // Stays true only for splash types 0, 1 and 7.
        boolean fastWeb = true;
        if (!this.loaded) {
            this.loaded = true;
            if (initX5Core()) {
                WebEngineRegistry.getInstance().register(new X5ExtensionHandler());
                StatManager.getInstance().statUserBehavior(UserBehaviorPV.X5_CORE_LOADED);
            } else {
                TipsToast.show(ResourceUtils.getString(R.string.alert_current_is_not_x5), 1000);
                // Failure shows a toast and then calls onCoreLoadFailed; the handler message below
                // is still handled either way.
                onCoreLoadFailed();
            }
            // Inside the isQQBrowserProcess process, while boot is started but not running,
            // message 1 is deferred through deferredLoad instead of being posted now.
            if (BrowserBootManager.getInstance().isStarted() && !BrowserBootManager.getInstance().isRunning() && ThreadUtils.isQQBrowserProcess(this.context)) {
                this.deferredLoad = true;
            } else {
                this.handler.sendEmptyMessage(1);
                int type = SplashManager.getInstance().getSplashType();
                // For example, splash type 3 sets fastWeb to false, so the launch time below is
                // not recorded.
                if (type != 0 && type != 1 && type != 7) {
                    fastWeb = false;
                }
                if (BrowserBootManager.getInstance().getLaunchType() == 0 && fastWeb) {
                    // Records the milliseconds since launchTime under "ZZNX1", cast to int, only
                    // for launch type 0 with a fast splash.
                    StatManager.getInstance().statWithValue("ZZNX1", (int) (System.currentTimeMillis() - LaunchTimeStat.getInstance().launchTime));
                }
            }
            // A one-shot notice: the flag is cleared after the toast, so it shows only once.
            if (AppSettings.getInstance().getBoolean("key_is_notify_new_core", false)) {
                TipsToast.show(ResourceUtils.getString(R.string.browser_update_the_x5core_updated), 1000);
                AppSettings.getInstance().putBoolean("key_is_notify_new_core", false);
            }
        }
    }

    @Override
    public void refreshApnState() {
        if (this.wizard != null) {
            // The refresh runs on TaskExecutor, off the caller's thread, and reads the wizard
            // field when the task runs.
            TaskExecutor.getInstance().execute(new Task() {
                @Override
                public void cancel() {
                }

                @Override
                public void doRun() {
                    X5WebCoreEngine.this.wizard.refreshJavaCoreApnState();
                }
            });
        }
    }

    @Override
    public String[] getLivelogZipPath() {
        return this.wizard.getLivelogZipPath();
    }

    public void initCoreIfNeeded(Context ctx) {
        // Retries initX5Core when the core is not ready and posts message 1 whatever the outcome.
        if (!x5CoreReady) {
            initX5Core();
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public InputStream getInputStream(String url) {
        InputStream is = null;
        if (this.wizard != null) {
            // A NoSuchMethodError from the wizard call is caught, so the result is null when the
            // loaded core has no getInputStream.
            try {
                is = (InputStream) this.wizard.getInputStream(url);
            } catch (NoSuchMethodError e) {
            }
        }
        return is;
    }

    @Override
    public void uploadWebCoreLog() {
        if (this.wizard != null && x5CoreReady) {
            // The user-action log is written to external storage before the upload starts.
            writeUserActionLog();
            this.wizard.uploadWebCoreLog2Server();
        }
    }

    @Override
    public void setWebCoreLogToFile(boolean isWrite) {
        if (this.wizard != null && x5CoreReady) {
            this.wizard.setWebCoreLogWrite2FileFlag(isWrite);
        }
    }

    @Override
    public void shutdown() {
        // The superclass shuts down first. Only a ready core then gets the sync, the scale-manager
        // destroy, the notification cleanup and the pv upload, in that order.
        super.shutdown();
        if (this.wizard != null && x5CoreReady) {
            this.wizard.syncImmediately();
            this.wizard.ScaleManager_destroy();
            this.wizard.HTML5NotificationPresenter_exitCleanUp();
            this.wizard.pvUploadNotifybyUI();
        }
    }
}
