package com.tencent.mtt.browser.account;

/** Constants of the sign-in. */
public class AccountConst {
	/** The application id the quick login's ticket is exchanged under (the sign-in plug-in's setting; 0: its default). */
	public static final long QQ_FAST_LOGIN_APPID = 0L;
	/** The request code of the messenger app's quick-login activity. */
	public static final int REQUEST_QUICK_LOGIN = 130;
}
