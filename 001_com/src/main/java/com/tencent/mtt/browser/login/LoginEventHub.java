package com.tencent.mtt.browser.login;

import com.tencent.mtt.base.account.AccountManager;

/** Login state for the views that adapt to it. */
public class LoginEventHub {
	public static boolean isLoggedIn() {
		return AccountManager.isLogined();
	}
}
