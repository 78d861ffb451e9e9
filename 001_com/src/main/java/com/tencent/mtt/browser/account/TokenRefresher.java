package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.listener.TokenRefreshListener;

/**
 * Keeps an account's token usable: a token still valid is answered at once (0); an expired one
 * must be issued again by the sign-in service of the account's kind (messenger or chat app),
 * which is not rebuilt, so the answer is ERR_EXPIRED and the account has to sign in again.
 */
public class TokenRefresher {
	/** The token has expired and no sign-in service could issue a new one. */
	public static final int ERR_EXPIRED = -10001;
	/** There is no account to refresh. */
	public static final int ERR_NO_ACCOUNT = -10003;

	private static TokenRefresher sInstance;

	public static synchronized TokenRefresher getInstance() {
		if (sInstance == null) {
			sInstance = new TokenRefresher();
		}
		return sInstance;
	}

	public void refreshToken(AccountInfo account, TokenRefreshListener listener) {
		refreshToken(account, listener, 0);
	}

	/** apnType: the network the refresh was asked on (it does not change the answer). */
	public void refreshToken(AccountInfo account, TokenRefreshListener listener, int apnType) {
		int result;
		if (account == null || !account.isLogined()) {
			result = ERR_NO_ACCOUNT;
		} else if (account.isWXAccount() ? account.isAccessTokenValidate() : account.getQQorWxToken().length() > 0) {
			result = 0;
		} else {
			result = ERR_EXPIRED;
		}
		if (listener != null) {
			listener.onRefreshToken(account, result);
		}
	}
}
