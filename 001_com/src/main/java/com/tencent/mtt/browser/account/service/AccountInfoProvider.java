package com.tencent.mtt.browser.account.service;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;

/**
 * The signed-in account for code that may run outside the browser's main screen (the sniffer
 * connection): never null; an empty account when nobody is signed in.
 */
public class AccountInfoProvider {
	private static AccountInfoProvider sInstance;

	public static synchronized AccountInfoProvider getInstance() {
		if (sInstance == null) {
			sInstance = new AccountInfoProvider();
		}
		return sInstance;
	}

	/** timeoutMs: how long a caller in another process may wait (this process answers at once). */
	public AccountInfo getAccountInfo(int timeoutMs) {
		AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();
		return info != null ? info : new AccountInfo();
	}
}
