package com.tencent.mtt.base.account;

/** Hears that the signed-in account changed (ids are "" when signed out). */
public interface AccountListener {
	void onUserSwitch(String fromAccount, String toAccount);
}
