package com.tencent.mtt.browser.account;

/** An account the sign-in plug-in signed in before: its number and the name the user typed. */
public class WloginLoginInfo_x {
	public long mUin;
	public String mAccount = "";

	public WloginLoginInfo_x(long uin, String account) {
		mUin = uin;
		mAccount = account == null ? "" : account;
	}
}
