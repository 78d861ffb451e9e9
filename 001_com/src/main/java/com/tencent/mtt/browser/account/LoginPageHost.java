package com.tencent.mtt.browser.account;

import android.os.Bundle;

import java.util.ArrayList;

/** What the login form asks of the login it belongs to (see LoginController). */
public interface LoginPageHost {
	void setCallback(LoginCallback callback);

	void showLoginError(String account, int code, Bundle info);

	/** Sends the captcha the user typed for the account. */
	void restartLogin(String account, String verifyCode);

	boolean needsPassword(String account);

	void showWaiting(String text);

	/** signature: the password, prefixed "#$#UserEnter#$#" when typed or "#$#ignore#$#" when saved. */
	void login(String account, String signature);

	/** Forgets the saved account. */
	void prepareAccount(String account);

	String getLastAccount();

	ArrayList<WloginLoginInfo_x> getLoginInfoList();

	void refreshVerifyCode(String account);

	/** Loads the sign-in plug-in again. */
	void reload();
}
