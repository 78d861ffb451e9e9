package com.tencent.mtt.browser.account;

import android.content.Intent;

/** What the sign-in plug-in asks of the browser: forget an account, start an activity for a result. */
public interface IWtloginCallBack {
	void deleteUser(String userId);

	void startActivityForResult(Intent intent, int requestCode);
}
