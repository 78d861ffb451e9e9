/*
 * Keeps the app's persistent settings in key-value preference stores behind one lazily created
 * instance, where each method reads or writes one or a few keys, often with a user id, type,
 * package or command name appended to the key. Writes take one of three paths: a fresh editor
 * applied or committed at once, the shared editor field that is flushed only while screenLocked is
 * false or when a flag asks for it, or the base class's put and get helpers. Some keys live in a
 * separate multi-process store, and a getter must read the same store its setter writes. Several
 * getters work out a device value on first use and save it, so later calls read it back. Expiry
 * checks pair a timestamp saved per command name with a day count, and stamping a new timestamp
 * starts a fresh window.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.crash.CrashReporter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用设置
 */
public class AppSettings extends BaseSettings {
    public static final String TAG = null;

    /**
     * 单例
     */
    private static AppSettings sInstance = null;
    /**
     * Monitor for the double-checked creation in getInstance; in this class only that creation
     * locks on it.
     */
    private static Object sLock = new Object();
    /**
     * Milliseconds in a day, 86,400,000. isCommandExpired multiplies it by a day count, so 3 days
     * is 259,200,000 ms, and because it is long the product cannot overflow int.
     */
    private static long ONE_DAY_MS = 24 * 60 * 60 * 1000;

    /**
     * QUA字体宽度缓存
     */
    private int mFontWidth = -1;

    /**
     * Private, so instances come only from getInstance.
     */
    private AppSettings() {
    }

    /**
     * Stamps the current time under key_cmd_ex_t_ plus the command name. isCommandExpired reads
     * the same key, so calling this restarts that command's expiry window.
     */
    private void recordCommandExecTime(String action) {
        String key = "key_cmd_ex_t_" + action;
        editor.putLong(key, System.currentTimeMillis());

        // The stamp goes into the shared editor. While screenLocked is true it stays pending there
        // until some later apply or commit of that same editor writes it.
        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public static AppSettings getInstance() {
        // The unlocked null check skips the lock once the instance exists. The second check inside
        // the lock stops two racing threads from both creating one.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppSettings();
                }
            }
        }
        return sInstance;
    }

    /**
     * Ignores the context and returns the same shared instance as the no-argument form.
     */
    @Deprecated
    public static AppSettings getInstance(Context context) {
        return getInstance();
    }

    /**
     * True once at least exp_time_in_day days have passed since recordCommandExecTime last ran for
     * action. A command never recorded reads -1, so the difference is now plus 1 and it counts as
     * expired. Example: recorded at 1,000,000 with 3 days, it is expired from 260,200,000 on.
     */
    private boolean isCommandExpired(String action, int exp_time_in_day) {
        String key = "key_cmd_ex_t_" + action;
        long last_execute_time = preferences.getLong(key, -1);
        long int_current_time = System.currentTimeMillis();
        int_current_time = int_current_time - last_execute_time;

        if (int_current_time >= exp_time_in_day * ONE_DAY_MS) {
            return true;
        }

        return false;
    }

    /**
     * Stores the frequency as a long only when the text parses. A null or non-numeric value makes
     * Long.valueOf throw, the exception is swallowed and the old value stays.
     */
    public void setProfileReportFrequency(String frequency) {
        try {
            Long frequency_long = Long.valueOf(frequency);
            if (frequency_long != null) {
                EditorUtils.apply(preferences.edit().putLong("key_profile_report_frequency", frequency_long));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Kept in the multi-process store, which isShortcutBaiduNative reads with a default of true.
     */
    public void setShortcutBaiduNative(boolean value) {
        EditorUtils.apply(getMultiProcPreferences().edit().putBoolean("key_shortcut_baidu_native", value));
    }

    /**
     * commit writes synchronously, unlike the apply calls used by most setters here.
     */
    public void setLocalServerEnabled(boolean enabled) {
        preferences.edit().putBoolean("key_is_local_server_enabled", enabled).commit();
    }

    /**
     * One flag per account, keyed by unionid; setAccountDeleted writes the same key with a
     * synchronous commit.
     */
    public boolean isAccountDeleted(String unionid) {
        String key = "key_accountcenter_is_account_delete_" + unionid;
        return getBoolean2(key, false);
    }

    /**
     * The type is appended without a separator, so type "a" uses key_wp_svt_av_time_prefa. -1
     * means no time was saved.
     */
    public long getWpSvtAvTime(String type) {
        String key = "key_wp_svt_av_time_pref" + type;
        return getLong3(key, -1L);
    }

    public void setGameProcessSandbox(boolean value) {
        putBoolean2("key_game_process_sandbox", value);
    }

    /**
     * -1 when no time has been saved for this key.
     */
    public long getLastIpListTime(String key) {
        return preferences.getLong("key_last_get_iplist_" + key, -1);
    }

    /**
     * Both an empty value and the value "2431", compared ignoring case, come back as "", so
     * callers cannot tell the two apart.
     */
    public String getLoginReqPreBuild() {
        String ret = preferences.getString("key_login_req_pre_build", "");
        if (TextUtils.isEmpty(ret) || StringUtils.isStringEqualsIgnoreCase(ret, "2431")) {
            ret = "";
        }
        return ret;
    }

    /**
     * Updates the in-memory switch in AccountManager as well as the stored flag, so the change
     * takes effect without rereading settings.
     */
    public void setAccountSidEnable(boolean enable) {
        AccountManager.sidEnabled = enable;
        putBoolean2("key_accountcenter_is_sid_enable", enable);
    }

    /**
     * Undoes the padding written by setServerGivenClCutBad. Walking from the end, it takes a
     * character, then jumps back over filler one longer than the last. Example: stored "RRRcRRbRa"
     * yields a at index 8, b at 6 and c at 3, giving "abc". An empty value returns "".
     */
    public String getServerGivenClCutBad() {
        String retString = preferences.getString("key_server_given_cl_cut_bad", "");

        if (TextUtils.isEmpty(retString)) {
            return "";
        }

        // 跳过写入时插入的随机数字，长度依次递增
        StringBuilder builder = new StringBuilder();
        // count is the distance to the next real character, filler length plus one, and it grows
        // by one each step.
        int count = 1;
        for (int i = retString.length() - 1; i >= 0; i -= count) {
            count++;
            builder.append(retString.charAt(i));
        }

        return builder.toString();
    }

    public void setBaiduyunEnable(boolean enable) {
        putBoolean2("key_baiduyun_enable", enable);
    }

    public String getUserInfoAuth() {
        return getString3("key_userinfo_auth", "");
    }

    public String getBeaconQimei() {
        return getMultiProcPreferences().getString("key_beacon_qimei", "");
    }

    public long getServiceLastStartTime() {
        return getMultiProcPreferences().getLong("key_service_last_start_time", 0L);
    }

    /**
     * The device check wins: when fullscreen video is disabled the stored choice is ignored and
     * false comes back.
     */
    public boolean isVideoDefaultFullscreen() {
        if (!DeviceUtils.isFullscreenVideoDisabled()) {
            return getBoolean2("key_video_is_default_fullscreen", false);
        }
        return false;
    }

    public void clearNeedSyncGamePlayerAccount() {
        preferences.edit().putBoolean("key_account_need_sync_game_player_account", false).commit();
    }

    /**
     * Caches the stored width in mFontWidth. A value below 1, including the -1 default when
     * nothing is stored, is not kept as cached, so the store is read again on each call until a
     * positive width appears.
     */
    public int getQuaFontWidth() {
        if (mFontWidth < 1) {
            mFontWidth = preferences.getInt("key_qua_font_width", -1);
        }

        return mFontWidth;
    }

    public boolean isWupServerEverFailed() {
        return getBoolean2("key_wup_server_ever_failed", false);
    }

    public boolean isShortcutBaiduNative() {
        // Defaults to true when the key was never written.
        return getMultiProcPreferences().getBoolean("key_shortcut_baidu_native", true);
    }

    public int getGameFirstBootVersion() {
        return preferences.getInt("key_game_first_boot_version", 0);
    }

    public void markOldEmptyDirCleaned() {
        putBoolean2("key_old_empty_dir_cleaned", true);
    }

    public boolean isOldEmptyDirCleaned() {
        return getBoolean2("key_old_empty_dir_cleaned", false);
    }

    /**
     * Stored as text by setPreferenceDownKey; 2 when it is missing or not a number.
     */
    public int getYybButtonShow() {
        return getPreferenceDownKey("YYBButtonShow", 2);
    }

    /**
     * The stored int is narrowed to a byte, keeping only its low 8 bits; 2 when unset.
     */
    public byte getWupRsaAesEncryptType() {
        return (byte) preferences.getInt("key_wup_rsa_aes_encrypt_type", 2);
    }

    /**
     * Expired once more than 24 hours have passed since setWupRsaAesEncryptType last ran. If it
     * never ran, the time reads 0, so the check reports expired.
     */
    public boolean isWupEncryptTimeExpired() {
        long last_modify_time = preferences.getLong("key_last_modify_wup_encrypt_time", 0);

        return System.currentTimeMillis() - last_modify_time > 24 * 60 * 60 * 1000;
    }

    /**
     * Returns null for an empty user id or "default_user", and "" when a real user has no saved
     * icon address.
     */
    public String getIconUrl(final Context context, String userid) {
        String iconUrl = null;

        if (!TextUtils.isEmpty(userid) && !"default_user".equals(userid)) {
            iconUrl = getString3(userid + "_iconurl", "");
        }

        return iconUrl;
    }

    /**
     * The byte is appended in decimal, so v = 3 uses key_profile_report_switch3.
     * isProfileReportSwitchOn reads it with a default of true.
     */
    public void setProfileReportSwitch(byte v, boolean b) {
        putBoolean2("key_profile_report_switch" + v, b);
    }

    public void setDownloadSizeThreshold(float size) {
        editor.putFloat("key_dowload_size_threshold", size);
        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Keeps the time, name and address of the last skin download for the statistics upload.
     */
    public void recordDownloadStat(long time, String name, String url) {
        // All three values go into one editor batch, so a single apply writes them together.
        editor.putLong("key_skin_download_stat_time", time);
        editor.putString("key_skin_download_stat_name", name);
        editor.putString("key_skin_download_stat_url", url);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Uses its own key, apart from setLastSkinBgType's, so the current and last background types
     * are kept separately.
     */
    public void setSkinBgType(int bgType) {
        editor.putInt("key_skin_bg_type_6_0_0_1500", bgType);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * One stored index per hotword type, read back by getSearchVerticalHotwordLastIndex with a
     * default of 0.
     */
    public void setSearchVerticalHotwordLastIndex(int type, int index) {
        putInt("key_search_vertical_hotword_last_index_" + type, index);
    }

    public void setFirstBootTime(long time) {
        editor.putLong("key_first_boot_time", time);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Unlike most setters here, it applies the editor even while screenLocked is true. It does so
     * before isSkinHotpointPending reads the push time back from preferences.
     */
    public void setSkinHotpointPushInfo(long pushTime, String skinName, String pushUrl) {
        // 保存推送的时间
        editor.putLong("key_skin_hotpoint_push_time", pushTime);
        editor.putString("key_skin_hotpoint_push_skin_name", skinName);
        editor.putString("key_skin_hotpoint_push_skin_url", pushUrl);

        EditorUtils.apply(editor);

        // 是否是未处理的状态
        if (isSkinHotpointPending()) {
            // 设置主设置小红点
            setMainSettingHotpoint(true);
        }
    }

    /**
     * needSave takes the place of the screenLocked check. With false, the time stays staged until
     * something applies the shared editor; setNeedMergeSettings works the same way.
     */
    public void setLastSyncAppTime(long time, boolean needSave) {
        editor.putLong("key_last_sync_app_time", time);
        if (needSave) {
            EditorUtils.apply(editor);
        }
    }

    public void setLastSkinName(String skinName) {
        editor.putString("key_last_skin_name_600_1500", skinName);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * The commit blocks until the value is written, so isAccountDeleted sees it as soon as this
     * returns.
     */
    public void setAccountDeleted(String unionid, boolean isDeleted) {
        String key = "key_accountcenter_is_account_delete_" + unionid;
        preferences.edit().putBoolean(key, isDeleted).commit();
    }

    /**
     * Puts a "|" after each item, so ["a","b"] becomes "a|b|". getStringList splits on "|" and
     * drops the trailing empty part. An item that itself contains "|" comes back as two items, and
     * a null list stores an empty value.
     */
    public void setStringList(ArrayList<String> strList, String key) {
        if (strList == null) {
            this.putString2(key, "");
        } else {
            StringBuilder sb = new StringBuilder();
            for (String str : strList) {
                sb.append(str);
                sb.append("|");
            }
            EditorUtils.apply(preferences.edit().putString(key, sb.toString()));
        }
    }

    /**
     * Writes the ids comma-joined with a comma after each, so {"7","9"} becomes "7,9," in the
     * set's iteration order, and a null set stores "". Running out of memory while storing is
     * reported to CrashReporter instead of being thrown.
     */
    public void setNotificationIds(Set<String> idSet) {
        StringBuilder sb = new StringBuilder();
        if (idSet != null) {
            for (String str : idSet) {
                sb.append(str);
                sb.append(",");
            }
        }
        try {
            EditorUtils.apply(preferences.edit().putString("key_notification_ids", sb.toString()));
        } catch (OutOfMemoryError error) {
            CrashReporter.getInstance().report(error);
        }

    }

    public void setHasAddPreviewSkin(boolean hasAdded) {
        editor.putBoolean("key_has_add_preview_skin_v3", hasAdded);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setNeedMergeSettings(boolean needMerge, boolean needSave) {
        editor.putBoolean("key_need_merge_settings_from_userdatamanager", needMerge);
        if (needSave) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Default true: a switch that was never set counts as on.
     */
    public boolean isProfileReportSwitchOn(byte v) {
        return getBoolean2("key_profile_report_switch" + v, true);
    }

    /**
     * Same rules as getIconUrl but with the _stWxWeb suffix: null for an empty or default user,
     * and "" when nothing is saved.
     */
    public String getStWxWebUrl(final Context context, String userid) {
        String url = null;

        if (!TextUtils.isEmpty(userid) && !"default_user".equals(userid)) {
            url = getString3(userid + "_stWxWeb", "");
        }

        return url;
    }

    /**
     * The key is "searchenginename" followed by the decimal hashCode of a fixed string.
     * String.hashCode is fixed by the language, so setSearchEngineName builds the same key.
     */
    public String getSearchEngineName(String defaultName) {

        return getString3("searchenginename" + "网页".hashCode(), defaultName);
    }

    /**
     * Saves the type and the current time in one batch, and that time drives
     * isWupEncryptTimeExpired. The byte widens to int with its sign, so a negative byte reads back
     * negative.
     */
    public void setWupRsaAesEncryptType(byte b) {
        EditorUtils.apply(preferences.edit().putInt("key_wup_rsa_aes_encrypt_type", b)
                .putLong("key_last_modify_wup_encrypt_time", System.currentTimeMillis()));
    }

    public void setLastSkinBgType(int bgType) {
        editor.putInt("key_last_skin_bg_type_6_0_0_1500", bgType);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Multi-process store with a synchronous commit; getServiceLastStartTime returns 0 until this
     * runs.
     */
    public void setServiceLastStartTime(long value) {
        getMultiProcPreferences().edit().putLong("key_service_last_start_time", value).commit();
    }

    public void setMainSettingHotpoint(boolean show) {

        putBoolean2("key_main_setting_hotpoint", show);
    }

    /**
     * True unless the key exists and holds false; the contains check keeps an absent key at true.
     */
    @Deprecated
    public boolean isLoadImageEnabled() {
        boolean isLoadImageEnabled = true;

        if (preferences.contains("setting_key_load_image")) {
            isLoadImageEnabled = getBoolean2("setting_key_load_image", true);
        }

        return isLoadImageEnabled;
    }

    /**
     * True when images load only on Wi-Fi: loading is off and the Wi-Fi-only flag (default true)
     * is set.
     */
    public boolean isImageLoadRestricted() {
        return !isLoadImageEnabled() && getBoolean("setting_key_load_wifi_image", true);
    }

    /**
     * Synchronized on the instance, as setLightOpened and isLightOpened are.
     */
    public synchronized void setCurrentTheme(int curTheme) {
        putInt("key_current_theme", curTheme);
    }

    /**
     * value is in minutes and becomes an absolute deadline, so 5 gives now plus 300,000 ms. It is
     * written with a synchronous commit, and only while screenLocked is false.
     */
    public void setTbsInfoUploadRealTime(long value) {
        editor.putLong("key_tbs_info_upload_real_time", value * 60 * 1000 + System.currentTimeMillis());

        if (!screenLocked)
            editor.commit();
    }

    public void setSearchEngineName(String name) {

        putString2("searchenginename" + "网页".hashCode(), name);

    }

    /**
     * The package name is appended without a separator; getPromoteWxPbCount reads the key with a
     * default of 0.
     */
    public void setPromoteWxPbCount(String packageName, int count) {
        putInt("key_promote_wx_pb_count" + packageName, count);
    }

    public void setWpSvtAvTime(String type, long time) {
        String key = "key_wp_svt_av_time_pref" + type;

        putLong(key, time);
    }

    /**
     * The value is kept as text. getPreferenceDownKey parses it as an int, and
     * getPreferenceDownValue returns it as stored.
     */
    public void setPreferenceDownKey(String key, String valueString) {
        editor.putString("key_preference_down_key_" + key, valueString);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public synchronized void setLightOpened(boolean b) {
        editor.putBoolean("isLightOpened_600_1500", b);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public boolean isSkinDebugUrl() {
        return getBoolean2("key_skin_debug_url", false);
    }

    /**
     * Parses the stored text. An empty or non-numeric value makes Integer.valueOf throw, and dflt
     * is returned. Example: "3" gives 3, while "x" gives dflt.
     */
    public Integer getPreferenceDownKey(String key, int dflt) {
        int iValue = dflt;
        String valueString = preferences.getString("key_preference_down_key_" + key, "");
        try {

            iValue = Integer.valueOf(valueString);

        } catch (Exception e) {

        }

        return iValue;
    }

    public void setTbsPushRestartDelay(int delayMinutes) {
        editor.putInt("key_tbs_push_restart_delaytime", delayMinutes);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Negative times are ignored and leave the old timeout in place.
     */
    public void setDownloadDlgP3Timeout(long time) {
        if (time >= 0) {
            EditorUtils.apply(preferences.edit().putLong("key_download_dlg_p3_timeout", time));
        }
    }

    /**
     * Empty or null addresses are ignored, so this never clears a stored address.
     */
    public void setSecurityReportAddress(String url) {
        if (!TextUtils.isEmpty(url)) {
            putString2("key_security_report_address", url);
        }
    }

    /**
     * An empty command name is ignored, and each command gets its own key.
     */
    public void setLastMultipleTask(String cmd, long time) {
        if (!TextUtils.isEmpty(cmd)) {
            putLong("key_last_do_multiple_task_" + cmd, time);
        }
    }

    public void setHasEverLogin(boolean hasLogin) {
        editor.putBoolean("key_has_ever_login", hasLogin);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Pending while a push was recorded (time 0 or more) and no click came after it. Example: a
     * push at 1000 with no click (-1) is pending, and a click at 1500 clears it.
     */
    public boolean isSkinHotpointPending() {
        long pushTime = preferences.getLong("key_skin_hotpoint_push_time", -1);
        long chickTime = preferences.getLong("key_skin_hotpoint_chick_time", -1);
        // 皮肤推送和点击时间
        return pushTime >= 0 && chickTime < pushTime;
    }

    public int getTbsPushRestartDelay(int defaultDelay) {
        return getInt2("key_tbs_push_restart_delaytime", defaultDelay);
    }

    /**
     * Only stages the removal in the shared editor; the key stays stored until that editor is next
     * applied or committed.
     */
    public void removePushCheckVerifyCode() {
        editor.remove("key_push_check_verify_code");
    }

    /**
     * Empty or null input leaves the setting alone, and text that is not an int stores 0.
     */
    public void setCanConvertGetToPost(String value) {
        if (value == null || value.length() < 1) {
            return;
        }

        int iValue = 0;

        try {
            iValue = Integer.parseInt(value);

        } catch (Exception e) {

        }
        editor.putInt("key_can_convert_get_to_post", iValue);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setLastIpListTime(String key, long time) {
        putLong("key_last_get_iplist_" + key, time);
    }

    public void setCanUseQproxyUnderProxy(boolean use) {
        editor.putBoolean("key_can_use_qproxy_under_proxy", use);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setLastEngineType(int engineType) {
        editor.putInt("key_last_engine_type", engineType);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setQabCpuProcessor(String cpu_processor) {
        putString2("key_qab_cpu_processor", cpu_processor);
    }

    public void setCanUseAdblockUnderDirect(boolean use) {
        editor.putBoolean("key_can_use_adblock_under_direct", use);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Night mode TRUE forces false whatever was saved. Any other mode returns the stored flag,
     * which defaults to true.
     */
    public synchronized boolean isLightOpened() {
        switch (IntentRouter.getInstance().nightMode) {
            case TRUE:
                return false;

            default:
                return getBoolean2("isLightOpened_600_1500", true);
        }
    }

    public void setQabScreenDpi(int dpi) {
        putInt("key_qab_screen_dpi", dpi);
    }

    public void setReportLauncherPkgName(String launchPkgName) {
        editor.putString("key_report_launcher_pkg_name", launchPkgName);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }

    }

    public void setCanUseDynamicCanvasGpu(boolean use) {
        editor.putBoolean("key_can_use_dynamic_canvas_gpu", use);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /** The server's ANDROID_ENABLE_REPORT_DIRECT_URL switch. */
    public boolean isReportEnabled() {
        return getBoolean2("key_is_direct_url_report_enabled", false);
    }

    public boolean isIncognito() {
        return getBoolean2("key_incongnito", false);
    }

    /**
     * Returns null, not an empty set, when nothing is stored or the value is empty. Splitting
     * "7,9," gives ["7","9"] because split drops trailing empty parts, and duplicates collapse in
     * the set.
     */
    public Set<String> getNotificationIds() {
        String stringValue = preferences.getString("key_notification_ids", null);
        if (TextUtils.isEmpty(stringValue)) {
            return null;
        }
        String[] values = stringValue.split(",");
        Set<String> idSet = null;
        if (values != null) {
            idSet = new HashSet<String>();
            for (String str : values) {
                idSet.add(str);
            }
        }
        return idSet;
    }

    public void setQabIsArm7(int value) {
        putInt("key_qab_is_arm7", value);
    }

    /** Seconds to wait before the push service starts after an SDK activation (server setting "key_push_delay"). */
    public int getPushDelay(int defaultDelay) {
        return getInt("key_push_delay", defaultDelay);
    }

    /**
     * A null or empty url is replaced by a fixed default address before saving, so the key holds a
     * value after this call; the gifts, bill and redeem setters below do the same.
     */
    public void setPersonalCenterCreditUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            url = "http://points.example/index?view=usercenter#page=mytask";
        }
        EditorUtils.apply(preferences.edit().putString("key_personal_center_credit_url", url));
    }

    public void setStopOomReport(boolean stopOomReport) {
        editor.putBoolean("key_stop_oom_report", stopOomReport);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Sizes of 1024 or less are ignored and keep the previous value.
     */
    public void setJsonSizeForPv(int size) {
        if (size > 1024) {
            putInt("key_json_size_for_pv", size);
        }
    }

    public void setPersonalCenterGiftsUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            url = "http://points.example/market/middle.html";
        }

        EditorUtils.apply(preferences.edit().putString("key_personal_center_gifts_url", url));
    }

    public void setNeedTokenFeature(boolean need) {
        editor.putBoolean("key_need_token_feature", need);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Reads the same multi-process key as isCalendarServiceTokenAllowed, with a default of true.
     * setNeedCalendarServiceToken and setCalendarServiceTokenFeature both write that key.
     */
    public boolean isCalendarServiceTokenFeature() {
        return getMultiProcPreferences().getBoolean("key_need_calendar_service_token_feature", true);
    }

    public void setApkDetectSegmentSize(int size) {
        preferences.edit().putInt("key_apk_detect_segment_size", size).commit();
    }

    public void setPersonalCenterCreditsBillUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "http://points.example/index?view=usercenter#page=creditshistory";
        }
        EditorUtils.apply(preferences.edit().putString("key_personal_center_credits_bill_url", url));
    }

    public void setNeedWeatherToken(boolean need) {
        editor.putBoolean("key_need_weather_token_feature", need);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public boolean isFloatWindowNotifyToken() {
        return getMultiProcPreferences().getBoolean("key_need_float_window_notify_token_feature", true);
    }

    public void setUserInfoStatState(int state) {
        editor.putInt("key_userinfo_stat_state", state);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }

    }

    public void setPersonalCenterRedeemUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "http://points.example/index?view=usercenter#page=redeemhistory";
        }
        EditorUtils.apply(preferences.edit().putString("key_personal_center_my_reddem_url", url));
    }

    public void setNeedHotwordsToken(boolean need) {
        EditorUtils.apply(getMultiProcPreferences().edit().putBoolean("key_need_hotwords_token_feature", need));
    }

    public boolean isCalendarServiceTokenAllowed() {
        return getMultiProcPreferences().getBoolean("key_need_calendar_service_token_feature", true);
    }

    public void setDomainTime(int domainTime) {
        editor.putInt("key_domain_time", domainTime);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * Null or empty text is stored as "", so null is never written.
     */
    public void setPersonalCenterGiftsText(String text) {

        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        EditorUtils.apply(preferences.edit().putString("key_personal_center_gifts_text", text));
    }

    /**
     * Expires 3 days after clearDomainWhiteList last ran, or at once if it never ran.
     */
    public boolean isDomainWhiteListExpired() {
        return isCommandExpired("domain_white_list", 3);

    }

    /**
     * Deletes nothing. It stamps the command time, which restarts the 3-day window that
     * isDomainWhiteListExpired checks.
     */
    public void clearDomainWhiteList() {
        recordCommandExecTime("domain_white_list");
    }

    /**
     * Updates the cache first, so getQuaFontWidth returns the new width without reading the store.
     */
    public void setQuaFontWidth(int width) {
        mFontWidth = width;
        putInt("key_qua_font_width", mFontWidth);
    }

    public void setPersonalCenterGiftsImg(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = "";
        }

        EditorUtils.apply(preferences.edit().putString("key_personal_center_gifts_img", imgUrl));
    }

    public void setNeedFrequentVisitDefaultToken(boolean need) {
        EditorUtils.apply(getMultiProcPreferences().edit().putBoolean("key_need_frequent_visit_default_token_feature", need));
    }

    public int getPromoteWxPbCount(String packageName) {
        return getInt2("key_promote_wx_pb_count" + packageName, 0);
    }

    /**
     * Uses commit rather than apply, so while screenLocked is false it blocks until the value is
     * written.
     */
    public void setPreferenceUpdateTime(int time) {
        editor.putInt("key_preference_update_time", time);

        if (!screenLocked) {
            editor.commit();
        }
    }

    public void setNeedFrequentVisitRecommToken(boolean need) {
        EditorUtils.apply(getMultiProcPreferences().edit().putBoolean("key_need_frequent_visit_recomm_token_feature", need));
    }

    /**
     * A 3-day window under the command name "preference"; clearPreference restarts it.
     */
    public boolean isPreferenceExpired() {
        return isCommandExpired("preference", 3);
    }

    public void clearPreference() {
        recordCommandExecTime("preference");
    }

    public void setGameFirstBootVersion(int version) {
        putInt("key_game_first_boot_version", version);
    }

    /**
     * An empty version clears the value. Otherwise the stored text is "0&" followed by the
     * version, for example "0&2" for "2".
     */
    public void setSearchEngineUpdateVerReset(String version) {
        if (TextUtils.isEmpty(version)) {
            putString2("key_search_engine_updata_ver_reset", "");
        } else {
            putString2("key_search_engine_updata_ver_reset", "0&" + version);
        }

    }

    public void setNeedFloatWindowNotifyToken(boolean need) {
        EditorUtils.apply(getMultiProcPreferences().edit().putBoolean("key_need_float_window_notify_token_feature", need));
    }

    /**
     * Returns the saved DPI, or measures and saves it. Without a context it saves 160, and because
     * a nonzero value is then stored, later calls return 160 even once a context exists.
     */
    public int getQabScreenDpi() {
        // 为0时表示尚未保存过
        int screenDpi = preferences.getInt("key_qab_screen_dpi", 0);

        if (screenDpi != 0) {
            return screenDpi;
        }

        if (AppContext.getContext() == null) {
            // 无context，默认设一个值
            screenDpi = 160;
            setQabScreenDpi(screenDpi);
        } else {
            screenDpi = DeviceUtils.getScreenDpi(AppContext.getContext());
            setQabScreenDpi(screenDpi);
        }

        return screenDpi;
    }

    public int getSearchVerticalHotwordLastIndex(int type) {
        return getInt2("key_search_vertical_hotword_last_index_" + type, 0);
    }

    /**
     * Always returns a list, which is empty when the key is absent. A stored "" splits into one
     * empty string, so an empty list saved by setStringList reads back as [""].
     */
    public ArrayList<String> getStringList(String key) {
        ArrayList<String> list = new ArrayList<String>();
        String string_value = preferences.getString(key, null);
        if (string_value != null) {
            String[] string_array = string_value.split("\\|");
            for (String str : string_array) {
                list.add(str);
            }
        }
        return list;
    }

    public void setNeedCalendarServiceToken(boolean need) {
        EditorUtils.apply(getMultiProcPreferences().edit().putBoolean("key_need_calendar_service_token_feature", need));
    }

    /**
     * Reads the saved CPU name, or asks DeviceUtils and saves the answer only when it is
     * non-empty. An empty answer is therefore asked for again on the next call.
     */
    public String getQabCpuProcessor() {
        String cpu_processor = preferences.getString("key_qab_cpu_processor", "");
        if (TextUtils.isEmpty(cpu_processor)) {
            cpu_processor = DeviceUtils.getCpuProcessor();
            if (!TextUtils.isEmpty(cpu_processor)) {
                setQabCpuProcessor(cpu_processor);
            }
        }
        return cpu_processor;
    }

    public String getPreferenceDownValue(String key) {
        return getString3("key_preference_down_key_" + key, "");
    }

    public void setCalendarServiceTokenFeature(boolean need) {
        EditorUtils.apply(getMultiProcPreferences().edit().putBoolean("key_need_calendar_service_token_feature", need));
    }

    public void setLastLoginDate(String curDate) {
        editor.putString("key_last_login_date", curDate);
        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setNeedPointToken(boolean need) {
        editor.putBoolean("key_need_point_token_feature", need);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    /**
     * -1 means not yet known. The first call asks DeviceUtils and saves 1 or 0, so later calls
     * skip the device check; any saved value of 0 or more other than 1 reads as false.
     */
    public boolean isQabArm7() {
        int is_arm7 = preferences.getInt("key_qab_is_arm7", -1);

        if (is_arm7 >= 0) {
            if (is_arm7 == 1) {
                return true;
            } else {
                return false;
            }
        }

        boolean is_arm7_ret = DeviceUtils.isArmV7();
        setQabIsArm7(is_arm7_ret ? 1 : 0);

        return is_arm7_ret;
    }

    /**
     * Same command key as onRouteUrlUpdated: both restart the 7-day window of isUiUrlExpired.
     */
    public void clearUiUrl() {
        recordCommandExecTime("ui_url");
    }

    public void setQbInstaller(String qbInstaller) {
        editor.putString("key_qb_installer", qbInstaller);
        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setNeedReqJsApiList(boolean needReq) {
        editor.putBoolean("key_need_req_js_api_list", needReq);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setLoginReqPreBuild(String build_string) {
        editor.putString("key_login_req_pre_build", build_string);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setHasReportLauncherPkgName(boolean hasReported) {
        editor.putBoolean("key_has_report_launcher_pkg_name", hasReported);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }

    }

    public boolean isUiUrlExpired() {
        return isCommandExpired("ui_url", 7);
    }

    /** The route URL list arrived: it is fresh for isUiUrlExpired. */
    public void onRouteUrlUpdated() {
        recordCommandExecTime("ui_url");
    }

    /** The IP list arrived: it is fresh for isUiIpListExpired. */
    public void onIpListUpdated() {
        recordCommandExecTime("ui_iplist");
    }

    public void setIpListReceived(boolean received) {
        putBoolean2("key_iplist_received", received);
    }

    /** The channel the app was first installed with ("" until one is saved). */
    public String getSavedChannel() {
        return getString("key_saved_channel", "");
    }

    /** Requests under key wait until now plus hours (see getExpireTime). */
    public void putExpireTime(String key, long hours) {
        // Each hour becomes 3,600,000 ms, so 2 gives now plus 7,200,000. The long constant keeps
        // the product long.
        putLong("key_expire_" + key, System.currentTimeMillis() + hours * 3600000L);
    }

    /**
     * 0 when no expiry was saved, which is earlier than any current time.
     */
    public long getExpireTime(String key) {
        return getLong3("key_expire_" + key, 0);
    }

    /**
     * Shares the ui_iplist key with onIpListUpdated, so either call restarts the 7-day window of
     * isUiIpListExpired.
     */
    public void clearUiIpList() {
        recordCommandExecTime("ui_iplist");
    }

    /**
     * Pads the value before storing it. Walking from the last character to the first, it writes
     * filler of length i + 1 and then character i. For "abc" that gives three filler characters,
     * c, two filler, b, one filler, a, which getServerGivenClCutBad reverses. Empty input is
     * ignored.
     */
    public void setServerGivenClCutBad(String clcutbad) {
        if (TextUtils.isEmpty(clcutbad)) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = (clcutbad.length() - 1); i >= 0; i--) {
            builder.append(StringUtils.RandomNumberString(i + 1));
            builder.append(clcutbad.charAt(i));
        }

        editor.putString("key_server_given_cl_cut_bad", builder.toString());

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }

    }

    public void setCanShowSwitch(boolean canShow) {
        editor.putBoolean("key_can_show_switch", canShow);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setLastMarketAutoDownloadPrf(String value) {
        preferences.edit().putString("key_last_market_auto_download_prf", value).commit();
    }

    public void setEnableQua(boolean enable) {
        preferences.edit().putBoolean("key_enable_qua", enable).commit();
    }

    /**
     * Expired 7 days after the last ui_iplist stamp, or whenever the server-failure flag is set,
     * regardless of time.
     */
    public boolean isUiIpListExpired() {
        return (isCommandExpired("ui_iplist", 7) || isWupServerEverFailed());
    }

    /**
     * Returns 1 on first use and one more on each call, storing the new number before returning
     * it.
     */
    public int nextLiveLogReportSeq() {
        int in_seq = preferences.getInt("key_live_log_report_seq", 0) + 1;

        putInt("key_live_log_report_seq", in_seq);

        return in_seq;
    }

    /**
     * Writes only when the new value differs from the stored one, using a synchronous commit.
     */
    public void setUserInfoAuth(String auth) {
        String old_auth = getUserInfoAuth();

        if (!StringUtils.isStringEqual(old_auth, auth)) {
            preferences.edit().putString("key_userinfo_auth", auth).commit();
        }

    }

    public void setShowBubbleOnSettingMenu(boolean isShow) {
        editor.putBoolean("key_is_show_bubble_on_setting_menu_v1", isShow);

        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void markDefaultBrowserShowed() {
        putBoolean2("key_default_browser_has_ever_showed", true);
    }

    public void setBeaconQimei(String qimei) {
        EditorUtils.apply(getMultiProcPreferences().edit().putString("key_beacon_qimei", qimei));
    }

    public void setVideoDefaultFullscreen(boolean fullscreen) {
        preferences.edit().putBoolean("key_video_is_default_fullscreen", fullscreen).commit();
    }

    public void setWebSplash(String splash) {

        editor.putString("web_splash", splash);
        if (!screenLocked) {
            EditorUtils.apply(editor);
        }
    }

    public void setTbsInfoUploadRefresh(boolean value) {
        editor.putBoolean("key_tbs_info_upload_refresh", value);

        if (!screenLocked)
            editor.commit();
    }

    /**
     * Parses a pipe-separated string: switch|max number|max size|minutes|apn, with an optional
     * sixth needproxy field. "0", or a first field of "0", resets everything to defaults. Example:
     * "1|20|150|30|2" turns the upload on, keeps 20, caps 150 to 100, and sets the deadline to now
     * plus 1,800,000 ms.
     */
    public void setTbsInfoUploadArguments(String arguments) {
        if (arguments == null || arguments.length() < 1)
            return;

        String[] args = arguments.split("\\|");
        // 只有第一位数字为1，所有参数才能生效
        boolean ret = !arguments.equalsIgnoreCase("0") && !args[0].equalsIgnoreCase("0");

        if (ret) {
            // Field counts other than 5 or 6, or a first field other than "1", change nothing.
            if (args.length == 5 || args.length == 6) {
                try {
                    if (args[0].equalsIgnoreCase("1")) {
                        editor.putBoolean("key_tbs_info_upload_argument_switcher", true);
                        editor.putBoolean("key_tbs_info_upload_refresh", true);
                        int value = Integer.parseInt(args[1]);
                        value = value > 100 ? 100 : value;
                        editor.putInt("key_tbs_info_upload_argument_max_number", value);
                        value = Integer.parseInt(args[2]);
                        value = value > 100 ? 100 : value;
                        editor.putInt("key_tbs_info_upload_argument_max_size", value);
                        int time = Integer.parseInt(args[3]);
                        editor.putLong("key_tbs_info_upload_argument_time", time);
                        // The 60L makes the product long, so a large minute count does not
                        // overflow int.
                        editor.putLong("key_tbs_info_upload_real_time", time * 60L * 1000 + System.currentTimeMillis());
                        int apn = Integer.parseInt(args[4]);
                        editor.putInt("key_tbs_info_upload_argument_apn", apn);

                        if (args.length == 6) {
                            int needproxy = Integer.parseInt(args[5]);
                            editor.putBoolean("key_tbs_info_upload_needproxy", needproxy == 1 ? true : false);
                        }

                        if (!screenLocked)
                            editor.commit();
                    }
                } catch (Exception e) {
                    // A field that is not an int lands here. These defaults overwrite whatever the
                    // earlier fields had already staged.
                    editor.putBoolean("key_tbs_info_upload_argument_switcher", false);
                    editor.putBoolean("key_tbs_info_upload_refresh", false);
                    editor.putInt("key_tbs_info_upload_argument_max_number", 15);
                    editor.putInt("key_tbs_info_upload_argument_max_size", 20);
                    editor.putLong("key_tbs_info_upload_argument_time", 60L);
                    editor.putInt("key_tbs_info_upload_argument_apn", 4);
                    editor.putBoolean("key_tbs_info_upload_needproxy", false);
                    if (!screenLocked)
                        editor.commit();
                }
            }
        } else {
            // Defaults: upload off, no refresh, 15 items, size 20, 60 minutes, apn 4, no proxy.
            editor.putBoolean("key_tbs_info_upload_argument_switcher", false);
            editor.putBoolean("key_tbs_info_upload_refresh", false);
            editor.putInt("key_tbs_info_upload_argument_max_number", 15);
            editor.putInt("key_tbs_info_upload_argument_max_size", 20);
            editor.putLong("key_tbs_info_upload_argument_time", 60L);
            editor.putInt("key_tbs_info_upload_argument_apn", 4);
            editor.putBoolean("key_tbs_info_upload_needproxy", false);
            if (!screenLocked)
                editor.commit();
        }
    }

    /**
     * Applies regardless of screenLocked.
     */
    public void setNeedRequestSplash(boolean needRequest) {
        editor.putBoolean("need_request_splash", needRequest);

        EditorUtils.apply(editor);
    }

    /** The whole store, for copying it into another. */
    public android.content.SharedPreferences getAllPrefs() {
        return preferences;
    }

    /** When this install first ran (set on the first boot after a fresh install). */
    public void setInstallTime(long time) {
        // Stages the write only. It reaches storage when the shared editor is next applied or
        // committed, and the same holds for the upgrade flag and version below.
        editor.putLong("key_install_time", time);
    }

    /** Whether this run follows an upgrade from an older version. */
    public void setUpgradeFlag(boolean upgraded) {
        editor.putBoolean("key_upgrade_flag", upgraded);
    }

    /** The version this install was upgraded from ("" for a fresh install). */
    public void setUpgradeVersion(String version) {
        editor.putString("key_upgrade_version", version);
    }

    /** What the last login reply said: the owner info, its flag, the client version and token. */
    public void setOwnerInfo(String ownerInfo) {
        putString2("key_login_owner_info", ownerInfo);
    }

    public void setLoginFlag(int flag) {
        putInt("key_login_flag", flag);
    }

    public void setLoginVersion(String version) {
        putString2("key_login_version", version);
    }

    public void setLoginToken(String token) {
        putString2("key_login_token", token);
    }

    /** The serial number sent with the login request ("" until one is saved). */
    public String getSn() {
        return getString3("key_sn", "");
    }

    /** Whether the server lets the resident and the half-screen notification show. */
    public boolean isResidentNotificationAllowed() {
        return getMultiProcPreferences().getBoolean("key_resident_notification_allowed", true);
    }

    public boolean isHalfNotificationAllowed() {
        return getMultiProcPreferences().getBoolean("key_half_notification_allowed", true);
    }
}
