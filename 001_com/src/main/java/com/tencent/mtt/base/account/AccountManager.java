package com.tencent.mtt.base.account;

import MTT.UserBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.browser.bookmark.engine.BookmarkSyncListener;
import com.tencent.mtt.browser.bookmark.engine.BookmarkSyncManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the signed-in account and the other known accounts ("account_store" preferences, as JSON),
 * each account's data directory, and tells listeners of sign-in, sign-out and account switches.
 * The sign-in itself is done by the login UI (AccountLoginManager), which saves the result here.
 * AccountUtils and AccountStore are this class.
 */
public class AccountManager {
	public interface AccountLogoutListener {
		void onLoginSuccess();

		void onLoginFailed(int errorCode, String message);
	}

	public interface AccountLoginListener extends AccountLogoutListener {
		/** The account's head picture (from headUrl) was loaded and saved. */
		default void onHeadImageLoaded(String headUrl, byte[] hash) {
		}
	}

	public interface LoginListener extends AccountLogoutListener {
	}

	public interface AccountDataListener {
		void onDataChanged(String key, byte[] data);
	}

	public interface SyncListener {
		void onSyncStarted();

		void onSyncSuccess(int type);

		void onSyncFailed(int errCode);

		void onSyncCancel(int type);
	}

	static final String PREFS = "account_store";
	static final String KEY_ACCOUNTS = "accounts";
	static final String KEY_CURRENT = "current";
	static final String KEY_FIRST_LOGIN = "first_login_";
	static final String DEFAULT_USER = "default_user";

	/** Whether requests carry the sid (a server-pushed switch). */
	public static boolean sidEnabled = true;

	private static AccountManager instance;

	private final ArrayList<AccountLogoutListener> loginListeners = new ArrayList<AccountLogoutListener>();
	private final ArrayList<AccountListener> accountListeners = new ArrayList<AccountListener>();
	private final ArrayList<AccountDataListener> dataListeners = new ArrayList<AccountDataListener>();
	private SyncListener syncListener;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public static AccountManager getSharedInstance() {
		return getInstance();
	}

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Every saved account, the current one included. */
	public synchronized ArrayList<AccountInfo> getAccountList() {
		ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();
		try {
			JSONArray a = new JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"));
			for (int i = 0; i < a.length(); i++) {
				list.add(AccountInfo.fromJson(a.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		return list;
	}

	private void storeList(ArrayList<AccountInfo> list) {
		JSONArray a = new JSONArray();
		try {
			for (AccountInfo info : list) {
				a.put(info.toJson());
			}
		} catch (JSONException e) {
		}
		prefs().edit().putString(KEY_ACCOUNTS, a.toString()).apply();
	}

	private static int indexOf(ArrayList<AccountInfo> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getQQorWxId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/** The signed-in account, or an empty (signed-out) one. */
	public synchronized AccountInfo getCurrentUserInfo() {
		String id = prefs().getString(KEY_CURRENT, "");
		ArrayList<AccountInfo> list = getAccountList();
		int i = TextUtils.isEmpty(id) ? -1 : indexOf(list, id);
		return i >= 0 ? list.get(i) : new AccountInfo();
	}

	public AccountInfo getAccountInfo() {
		return getCurrentUserInfo();
	}

	/** The id of the signed-in account ("" when signed out). */
	public String getCurrentAccount() {
		return getCurrentUserId();
	}

	/** The saved account of that type (1 QQ, 2 WeChat, else the current one), or null. */
	public AccountInfo getAccountInfo(int type) {
		AccountInfo current = getCurrentUserInfo();
		if (type != AccountInfo.TYPE_QQ && type != AccountInfo.TYPE_WX) {
			return current.isLogined() ? current : null;
		}
		if (current.mType == type && current.isLogined()) {
			return current;
		}
		for (AccountInfo a : getAccountList()) {
			if (a.mType == type) {
				return a;
			}
		}
		return null;
	}

	public static AccountInfo getSpAccountInfo() {
		return getInstance().getCurrentUserInfo();
	}

	/** Saves the account and makes it the current one; listeners hear of the switch and the sign-in. */
	/** Stores the account (replacing the saved one of the same id) as the current one; false when it has no id. */
	public boolean saveAccount(AccountInfo info) {
		if (info == null || TextUtils.isEmpty(info.getQQorWxId())) {
			return false;
		}
		String from;
		synchronized (this) {
			ArrayList<AccountInfo> list = getAccountList();
			int i = indexOf(list, info.getQQorWxId());
			if (i >= 0) {
				list.set(i, info);
			} else {
				list.add(info);
			}
			storeList(list);
			from = prefs().getString(KEY_CURRENT, "");
			prefs().edit().putString(KEY_CURRENT, info.getQQorWxId()).apply();
		}
		if (!from.equals(info.getQQorWxId())) {
			notifySwitch(from, info.getQQorWxId());
		}
		if (info.isLogined()) {
			for (AccountLogoutListener l : new ArrayList<AccountLogoutListener>(loginListeners)) {
				l.onLoginSuccess();
			}
		}
		return true;
	}

	public static void saveAccountInfo(AccountInfo info) {
		getInstance().saveAccount(info);
	}

	public void setCurrentAccount(AccountInfo info) {
		saveAccount(info);
	}

	/** Tells the login listeners that a sign-in failed. */
	public void notifyLoginFailed(int errorCode, String message) {
		for (AccountLogoutListener l : new ArrayList<AccountLogoutListener>(loginListeners)) {
			l.onLoginFailed(errorCode, message);
		}
	}

	public void removeAccount(String id) {
		boolean wasCurrent;
		synchronized (this) {
			ArrayList<AccountInfo> list = getAccountList();
			int i = indexOf(list, id);
			if (i >= 0) {
				list.remove(i);
				storeList(list);
			}
			wasCurrent = id != null && id.equals(prefs().getString(KEY_CURRENT, ""));
		}
		if (wasCurrent) {
			logout();
		}
	}

	/** Signs out: no account is current any more (the saved accounts stay). */
	public void logout() {
		logout(false);
	}

	public void logout(boolean tokenExpired) {
		String from = prefs().getString(KEY_CURRENT, "");
		if (from.length() == 0) {
			return;
		}
		prefs().edit().remove(KEY_CURRENT).apply();
		notifySwitch(from, "");
	}

	public void clearUserInfo() {
		prefs().edit().clear().apply();
	}

	/** Opens the sign-in window. */
	public void login() {
		FunctionWindowManager.getInstance().openWindow(106);
	}

	/** Asks the listeners to reload what belongs to the current account. */
	public void refreshAccount() {
		String id = getCurrentUserId();
		notifySwitch(id, id);
	}

	private void notifySwitch(String from, String to) {
		for (AccountListener l : new ArrayList<AccountListener>(accountListeners)) {
			l.onUserSwitch(from, to);
		}
	}

	public static boolean isLogined() {
		return getInstance().getCurrentUserInfo().isLogined();
	}

	public boolean isLoggedIn() {
		return isLogined();
	}

	public boolean isUserLogined() {
		return isLogined();
	}

	public boolean isQQLogined() {
		AccountInfo a = getCurrentUserInfo();
		return a.isLogined() && a.isQQAccount();
	}

	public boolean isWxLogined() {
		AccountInfo a = getCurrentUserInfo();
		return a.isLogined() && a.isWXAccount();
	}

	/** The id of the signed-in account, "" when signed out. */
	public static String getCurrentUserId() {
		AccountInfo a = getInstance().getCurrentUserInfo();
		return a.isLogined() ? a.getQQorWxId() : "";
	}

	public String getCurrentUin() {
		return getCurrentUserId();
	}

	public String getAccountId() {
		return getCurrentUserId();
	}

	public String getQQorWxId() {
		return getCurrentUserId();
	}

	public String getQBId() {
		return getCurrentUserInfo().qbId;
	}

	public String getAvatarUrl() {
		return getCurrentUserInfo().iconUrl;
	}

	/** True the first time an account signs in on this device (until clearFirstLogin). */
	public boolean isFirstLogin() {
		String id = getCurrentUserId();
		return id.length() > 0 && !prefs().getBoolean(KEY_FIRST_LOGIN + id, false);
	}

	public void clearFirstLogin() {
		String id = getCurrentUserId();
		if (id.length() > 0) {
			prefs().edit().putBoolean(KEY_FIRST_LOGIN + id, true).apply();
		}
	}

	public AccountManager getUserDataManager() {
		return this;
	}

	/** Copies the signed-out user's data (bookmarks and the like) into the account's directory. */
	public void copyDefaultDataToUser(String userId) {
		File from = getDefaultUserDir();
		File to = getUserDataDir(AppContext.getContext(), userId);
		File[] files = from.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					FileUtils.copyFile(f.getAbsolutePath(), new File(to, f.getName()).getAbsolutePath());
				}
			}
		}
	}

	public static File getDefaultUserDir() {
		return FileUtils.createDir(FileUtils.getDataDir(AppContext.getContext()), DEFAULT_USER);
	}

	private static File getUserDataDir(Context context, String userId) {
		if (TextUtils.isEmpty(userId)) {
			return getDefaultUserDir();
		}
		return FileUtils.createDir(FileUtils.getDataDir(context), "user_" + Integer.toHexString(userId.hashCode()));
	}

	/** The data directory of the current account (the default one when signed out). */
	public static File getUserDataDir(Context context) {
		return getUserDataDir(context, getCurrentUserId());
	}

	public File getUserDir() {
		return getUserDataDir(AppContext.getContext());
	}

	private File headFile() {
		return new File(getUserDir(), "head.png");
	}

	/** The saved head picture, scaled to size and made round when shape is 1; null when there is none. */
	public Bitmap getHeadBitmap(boolean big, int size, int shape) {
		return getUserHeadIcon(big, null, size, size, shape);
	}

	/** The head picture of the account (by id) at width × height. */
	public Bitmap getUserHeadIcon(boolean big, String accountId, int width, int height, int shape) {
		String id = TextUtils.isEmpty(accountId) ? getCurrentUserId() : accountId;
		File f = new File(getUserDataDir(AppContext.getContext(), id), "head.png");
		Bitmap b = f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
		int size = Math.max(width, height);
		if (b == null || size <= 0) {
			return b;
		}
		b = Bitmap.createScaledBitmap(b, size, size, true);
		return shape == 1 ? createCircleBitmap(b, size) : b;
	}

	public void saveHeadBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			FileUtils.saveImage(headFile(), bitmap, Bitmap.CompressFormat.PNG);
		}
	}

	/** Saves the head picture loaded from headUrl and tells the login listeners. */
	public void onHeadImageLoaded(String headUrl, Bitmap bitmap, byte[] hash) {
		saveHeadBitmap(bitmap);
		for (AccountLogoutListener l : new java.util.ArrayList<AccountLogoutListener>(loginListeners)) {
			if (l instanceof AccountLoginListener) {
				((AccountLoginListener) l).onHeadImageLoaded(headUrl, hash);
			}
		}
	}

	public static Bitmap getCircleBitmap(Bitmap src, int size) {
		return createCircleBitmap(src, size);
	}

	/** The bitmap cut to a circle of the given diameter. */
	public static Bitmap createCircleBitmap(Bitmap src, int size) {
		if (src == null || size <= 0) {
			return src;
		}
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap scaled = Bitmap.createScaledBitmap(src, size, size, true);
		p.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		c.drawCircle(size / 2f, size / 2f, size / 2f, p);
		return out;
	}

	/** The user part of requests. */
	public UserBase getRequestUserInfo() {
		return new UserBase();
	}

	/** The request for the account's QB id; null when no account is given. */
	public static WUPRequest createQBIdRequest(AccountInfo info, IWUPRequestCallBack callBack) {
		if (info == null) {
			return null;
		}
		WUPRequest request = new WUPRequest("idcenter4client", "getQBId", callBack);
		request.put("id", info.getQQorWxId());
		request.put("token", info.getQQorWxToken());
		request.setBindObject(info);
		return request;
	}

	/** The boot request of the signed-in account (its QB id), or null when signed out. */
	public WUPRequest buildRequest() {
		AccountInfo a = getCurrentUserInfo();
		return a.isLogined() ? createQBIdRequest(a, null) : null;
	}

	public void setSyncListener(SyncListener l) {
		syncListener = l;
	}

	/** Starts syncing the account's data (the bookmark sync); the listener hears its start and its end. */
	public void startSync() {
		if (syncListener == null) {
			return;
		}
		if (!isLogined()) {
			syncListener.onSyncFailed(-1);
			return;
		}
		syncListener.onSyncStarted();
		BookmarkSyncManager.getInstance().addListener(bookmarkSyncResult);
		// 5: the trigger the bookmark sync falls back to after each round (the account's own sync)
		BookmarkSyncManager.getInstance().doAllBookmarkSync(5);
	}

	/** Hands the bookmark sync's end to the listener of startSync. */
	private final BookmarkSyncListener bookmarkSyncResult = new BookmarkSyncListener() {
		public void onSyncStart() {
		}

		public void onSyncSuccess() {
			if (syncListener != null) syncListener.onSyncSuccess(0);
		}

		public void onSyncFail() {
			if (syncListener != null) syncListener.onSyncFailed(-1);
		}
	};

	public void addListener(AccountListener l) {
		if (l != null && !accountListeners.contains(l)) accountListeners.add(l);
	}

	public void removeListener(AccountListener l) {
		accountListeners.remove(l);
	}

	public void addListener(AccountLogoutListener l) {
		addLoginListener(l);
	}

	public void removeListener(AccountLogoutListener l) {
		removeLoginListener(l);
	}

	public void addLoginListener(AccountLogoutListener l) {
		if (l != null && !loginListeners.contains(l)) loginListeners.add(l);
	}

	public void removeLoginListener(AccountLogoutListener l) {
		loginListeners.remove(l);
	}

	public void addLogoutListener(AccountLogoutListener l) {
		addLoginListener(l);
	}

	public void removeLogoutListener(AccountLogoutListener l) {
		removeLoginListener(l);
	}

	public void addAccountListener(AccountLogoutListener l) {
		addLoginListener(l);
	}

	public void removeAccountListener(AccountLogoutListener l) {
		removeLoginListener(l);
	}

	public void addDataListener(AccountDataListener l) {
		if (l != null && !dataListeners.contains(l)) dataListeners.add(l);
	}

	public void removeDataListener(AccountDataListener l) {
		dataListeners.remove(l);
	}

	/** Hands account data that arrived (key and bytes) to the data listeners. */
	public void notifyDataChanged(String key, byte[] data) {
		for (AccountDataListener l : new ArrayList<AccountDataListener>(dataListeners)) {
			l.onDataChanged(key, data);
		}
	}

	/** The account's avatar (the saved head picture at the size), or null. */
	public Bitmap getAvatarBitmap(boolean big, String url, int width, int height, int shape) {
		return getHeadBitmap(big, Math.max(width, height), shape);
	}

	/** Signed in, but the tokens have run out. */
	public boolean isLoginExpired() {
		AccountInfo a = getCurrentUserInfo();
		return a.isLogined() && !a.isAccessTokenValidate() && !a.isRefreshTokenValidate();
	}

	/** The account has paid extras (the server sets "vip" in the account data). */
	public boolean isVip() {
		return prefs().getBoolean("vip_" + getCurrentUserId(), false);
	}

	public void setVip(boolean vip) {
		prefs().edit().putBoolean("vip_" + getCurrentUserId(), vip).apply();
	}

	/** The sign-in cookies (skey or access token) are there and fresh. */
	public boolean isCookieValid() {
		AccountInfo a = getCurrentUserInfo();
		return a.isLogined() && (a.isWXAccount() ? a.isAccessTokenValidate() : a.skey.length() > 0);
	}
}
