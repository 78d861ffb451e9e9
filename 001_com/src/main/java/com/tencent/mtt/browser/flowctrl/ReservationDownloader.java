/*
 * Turns game-reservation push messages into APK downloads and hands APK downloads to an external
 * app market. handleReservedGames parses the payload and drops games that are already installed.
 * Each remaining game goes through downloadWithPicture, which may fetch the game icon before
 * createReservationTask starts the download, either in-process or through the download service. On
 * the market side, getDispatchPackage picks the target package from preferences, and
 * buildDispatchIntent builds a launch intent for it. canDispatchToMarket and dispatchToMarket use
 * that intent, and a successful dispatch records the package so later choices prefer it. As a task
 * observer, onTaskCompleted posts an install notification for finished reservation downloads.
 */
package com.tencent.mtt.browser.flowctrl;

import MTT.GPGameSimpleInfo;
import MTT.GPReserveDownloadGames;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.request.DataRequestTask;
import com.tencent.mtt.base.request.RequestTaskManager;
import com.tencent.mtt.base.request.TaskObserverAdapter;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.function.IntentDispatcherActivity;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.download.dialog.DownloadCommonDialog;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.layer.FileListManager;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.push.PushMessageParser;
import com.tencent.mtt.browser.push.service.NotificationFactory;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.external.feature.ExternalFeatureManager;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Instances are only needed as a task observer, for onTaskCompleted. All other members are static
 * and share state only through AppSettings preferences.
 */
public class ReservationDownloader extends TaskObserverAdapter {
    /**
     * Returns null when url is empty, when no dispatch package is configured, or when no activity
     * accepts the result. pkg is cleared unless targetMarket names the dispatch package. For
     * example, targetMarket "a" with dispatch package "b" empties pkg, so the older-version pname
     * link below cannot be built. If the qqdownloader package is not installed, yybInfo is null
     * and only the generic fallback remains.
     */
    public static final Intent buildDispatchIntent(String url, String pkg, String targetMarket, DownloadTask task) {
        Intent intent = null;
        if (!TextUtils.isEmpty(url)) {
            String packageForDispatch = getDispatchPackage();
            if (!TextUtils.isEmpty(packageForDispatch)) {
                if (!TextUtils.equals(targetMarket, packageForDispatch)) {
                    pkg = "";
                }
                if ("com.tencent.android.qqdownloader".equals(packageForDispatch)) {
                    PackageInfo yybInfo = PackageUtils.getInstalledPackageInfo(packageForDispatch, AppContext.getContext());
                    if (yybInfo != null) {
                        // Below version code 5202129 the link names only the package, the
                        // key_yyb_oplist preference (default 1) and a via tag. An empty pkg leaves
                        // intent null here, so the fallback runs.
                        if (5202129 > yybInfo.versionCode) {
                            if (!TextUtils.isEmpty(pkg)) {
                                Integer oplist = AppSettings.getInstance().getPreferenceDownKey("key_yyb_oplist", 1);
                                String via = AppSettings.getInstance().getPreferenceDownValue("key_yyb_check_op");
                                if (TextUtils.isEmpty(via)) {
                                    via = "ANDROIDLIULANQI.YYB.APKCHECK";
                                }
                                intent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse("tmast://download?pname=" + pkg + "&oplist=" + oplist + "&via=" + via));
                            }
                        } else if (5202129 <= yybInfo.versionCode) {
                            String qua = AppSettings.getInstance().getPreferenceDownValue("key_yyb_check_op");
                            if (TextUtils.isEmpty(qua)) {
                                qua = "ANDROIDLIULANQI.YYB.APKCHECK";
                            }
                            String cookie = BrowserEngine3.getInstance().getCookie(url.toString());
                            StringBuilder sb = new StringBuilder("tmast://download?downl_biz_id=qb&down_ticket=").append(System.currentTimeMillis()).append("&downl_url=").append(UrlUtils.encode(url)).append("&via=").append(qua);
                            if (!TextUtils.isEmpty(cookie)) {
                                sb.append("&down_cookie=").append(UrlUtils.encode(cookie));
                            }
                            if (!TextUtils.isEmpty(task.referer)) {
                                sb.append("&down_refer=").append(UrlUtils.encode(task.referer));
                            }
                            if (!TextUtils.isEmpty(task.originalUrl)) {
                                sb.append("&down_orgurl=").append(UrlUtils.encode(task.originalUrl));
                            }
                            intent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(sb.toString()));
                        }
                    }
                }
                // Generic fallback, also reached when the market is qqdownloader but no tmast link
                // was built. The intent is kept only if an
                // activity in packageForDispatch accepts it as an implicit launch. A failed query
                // leaves the result null.
                if (intent == null) {
                    try {
                        Intent dispatchIntent = new android.content.Intent("com.tencent.QQBrowser.action.download.Dispatch");
                        dispatchIntent.setData(android.net.Uri.parse(url));
                        dispatchIntent.setPackage(packageForDispatch);
                        if (AppContext.getContext().getPackageManager().queryIntentActivities(dispatchIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                            dispatchIntent = null;
                        }
                        intent = dispatchIntent;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return intent;
    }

    /**
     * Starts one reserved game's download, with isUiThread choosing the route. The in-process
     * route uses DownloadManager and ignores iconData and shouldNotify. The service route uses
     * DownloadServiceProxy, and only it can post a notification, using iconData as its large icon.
     * Both routes end by reporting where the task was created, tagged with msgId.
     */
    static void createReservationTask(GPGameSimpleInfo simpleInfo, byte[] iconData, boolean isUiThread, boolean shouldNotify, int msgId) {
        if (isUiThread) {
            DownloadManager downloadManager;
            HashMap hashMap;
            synchronized (BrowserEngine2.getInstance()) {
                downloadManager = DownloadManager.getDefaultInstance();
            }
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.url = simpleInfo.downloadUrl;
            // A game named "Foo" gets the file name "Foo.apk".
            downloadTask.fileName = simpleInfo.gameName + ".apk";
            downloadTask.fileSize = simpleInfo.fileSize;
            downloadTask.showToast = false;
            downloadTask.displayName = simpleInfo.gameName;
            // marks the task as a game reservation download
            downloadTask.flags |= 0x40000000;
            downloadTask.iconUrl = simpleInfo.iconUrl;
            downloadTask.packageName = simpleInfo.packageName;
            downloadManager.startDownload(downloadTask);
            hashMap = new HashMap();
            hashMap.put("errorType", "TaskCreatedInMain");
            hashMap.put("msgId", "" + msgId);
            hashMap.put("url", simpleInfo.downloadUrl);
            StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
        } else {
            HashMap hashMap;
            // The service is started before the task is submitted. The flag argument 1073741824 is
            // the same bit as 0x40000000 above, which onTaskCompleted tests to recognise a game
            // reservation.
            DownloadServiceProxy serviceProxy = DownloadServiceProxy.getInstance(AppContext.getContext());
            serviceProxy.startService();
            boolean taskStarted = serviceProxy.startDownloadTask(simpleInfo.downloadUrl, simpleInfo.gameName + ".apk", simpleInfo.gameName, "", simpleInfo.iconUrl, 1073741824, simpleInfo.fileSize, false);
            // A notification needs all three: the caller asked for one, the service accepted the
            // task, and Apn.isCharge() is true. handleReservedGames asks for one only when the
            // push holds a single installable game.
            if (shouldNotify && taskStarted && Apn.isCharge()) {
                Notification notification;
                Bitmap bitmaptemp = BitmapUtils.getBitmaptemp(iconData);
                String title = ResourceUtils.formatString(R.string.download_business_game_reservation_notify_title, new Object[]{simpleInfo.gameName});
                String content = ResourceUtils.getString(R.string.download_business_game_reservation_notify_content);
                Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from
                // outside any activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setData(android.net.Uri.parse("qb://download"));
                // Request code 0 with FLAG_UPDATE_CURRENT makes every such
                // notification share one PendingIntent. This is harmless because the intent never
                // varies.
                PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification = NotificationFactory.createNotification(null, R.drawable.common_notification_ticker_icon, bitmaptemp, title, title, content, pendingIntent, false, false, null, null, null, null);
                // Posting is wrapped so that a failure to notify does not skip the stat report
                // below.
                NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService("notification");
                try {
                    notificationManager.notify(NotificationHelper.nextNotificationId(), notification);
                } catch (Exception e) {
                }
            }
            hashMap = new HashMap();
            hashMap.put("errorType", "TaskCreatedInService");
            hashMap.put("msgId", "" + msgId);
            hashMap.put("url", simpleInfo.downloadUrl);
            StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
        }
    }

    /**
     * Rejects a null or already-installed game with its own error types; the "2" suffix keeps them
     * apart from the checks in handleReservedGames. With shouldNotify, the task is created
     * asynchronously once the icon request ends. A successful fetch passes the response bytes, and
     * a failed fetch passes null, so the download starts either way. Without shouldNotify no icon
     * is needed, and the task is created at once on the calling thread.
     */
    private static void downloadWithPicture(boolean isUiThread, GPGameSimpleInfo simpleInfo, boolean shouldNotify, int msgId) {
        HashMap hashMap;
        if (simpleInfo == null) {
            hashMap = new HashMap();
            hashMap.put("errorType", "DataIsNull2");
            hashMap.put("msgId", "" + msgId);
            StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
        } else if (PackageUtils.getInstalledPackageInfo(simpleInfo.packageName, AppContext.getContext()) != null) {
            hashMap = new HashMap();
            hashMap.put("errorType", "AlreadyInstalled2");
            hashMap.put("msgId", "" + msgId);
            StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
        } else if (shouldNotify) {
            TaskObserverAdapter pictureObserver = new TaskObserverAdapter() {
                @Override
                public void onTaskCompleted(Task task) {
                    super.onTaskCompleted(task);
                    ReservationDownloader.createReservationTask(simpleInfo, ((DataRequestTask) task).getResponseData(), isUiThread, shouldNotify, msgId);
                    HashMap hashMap = new HashMap();
                    hashMap.put("errorType", "PictureTaskCompleted");
                    hashMap.put("msgId", "" + msgId);
                    StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
                }

                @Override
                public void onTaskFailed(Task task) {
                    super.onTaskFailed(task);
                    ReservationDownloader.createReservationTask(simpleInfo, null, isUiThread, shouldNotify, msgId);
                    HashMap hashMap = new HashMap();
                    hashMap.put("errorType", "PictureTaskFailed");
                    StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
                }
            };
            // The getPicture event is reported right after queuing, before the fetch has finished,
            // so it records only that the request was made.
            RequestTaskManager.getInstance().addTask(new DataRequestTask(simpleInfo.iconUrl, pictureObserver));
            HashMap hashMap2 = new HashMap();
            hashMap2.put("errorType", "getPicture");
            hashMap2.put("msgId", "" + msgId);
            StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap2);
        } else {
            createReservationTask(simpleInfo, null, isUiThread, shouldNotify, msgId);
        }
    }

    /**
     * Entry point for a reservation push. Each early return reports a distinct error type:
     * unparsable data or an empty list, every game already installed, or a null single entry.
     * Otherwise downloads start first, and then one summary bubble or notification may follow.
     */
    public static void handleReservedGames(byte[] data, int msgId, boolean isUiThread) {
        HashMap hashMap;
        GPReserveDownloadGames games = PushMessageParser.parse(GPReserveDownloadGames.class, data);
        if (games == null || games.gameList == null || games.gameList.size() == 0) {
            hashMap = new HashMap();
            hashMap.put("errorType", "DataError");
            hashMap.put("msgId", "" + msgId);
            StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
            return;
        }
        Context context = AppContext.getContext();
        ArrayList arrayList = new ArrayList();
        Iterator it = games.gameList.iterator();
        while (it.hasNext()) {
            GPGameSimpleInfo info = (GPGameSimpleInfo) it.next();
            // Each already-installed game is reported on its own, with its package name, and left
            // out of the download list.
            if (PackageUtils.getInstalledPackageInfo(info.packageName, context) == null) {
                arrayList.add(info);
            } else {
                hashMap = new HashMap();
                hashMap.put("errorType", "AlreadyInstalled");
                hashMap.put("pkgName", info.packageName);
                hashMap.put("msgId", "" + msgId);
                StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
            }
        }
        if (arrayList.isEmpty()) {
            hashMap = new HashMap();
            hashMap.put("errorType", "NoAvailableData");
            hashMap.put("msgId", "" + msgId);
            StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
            return;
        }
        String title;
        String message;
        boolean isMulti;
        // A single game gets titles with its name and shouldNotify true, so the service route
        // posts a per-game notification with its icon. Several games get no per-game notification.
        // Their titles use the count instead, so three games format the multi strings with 3.
        if (arrayList.size() == 1) {
            GPGameSimpleInfo singleInfo = (GPGameSimpleInfo) arrayList.get(0);
            if (singleInfo == null) {
                hashMap = new HashMap();
                hashMap.put("errorType", "Size1ButNull");
                hashMap.put("msgId", "" + msgId);
                StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
                return;
            }
            title = ResourceUtils.formatString(R.string.download_business_game_reservation_notify_title, new Object[]{singleInfo.gameName});
            message = ResourceUtils.formatString(R.string.download_business_game_reservation_msg_bubble_download_content, new Object[]{singleInfo.gameName});
            downloadWithPicture(isUiThread, singleInfo, true, msgId);
            isMulti = false;
        } else {
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                downloadWithPicture(isUiThread, (GPGameSimpleInfo) it2.next(), false, msgId);
            }
            int size = arrayList.size();
            title = ResourceUtils.formatString(R.string.download_business_game_reservation_notify_title_multi, new Object[]{Integer.valueOf(size)});
            message = ResourceUtils.formatString(R.string.download_business_game_reservation_msg_bubble_download_content_multi, new Object[]{Integer.valueOf(size)});
            isMulti = true;
        }
        // The summary appears only when Apn.isCharge() is true. On the UI thread it is always a
        // bubble, and both outcomes return here. A thrown exception is reported under the same
        // ShowInServiceButException type that the service branch uses.
        if (Apn.isCharge()) {
            if (isUiThread) {
                try {
                    FileListManager.getInstance().showDownloadBubble(message);
                    hashMap = new HashMap();
                    hashMap.put("errorType", "ShowInMain");
                    hashMap.put("msgId", "" + msgId);
                    StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
                    return;
                } catch (Exception e) {
                    hashMap = new HashMap();
                    hashMap.put("errorType", "ShowInServiceButException");
                    hashMap.put("exception", e.getMessage());
                    hashMap.put("msgId", "" + msgId);
                    StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
                    return;
                }
            }
            // a single game gets its own notification once its task is created
            if (isMulti) {
                hashMap = new HashMap();
                hashMap.put("errorType", "ShowInService");
                hashMap.put("msgId", "" + msgId);
                StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
                // The count-based title is kept, but the bubble message is replaced by the generic
                // notification text.
                message = ResourceUtils.getString(R.string.download_business_game_reservation_notify_content);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("qb://download"));
                Notification notification = NotificationFactory.createNotification(null, R.drawable.common_notification_ticker_icon, null, title, title, message, PendingIntent.getActivity(AppContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT), false, false, null, null, null, null);
                NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService("notification");
                try {
                    notificationManager.notify(NotificationHelper.nextNotificationId(), notification);
                } catch (Exception e2) {
                    hashMap = new HashMap();
                    hashMap.put("errorType", "ShowInServiceButException");
                    hashMap.put("exception", e2.getMessage());
                    hashMap.put("msgId", "" + msgId);
                    StatManager.getInstance().reportEvent("GAME_RESERVATION_DEBUG", hashMap);
                }
            }
        }
    }

    /**
     * Shows a market recommendation only on a network where Apn.isFreeWifi() is true, and at most
     * once per installed version code of this app. STRATEGY is 1-based, so the default -1 or a
     * stored 0 yields a negative index and nothing is shown. The profile holds '|'-separated
     * entries, each with ';'-separated fields, the fourth being a package that must not be
     * installed. Example: STRATEGY 2 with "a;b;c;p1|x;y;z;p2" picks "x;y;z;p2" and shows it if p2
     * is absent.
     */
    public static boolean showMarketRecommend() {
        if (Apn.isFreeWifi()) {
            Context context = AppContext.getContext();
            AppSettings settings = AppSettings.getInstance(context);
            int strategyIndex = settings.getPreferenceDownKey("STRATEGY", -1).intValue() - 1;
            if (strategyIndex >= 0) {
                String profile = settings.getString3("key_app_market_recomment_prof", "");
                if (!TextUtils.isEmpty(profile)) {
                    int savedVersion = settings.getInt2("key_app_market_recomment_version", -1);
                    PackageInfo installedPackageInfo = PackageUtils.getInstalledPackageInfo(DeviceUtils.getAppPackageName(), context);
                    if (installedPackageInfo != null && installedPackageInfo.versionCode != savedVersion) {
                        int versionCode = installedPackageInfo.versionCode;
                        String[] profiles = profile.split("\\|");
                        if (strategyIndex < profiles.length) {
                            profile = profiles[strategyIndex];
                            String[] fields = profile.split(";");
                            if (fields.length >= 4 && PackageUtils.getInstalledPackageInfo(fields[3].trim(), context) == null) {
                                // The version is saved before showing, so later calls return false
                                // until the app's version code changes.
                                settings.putInt("key_app_market_recomment_version", versionCode);
                                FileListManager.getInstance().showMarketRecommendation(profile);
                                StatManager.getInstance().reportAction("ATNX37");
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides whether a download may go to a market. A null task, extFlags bit 4, a non-APK file
     * name or a referer not allowed by DownloadCommonDialog all give false. The getYybButtonShow
     * mode then sets two switches: 1 forbids dispatch, 4 forbids the fallback, and any other value
     * allows both. Any buildable dispatch intent gives true. Failing that, the fallback gives true
     * only when the dispatch package equals ExternalFeatureManager.yybPackageName, is not
     * installed, and the feature state is 2.
     */
    public static boolean canDispatchToMarket(DownloadTask downloadTask) {
        if (downloadTask != null && (downloadTask.extFlags & 4) != 0) {
            return false;
        }
        if (downloadTask == null || !ConfigUtils2.isApkFile(downloadTask.fileName) || !DownloadCommonDialog.isRefererAllowed(downloadTask.referer)) {
            return false;
        }
        boolean allowMarketFallback;
        boolean allowDispatch;
        String url = downloadTask.url;
        String pkgName = downloadTask.packageName;
        String targetMarket = downloadTask.targetMarketPackage;
        switch (AppSettings.getInstance().getYybButtonShow()) {
            case 0:
            case 2:
            case 3:
                allowMarketFallback = true;
                allowDispatch = true;
                break;
            case 1:
                allowMarketFallback = true;
                allowDispatch = false;
                break;
            case 4:
                allowMarketFallback = false;
                allowDispatch = true;
                break;
            default:
                allowMarketFallback = true;
                allowDispatch = true;
                break;
        }
        if (!allowDispatch) {
            return false;
        }
        if (buildDispatchIntent(url, pkgName, targetMarket, downloadTask) == null) {
            if (!allowMarketFallback) {
                return false;
            }
            String dispatchPackage = getDispatchPackage();
            if (TextUtils.isEmpty(dispatchPackage) || !TextUtils.equals(ExternalFeatureManager.yybPackageName, dispatchPackage) || PackageUtils.getInstalledPackageInfo(dispatchPackage, AppContext.getContext()) != null || ExternalFeatureManager.getInstance().getFeatureState(ExternalFeatureManager.featureKey) != 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the qqdownloader package is installed and its versionName compares strictly
     * greater than "5.2.0". For example, "5.2.1" and "5.10" pass, while "5.2.0" and "5.2" do not.
     */
    public static boolean isYybNewerThan520() {
        PackageInfo installedPackageInfo = PackageUtils.getInstalledPackageInfo("com.tencent.android.qqdownloader", AppContext.getContext());
        if (installedPackageInfo == null || installedPackageInfo.versionName == null || !isVersionNameNewer(installedPackageInfo.versionName, "5.2.0")) {
            return false;
        }
        return true;
    }

    /**
     * Compares dot-separated parts as numbers, so "10" beats "2". A missing part counts as 0,
     * making "5.2" equal to "5.2.0". The first differing part decides, and equal versions give
     * false.
     */
    private static boolean isVersionNameNewer(String version, String base) {
        String[] va = version.split("\\.");
        String[] vb = base.split("\\.");
        for (int i = 0; i < Math.max(va.length, vb.length); i++) {
            long a = versionPart(va, i);
            long b = versionPart(vb, i);
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /**
     * Reads only the leading digits of the trimmed part: "3beta" gives 3, while "" or "b" gives 0.
     * Reading stops once n reaches 100000000, which keeps n well inside a long. For example,
     * "123456789012" yields 123456789.
     */
    private static long versionPart(String[] parts, int i) {
        long n = 0;
        if (i < parts.length) {
            String s = parts[i].trim();
            for (int k = 0; k < s.length() && Character.isDigit(s.charAt(k)) && n < 100000000L; k++) {
                n = n * 10 + (s.charAt(k) - '0');
            }
        }
        return n;
    }

    /**
     * Launches the market intent for an APK task and returns true only if startActivity did not
     * throw. On success it sets the isyybdownload flag and stores the intent's package, which
     * getDispatchPackage then prefers.
     */
    public static boolean dispatchToMarket(DownloadTask downloadTask) {
        boolean dispatched = false;
        if (downloadTask != null && ConfigUtils2.isApkFile(downloadTask.fileName)) {
            String pkgName = downloadTask.packageName;
            if (downloadTask != null) {
                Intent intent = buildDispatchIntent(downloadTask.url, pkgName, downloadTask.targetMarketPackage, downloadTask);
                if (intent != null) {
                    try {
                        AppContext.getContext().startActivity(intent);
                        AppSettings.getInstance().putBoolean2("key_preference_download_key_isyybdownload_task", true);
                        AppSettings.getInstance().putString2("key_last_market_dsipatch_packagename", intent.getPackage());
                        dispatched = true;
                    } catch (Exception e) {
                    }
                }
            }
            // The MTT_ZZH2 event is sent for every APK task, dispatched or not. Empty values are
            // replaced by placeholders, and each value gets a trailing space.
            if (downloadTask != null && ConfigUtils2.isApkFile(downloadTask.fileName)) {
                try {
                    String statPkgName = TextUtils.isEmpty(pkgName) ? "nullPkgName" : pkgName;
                    String statOrgUrl = TextUtils.isEmpty(downloadTask.url) ? "nullUrl" : downloadTask.url;
                    String statSafeUrl = TextUtils.isEmpty(downloadTask.safeUrl) ? "nullUrl" : downloadTask.safeUrl;
                    HashMap stats = new HashMap();
                    stats.put("pakgeName", statPkgName + " ");
                    stats.put("orgUrl", statOrgUrl + " ");
                    stats.put("safeUrl", statSafeUrl + " ");
                    StatManager.getInstance().reportEvent("MTT_ZZH2", stats);
                } catch (Exception e2) {
                }
            }
        }
        return dispatched;
    }

    /**
     * Chooses between the last package dispatched to and the DSIPATCHTO preference. If no last
     * package is stored but the isyybdownload flag is set, qqdownloader is assumed and saved. The
     * last package is returned only when it is set, differs from DSIPATCHTO, and DSIPATCHTO is
     * installed; otherwise DSIPATCHTO is returned. For example, last "x" with DSIPATCHTO "y"
     * installed gives "x".
     */
    public static String getDispatchPackage() {
        AppSettings settings = AppSettings.getInstance();
        String lastPackage = settings.getString3("key_last_market_dsipatch_packagename", "");
        if (TextUtils.isEmpty(lastPackage) && settings.getBoolean2("key_preference_download_key_isyybdownload_task", false)) {
            lastPackage = "com.tencent.android.qqdownloader";
            settings.putString2("key_last_market_dsipatch_packagename", "com.tencent.android.qqdownloader");
        }
        String dispatchTo = settings.getPreferenceDownValue("DSIPATCHTO");
        if (TextUtils.isEmpty(lastPackage) || TextUtils.equals(lastPackage, dispatchTo) || PackageUtils.getInstalledPackageInfo(dispatchTo, AppContext.getContext()) == null) {
            return dispatchTo;
        }
        return lastPackage;
    }

    /**
     * True only after a market dispatch has set the flag and a show intent still resolves to an
     * activity.
     */
    public static boolean hasPendingYybTask() {
        return AppSettings.getInstance().getBoolean2("key_preference_download_key_isyybdownload_task", false) && buildYybShowIntent() != null;
    }

    /**
     * Builds an intent that opens the market's download view. For qqdownloader it is a tmast link
     * with no package set, so any matching handler can resolve it. For other packages, or if the
     * link could not be built, it is the Dispatch.show action bound to the dispatch package. The
     * result is kept only if some activity resolves it, and a failed query yields null.
     */
    public static Intent buildYybShowIntent() {
        Intent intent;
        String dispatchPackage = getDispatchPackage();
        if (TextUtils.equals(dispatchPackage, "com.tencent.android.qqdownloader")) {
            try {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("tmast://download?via=ANDROIDLIULANQI.YYB.PUSH"));
            } catch (Throwable th) {
                intent = null;
            }
        } else {
            intent = null;
        }
        if (intent == null && !TextUtils.isEmpty(dispatchPackage)) {
            intent = new Intent("com.tencent.QQBrowser.action.download.Dispatch.show");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(dispatchPackage);
        }
        if (intent != null) {
            try {
                intent = AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty() ? null : intent;
            } catch (Exception e) {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Returns true only when an intent was built and startActivity did not throw.
     */
    public static boolean launchYybShow() {
        Intent intent = buildYybShowIntent();
        if (intent != null) {
            try {
                AppContext.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Handles only a finished DownloadTask2 that is not hidden and is a game reservation or a
     * Wi-Fi reservation. When getPageType() is 0, an in-app install prompt is shown instead of a
     * notification. Otherwise a notification is posted whose tap opens IntentDispatcherActivity.
     * It carries the APK's VIEW intent as targetIntent, plus pkgName, taskUrl and a source of "9"
     * for games or "13" for Wi-Fi reservations.
     */
    @Override
    public void onTaskCompleted(Task task) {
        super.onTaskCompleted(task);
        if (task instanceof DownloadTask2) {
            DownloadTask2 downloadTask2 = (DownloadTask2) task;
            // Bit 30 is positive in an int, so the > 0 test works. For example, flags 0x40000001
            // masked with 0x40000000 give 0x40000000.
            boolean isGameReservation = (downloadTask2.getFlags() & 1073741824) > 0;
            boolean isWifiReservation = downloadTask2.isWifiReservationTask();
            if (!downloadTask2.isHidden() && (isGameReservation || isWifiReservation)) {
                if (BrowserBootManager.getInstance().getPageType() == 0) {
                    FileListManager.getInstance().showInstallPrompt(downloadTask2.getTaskUrl());
                    return;
                }
                String title;
                String emptyTitle = "";
                // A task with both markers takes the game title, built from the display name; the
                // Wi-Fi title uses the file name instead.
                if (isGameReservation) {
                    title = ResourceUtils.formatString(R.string.download_business_game_reservation_notify_install_title, new Object[]{downloadTask2.getDisplayName()});
                } else {
                    title = emptyTitle;
                    if (isWifiReservation) {
                        title = ResourceUtils.formatString(R.string.download_business_wifi_reservation_notify_install_title, new Object[]{downloadTask2.getFileName()});
                    }
                }
                String content = ResourceUtils.getString(R.string.download_click_to_install);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The MIME type comes from the full path's extension, while the file URI is
                // rebuilt from the folder and the file name.
                String mimeType = DownloadStarter.getMimeType(FileUtils.getFileExt(downloadTask2.getFullFilePath()));
                intent.setDataAndType(Uri.fromFile(new File(downloadTask2.getFileFolderPath(), downloadTask2.getFileName())), mimeType);
                Intent dispatchIntent = new Intent("com.tencent.QQBrowser.action.INTENT_PASSTHROUGH");
                dispatchIntent.setClass(AppContext.getContext(), IntentDispatcherActivity.class);
                dispatchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putParcelable("targetIntent", intent);
                bundle.putString("pkgName", downloadTask2.getPackageName());
                bundle.putString("taskUrl", downloadTask2.getTaskUrl());
                if (isGameReservation) {
                    bundle.putString("source", "9");
                } else if (isWifiReservation) {
                    bundle.putString("source", "13");
                }
                dispatchIntent.putExtras(bundle);
                // The task id as request code keeps each task's PendingIntent separate.
                // FLAG_CANCEL_CURRENT replaces an earlier one for the same id.
                PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.getContext(), downloadTask2.getTaskId(), dispatchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                // The icon is read from the APK, with the archive icon as a fallback. If both
                // fail, icon stays null and the notification is still posted.
                Bitmap icon = ConfigUtils2.getApkIconBitmap(downloadTask2.getFileName(), downloadTask2.getFileFolderPath());
                if (icon == null) {
                    try {
                        icon = BitmapUtils.drawableToBitmap(PackageUtils.getArchiveIcon(AppContext.getContext(), downloadTask2.getFullFilePath()));
                    } catch (Throwable th) {
                    }
                }
                Notification notification = NotificationFactory.createNotification(null, R.drawable.common_notification_ticker_icon, icon, title, title, content, pendingIntent, false, false, null, null, null, null);
                NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService("notification");
                try {
                    notificationManager.notify(NotificationHelper.nextNotificationId(), notification);
                } catch (Exception e2) {
                }
            }
        }
    }
}
