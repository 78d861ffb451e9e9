package com.tencent.mtt.browser.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mttkankan.R;

import java.util.Locale;

/**
 * Which web apps may use the signed-in account. A web app is known by its id and its host (the
 * "id|host" entries of R.array.account_auth_apps); once the user allowed it (authorize), its
 * pages get the account until the authorization is withdrawn (logoutAuthorize) or that account
 * is no longer saved. Kept in the "account_auth" preferences: app id -> account id.
 */
public class AccountAuthManager {
	public static final int ERR_NOT_LOGGED_IN = -1;
	static final String PREFS = "account_auth";

	private static AccountAuthManager sInstance;

	public static synchronized AccountAuthManager getInstance() {
		if (sInstance == null) {
			sInstance = new AccountAuthManager();
		}
		return sInstance;
	}

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The id of the web app of this host, or -1. */
	public int getAppIdByHost(String host) {
		if (TextUtils.isEmpty(host)) {
			return -1;
		}
		host = host.toLowerCase(Locale.US);
		for (String entry : AppContext.getContext().getResources().getStringArray(R.array.account_auth_apps)) {
			int bar = entry.indexOf('|');
			if (bar > 0) {
				String h = entry.substring(bar + 1).trim().toLowerCase(Locale.US);
				if (host.equals(h) || host.endsWith("." + h)) {
					try {
						return Integer.parseInt(entry.substring(0, bar).trim());
					} catch (NumberFormatException e) {
						return -1;
					}
				}
			}
		}
		return -1;
	}

	/** Whether the host's web app was allowed the account. */
	public boolean isAuthorizedHost(String host) {
		int appId = getAppIdByHost(host);
		return appId >= 0 && getAuthorizedAccount(appId) != null;
	}

	/** The saved account the web app was allowed, or null. */
	public AccountInfo getAuthorizedAccount(int appId) {
		String id = prefs().getString(String.valueOf(appId), null);
		return id == null ? null : findSaved(id);
	}

	/** The saved account with this id (of the given kind, 1 messenger, 2 chat app), or null. */
	public AccountInfo getAccount(String id, int type) {
		AccountInfo a = findSaved(id);
		return a != null && a.mType == type ? a : null;
	}

	private static AccountInfo findSaved(String id) {
		for (AccountInfo a : AccountManager.getInstance().getAccountList()) {
			if (id != null && id.equals(a.getQQorWxId())) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Asks the user to allow the web app the signed-in account; an allowed app is remembered.
	 * authType names what the app asks for (it is shown the whole account either way).
	 */
	public void authorize(final int appId, String appIcon, final AccountAuthorizer.AuthCallback callback, int authType) {
		final AccountInfo current = AccountManager.getInstance().getCurrentUserInfo();
		if (current == null || !current.isLogined()) {
			callback.onAuthFail(ERR_NOT_LOGGED_IN);
			return;
		}
		AccountAuthorizer.ask(current, new AccountAuthorizer.AuthCallback() {
			@Override
			public void onAuthSucc(AccountInfo accountInfo) {
				prefs().edit().putString(String.valueOf(appId), accountInfo.getQQorWxId()).apply();
				callback.onAuthSucc(accountInfo);
			}

			@Override
			public void onAuthFail(int errCode) {
				callback.onAuthFail(errCode);
			}
		});
	}

	public void logoutAuthorize(int appId) {
		prefs().edit().remove(String.valueOf(appId)).apply();
	}
}
