/*
 * Lets web page script use the browser's home-page apps, bookmarks, history and account login, and
 * sends each result back by building a "javascript:(callback).call(this,json)" URL. Results that
 * come later are posted to a Handler on the main looper, which loads each script through the host,
 * so callbacks run on the UI thread whatever thread made the call. Simple queries such as install
 * status, versions, bookmarks and history return a JSON string or an int code directly. Per-app
 * data is kept in bundles keyed by app id string, and a package-added broadcast that matches an
 * entry in pendingInstalls reports success to the callback stored in that entry. requestLogin
 * keeps its callback in a shared field until the login result message clears it.
 */
package com.tencent.mtt.browser.webapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.homepage.data.HomePageManager;
import com.tencent.mtt.browser.homepage.model.IconRequest;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BroadcastListener so that, once addShortcut registers it with the engine,
 * package-added intents reach onBroadcastReceiver.
 */
public class WebAppJsBridge implements BroadcastListener {

    /**
     * Every generated script goes through runJs, which hands it to this host's loadUrl.
     */
    private JsHost webViewHost;
    private final String bridgeName = "X5WebApp";
    /**
     * Keyed by app id string. Each bundle holds the name, url, icon url, app type, package name
     * and the file size in kilobytes as a decimal string, which addShortcut and onAppInstalled
     * read.
     */
    private HashMap<String, Bundle> shortcutBundles = new HashMap<String, Bundle>();
    /**
     * Keyed by app id string, with a bundle holding the package name and the script callback.
     * onBroadcastReceiver looks entries up by package, and notifyInstallResult removes an entry
     * once it has been reported.
     */
    private HashMap<String, Bundle> pendingInstalls;

    /**
     * Message codes for uiHandler. Every code carries a ready script string in obj, except
     * MSG_OPEN_APP, which carries an app id.
     */
    private final int MSG_LOGIN_RESULT = 1;
    private final int MSG_APP_INFOS = 2;
    private final int MSG_APP_INFO_LIST = 3;
    private final int MSG_APP_INFOS_BY_IDS = 4;
    private final int MSG_INSTALL_RESULT = 5;
    private final int MSG_OPEN_APP = 6;
    private final int MSG_EXTRA_RESULT = 7;
    private final int MSG_ALL_APP_INFOS = 8;

    private final String KEY_APP_NAME = "appName";
    private final String KEY_URL = "url";
    private final String KEY_CALLBACK = "callBack";
    private final String KEY_PACKAGE_NAME = "packageName";

    private final String KEY_TITLE = "title";
    private final String KEY_APP_TYPE = "appType";

    private final String KEY_SUB_TYPE = "subType";

    private final String KEY_ICON_URL = "iconUrl";
    private final String KEY_FILE_SIZE = "fileSize";
    private final String KEY_APP_ID = "appId";
    private final String KEY_ICON_DATA = "iconData";
    private final String KEY_UUID = "uuid";
    private final String KEY_TIME = "time";
    private final String KEY_INDEX = "index";
    private final String KEY_FOLDER_TYPE = "folderType";
    private final String KEY_PARENT_ID = "parentId";
    private final String KEY_QUA = "qua";
    private final String KEY_GUID = "guid";
    private final String KEY_GROUP_NAME = "groupName";


    public WebAppJsBridge(JsHost host) {
        webViewHost = host;
    }


    /**
     * Callback of the latest requestLogin. A newer request overwrites it, so a login result goes
     * to the most recent caller; it is cleared when a login result message is handled.
     */
    String pendingLoginCallback = "";
    private AccountManager.AccountLogoutListener loginListener = null;
    /**
     * Bound to the main looper, so handleMessage and every runJs call it makes run on the UI
     * thread, even when the sender is on another thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String js = null;

            switch (msg.what) {
                case MSG_LOGIN_RESULT:
                    // Cleared on the UI thread at the moment the result is delivered, so a later
                    // login success with no new request sends to an empty callback, which
                    // sendLoginInfo ignores.
                    pendingLoginCallback = "";
                    js = (String) msg.obj;
                    break;
                case MSG_APP_INFOS:
                case MSG_APP_INFO_LIST:
                case MSG_APP_INFOS_BY_IDS:
                case MSG_INSTALL_RESULT:
                case MSG_EXTRA_RESULT:
                case MSG_ALL_APP_INFOS:
                    js = (String) msg.obj;
                    break;
                case MSG_OPEN_APP:
                    String appId = (String) msg.obj;
                    // Install-or-open logic runs here on the main thread. js stays null, so no
                    // script is loaded for this message.
                    onAppInstalled(appId);
                    break;
                default:
                    break;
            }

            // Null or empty scripts, from MSG_OPEN_APP or unknown codes, are skipped.
            if (!StringUtils.isEmpty(js)) {
                runJs(js);
            }
        }

    };

    /**
     * Reports res 0 for success and -2 for failure. For example, callback "cb", appId "12" and
     * true give a script like javascript:(cb).call(this,{"res":0,"appid":"12"}). Nothing happens
     * when either the callback or the app id is empty.
     */
    private void notifyInstallResult(String jsCallBack, String appId, boolean reslut) {
        if (!StringUtils.isEmpty(jsCallBack) && !StringUtils.isEmpty(appId)) {
            String js = null;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("res", reslut ? 0 : -2);
                jsonObject.put("appid", appId);

                js = "javascript:(" + jsCallBack + ").call(this," + jsonObject.toString() + ")";
                Message msg = uiHandler.obtainMessage(MSG_INSTALL_RESULT, js);
                uiHandler.sendMessage(msg);
            } catch (Exception e) {

            }

            // Runs even when building the JSON threw, so an entry is reported at most once and is
            // never retried.
            pendingInstalls.remove(appId);
        }
    }

    /**
     * Uses the shortcut bundle for appId; nothing happens without one. fileSize is in kilobytes
     * and is turned into bytes, so "300" gives 300 * 1024 = 307200.
     */
    private void addShortcut(String appId, boolean hasAddToDesktop) {
        Bundle bundle = shortcutBundles.get(appId);
        if (bundle != null) {
            final int size = Integer.parseInt(bundle.getString(KEY_FILE_SIZE)) * 1024;
            final String appName = bundle.getString(KEY_APP_NAME);
            final String url = bundle.getString(KEY_URL);
            final String iconUrl = bundle.getString(KEY_ICON_URL);
            final int appType = bundle.getInt(KEY_APP_TYPE);
            final String pkgName = bundle.getString(KEY_PACKAGE_NAME);

            HomePageManager manager = HomePageManager.getInstance();
            // When hasAddToDesktop is true, the && short-circuits and addAppToHome is not called.
            // Otherwise a failed add shows a toast that starts with the app name.
            if (!hasAddToDesktop && !manager.addAppToHome(appName, url, null, iconUrl, Integer.parseInt(appId), pkgName, size, appType, 0, null)) {
                TipsToast.showTextTip("" + appName + ResourceUtils.getString(R.string.mtt_app_has_add_to_home_failed), 0);
            }

            // Registered before installApp starts, so the package-added broadcast for this install
            // can reach onBroadcastReceiver.
            BrowserEngine.getInstance().addBroadcastListener(this);
            HomePageManager.getInstance().installApp(url, pkgName, false, true);
        }
    }

    /**
     * Ids that do not parse become 0, and ids with no app item are skipped, so the array may be
     * shorter than ids. A null or empty ids array gives [{}]. Icon bytes are Base64 without line
     * breaks; with no bytes, put(null) leaves the iconData key out.
     */
    private void sendAppInfos(String callBack, String[] ids) {
        if (!StringUtils.isEmpty(callBack)) {
            String js = null;
            JSONArray jsonArray = new JSONArray();
            HomePageManager manager = HomePageManager.getInstance();

            try {
                if (ids != null && ids.length > 0) {
                    for (String appIdStr : ids) {
                        int appId = StringUtils.parseInt(appIdStr, 0);
                        IconRequest icon = manager.getAppItem(appId);
                        if (icon != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(KEY_APP_ID, appIdStr);

                            jsonObject.put(KEY_APP_TYPE, icon.appType);
                            jsonObject.put(KEY_SUB_TYPE, icon.subType);


                            jsonObject.put(KEY_TITLE, icon.title);
                            jsonObject.put(KEY_URL, icon.url);

                            jsonObject.put(KEY_ICON_URL, icon.iconUrl);
                            jsonObject.put(KEY_PACKAGE_NAME, icon.packageName);
                            byte[] iconBytes = BitmapUtils.Bitmap2Bytes(icon.icon);
                            jsonObject.put(KEY_ICON_DATA, iconBytes != null ? Base64.encodeToString(iconBytes, Base64.NO_WRAP) : null);

                            jsonArray.put(jsonObject);
                        }
                    }
                } else {
                    JSONObject json = new JSONObject();
                    jsonArray.put(json);
                }
            } catch (Exception ex) {

            }

            // Sent even if an exception stopped the loop, with whatever objects were added before
            // it.
            js = "javascript:(" + callBack + ").call(this," + jsonArray.toString() + ")";
            Message msg = uiHandler.obtainMessage(MSG_APP_INFOS_BY_IDS, js);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Lists every home-page app item in the same field layout as sendAppInfos, with the int appId
     * turned into a string. An empty or null list gives [{}]. Nothing is sent for an empty
     * callback.
     */
    private void sendAllAppInfos(String callBack) {
        if (!StringUtils.isEmpty(callBack)) {
            HomePageManager hpManager = HomePageManager.getInstance();
            ArrayList<IconRequest> lstQqIcons = hpManager.getAllAppItems();
            JSONArray jsonArray = new JSONArray();
            try {
                if (lstQqIcons != null && lstQqIcons.size() > 0) {
                    for (int i = 0, size = lstQqIcons.size(); i < size; i++) {
                        IconRequest icon = lstQqIcons.get(i);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(KEY_APP_ID, "" + icon.appId);

                        jsonObject.put(KEY_APP_TYPE, icon.appType);
                        jsonObject.put(KEY_SUB_TYPE, icon.subType);

                        jsonObject.put(KEY_TITLE, icon.title);
                        jsonObject.put(KEY_URL, icon.url);

                        jsonObject.put(KEY_ICON_URL, icon.iconUrl);
                        jsonObject.put(KEY_PACKAGE_NAME, icon.packageName);

                        jsonObject.put(KEY_ICON_DATA, BitmapUtils.Bitmap2Bytes(icon.icon));

                        jsonArray.put(jsonObject);
                    }
                } else {
                    JSONObject json = new JSONObject();
                    jsonArray.put(json);
                }
            } catch (Exception e) {

            }

            // The partial array is still sent if building stopped on an exception.
            String js = "javascript:(" + callBack + ").call(this," + jsonArray.toString() + ")";
            Message msg = uiHandler.obtainMessage(MSG_ALL_APP_INFOS, js);
            uiHandler.sendMessage(msg);

        }
    }

    public void showHomePage() {
        BrowserEngine2.getInstance().postStateChange((byte) 1);
    }

    /**
     * Loading a javascript: URL runs the script in the page. In this class it is only called from
     * uiHandler, which keeps it on the UI thread.
     */
    protected void runJs(String js) {
        webViewHost.loadUrl(js);
    }

    /**
     * Logged in: res 0 with the identity and token fields, and type 2 when isWXAccount() is true,
     * else 1. Null or logged out: res -3 with empty uin and sid. A JSONException keeps the fields
     * added so far, and the script is still sent.
     */
    void sendLoginInfo(String callBack, AccountInfo info) {
        if (!StringUtils.isEmpty(callBack)) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (info != null && info.isLogined()) {
                    int type = info.isWXAccount() ? 2 : 1;
                    jsonObject.put("res", 0);

                    jsonObject.put("uin", info.getQQorWxId());
                    jsonObject.put("sid", info.getSid());
                    jsonObject.put("qbid", info.qbId);

                    jsonObject.put("head", info.iconUrl);
                    jsonObject.put("nickname", info.nickName);
                    jsonObject.put("token", info.getQQorWxToken());
                    jsonObject.put("type", type);
                    jsonObject.put("skey", info.skey);
                    jsonObject.put("stweb", info.stWxWeb);
                } else {
                    jsonObject.put("res", -3);
                    jsonObject.put("uin", "");
                    jsonObject.put("sid", "");
                }
            } catch (JSONException e) {

            }

            String js = "javascript:(" + callBack + ").call(this," + jsonObject.toString() + ")";
            // Sent as MSG_LOGIN_RESULT so the handler clears pendingLoginCallback when it delivers
            // the script.
            Message msg = uiHandler.obtainMessage(MSG_LOGIN_RESULT, js);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Ids are joined by '&', so "3&17" becomes ["3","17"]. Null or empty ids send no callback at
     * all.
     */
    public void queryAppsByIds(String ids, String callBack) {
        if (!StringUtils.isEmpty(ids)) {
            String[] arrId = ids.split("&");
            sendAppInfos(callBack, arrId);
        }
    }


    /**
     * type must not be null, since equals is called on it. Type "1" requires the current account's
     * mType to be 1; any other mType counts as not logged in, so the login window opens. Any other
     * type accepts whichever account is logged in.
     */
    public void requestLogin(String callBack, String source, String type) {
        pendingLoginCallback = callBack;

        AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();

        boolean isExactType = true;
        if (type.equals("1") && info != null && info.mType != 1)
            isExactType = false;

        if (info == null || !info.isLogined() || !isExactType) {
            // Only one listener stays registered. Each listener removes itself on success or
            // failure, and on failure no script is sent.
            if (loginListener != null) AccountManager.getInstance().removeAccountListener(loginListener);
            AccountManager.getInstance().addAccountListener(loginListener = new AccountManager.AccountLogoutListener() {
                AccountManager.AccountLogoutListener logoutListener = null;

                @Override
                public void onLoginSuccess() {
                    sendLoginInfo(pendingLoginCallback, AccountManager.getInstance().getCurrentUserInfo());
                    AccountManager.getInstance().removeAccountListener(this);
                }

                @Override
                public void onLoginFailed(int i, String s) {
                    AccountManager.getInstance().removeAccountListener(this);
                }
            });

            Bundle arg = new Bundle();
            // The one special source value sets the read entry point. Every other source sets the
            // business entry point, and type "1" or "2" turns off the accept flag for one account
            // kind.
            if (TextUtils.equals(source, "13872")) {
                arg.putInt(ResourceUtils.getString(R.string.KEY_FROM_WHERE), ResourceUtils.getInteger(R.integer.ACCOUNT_FROME_READ));
            } else {
                arg.putInt(ResourceUtils.getString(R.string.KEY_FROM_WHERE), ResourceUtils.getInteger(R.integer.ACCOUNT_FROME_BUSINESS));
                if (type.equals("1")) {
                    arg.putBoolean(ResourceUtils.getString(R.string.KEY_ACCEPT_WX), false);
                } else if (type.equals("2")) {
                    arg.putBoolean(ResourceUtils.getString(R.string.KEY_ACCEPT_QQ), false);
                }
            }

            // Opens function window 106 with these arguments; the result comes back through the
            // listener added above.
            FunctionWindowManager.getInstance().startFunctionWindow(106, arg);
        } else {
            // Already logged in with an acceptable account: answer at once, with no login UI.
            sendLoginInfo(pendingLoginCallback, info);
        }

    }

    /**
     * args[0] is the callback and must exist, since an empty array throws. source defaults to ""
     * and type to "0", so ["cb"] becomes requestLogin("cb", "", "0").
     */
    public void requestLoginFromArgs(String[] args) {
        String source = (args.length >= 2) ? args[1] : "";
        String type = (args.length >= 3) ? args[2] : "0";
        requestLogin(args[0], source, type);
    }

    public void openBookmarks() {
        BrowserEngine2.getInstance();
        new OpenRequest("qb://bookmark").setOpenType(1).setWindowType((byte) 11).setExtras((Bundle) null).open();
    }

    public void getAllAppInfos(String jsCallBack) {
        sendAllAppInfos(jsCallBack);
    }

    /**
     * Returns 0 when the app is not on the home page, when appId is empty, or when the input is
     * bad. Bad input includes JSON that does not parse, missing keys, or a non-string appId or
     * packageName, since the cast throws and the catch returns 0. Codes 1 to 3 apply only to apps
     * on the home page.
     */
    public int getInstallStatus(String json) {
        int ret = 0;
        HomePageManager manager = HomePageManager.getInstance();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String appId = (String) jsonObject.get(KEY_APP_ID);
            String packageName = (String) jsonObject.get(KEY_PACKAGE_NAME);

            if (!StringUtils.isEmpty(appId) && manager.isAppOnHome(Integer.parseInt(appId))) {
                if (manager.isPackageInstalled(packageName)) {
                    ret = 3; //安装成功
                } else if (manager.getDownloadedApk(packageName) != null) {
                    ret = 2; //下载完成但未安装
                } else {
                    ret = 1; //未下载
                }
            } else {
                ret = 0;
            }
        } catch (Exception e) {
            ret = 0;
        }

        return ret;
    }

    /**
     * One object per map entry, with the Integer id turned into a string, for example
     * {"appId":"5","version":"2.1"}. A null or empty map gives "[]". The order follows the
     * HashMap's key set and is not specified.
     */
    public String getAppVersions() {

        HomePageManager manager = HomePageManager.getInstance();
        HashMap<Integer, String> map = manager.getAppVersions();
        JSONArray jsonArray = new JSONArray();

        if (map != null && map.size() >= 1) {
            Set<Integer> set = map.keySet();
            for (Integer appId : set) {
                String version = map.get(appId);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(KEY_APP_ID, "" + appId);
                    jsonObject.put("version", version);

                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    // An entry that fails to serialise is skipped, and the rest are still
                    // returned.
                    continue;
                }
            }
        }

        return jsonArray.toString();
    }

    /**
     * Returns every bookmark with its tree fields (uuid, index, folderType, parentId) so the page
     * can rebuild folders. A null list gives "[]", and an exception returns what was built up to
     * that point.
     */
    public String getBookmarks() {
        List<BookmarkItem> bookMarks = null;

        JSONArray jsonArray = new JSONArray();
        try {
            bookMarks = BookmarkManager.getInstance().getAllBookmarks();
            if (null != bookMarks) {
                for (BookmarkItem bookMark : bookMarks) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(KEY_TITLE, bookMark.getTitle());
                    jsonObject.put(KEY_URL, bookMark.url);
                    jsonObject.put(KEY_UUID, bookMark.uuid);
                    jsonObject.put(KEY_TIME, bookMark.time);
                    jsonObject.put(KEY_INDEX, bookMark.index);
                    jsonObject.put(KEY_FOLDER_TYPE, bookMark.folderType);
                    jsonObject.put(KEY_PARENT_ID, bookMark.parentId);

                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {

        }
        return jsonArray.toString();
    }

    /**
     * Acts only for ids that have a shortcut bundle, and id must be a decimal integer. An
     * installed package is put on the home page if it is not already there, then opened. A
     * downloaded but uninstalled APK goes to addShortcut, which starts the install. Otherwise
     * nothing happens.
     */
    void onAppInstalled(String id) {
        if (!StringUtils.isEmpty(id)) {
            Bundle bundle = shortcutBundles.get(id);
            if (bundle != null) {
                HomePageManager manager = HomePageManager.getInstance();
                String pkgName = bundle.getString(KEY_PACKAGE_NAME);

                boolean isOnHome = manager.isAppOnHome(Integer.parseInt(id));

                if (manager.isPackageInstalled(pkgName)) {

                    if (!isOnHome) {
                        int size = Integer.parseInt(bundle.getString(KEY_FILE_SIZE)) * 1024;
                        String appName = bundle.getString(KEY_APP_NAME);
                        String url = bundle.getString(KEY_URL);
                        String iconUrl = bundle.getString(KEY_ICON_URL);
                        int appType = bundle.getInt(KEY_APP_TYPE);

                        if (!manager.addAppToHome(appName, url, null, iconUrl, Integer.parseInt(id), pkgName, size, appType, 0, null)) {
                            TipsToast.showTextTip("" + appName + ResourceUtils.getString(R.string.mtt_app_has_add_to_home_failed), 0);
                        }

                    }

                    String appUrl = "qb://app/" + pkgName;
                    BrowserEngine2.getInstance();
                    new OpenRequest(appUrl).setOpenType(2).setWindowType((byte) 15).setExtras((Bundle) null).open();

                } else if (manager.getDownloadedApk(pkgName) != null) {
                    addShortcut(id, isOnHome);
                }
            }
        }
    }

    /**
     * Returns 0 when the home page manager reports the app exists, and -1 when it does not or when
     * the input is null or empty.
     */
    public int checkAppExists(String jsonAppId) {

        int ret = -1;
        if (!StringUtils.isEmpty(jsonAppId)) {
            ret = (HomePageManager.getInstance().appExists(jsonAppId) ? 0 : -1);
        }

        return ret;
    }

    /**
     * Recent history only, with title, url and time per entry. A null list gives "[]", and an
     * exception returns the entries built so far.
     */
    public String getHistory() {
        List<BookmarkItem> list = null;

        JSONArray jsonArray = new JSONArray();
        try {
            list = HistoryManager.getOrCreateInstance().getRecent();
            if (list != null) {
                for (BookmarkItem item : list) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(KEY_TITLE, item.getTitle());
                    jsonObject.put(KEY_URL, item.url);
                    jsonObject.put(KEY_TIME, item.time);

                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {

        }

        return jsonArray.toString();
    }

    /**
     * Returns the result of HomePageManager.addBookmark. It returns -1 for empty input,
     * unparseable JSON, a missing title or url key, a non-string title or url, or an empty url.
     * groupName is optional and becomes a null folder.
     */
    public int addBookmark(String jsonObj) {
        if (!StringUtils.isEmpty(jsonObj)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);

                String title = (String) jsonObject.get(KEY_TITLE);
                String url = (String) jsonObject.get(KEY_URL);
                String folderName = jsonObject.has(KEY_GROUP_NAME)
                        ? jsonObject.getString(KEY_GROUP_NAME) : null;

                if (!StringUtils.isEmpty(url)) {
                    // An empty title is replaced with the localized no-title string instead of
                    // rejecting the bookmark.
                    if (StringUtils.isEmpty(title))
                        title = ResourceUtils.getString(R.string.no_title);


                    return HomePageManager.getInstance().addBookmark(title, url, null, null, folderName, true);
                }
            } catch (Exception ex) {

            }
        }

        return -1;

    }

    /**
     * Ignores null intents and every action other than package added. The package name is matched
     * against pendingInstalls case-insensitively, and success is reported to the callback stored
     * with the match.
     */
    @Override
    public void onBroadcastReceiver(Intent intent) {
        if (intent == null || !intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
            return;
        }

        final String packageName;
        String scheme;
        {
            String data = intent.getDataString();
            scheme = intent.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                // Data strings look like "package:a.b.c". Removing the scheme length plus one
                // character for the colon leaves "a.b.c".
                data = data.substring(scheme.length() + 1);
            }
            packageName = data;
        }

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Nothing to match when no install is pending.
        if (pendingInstalls == null || pendingInstalls.size() <= 0) {
            return;
        }

        String appId = "";
        // If several entries have this package, the last one the HashMap iteration reaches wins,
        // and that order is not specified.
        for (String key : pendingInstalls.keySet()) {
            Bundle b = pendingInstalls.get(key);
            if (b != null) {
                String s = b.getString(KEY_PACKAGE_NAME);

                if (packageName.equalsIgnoreCase(s)) {
                    appId = key;
                }
            }
        }

        if (!StringUtils.isEmpty(appId)) {
            Bundle bundle = pendingInstalls.get(appId);
            String callBack = bundle.getString(KEY_CALLBACK);
            notifyInstallResult(callBack, appId, true);
        }
    }

}
