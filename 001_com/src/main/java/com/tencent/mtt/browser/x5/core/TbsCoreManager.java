/*
 * Installs and initializes the web core SDK, and reads its version data from the app-private "tbs"
 * directory. getInstance creates one shared instance. initCore does its work at most once, under a
 * lock. If the core is not disabled and either flag 8388608 is set or core_share/tbs.conf is
 * missing, it clears the flag, deletes x5_share and calls QbSdk.install. After a zero result it
 * sets the identity strings and calls QbSdk.initCommon. The version comes from the bundled asset
 * config or the installed config and is cached; the build number comes from the bundled asset
 * only.
 */
package com.tencent.mtt.browser.x5.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.GuidUtils;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.Properties;

public class TbsCoreManager {
    /**
     * Built by the first getInstance call with the context given then; contexts passed on later
     * calls are ignored.
     */
    private static TbsCoreManager sInstance = null;
    private Context context;
    private File coreShareDir;
    private String coreBuildNumber = null;
    private String coreVersion = null;
    private File tbsDir;
    private Object lock = new Object();
    /**
     * Stays 0 when no install is needed, so initCommon still runs; a non-zero install result skips
     * initCommon.
     */
    private int initResult = 0;
    /**
     * Set before any work, so a failed install is not retried; later calls only return the stored
     * initResult.
     */
    private boolean initialized = false;

    public TbsCoreManager(Context aContext) {
        this.context = aContext;
        this.tbsDir = this.context.getDir("tbs", 0);
        this.coreShareDir = new File(this.tbsDir, "core_share");
    }

    /**
     * The method lock and the inner block both use the class monitor, which is reentrant, so the
     * nesting cannot deadlock.
     */
    public static synchronized TbsCoreManager getInstance(Context context) {
        TbsCoreManager tbsCoreManager;
        synchronized (TbsCoreManager.class) {
            if (sInstance == null) {
                sInstance = new TbsCoreManager(context);
            }
            tbsCoreManager = sInstance;
        }
        return tbsCoreManager;
    }

    /**
     * True only when the core is enabled and the device level is outside 1..170. Level 0 or 171
     * gives true, 100 gives false; a disabled core always gives false.
     */
    public static boolean isUnsupportedDevice() {
        boolean result = false;
        if (!BrowserBootManager.getInstance().isX5Disabled()) {
        }
        if (!BrowserBootManager.getInstance().isX5Disabled()) {
            int level = DeviceUtils.getDeviceLevel();
            if (level <= 0 || level > 170) {
                result = true;
            }
        }
        return result;
    }

    private boolean needsInstall() {
        if (BrowserBootManager.getInstance().isX5Disabled()) {
            return false;
        }
        if (BrowserFlags.isFlagSet(8388608) || !new File(this.coreShareDir, "tbs.conf").exists()) {
            return true;
        }
        return false;
    }

    private Properties loadBundledConfig() {
        return ConfigUtils2.loadAssetProperties(this.context, "webkit/tbs.conf");
    }

    /**
     * aCoreCondition is passed through unchanged to QbSdk.initCommon.
     */
    public int initCore(int aCoreCondition) {
        synchronized (this.lock) {
            if (!this.initialized) {
                this.initialized = true;
                if (needsInstall()) {
                    // The flag is cleared before installing, so later needsInstall calls depend
                    // only on whether tbs.conf exists.
                    BrowserFlags.clearFlag(8388608);
                    try {
                        // Any exception from the delete is swallowed, so the install still runs.
                        FileUtils.delete(this.context.getDir("x5_share", 0));
                    } catch (Exception e) {
                    }
                    this.initResult = QbSdk.install(this.context);
                }
                if (this.initResult == 0) {
                    QbSdk.setQbInfoForQua2_v3(GuidUtils.getGuidString(), GuidUtils.getChannelId(), "GE", "B5", "6.7.0.2425", DeviceUtils.getDeviceInfo());
                    QbSdk.setQua1FromUi(GuidUtils.getQua1());
                    this.initResult = QbSdk.initCommon(this.context, aCoreCondition);
                }
            }
        }
        return this.initResult;
    }

    public boolean isLoaded() {
        return false;
    }

    public String getCoreVersion() {
        Properties config;
        // A null or empty cached value triggers a reload, so a config without tbs_core_version is
        // read again on every call.
        if (TextUtils.isEmpty(this.coreVersion)) {
            // While an install is pending, core_share has no tbs.conf, so the version is read from
            // the bundled asset.
            if (needsInstall()) {
                config = loadBundledConfig();
            } else {
                config = loadInstalledConfig();
            }
            if (config == null) {
                return null;
            }
            this.coreVersion = config.getProperty("tbs_core_version");
        }
        return this.coreVersion;
    }

    public Properties loadInstalledConfig() {
        return ConfigUtils2.loadFileProperties(new File(this.coreShareDir, "tbs.conf"));
    }

    public String getCoreBuildNumber() {
        if (!TextUtils.isEmpty(this.coreBuildNumber)) {
            return this.coreBuildNumber;
        }
        // Always read from the bundled asset, even once an installed tbs.conf exists.
        Properties config = loadBundledConfig();
        if (config == null) {
            return null;
        }
        this.coreBuildNumber = config.getProperty("tbs_core_build_number");
        return this.coreBuildNumber;
    }
}
