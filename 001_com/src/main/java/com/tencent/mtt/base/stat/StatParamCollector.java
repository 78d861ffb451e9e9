/*
 * Collects a snapshot of browser settings, counts and shortcut states into a map from short stat
 * keys to decimal or text values for status reporting. collectParams chooses the content by type:
 * types 0 and 1 give new empty maps, and any other type runs buildReportParams, which gives null
 * if anything in it throws. Integer and boolean values go through helpers that store ints as
 * decimal strings and booleans as "1" or "0". shouldReport and markReported share one stored
 * timestamp for type 2: markReported writes the current time, and shouldReport allows the next
 * type 2 report only after an hour or a change of calendar date.
 */
package com.tencent.mtt.base.stat;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.feature.FeatureSwitch;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.desktop.FrequentVisitActvity;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.file.db.FileDataManager;
import com.tencent.mtt.browser.homepage.data.HomePageManager;
import com.tencent.mtt.browser.push.external.account.SyncService;
import com.tencent.mtt.browser.push.service.ConnectivityReceiver;
import com.tencent.mtt.browser.setting.engine.SearchEngineItem;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.setting.prefs.MediaPrefs;
import com.tencent.mtt.browser.setting.prefs.PushSettings;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.shortcut.ShortcutManager;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance state; every member is static, and the only state kept between calls is the
 * last-report time in AppSettings.
 */
public class StatParamCollector {

    /**
     * Reads settings from many singletons in a fixed order and writes each under its key; a later
     * put to the same key replaces the earlier value, so keys written in both a conditional block
     * and an unconditional block end up with the unconditional value.
     */
    private static HashMap<String, String> buildReportParams() {
        HashMap<String, String> statMap = new HashMap<String, String>();
        BrowserEngine2.getInstance();
        AppSettings appSettings = AppSettings.getInstance();
        SettingManager settingManager = SettingManager.getInstance();
        GeneralPrefs generalPrefs = GeneralPrefs.getInstance();
        MediaPrefs mediaPrefs = MediaPrefs.getInstance();

        int bookmarkCount = BookmarkManager.getInstance().getBookmarkCount();
        int shortcutCount = HomePageManager.getInstance().getShortcutCount();
        putIntParam(statMap, "bkmarknum", bookmarkCount);
        putIntParam(statMap, "fmarknum", shortcutCount);
        putBooleanParam(statMap, "N65", generalPrefs.isJavaScriptEnabled());
        int offlinePages = mediaPrefs.getOfflinePageCount();
        // A negative offline page count means no count is available, so N66 is left out instead of
        // being reported as negative.
        if (offlinePages >= 0) {
            putIntParam(statMap, "N66", offlinePages);
        }
        // The launcher package name is reported once: the flag is set only after a non-empty name
        // has been added, so an empty name leaves the flag clear and the check runs again on the
        // next build.
        boolean bReportLauchedByOtherApp = !appSettings.getBoolean("key_has_report_launcher_pkg_name", false);
        if (bReportLauchedByOtherApp) {
            String pkgName = appSettings.getString("key_report_launcher_pkg_name", "");
            if (!TextUtils.isEmpty(pkgName)) {
                putStringParam(statMap, "N242", pkgName);
                appSettings.setHasReportLauncherPkgName(true);
            }
        }

        putBooleanParam(statMap, "N1", PushSettings.getInstance().isPushGlobal());
        putBooleanParam(statMap, "AWNF011", generalPrefs.isNotificationShow());
        // N2 comes from the enabled state of the connectivity receiver component; see
        // isReceiverEnabled for which states count as on.
        putBooleanParam(statMap, "N2", isReceiverEnabled());
        putBooleanParam(statMap, "N143", BrowserSettingHelper.getInstance().isFullScreenEnabled());
        putBooleanParam(statMap, "N140", AppSettings.getInstance().isReportEnabled());

        putBooleanParam(statMap, "N13", BootSettings.getInstance().isQuickStartEnabled());
        // N49 is 1 when the system auto-rotation setting is 0, which is also the value used when
        // the setting is missing.
        putBooleanParam(
                statMap,
                "N49",
                Settings.System.getInt(AppContext.getContext().getContentResolver(),
                        "accelerometer_rotation", 0) == 0);
        putIntParam(statMap, "N127", SettingManager.getInstance().getReadMode());
        putBooleanParam(statMap, "N345", SearchEngineManager.getInstance().isSearchSuggestEnabled());
        putBooleanParam(statMap, "N57", BrowserSettingHelper.getInstance().rotateLocked);

        putIntParam(statMap, "N70", settingManager.getUserAgentKey());

        String usingX5core = BrowserEngine3.getInstance().getUsingCore();
        // N73 is 1 only when the core name is non-empty and equals the device's system core name,
        // ignoring case; a null or empty name gives 0.
        boolean isSystemCore = !TextUtils.isEmpty(usingX5core)
                && usingX5core.equalsIgnoreCase(DeviceUtils.getSystemCore());
        putBooleanParam(statMap, "N73", isSystemCore);
        putBooleanParam(statMap, "N75", settingManager.isPreLoad());
        putBooleanParam(statMap, "BBNK1", settingManager.isX5ProxyEnabled());
        putBooleanParam(statMap, "N76", settingManager.isScrollHeaderEnabled());

        // The absolute value reports a negative stored mode as positive, so -2 is sent as 2.
        putIntParam(statMap, "N77", Math.abs(generalPrefs.getTurnPageMode()));
        putBooleanParam(statMap, "N90",
                SettingManager.getInstance().getBoolean("setting_key_gesture_move_page_v2", true));

        // If the file count throws, the count stays 0 and N316 is still written as "0"; only a
        // negative count leaves the key out.
        int imageFileItemCount = 0;
        try {
            imageFileItemCount = FileDataManager.getInstance().getFileCount((byte) 3);
        } catch (Exception e) {
            // keep the default count
        }
        if (imageFileItemCount >= 0) {
            putIntParam(statMap, "N316", imageFileItemCount);
        }

        // N92, N94 and N205 are written again unconditionally further down with the same 1/0
        // values, so they appear whether or not isX5Enabled returns true; N93 appears only inside
        // this block.
        if (BrowserEngine3.getInstance().isX5Enabled()) {
            putBooleanParam(statMap, "N92", settingManager.isX5ProxyEnabled());
            putBooleanParam(statMap, "N94", settingManager.isPreLoad());
            putBooleanParam(
                    statMap,
                    "N205",
                    SettingManager.getInstance().getBoolean("key_is_enable_simple_webpage", false));

            // Only full-screen types 0, 1 and 2 are reported; any other value leaves the marker at
            // -1 and N93 is omitted.
            int fullScreenType = -1;
            if (settingManager.getFullScreenType() == 2) {
                fullScreenType = 2;
            } else if (settingManager.getFullScreenType() == 1) {
                fullScreenType = 1;
            } else if (settingManager.getFullScreenType() == 0) {
                fullScreenType = 0;
            }

            if (fullScreenType >= 0) {
                putIntParam(statMap, "N93", fullScreenType);
            }
        }

        int screenMode = GeneralPrefs.getInstance().isScreenModeOn() ? 1 : 0;
        putIntParam(statMap, "BPSG02", screenMode);

        // H97 uses 2 for accelerated and 1 for not accelerated, instead of the 1/0 pattern used
        // for most booleans.
        if (mediaPrefs.isVideoAccelerated()) {
            putIntParam(statMap, "H97", 2);
        } else {
            putIntParam(statMap, "H97", 1);
        }

        // The fast page mode is shifted up by one, so a stored mode 0 is reported as 1.
        putIntParam(statMap, "H93", settingManager.getFastPageMode() + 1);
        // Each two-element key array is indexed by the loop value i, which is 0 then 1, so the
        // setting read with argument i goes under the i-th key. For example, getPictureQuality(0)
        // minus 7 goes to AKH27 and getPictureQuality(1) minus 7 goes to AKP48.
        final int[] saveSign_0_1 = {0, 1};
        final String[] saveSign_picQuality_0_1 = {"AKH27", "AKP48"};
        final String[] saveSign_vigBigNet_0_1 = {"AKH28", "AKP49"};
        final String[] sZSign_0_1 = {"H56", "AKP28"};
        final String[] angleSign_0_1 = {"H46", "AKP25"};
        final String[] japanESign_0_1 = {"H43", "AKP23"};

        final String[] openNoTipInOc_0_1 = {"H159", "AKP40"};
        final String[] autoVigInWifi_0_1 = {"H162", "AKP43"};

        final String[] autoVigInWifiQuality_0_1 = {"AKH29", "AKP50"};
        final String[] autoVigInWifiStand_0_1 = {"AKH31", "AKP51"};
        final String[] openNoTipInWifi_0_1 = {"AKH37", "AKP53"};

        // Font and zoom levels are reported as their position in these lists, not as raw values.
        // Zoom level 7 gives index 3, a stored -1 gives index 0, and a level missing from the list
        // gives indexOf's -1.
        final Byte[] fontLevels = {-1, 5, 6, 7, 8, 9};
        final Byte[] zoomLevels = {-1, 1, 2, 7, 4, 5, 6};
        List<Byte> fontList = Arrays.asList(fontLevels);
        List<Byte> zoomList = Arrays.asList(zoomLevels);

        for (int i : saveSign_0_1) {
            // The offsets shift the raw values down, so a picture quality of 8 is reported as 1
            // and a video net mode of 1 as 0.
            putIntParam(statMap, saveSign_picQuality_0_1[i], settingManager.getPictureQuality(i) - 7);
            putIntParam(statMap, saveSign_vigBigNet_0_1[i], mediaPrefs.getVideoNetMode(i) - 1);
            putIntParam(statMap, sZSign_0_1[i],
                    fontList.indexOf(Byte.valueOf((byte) settingManager.getFontLevel(i))));
            putIntParam(statMap, angleSign_0_1[i],
                    zoomList.indexOf(Byte.valueOf((byte) settingManager.getZoomLevel(i))));
            putIntParam(statMap, japanESign_0_1[i], settingManager.getEncodingType(i));
            putBooleanParam(statMap, openNoTipInOc_0_1[i], mediaPrefs.getNoTipState(i) == 1);
            putIntParam(statMap, autoVigInWifi_0_1[i], mediaPrefs.getWifiAutoPlay(i));
            putIntParam(statMap, autoVigInWifiQuality_0_1[i], mediaPrefs.getWifiAutoPlayQuality(i));
            putIntParam(statMap, autoVigInWifiStand_0_1[i], mediaPrefs.getWifiAutoPlayStandard(i));
            int openNoTipInWifiTmp = mediaPrefs.isNoTipInWifi(i) ? 1 : 0;
            putIntParam(statMap, openNoTipInWifi_0_1[i], openNoTipInWifiTmp);
        }

        putBooleanParam(statMap, "AKNG2", settingManager.isAutoSaveEnabled());
        putBooleanParam(statMap, "AKH30", mediaPrefs.isVideoFloatEnabled());
        // AKH34 is 2 for orientation mode 1 and 1 for every other mode.
        if (SettingManager.getInstance().getOrientationMode() == 1) {
            putIntParam(statMap, "AKH34", 2);
        } else {
            putIntParam(statMap, "AKH34", 1);
        }

        // The play mode is shifted up by one, so mode 0 is reported as 1.
        putIntParam(statMap, "AKH33", mediaPrefs.getPlayMode() + 1);

        AppSettings appSet = AppSettings.getInstance();
        // AWNWF10 is omitted when no verification code is stored or it is empty. The literal text
        // "null", in any letter case, reports 0, and any other text reports 1.
        String verifyCode = appSet.getString("key_push_check_verify_code", null);
        if (!TextUtils.isEmpty(verifyCode)) {
            if ("null".equalsIgnoreCase(verifyCode)) {
                putIntParam(statMap, "AWNWF10", 0);
            } else {
                putIntParam(statMap, "AWNWF10", 1);
            }
        }

        // The lookup is passed one URL, so only the first result counts; a null or empty result
        // array reports AWNWF11 as 0.
        boolean[] bExits = ShortcutManager.hasShortcuts(new String[] {
            "qb://freewifi",
        });
        if (null != bExits && bExits.length > 0 && bExits[0]) {
            putIntParam(statMap, "AWNWF11", 1);
        } else {
            putIntParam(statMap, "AWNWF11", 0);
        }

        putIntParam(statMap, "AWNWF14", (FeatureSwitch.isOn() ? 1 : 0));

        // widget组件放置情况
        Context context = AppContext.getContext();
        // Widget counts come from two multi-process preference files. N432 is 1 when the two
        // counts add up to more than zero, and AWNW106 and AWNW107 show each file separately. On
        // OutOfMemoryError the error is reported and any of the three keys not yet written are
        // skipped.
        try {
            SharedPreferences pa = MultiProcPrefs.getSharedPreferences(context, "x5widgeta",
                    Context.MODE_MULTI_PROCESS, false, true);
            SharedPreferences pb = MultiProcPrefs.getSharedPreferences(context, "x5widgetb",
                    Context.MODE_MULTI_PROCESS, false, true);
            int count_a = pa.getInt("Count", 0);
            int count_b = pb.getInt("Count", 0);
            if (count_a + count_b > 0) {
                putIntParam(statMap, "N432", 1);
            } else {
                putIntParam(statMap, "N432", 0);
            }
            if (count_a > 0) {
                putIntParam(statMap, "AWNW106", 1);
            } else {
                putIntParam(statMap, "AWNW106", 0);
            }
            if (count_b > 0) {
                putIntParam(statMap, "AWNW107", 1);
            } else {
                putIntParam(statMap, "AWNW107", 0);
            }

        } catch (OutOfMemoryError e) {
            CrashReporter.getInstance().reportOutOfMemory(e);
        }

        // needUseNewWindow starts true and is set back to true on OutOfMemoryError, so a failed
        // read counts as enabled; the SDK check below still makes it false below API 14.
        boolean needUseNewWindow = true;
        try {
            needUseNewWindow = generalPrefs.isNewWindowEnabled();
        } catch (OutOfMemoryError e) {
            needUseNewWindow = true;
            CrashReporter.getInstance().reportOutOfMemory(e);
        }

        if (needUseNewWindow && DeviceUtils.getSdkVersion() >= 14) {
            needUseNewWindow = true;
        } else {
            needUseNewWindow = false;
        }

        // N454 is 1 when new windows are off or the SDK is below 14. Otherwise window modes 0 to 4
        // map to 0, 2, 3, 4 and 5, and any other mode leaves N454 unset.
        if (!needUseNewWindow) {
            putIntParam(statMap, "N454", 1);
        } else {
            if (generalPrefs.getWindowMode() == 0) {
                putIntParam(statMap, "N454", 0);
            } else if (generalPrefs.getWindowMode() == 1) {
                putIntParam(statMap, "N454", 2);
            } else if (generalPrefs.getWindowMode() == 2) {
                putIntParam(statMap, "N454", 3);
            } else if (generalPrefs.getWindowMode() == 3) {
                putIntParam(statMap, "N454", 4);
            } else if (generalPrefs.getWindowMode() == 4) {
                putIntParam(statMap, "N454", 5);
            }
        }

        // Each row holds a URL or intent action, a stat key and a flag. Rows flagged "negate"
        // report 1 when the shortcut is absent, so having no shortcut for the first row's resource
        // URL gives AIND5 = 1; the other rows report 1 when the shortcut exists.
        String[][] urls = new String[][] {
                {
                        ResourceUtils.getString(R.string.baidu_url), "AIND5", "negate"
                }
                ,
                {
                        "com.tencent.QQBrowser.action.frequentvisit", "AIND4", "negate"
                }
                ,
                {
                        "qb://ext/novel/shelf", "AIND50", ""
                },// 书架
                {
                        "qb://video/myvideo", "AIND51", ""
                },// 电影
                {
                        "qb://filesystem", "AIND52", ""
                },// 文件
                {
                        "com.tencent.mtt.zxing.SCAN", "AIND53", ""
                }// 扫描
        };
        putUrlStates(urls, statMap);

        if (PushSettings.getInstance().isNewsPushEnabled()) {
            putIntParam(statMap, "BBQPN4", 1);
        } else {
            putIntParam(statMap, "BBQPN4", 0);
        }

        // Each shortcut app id adds its own key, "AWND013_" followed by the id, with value 1; ids
        // without shortcuts add no key, so absence means 0. The list must not be null.
        ArrayList<String> appNames = ShortcutManager.getShortcutAppIds();
        for (int i = 0; i < appNames.size(); i++) {
            putIntParam(statMap, "AWND013_" + appNames.get(i), 1);
        }

        if (FrequentVisitActvity.isExistAppUrl()) {
            putIntParam(statMap, "AIND6", 1);
        } else {
            putIntParam(statMap, "AIND6", 0);
        }

        // H53 is written only for seek steps 1 to 4 and keeps the step value; any other step
        // leaves it out.
        if (settingManager.getSeekStep() == 1) {
            putIntParam(statMap, "H53", 1);
        } else if (settingManager.getSeekStep() == 2) {
            putIntParam(statMap, "H53", 2);
        } else if (settingManager.getSeekStep() == 3) {
            putIntParam(statMap, "H53", 3);
        } else if (settingManager.getSeekStep() == 4) {
            putIntParam(statMap, "H53", 4);
        }

        // 隐藏模式
        boolean incongnito = appSettings.getBoolean("key_incongnito", false);

        putBooleanParam(statMap, "H13", incongnito);

        // Speedup modes are remapped: 1 gives 0, 2 gives 2 and 3 gives 1; any other mode leaves H8
        // unset.
        if (BootSettings.getInstance().getSpeedupMode() == 1) {
            putIntParam(statMap, "H8", 0);
        } else if (BootSettings.getInstance().getSpeedupMode() == 2) {
            putIntParam(statMap, "H8", 2);
        } else if (BootSettings.getInstance().getSpeedupMode() == 3) {
            putIntParam(statMap, "H8", 1);
        }

        int fontSize = generalPrefs.getFontSize();
        // The font size is written directly, without a helper, so negative values such as -1 are
        // kept as they are.
        statMap.put("N234", fontSize + "");

        boolean blockImage = !appSettings.isLoadImageEnabled();

        putBooleanParam(statMap, "N82", blockImage);

        AccountManager am = AccountManager.getInstance();
        // The logged-in check comes first, so N223 is 1 for a current login, 2 only when not
        // logged in but the login has expired, and 0 otherwise.
        if (am.isLoggedIn()) {
            putIntParam(statMap, "N223", 1);
        } else if (am.isLoginExpired()) {
            putIntParam(statMap, "N223", 2);
        } else {
            putIntParam(statMap, "N223", 0);
        }

        boolean adblockOpen = settingManager.isAutoRemoveAds();
        putBooleanParam(statMap, "N395", adblockOpen);

        boolean popupadblock = SettingManager.getInstance()
                .getBoolean("key_block_adv_toaster", true);
        putBooleanParam(statMap, "N396", popupadblock);

        int defaultUA = settingManager.getUserAgentKey();

        // ADHF100 is set only for user agent keys 1 to 3; key 0 or any other value leaves it
        // absent.
        switch (defaultUA) {
            case 1:
                statMap.put("ADHF100", "1");
                break;
            case 2:
                statMap.put("ADHF100", "2");
                break;
            case 3:
                statMap.put("ADHF100", "3");
                break;
            default:
        }

        if (SettingManager.getInstance().getBoolean("key_is_enable_simple_webpage",
                false)) {
            putIntParam(statMap, "N205", 1);
        } else {
            putIntParam(statMap, "N205", 0);
        }

        if (settingManager.isX5ProxyEnabled()) {
            putIntParam(statMap, "N92", 1);
        } else {
            putIntParam(statMap, "N92", 0);
        }

        if (settingManager.isPreLoad()) {
            putIntParam(statMap, "N94", 1);
        } else {
            putIntParam(statMap, "N94", 0);
        }

        int nIndex = appSettings.getInt(
                "key_protect_eye_index", 0);
        // The eye-protection index is limited to 0 through 5; any value outside that range, such
        // as 7 or -1, is reported as 0.
        if (nIndex < 0 || nIndex > 5) {
            nIndex = 0;
        }

        // 护眼模式
        putIntParam(statMap, "AWHH008", nIndex);

        // Tablet-only keys use 1 for on and 2 for off, rather than the 1/0 pattern used elsewhere.
        if (DeviceUtils.isTablet()) {
            putIntParam(statMap, "ARACD1",
                    appSettings.getBoolean("key_incongnito", false) ? 1 : 2);
            putIntParam(statMap, "ARACD3",
                    BootSettings.getInstance().isQuickStartEnabled() ? 1 : 2);
            putIntParam(statMap, "ARACD2",
                    BrowserSettingHelper.getInstance().isFullScreenEnabled() ? 1 : 2);

            int speedup = BootSettings.getInstance().getSpeedupMode();
            putIntParam(statMap, "ARACD2", speedup != 1 ? 1 : 2);

            boolean toolbar = SettingManager.getInstance().getBoolean(
                    "hover_tool_bar", true);
            putIntParam(statMap, "ARASZ4", toolbar ? 1 : 2);

            int nTurnMidPage = generalPrefs.getTurnPageMode();
            // The turn-page mode is shifted up by one here, unlike N77 above, which uses the
            // absolute value.
            putIntParam(statMap, "ARASZ1", nTurnMidPage + 1);
            SearchEngineManager sem = SearchEngineManager.getInstance();
            String strCurEngine = sem.getCurrentEngine();

            ArrayList<SearchEngineItem> engines = sem
                    .getSearchEngines();
            // ARASZ2 is the one-based position of the current engine in the engine list, so a
            // match at index 2 reports 3. It is 0 when nothing matches, and if ids repeat the last
            // match wins. Null entries are skipped but still take up a position. An entry whose id
            // is null would throw.
            int nTmp = 0;
            for (int i = 0; i < engines.size(); i++) {
                SearchEngineItem se = engines.get(i);
                if (null == se) {
                    continue;
                }
                if (se.id.equalsIgnoreCase(strCurEngine)) {
                    nTmp = i + 1;
                }
            }
            putIntParam(statMap, "ARASZ2", nTmp);
            int textzoomindex = generalPrefs.getFontSize();
            // ARASZ3 is 2 when the font size is -1 and 1 for any other size.
            putIntParam(statMap, "ARASZ3", textzoomindex == -1 ? 2 : 1);

            SettingManager.getInstance();
            putIntParam(statMap, "ARASZ5",
                    SettingManager.getInstance().getBoolean("setting_key_gesture_move_page_v2", true) ? 1
                            : 2);

            boolean scrollheader = SettingManager.getInstance().isScrollHeaderEnabled();
            putIntParam(statMap, "ARASZ6", scrollheader ? 1 : 2);

            int UA = SettingManager.getInstance()
                    .getUserAgentKey();
            // User agent keys are remapped: 0 gives 2, 1 gives 3, 2 gives 1 and 3 gives 4, and any
            // other key gives 0.
            switch (UA) {
                case 0:
                    statMap.put("ARASZ7", "2");
                    break;
                case 1:
                    statMap.put("ARASZ7", "3");
                    break;
                case 2:
                    statMap.put("ARASZ7", "1");
                    break;
                case 3:
                    statMap.put("ARASZ7", "4");
                    break;
                default:
                    statMap.put("ARASZ7", "0");
                    break;
            }
        }

        // 顶部状态栏沉浸化设置
        statMap.put(
                "AWNC001",
                appSettings.getBoolean("key_mainactivity_imm_status_bar", false) ? "1"
                        : "2");

        statMap.put("ATNR13", generalPrefs.isJavaScriptEnabled() ? "1" : "2");

        // ZZNG1 is written only once the switch state is ready, and its value is inverted: a
        // switch that is on reports "0".
        if (WupConfig.getInstance().isSwitchReady()) {
            statMap.put("ZZNG1", WupConfig.getInstance().isSwitchOn() ? "0" : "1");
        }
        statMap.put("ALNQP1", PushSettings.getInstance().isNewsPushEnabled() ? "1" : "2");
        // ALNQP4 is "0" when the news shortcut exists and "1" when it is absent.
        if (ShortcutManager.hasNewsShortcut()) {
            statMap.put("ALNQP4", "0");
        } else {
            statMap.put("ALNQP4", "1");
        }

        statMap.put("AWNJ011", appSettings.getBoolean("key_screen_shot", true) ? "1" : "0");

        String strUpCFlg = SyncService.isUploadEnabled() ? "1" : "0";
        statMap.put("BKN14", strUpCFlg);

        String strDevCFlg = SyncService.isDeviceSyncEnabled() ? "1" : "0";
        statMap.put("BKN13", strDevCFlg);

        String strEngine = SearchEngineManager.getInstance()
                .getCurrentEngine();
        // The current engine name must not be null here; if it is, equals throws, and
        // collectParams catches the throwable and returns null for the whole map. The two ids in
        // the first test both map to "0", and engines not listed leave I124 unset.
        if (strEngine.equals("sogou-page")
                || strEngine.equals("sogou-https-page")) {
            putStringParam(statMap, "I124", "0");
        } else if (strEngine.equals("baidu-page")) {
            putStringParam(statMap, "I124", "1");
        } else if (strEngine.equals("google-page")) {
            putStringParam(statMap, "I124", "2");
        }

        return statMap;

    }

    /**
     * Types 0 and 1 each return a new empty map, and any other type builds the full map. Any
     * Throwable raised while building it leaves params null, so callers must be ready for a null
     * result.
     */
    public static HashMap<String, String> collectParams(int type) {
        HashMap<String, String> params = null;

        switch (type) {
            case 0:
                params = createEmptyMap();
                break;
            case 1:
                params = createDefaultMap();
                break;
            default:
                try {
                    params = buildReportParams();
                } catch (Throwable t) {
                    // report nothing when collecting fails
                }
                break;
        }

        return params;
    }

    /**
     * Like the other put helpers, this does nothing when the map is null and stores the int as its
     * decimal string.
     */
    private static void putIntParam(HashMap<String, String> map, String key, int val) {
        if (map != null)
            map.put(key, val + "");
    }

    private static void putStringParam(HashMap<String, String> map, String key, String val) {
        if (map != null)
            map.put(key, val);
    }

    /**
     * Stores true as "1" and false as "0".
     */
    private static void putBooleanParam(HashMap<String, String> map, String key, boolean val) {
        if (map != null)
            map.put(key, (val ? 1 : 0) + "");
    }

    /**
     * Nothing is written when the map is null or the row array is null or empty. Each row needs at
     * least three entries, and only the exact flag "negate" inverts the result. Rows beyond the
     * end of the returned result array count as absent before any inversion, so a "negate" row
     * with no result reports 1.
     */
    static void putUrlStates(String[][] urls, HashMap<String, String> map) {
        if (map == null) {
            return;
        }

        int count = (null == urls) ? 0 : urls.length;
        if (count < 1) {
            return;
        }
        String[] dataUrls = new String[count];
        String[] dataKeys = new String[count];
        boolean[] negate = new boolean[count];
        for (int i = 0; i < count; i++) {
            dataUrls[i] = urls[i][0];
            dataKeys[i] = urls[i][1];
            negate[i] = "negate".equals(urls[i][2]);
        }
        boolean[] bExits = ShortcutManager.hasShortcuts(dataUrls);

        int resultCount = (null == bExits) ? 0 : bExits.length;
        for (int i = 0; i < count; i++) {
            boolean exits = false;
            if (i < resultCount) {
                exits = bExits[i];
            }
            if (negate[i]) {
                exits = !exits;
            }
            int result = exits ? 1 : 0;
            putIntParam(map, dataKeys[i], result);
        }
    }

    private static HashMap<String, String> createEmptyMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        return map;
    }

    /**
     * Only type 2 is throttled; every other type returns true. For type 2 the result is true when
     * at least an hour has passed since the stored time or the yyyy-MM-dd date has changed. For
     * example, a last report at 23:30 and a check at 00:10 the next day gives true after only 40
     * minutes. A stored 0 always passes the hour test.
     */
    public static boolean shouldReport(int type) {
        boolean shouldReport = true;

        switch (type) {
            case 2:
                AppSettings appSettings = AppSettings.getInstance();
                long lastReportTime = appSettings.getLong("key_last_report_status_protocal",
                        0L);
                String date1 = ActivityUtils.formatTime(lastReportTime, "yyyy-MM-dd");
                String date2 = ActivityUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
                // One hour is 3,600,000 milliseconds.
                boolean oneHour = (System.currentTimeMillis() - lastReportTime >= 1 * 60 * 60 * 1000);
                shouldReport = oneHour;
                // If either formatted date is empty, only the one-hour rule decides.
                if (!TextUtils.isEmpty(date1) && !TextUtils.isEmpty(date2)) {
                    boolean diff = !StringUtils.isStringEqual(date1, date2);
                    shouldReport = diff || oneHour;
                }
                break;

        }

        return shouldReport;
    }

    /**
     * Returns a new map on every call, so one caller's changes do not reach another.
     */
    private static HashMap<String, String> createDefaultMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        return map;
    }

    /**
     * Stores the current time only for type 2; other types store nothing, which matches
     * shouldReport never throttling them.
     */
    public static void markReported(int type) {
        switch (type) {
            case 2:
                AppSettings appSettings = AppSettings.getInstance();
                appSettings.setLong("key_last_report_status_protocal",
                        System.currentTimeMillis());
                break;

        }

    }

    /**
     * 是否监听连接变化广播
     */
    private static boolean isReceiverEnabled() {
        Context context = AppContext.getContext();
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context,
                ConnectivityReceiver.class);

        // Only an explicit COMPONENT_ENABLED_STATE_DISABLED counts as off; the default state from
        // the manifest and every other state return true.
        int setting = pm.getComponentEnabledSetting(cn);
        return (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) ? false
                : true;
    }
}
