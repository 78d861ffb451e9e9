package com.tencent.mtt.extension;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The scanner of the QR-code module (CaptureActivityImpl), driven by the host's CaptureActivity:
 * the activity's lifecycle calls, its result and key events, and its two title-bar buttons.
 */
public interface ICaptureActivityImpl {
	void IOnCreate();

	void IOnStart();

	void IOnResume();

	void IOnPause();

	void IOnDestroy();

	boolean IOnKeyDown(int keyCode, KeyEvent event);

	void IOnActivityResult(int requestCode, int resultCode, Intent intent);

	void setBundle(Bundle bundle);

	void setQrcodeDes(String description);

	void setPID(String pid);

	void onTopRightButtonClick();

	void onLightControlClick();
}
