package com.tencent.mtt.browser.account;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The messenger sign-in plug-in (com.tencent.mtt.wtlogin.jar, entry
 * com.tencent.mtt.browser.account.index.WTQuickLoginProxy) as the browser drives it: quick login
 * through the messenger app, password login with a captcha, the accounts signed in before, and
 * the listeners told of each result. The Bundle keys of its results are the KEY_MSG_* values set
 * here.
 */
public interface IWTQuickLoginProxy {
	void init(Context context, IWtloginCallBack callBack);

	void setKEY_MSG_ID(String key);

	void setKEY_MSG_TITLE(String key);

	void setKEY_MSG_MESSAGE(String key);

	void setKEY_MSG_OTHERINFO(String key);

	void setqqJustifyMsg(String message);

	void setqqLoginFailMsg(String message);

	void addWTLoginStateListener(IWTLoginStateListener listener);

	void clearWTLoginStateListener(IWTLoginStateListener listener);

	/** Reports a failure to the listeners (e.g. the messenger app's answer could not be used). */
	void callListenerLoginFail(String account, int errorCode, Bundle info);

	/** Signs in with the ticket the messenger app gave (quick login, activity result 130). */
	void GetStWithPasswd(String account, long appId, int subAppId, int sigMap, String password, byte[] ticket);

	void normalLogin(String account, String password);

	/** Starts the quick login through the messenger app. */
	void quikLogin();

	/** Clears an earlier cancel, so that a new login may report. */
	void deCacelLogin();

	void cancelLogin();

	boolean isNeedLoginWithPassword(String account);

	void doCheckPicture(String code, String password);

	void refreshCheckPicture(String password);

	ArrayList<WloginLoginInfo_x> getAllLoginUsers();

	String getLastLoginAccount();

	void deleteUserAccount(String account);
}
