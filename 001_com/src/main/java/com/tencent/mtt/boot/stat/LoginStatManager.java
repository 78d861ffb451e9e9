package com.tencent.mtt.boot.stat;

/**
 * Whether the start by another app (a channel or a search from outside) counts as a login in the
 * statistics sent with the next login request.
 */
public class LoginStatManager {
	private static LoginStatManager sInstance;
	private boolean needStatLogin = true;

	public static synchronized LoginStatManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginStatManager();
		}
		return sInstance;
	}

	public void setNeedStatLogin(boolean need) {
		this.needStatLogin = need;
	}

	public boolean isNeedStatLogin() {
		return needStatLogin;
	}
}
