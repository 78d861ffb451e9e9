package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.os.Bundle;

/** A function window as MttFunctionActivity drives it through its life. */
public interface IFunctionWindow {
	int getWindowId();

	void startBusiness();

	void onStart(boolean restore);

	void onStop(boolean saveInstance);

	void onDestroy();

	/** True when the window handled the back key itself. */
	boolean onBackPressed(int keyCode);

	boolean enableMenu();

	void onReceiveInfo(Bundle info);

	void onRequestResult(int requestCode, int resultCode, Intent data);
}
