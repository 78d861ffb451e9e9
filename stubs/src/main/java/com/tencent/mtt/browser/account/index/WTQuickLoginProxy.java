/*
 * Stand-in for the messenger sign-in plug-in (com.tencent.mtt.wtlogin.jar, entry class
 * com.tencent.mtt.browser.account.index.WTQuickLoginProxy): the messenger's sign-in service is
 * not rebuilt. Quick login starts the messenger app's quick-login activity when the app is there
 * (its answer comes back as activity result 130); without the app, and for every ticket or
 * password, the listeners hear a failure, unless a test has set the result with
 * setResultForTest. Accounts a test's result signed in are listed as signed in before and need
 * no password again.
 */
package com.tencent.mtt.browser.account.index;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.IWTLoginStateListener;
import com.tencent.mtt.browser.account.IWTQuickLoginProxy;
import com.tencent.mtt.browser.account.IWtloginCallBack;
import com.tencent.mtt.browser.account.WloginLoginInfo_x;
import com.tencent.mtt.browser.module.IModuleImpl;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class WTQuickLoginProxy implements IWTQuickLoginProxy, IModuleImpl {
	/** The failure code of a sign-in the stand-in cannot do (no service). */
	public static final int ERR_NO_SERVICE = -7643126;
	static final String MESSENGER = "com.tencent.mobileqq";

	private static AccountInfo testResult;
	private static int testError = ERR_NO_SERVICE;

	private final CopyOnWriteArrayList<IWTLoginStateListener> listeners = new CopyOnWriteArrayList<IWTLoginStateListener>();
	private final ArrayList<WloginLoginInfo_x> users = new ArrayList<WloginLoginInfo_x>();
	private Context context;
	private IWtloginCallBack callBack;
	private String keyMessage = "KEY_MSG_MESSAGE";
	private String loginFailMsg = "";
	private boolean cancelled;

	/** Only a test calls this: the account the next sign-ins give (null: they fail with errorCode). */
	public static synchronized void setResultForTest(AccountInfo result, int errorCode) {
		testResult = result;
		testError = errorCode;
	}

	/** The plug-in version the host's loader asks for (QuickLoginManager builds it with "5"). */
	@Override
	public String getVersion() {
		return "5";
	}

	@Override
	public void init(Context context, IWtloginCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	public void setKEY_MSG_ID(String key) {
	}

	@Override
	public void setKEY_MSG_TITLE(String key) {
	}

	@Override
	public void setKEY_MSG_MESSAGE(String key) {
		keyMessage = key;
	}

	@Override
	public void setKEY_MSG_OTHERINFO(String key) {
	}

	@Override
	public void setqqJustifyMsg(String message) {
	}

	@Override
	public void setqqLoginFailMsg(String message) {
		loginFailMsg = message;
	}

	@Override
	public void addWTLoginStateListener(IWTLoginStateListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void clearWTLoginStateListener(IWTLoginStateListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void callListenerLoginFail(String account, int errorCode, Bundle info) {
		for (IWTLoginStateListener l : listeners) {
			l.onLoginFail(account, errorCode, info);
		}
	}

	@Override
	public void GetStWithPasswd(String account, long appId, int subAppId, int sigMap, String password, byte[] ticket) {
		answer(account);
	}

	@Override
	public void normalLogin(String account, String password) {
		answer(account);
	}

	/** The messenger app's quick-login activity, when the app is installed. */
	@Override
	public void quikLogin() {
		boolean installed;
		try {
			context.getPackageManager().getPackageInfo(MESSENGER, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		Intent intent = installed ? context.getPackageManager().getLaunchIntentForPackage(MESSENGER) : null;
		if (intent != null && callBack != null) {
			callBack.startActivityForResult(intent, 130);
		} else {
			answer("");
		}
	}

	@Override
	public void deCacelLogin() {
		cancelled = false;
	}

	@Override
	public void cancelLogin() {
		cancelled = true;
	}

	@Override
	public synchronized boolean isNeedLoginWithPassword(String account) {
		for (WloginLoginInfo_x user : users) {
			if (user.mAccount.equals(account)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void doCheckPicture(String code, String password) {
		answer("");
	}

	@Override
	public void refreshCheckPicture(String password) {
		answer("");
	}

	@Override
	public synchronized ArrayList<WloginLoginInfo_x> getAllLoginUsers() {
		return new ArrayList<WloginLoginInfo_x>(users);
	}

	@Override
	public synchronized String getLastLoginAccount() {
		return users.isEmpty() ? null : users.get(users.size() - 1).mAccount;
	}

	@Override
	public synchronized void deleteUserAccount(String account) {
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).mAccount.equals(account)) {
				users.remove(i);
			}
		}
		if (callBack != null) {
			callBack.deleteUser(account);
		}
	}

	/** The test's account, else the failure, unless the user cancelled. */
	private void answer(String account) {
		if (cancelled) {
			return;
		}
		AccountInfo result;
		int error;
		synchronized (WTQuickLoginProxy.class) {
			result = testResult;
			error = testError;
		}
		if (result != null) {
			synchronized (this) {
				long uin = 0;
				try {
					uin = Long.parseLong(result.qq);
				} catch (NumberFormatException e) {
					// a name that is no number keeps uin 0
				}
				users.add(new WloginLoginInfo_x(uin, result.qq));
			}
			for (IWTLoginStateListener l : listeners) {
				l.onLoginSucc(result);
			}
		} else {
			Bundle b = new Bundle();
			b.putString(keyMessage, loginFailMsg);
			callListenerLoginFail(account, error, b);
		}
	}
}
