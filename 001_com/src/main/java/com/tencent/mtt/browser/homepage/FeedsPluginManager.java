/*
 * Supplies the home page feeds data source and its HomeDimens view module. It loads them from a
 * separately installed plugin jar when it can and otherwise falls back to built-in defaults. On
 * first access, ensureInitialized reads the install record kept as JSON in the feeds directory and
 * rejects a plugin whose MD5 is stored as bad. It then builds module holders for the data and view
 * entry classes, verifies the jar and registers its resources. Any failure asks the plugin system
 * to fetch the plugin asynchronously. When that load succeeds, load() rewrites the install record,
 * so a newly installed plugin is picked up only by a later initialization.
 */
package com.tencent.mtt.browser.homepage;

import android.text.TextUtils;

import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.browser.homepage.loader.PluginVerifier;
import com.tencent.mtt.browser.homepage.data.FeedsStatReporter;
import com.tencent.mtt.browser.homepage.data.HomeFeedsDataSource;
import com.tencent.mtt.browser.homepage.data.HomeSettings;
import com.tencent.mtt.browser.homepage.data.db.FeedsDatabase;
import com.tencent.mtt.browser.homepage.feeds.view.FeedsViewProvider;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsDataFactory;
import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.browser.module.ModuleHolder;
import com.tencent.mtt.browser.plugin.PluginBinderProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feeds插件
 */
public class FeedsPluginManager implements IQBPluginSystemCallback, QBPluginSystem.ILoadPluginCallback {

    private static final String PLUGIN_NAME = "com.tencent.mtt.browser.homepage.feedsdex";

    private static FeedsPluginManager sInstance = null;
    private HomeFeedsDataSource mFeedsData = null;

    private HomeDimens mFeedsView = null;
    /**
     * Only stored and returned in this class.
     */
    private boolean mSnapshotMode = false;
    private PluginVerifier mHostLoader = null;
    private boolean mInitialized = false;
    private boolean mLoaded = false;
    /**
     * The install-record MD5 of the plugin that actually loaded. onFeedsPluginError uses it to
     * mark that plugin as bad.
     */
    private String mPluginMd5 = "";

    private FeedsPluginManager() {

    }

    /**
     * Reverse of toJson, so the key names in both must stay the same. Missing keys default to an
     * empty string or 0. A null object gives null.
     */
    private static QBPluginItemInfo parseItemInfo(JSONObject json) {
        QBPluginItemInfo info = null;
        if (json != null) {
            try {
                info = new QBPluginItemInfo();
                info.mPackageName = json.optString("mPackageName", "");
                info.mPluginType = json.optInt("mPluginType", 0);
                info.mVersion = json.optString("mVersion", "");
                info.mPackageSize = json.optString("mPackageSize", "");
                info.mIsInstall = json.optInt("mIsInstall", 0);
                info.mInstallDir = json.optString("mInstallDir", "");
                info.mMd5 = json.optString("mMd5", "");
                info.mInstallVersion = json.optString("mInstallVersion", "");
            } catch (Exception e) {
            }
        }

        return info;
    }

    public static FeedsPluginManager getInstance() {
        if (sInstance == null) {
            synchronized (FeedsPluginManager.class) {
                if (sInstance == null) {
                    sInstance = new FeedsPluginManager();
                }
            }

        }

        return sInstance;
    }

    /**
     * Writes the same keys parseItemInfo reads. A null info gives null, and saveInstallInfo then
     * writes nothing.
     */
    private static JSONObject toJson(QBPluginItemInfo info) {
        JSONObject json = null;
        if (info != null) {
            try {
                json = new JSONObject();
                json.put("mPackageName", info.mPackageName);
                json.put("mPluginType", info.mPluginType);
                json.put("mVersion", info.mVersion);
                json.put("mPackageSize", info.mPackageSize);
                json.put("mIsInstall", info.mIsInstall);
                json.put("mInstallDir", info.mInstallDir);
                json.put("mMd5", info.mMd5);
                json.put("mInstallVersion", info.mInstallVersion);
            } catch (Exception e) {
            }
        }
        return json;
    }

    /**
     * Every report helper sends an MTT_FEEDS_PLUGIN stat event, told apart by its action field.
     * This one adds the load time in milliseconds as a string.
     */
    private static void reportUsedTime(long used) {
        HashMap<String, String> data = new HashMap<>();
        data.put("action", "2");
        data.put("usedTime", used + "");
        StatManager.getInstance().statEvent("MTT_FEEDS_PLUGIN", data);
    }

    /**
     * Sends the host code together with the MD5 computed over the start of the rejected jar.
     */
    private static void reportInstall(String homeMd5, String pluginMd5) {
        HashMap<String, String> data = new HashMap<>();
        data.put("action", "4");
        data.put("homeVersion", homeMd5);
        data.put("pluginMd5", pluginMd5);
        StatManager.getInstance().statEvent("MTT_FEEDS_PLUGIN", data);;
    }

    /**
     * Sends nothing for a null info. Otherwise it reports the version, installed version, MD5 and
     * package size of the freshly installed plugin.
     */
    private static void reportInstalled(QBPluginItemInfo info) {
        if (info != null) {
            HashMap<String, String> data = new HashMap<>();
            data.put("action", "7");
            data.put("mInstallVersion", info.mInstallVersion);
            data.put("mMd5", info.mMd5);
            data.put("mPackageSize", info.mPackageSize);
            data.put("mVersion", info.mVersion);
            StatManager.getInstance().statEvent("MTT_FEEDS_PLUGIN", data);
        }
    }

    private static void reportAction(String action) {
        HashMap<String, String> data = new HashMap<>();
        data.put("action", action);
        StatManager.getInstance().statEvent("MTT_FEEDS_PLUGIN", data);;
    }

    /**
     * Sends the error text passed to onFeedsPluginError.
     */
    private static void reportCrash(String msg) {
        HashMap<String, String> data = new HashMap<>();
        data.put("action", "6");
        data.put("crashStack", msg);
        StatManager.getInstance().statEvent("MTT_FEEDS_PLUGIN", data);;
    }

    /**
     * Returns true only when the data module, the view module and the jar verification all
     * succeed. Only then are mFeedsData, mFeedsView, mHostLoader and mPluginMd5 committed. Each
     * failing branch either requests the plugin again or just reports, and leaves the fields for
     * ensureInitialized to fill with defaults.
     */
    private boolean loadInstalledPlugin() {
        QBPluginItemInfo itemInfo = readInstallInfo();
        boolean loaded = false;
        // The record must say the plugin is installed, and its installed version must equal its
        // version. Anything else, including a missing record, counts as not installed.
        if (itemInfo != null && itemInfo.mIsInstall == 1 && TextUtils.equals(itemInfo.mInstallVersion, itemInfo.mVersion)) {
            // 判断是不是不能加载的插件
            final String md5 = HomeSettings.getInstance().getBadPluginMd5();
            // Compares the record's MD5 with the one stored as bad. A match skips loading and
            // requests a fresh plugin.
            if (TextUtils.equals(itemInfo.mMd5, md5)) {
                requestPlugin();
                reportAction("3");
                FeedsStatReporter.getInstance().report("ADNQ5");
            } else {
                // The jar is expected under a fixed name inside the recorded install directory.
                File file = new File(itemInfo.mInstallDir, "com.tencent.mtt.browser.homepage.feedsdex.jar");
                if (!file.exists()) {
                    requestPlugin();
                    reportAction("1");
                    FeedsStatReporter.getInstance().report("ADNQ3");
                } else {
                    try {
                        long t = System.currentTimeMillis();

                        ModuleHolder<HomeFeedsDataSource> dataM = new ModuleHolder<HomeFeedsDataSource>(file.getParentFile().getAbsolutePath(),
                                file.getName(),
                                "com.tencent.mtt.browser.homepage.feedsdex.data.FeedsDataManager",
                                ModuleHolder.DEFAULT_INTERFACE_METHOD,
                                itemInfo.mVersion);

                        dataM.setClassLoaderCacheable(true);
                        dataM.setCheckLibFileable(false);

                        HomeFeedsDataSource feedsData = dataM.accessInterface();

                        if (feedsData != null) {

                            // Loading continues only when isBadPlugin("2431") returns true. A
                            // false result sends the jar down the rejection branch.
                            if (feedsData.isBadPlugin("2431")) {

                                ModuleHolder<HomeDimens> viewM = new ModuleHolder<HomeDimens>(file.getParentFile().getAbsolutePath(),
                                        file.getName(),
                                        "com.tencent.mtt.browser.homepage.feedsdex.view.FeedsViewNormalFactory",
                                        ModuleHolder.DEFAULT_INTERFACE_METHOD,
                                        itemInfo.mVersion);

                                viewM.setClassLoaderCacheable(true);
                                viewM.setCheckLibFileable(false);

                                HomeDimens feedsView = viewM.accessInterface();

                                // 进行各种必要的加载检测
                                PluginVerifier hostLoader = new PluginVerifier(file.getAbsolutePath());
                                boolean ready = hostLoader.verify(AppContext.getContext());
                                // Each of the four conditions must hold. Otherwise nothing is
                                // committed and the defaults take over.
                                if (feedsData == null || !feedsData.isBadPlugin("2431") || feedsView == null || !ready) {
                                    loaded = false;
                                } else {
                                    loaded = true;
                                    // Measured from just before the data module was built, so it
                                    // covers building both modules and the verification.
                                    long used = System.currentTimeMillis() - t;
                                    mFeedsData = feedsData;
                                    mHostLoader = hostLoader;
                                    mFeedsView = feedsView;
                                    // Registers the verifier under the @01_ prefix, which lets
                                    // ResourceUtils resolve resources through the plugin.
                                    ResourceUtils.registerHost("@01_", mHostLoader);
                                    mPluginMd5 = itemInfo.mMd5;
                                    mLoaded = true;
                                    reportUsedTime(used);
                                    FeedsStatReporter.getInstance().report("ADNQ4");
                                }
                            } else {
                                // 计算前256字节md5
                                ByteBuffer buff = FileUtils.read(file.getAbsolutePath(), 0L, 256);
                                // The hash covers only the bytes counted by the buffer's position,
                                // so a jar shorter than 256 bytes hashes only what it has.
                                String md5v = ByteUtils.byteToHexString(Md5Utils.getMD5(buff.array(), 0, buff.position()));
                                // 保存有问题的插件md5
                                HomeSettings.getInstance().setBadPluginMd5(md5v);
                                requestPlugin();
                                reportInstall("2431", md5v);
                                FeedsStatReporter.getInstance().report("ADNQ6");
                            }
                        } else {
                            reportAction("5");
                            FeedsStatReporter.getInstance().report("ADNQ7");
                        }
                    } catch (Throwable e) {
                        HomepageViewUtils.handleUncaughtException(Thread.currentThread(), e);
                        mHostLoader = null;
                        mFeedsView = null;
                        mFeedsData = null;
                        requestPlugin();
                        reportAction("5");
                        FeedsStatReporter.getInstance().report("ADNQ7");
                    }
                }
            }
        } else {
            requestPlugin();
            reportAction("1");
            FeedsStatReporter.getInstance().report("ADNQ3");
        }

        return loaded;
    }

    private void requestPlugin() {
        // Asynchronous: this object receives both the system callbacks and the load callback. The
        // result arrives later in load().
        QBPluginSystem.getInstance(AppContext.getContext()).usePluginAsync(PLUGIN_NAME, 12, this, this, null);
    }

    /**
     * Mirrors the plugin system's current record into feeds_plugin.json. When the system has no
     * record, the file is deleted, so the next start requests the plugin. Exceptions are ignored.
     */
    private static void saveInstallInfo() {
        QBPluginItemInfo itemInfo = null;
        try {
            QBPluginSystem.PluginInfo pi = QBPluginSystem.getInstance(AppContext.getContext(), PluginBinderProvider.getBinder()).getPluginInfo(PLUGIN_NAME);
            if (pi != null) {
                itemInfo = pi.mPluginItemInfo;
            }

            if (itemInfo == null) {
                FileUtils.deleteQuietly(HomeFileCache.getFeedsPluginFile());
            } else {
                JSONObject json = toJson(itemInfo);
                if (json != null) {
                    HomeFileCache.writeTextFile(HomeFileCache.getFeedsPluginFile(), json.toString());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the record file is missing, empty or not valid JSON.
     */
    private static QBPluginItemInfo readInstallInfo() {
        QBPluginItemInfo itemInfo = null;
        File inf = HomeFileCache.getFeedsPluginFile();
        if (inf.exists()) {
            String cont = HomeFileCache.readFileText(inf);
            if (!TextUtils.isEmpty(cont)) {
                try {
                    JSONObject json = new JSONObject(cont);
                    itemInfo = parseItemInfo(json);
                } catch (JSONException e) {
                }
            }
        }

        return itemInfo;
    }

    @Override
    public void onDownloadCreateed(String url, String fileName) {

    }

    @Override
    public void onDownloadProgress(String packageName, int progress, int downloadSpeed) {

    }

    @Override
    public void onDownloadStart(String packageName, int totalSize) {

    }

    @Override
    public void onDownloadSuccessed(String packageName, String fileName) {

    }

    @Override
    public void onNeedDownloadNotify(String packageName, boolean showDialog) {

    }

    @Override
    public void onPackageAdd(String packageName, int pluginId) {

    }

    @Override
    public void onPackageRemove(String packageName, int pluginId) {

    }

    @Override
    public void onPrepareFinished(String packageName, QBPluginItemInfo itemInfo, int result, int errorCode) {

    }

    @Override
    public void onPrepareStart(String packageName) {

    }

    /**
     * Marks the plugin as bad only when one actually loaded and its MD5 is known, so the next
     * initialization requests a fresh plugin instead of loading it. The crash report is sent in
     * every case.
     */
    public void onFeedsPluginError(String msg) {
        if (mLoaded && !TextUtils.isEmpty(mPluginMd5)) {
            HomeSettings.getInstance().setBadPluginMd5(mPluginMd5);
        }

        reportCrash(msg);
        FeedsStatReporter.getInstance().report("ADNQ8");
    }

    /**
     * getFeedsData triggers initialization if needed, and the install record is refreshed
     * afterwards.
     */
    public void refreshFeeds(boolean broadcast) {
        getFeedsData().setAutoRefresh(broadcast);
        saveInstallInfo();
    }

    /**
     * mInitialized is set even when the defaults are used, so a process tries to load the plugin
     * only once.
     */
    public void ensureInitialized() {
        if (!mInitialized) {
            // 尝试加载已安装的插件
            loadInstalledPlugin();

            // If either part is missing, both are replaced, so the data and the view always come
            // from the same source.
            if (mFeedsData == null || mFeedsView == null) {
                // 保底数据
                mFeedsData = FeedsDataFactory.getDefault();
                mFeedsView = FeedsViewProvider.getDefault();
            }

            mInitialized = true;
        }
    }

    public HomeFeedsDataSource getFeedsData() {
        ensureInitialized();
        return mFeedsData;
    }

    public HomeDimens getFeedsView() {
        ensureInitialized();
        return mFeedsView;
    }

    public void release() {
        // Clears whichever data source is active, plugin or default, and then releases the feeds
        // database.
        getFeedsData().clear();
        FeedsDatabase.release();
    }

    public ArrayList<WUPRequest> getRequests() {
        return getFeedsData().getRequests();
    }

    /**
     * In snapshot mode the home page is drawn for the next start's snapshot before shutting down.
     */
    public void setSnapshotMode(boolean snapshot) {
        mSnapshotMode = snapshot;
    }

    public boolean isSnapshotMode() {
        return mSnapshotMode;
    }

    public void onShutdown() {
        release();
    }

    /**
     * Reacts only to a successful load of this plugin. Other packages and results are ignored, and
     * the return value is always 0.
     */
    @Override
    public int load(String packageName, QBPluginItemInfo itemInfo, int loadResult) {

        if (PLUGIN_NAME.equals(packageName)) {
            if (loadResult == 0) {
                if (itemInfo != null) {
                    reportInstalled(itemInfo);
                    FeedsStatReporter.getInstance().report("ADNQ9");
                }
                saveInstallInfo();
            }
        }
        return 0;
    }
}
