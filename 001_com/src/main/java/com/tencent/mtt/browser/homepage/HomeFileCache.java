/*
 * Central place for the home page's file locations and small file helpers. Config files go in a
 * nav directory under the app data directory, or in an external .nav directory when the internal
 * flag is off. Feeds files and the plugin install record go under feeds. Snapshot images and bytes
 * go under snapshot in the default user directory. Each of these directories is resolved once and
 * cached in a static field. Text reads and writes use UTF-8, turn exceptions into null or false,
 * and report out-of-memory errors to the crash reporter.
 */
package com.tencent.mtt.browser.homepage;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFileCache {

    private static File sFeedsDir = null;
    private static File sConfigDir = null;
    private static File sSnapshotDir = null;

    /**
     * Read only when getConfigDir first resolves the directory. Changing it after that has no
     * effect, because the result is cached.
     */
    private static boolean sUseInternalDir = true;

    /**
     * Returns null for a null or missing file and for any read failure. The stream is closed in
     * finally, whatever the outcome.
     */
    public static String readFileText(File file) {
        String result = null;
        if (file != null && file.exists()) {
            InputStream ins = null;
            try {
                ins = FileUtils.openInputStream(file);
                result = readStreamAsString(ins, "UTF-8");
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                CrashReporter.getInstance().onOutOfMemory(e);
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return result;
    }

    /**
     * The buffer's position marks how many bytes are valid, so only those bytes are decoded before
     * the buffer goes back to the pool. The caller still owns and closes the stream. Returns null
     * on an I/O error, an unknown encoding or out of memory.
     */
    public static String readStreamAsString(InputStream is, String encoding) {
        try {
            ByteBuffer data = FileUtils.toByteArray(is);
            String str = new String(data.array(), 0, data.position(), encoding);
            FileUtils.getInstance().releaseByteBuffer(data);
            return str;
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
            CrashReporter.getInstance().onOutOfMemory(e);
        }

        return null;
    }

    public static String getAppConfigPath() {
        return getConfigPath("app");
    }

    /**
     * Builds asset-relative paths: an empty argument gives home_conf, and feeds.json gives
     * home_conf/feeds.json.
     */
    static public String getConfigPath(String szPath) {
        if (TextUtils.isEmpty(szPath)) {
            return "home_conf";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("home_conf");
        sb.append("/");
        sb.append(szPath);

        return sb.toString();
    }

    public static void saveCacheImage(String fileName, Bitmap bitmap) {
        if (!TextUtils.isEmpty(fileName) && bitmap != null) {
            FileUtils.saveImage(getSnapshotFile(fileName), bitmap);
        }
    }

    public static void saveCacheBytes(String fileName, byte[] content ) {
        // Null or zero-length content is ignored, so an empty file is never written.
        if (!TextUtils.isEmpty(fileName) && content != null && content.length > 0) {
            FileUtils.save(getSnapshotFile(fileName), content);
        }
    }

    public static void saveSitePartyList(ArrayList<String> list) //处理成JOSNARRAY
    {
        // An empty list returns early and leaves the stored setting as it was.
        if (null == list || list.size() == 0) {
            return;
        }
        try {
            JSONArray jsonArr = new JSONArray();
            for (String s : list) {
                // The pipe has to be escaped because split takes a regex. An entry without a pipe
                // is dropped, and for A|b|c only A and b are kept.
                String[] split_s = s.split("\\|");
                if (split_s != null && split_s.length > 1) {
                    JSONObject elem = new JSONObject();
                    elem.put("name", split_s[0]);
                    elem.put("url", split_s[1]);
                    jsonArr.put(elem);
                }
            }
            AppSettings.getInstance().setString("key_home_party_site_config", jsonArr.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Empty content deletes the file and still counts as success. A null file gives false.
     */
    public static boolean writeTextFile(File file, String content) {
        boolean succeed = false;
        if (file != null) {
            if (TextUtils.isEmpty(content)) {
                if (file.exists()) {
                    file.delete();
                }

                succeed = true;
            } else {
                try {
                    FileUtils.save(file, content.getBytes("UTF-8"));
                    succeed = true;
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    CrashReporter.getInstance().onOutOfMemory(e);
                }
            }
        }

        return succeed;
    }

    public static File getConfigFile(String szFilename) {
        // Returns null for an empty name, so callers must check before using the result.
        if (TextUtils.isEmpty(szFilename)) {
            return null;
        }
        return new File(getConfigDir(), szFilename);
    }

    /**
     * Gives home_conf/app/app_pad.ini on pads and home_conf/app/app.ini elsewhere.
     */
    public static String getAppIniPath() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(getAppConfigPath());
        strBuffer.append("/");
        String appName = "app_pad.ini";
        if (!DeviceUtils.isPad()) {
            appName = "app.ini";
        }
        strBuffer.append(appName);
        return strBuffer.toString();
    }

    public static File getConfigDir() {
        File dir = null;
        if (sConfigDir != null) {
            dir = sConfigDir;
        } else {
            sConfigDir = sUseInternalDir ? getNavDefaultDir() : getNavPreferredDir();
            dir = sConfigDir;
        }

        return dir;
    }

    public static File getConfigDirFile(String szPath) {
        if (TextUtils.isEmpty(szPath)) {
            return null;
        }
        return new File(getConfigDir(), szPath);
    }

    /**
     * Returns null for an empty name and when decoding fails. Out-of-memory errors are reported
     * here, not passed on.
     */
    public static Bitmap loadCacheImage(String fileName) throws OutOfMemoryError {
        Bitmap bmp = null;
        if (fileName != null && fileName.length() > 0) {
            try {
                bmp = FileUtils.getImage(getSnapshotFile(fileName));
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
                CrashReporter.getInstance().onOutOfMemory(e);
            }
        }

        return bmp;
    }

    public static File getFeedsDir() {
        if (sFeedsDir == null) {
            sFeedsDir = new File(ConfigUtils2.getDataDir(), "feeds");
        }

        return sFeedsDir;
    }

    public static File getPluginDir() {
        return new File(getFeedsDir(), "plugin");
    }

    /**
     * Either the .zip variant or the plain file counts as cached, and the .zip is checked first.
     */
    public static boolean hasCachedFile(String fileName) {
        boolean result = false;

        File zipFile = getSnapshotFile(fileName + ".zip");
        if (zipFile != null && zipFile.exists()) {
            result = true;
        } else {
            File file = getSnapshotFile(fileName);
            if (file != null && file.exists()) {
                result = true;
            }
        }

        return result;
    }

    public static File getFeedsPluginFile() {
        return new File(getFeedsDir(), "feeds_plugin.json");
    }

    /**
     * Removes both the plain file and the .zip variant, so hasCachedFile turns false afterwards.
     */
    public static void deleteCache(String fileName) {
        if (fileName != null) {
            File file = getSnapshotFile(fileName);
            if (file != null && file.exists()) {
                file.delete();
            }

            file = getSnapshotFile(fileName+".zip");
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    public static File getSnapshotFile(String fileName) {
        // Returns null for an empty name and for 9186, so every caller checks for null.
        if (!TextUtils.isEmpty(fileName) && !"9186".equals(fileName)) {
            return new File(getSnapshotDirCached(), fileName);
        }

        return null;
    }

    /**
     * Reads the bundled home_conf/feeds.json asset. Returns an empty string when the asset is
     * missing or opening it fails, and null if decoding fails.
     */
    public static String readFeedsJson() {
        String str = "";
        String jsonPath = HomeFileCache.getConfigPath("feeds.json");
        try {
            InputStream ins = ConfigUtils2.openAsset(jsonPath);
            if (ins != null) {
                try {
                    str = HomeFileCache.readStreamAsString(ins, "UTF-8");
                } finally {
                    try {
                        ins.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
            str = "";
        }

        return str;
    }

    /**
     * Uses the current user's directory and is not cached, unlike getSnapshotDirCached, which
     * every snapshot helper here uses.
     */
    public static File getSnapshotDir() {
        return FileUtils.createDir(AccountManager.getInstance().getUserDir(), "snapshot");
    }

    private static File getNavDefaultDir() {
        return new File(ConfigUtils2.getDataDir(), "nav");
    }

    /**
     * Falls back to the internal nav directory when there is no external directory or createDir
     * returns null.
     */
    private static File getNavPreferredDir() {
        File preferredDir = null;
        if (ConfigUtils2.getExternalDir() == null) {
            preferredDir = getNavDefaultDir();
        } else if ((preferredDir = FileUtils.createDir(ConfigUtils2.getExternalDir(), ".nav")) == null) {
            preferredDir = getNavDefaultDir();
        }

        return preferredDir;
    }

    public static File getSnapshotDirCached() {
        if (sSnapshotDir != null) {
            return sSnapshotDir;
        } else {
            sSnapshotDir = FileUtils.createDir(AccountManager.getDefaultUserDir(), "snapshot");
            return sSnapshotDir;
        }
    }
}
