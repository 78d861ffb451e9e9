package com.tencent.mtt.browser.account.listener;

import com.tencent.mtt.base.account.AccountInfo;

/** Told how refreshing an account's token ended: 0 and the account with its valid token, or an error code. */
public interface TokenRefreshListener {
	void onRefreshToken(AccountInfo info, int result);
}
