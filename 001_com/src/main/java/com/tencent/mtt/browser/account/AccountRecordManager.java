/*
 * Answers whether an id belongs to a saved account. Each call walks AccountManager's current
 * account list and compares each account's id, so nothing is cached here. A null id answers false.
 */
package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;

/** Which accounts the browser keeps (the saved accounts of AccountManager). */
public class AccountRecordManager {
	private static AccountRecordManager sInstance;

	public static synchronized AccountRecordManager getInstance() {
		if (sInstance == null) {
			sInstance = new AccountRecordManager();
		}
		return sInstance;
	}

	public boolean hasAccount(String account) {
		if (account == null) {
			return false;
		}
		for (AccountInfo info : AccountManager.getInstance().getAccountList()) {
			if (account.equals(info.getQQorWxId())) {
				return true;
			}
		}
		return false;
	}
}
