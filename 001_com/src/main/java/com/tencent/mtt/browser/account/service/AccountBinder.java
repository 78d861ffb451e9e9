package com.tencent.mtt.browser.account.service;

import android.os.Binder;

import com.tencent.mtt.base.account.AccountManager;

/**
 * The binder BrowserService hands out for the account action: other processes of the browser
 * reach the account through it.
 */
public class AccountBinder extends Binder {

	public AccountManager getAccountManager() {
		return AccountManager.getInstance();
	}
}
