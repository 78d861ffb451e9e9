package com.tencent.mtt.browser.account;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.base.account.AccountInfo;

/** The results of a sign-in: success with the account, failure with a code, or a captcha to show. */
public interface IWTLoginStateListener {
	void onLoginSucc(AccountInfo info);

	void onLoginFail(String account, int errorCode, Bundle errBundle);

	void onShowCheckImage(String checkImageUrl, Bitmap bitmap);
}
