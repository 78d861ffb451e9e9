package com.tencent.mtt.browser.account;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Drives the account window's pages with the login flow (AccountLoginManager): the choice page's
 * rows start the messenger's or the chat app's login, the form logs in with a password and
 * captcha, and each result reaches the form (LoginCallback) and the pages (onLoginNotify).
 */
public class LoginController extends LoginHandler implements LoginPageHost {
	private final AccountLoginManager login;
	private LoginCallback callback;
	private String lastAccount = "";
	private boolean waitingForWx;
	private BaseAccountLogin.ResultCallback windowCallback;

	public LoginController(Context context) {
		this(new AccountLoginManager(context));
	}

	LoginController(AccountLoginManager login) {
		this.login = login;
		login.setResultCallback(new BaseAccountLogin.ResultCallback() {
			@Override
			public void onResult(int code) {
				waitingForWx = false;
				if (callback != null) {
					callback.onLoginResult(lastAccount, code, null);
				}
				for (AccountEventListener l : listeners) {
					l.onLoginNotify("login", code, null);
				}
				if (windowCallback != null) {
					windowCallback.onResult(code);
				}
			}
		});
		login.setCheckPictureListener(new BaseAccountLogin.CheckPictureListener() {
			@Override
			public void onCheckPicture(String code, android.graphics.Bitmap bitmap) {
				if (callback != null) {
					callback.onVerifyImageLoaded(lastAccount, bitmap);
				}
			}
		});
		login.loadSdk();
	}

	/** The window's own answer (it closes once signed in). */
	public void setWindowCallback(BaseAccountLogin.ResultCallback callback) {
		windowCallback = callback;
	}

	public AccountLoginManager getLogin() {
		return login;
	}

	@Override
	public int getLoginTypes() {
		return login.getFastLoginType();
	}

	@Override
	public void retryLogin() {
		login.startQQLogin();
	}

	@Override
	public void retryLoginAfterError() {
		waitingForWx = true;
		login.startWXLogin();
	}

	/** Back from the chat app without its answer: that login is given up. */
	@Override
	public void onWxLoginReturn() {
		if (waitingForWx) {
			waitingForWx = false;
			login.cancelLogin();
			login.dismissLoadingDialog();
		}
	}

	@Override
	public void setCallback(LoginCallback callback) {
		this.callback = callback;
	}

	@Override
	public void showLoginError(String account, int code, Bundle info) {
		login.showLoginFail(account, code, info);
	}

	@Override
	public void restartLogin(String account, String verifyCode) {
		lastAccount = account;
		login.checkPicture(verifyCode, account);
	}

	@Override
	public boolean needsPassword(String account) {
		return login.isNeedLoginWithPassword(account);
	}

	@Override
	public void showWaiting(String text) {
		login.showLoadingDialog(text);
	}

	@Override
	public void login(String account, String signature) {
		lastAccount = account;
		if (callback != null) {
			callback.onLoginStart();
		}
		login.login(account, signature);
	}

	@Override
	public void prepareAccount(String account) {
		login.deleteAccount(account);
	}

	@Override
	public String getLastAccount() {
		return login.getLastLoginAccount();
	}

	@Override
	public ArrayList<WloginLoginInfo_x> getLoginInfoList() {
		return login.getLoginUsers();
	}

	@Override
	public void refreshVerifyCode(String account) {
		login.refreshCheckPicture(account);
	}

	@Override
	public void reload() {
		login.loadSdk();
	}
}
