package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.os.Bundle;

/** A function window that does nothing in the steps it does not override. */
public abstract class BaseFunctionWindow implements IFunctionWindow {
	public int getWindowId() {
		return 0;
	}

	public void startBusiness() {
	}

	public void onStart(boolean restore) {
	}

	public void onStop(boolean saveInstance) {
	}

	public void onDestroy() {
	}

	public boolean onBackPressed(int keyCode) {
		return false;
	}

	public boolean enableMenu() {
		return false;
	}

	public void onReceiveInfo(Bundle info) {
	}

	public void onRequestResult(int requestCode, int resultCode, Intent data) {
	}
}
