package com.tencent.mtt.browser.account;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * The login form's side of a login (AccountLoginView): input events it reports, and the results,
 * captchas and keyboard changes it is told. The presenter's names for the same events
 * (isCaptchaShowing, onCaptchaImage, onLoginMessage, onShowInputMethod, onHiddenInputMethod) lead
 * to the form's.
 */
public interface LoginCallback {
	/** valueType 2: the account typed was dropped (its saved entry is forgotten). */
	void onInputAction(int valueType);

	void onInputChanged(int before, int after);

	/** A login ended: reason 0 signed in, otherwise the error code (with its message bundle). */
	void onLoginResult(String account, int reason, Bundle data);

	void onVerifyImageLoaded(String account, Bitmap image);

	void onLoginStart();

	boolean isVerifyVisible();

	void onScrollToInput();

	void onScrollReset();

	void onHideKeyboard();

	default boolean isCaptchaShowing() {
		return isVerifyVisible();
	}

	default void onCaptchaImage(String account, Bitmap image) {
		onVerifyImageLoaded(account, image);
	}

	default void onLoginMessage(String account, int code, Bundle data) {
		onLoginResult(account, code, data);
	}

	default void onShowInputMethod() {
		onScrollToInput();
	}

	default void onHiddenInputMethod() {
		onScrollReset();
	}

	/** The dialog's main button in the given login state. */
	default void onPrimaryButtonClick(int state) {
	}

	default void onSecondaryButtonClick(int state) {
	}
}
