package com.tencent.mtt.browser.account;

import android.graphics.Bitmap;
import android.os.Bundle;

/** A page of the account window: told of login results and of the window's life. */
public interface AccountEventListener {
	void onLoginNotify(String notifyReason, int result, Bundle data);

	boolean onBackPressed();

	void active();

	void deactive();

	void destroy();

	void onProgressShow(int processHeight);

	void onProgressHide(int processHeight);

	void onImageLoaded(String imageUrl, Bitmap bitmap);
}
