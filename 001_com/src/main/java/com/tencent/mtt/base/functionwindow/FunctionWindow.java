package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.os.Bundle;

/**
 * A function window with a page stack. The life-cycle steps do nothing unless a window overrides
 * them; edit mode switches the host's toolbar.
 */
public abstract class FunctionWindow extends ViewPool implements IFunctionWindow {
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
		return back();
	}

	public boolean enableMenu() {
		return false;
	}

	public void onReceiveInfo(Bundle info) {
	}

	public void onRequestResult(int requestCode, int resultCode, Intent data) {
	}

	private boolean editMode;

	public boolean isEditMode() {
		return editMode;
	}

	public void enterEditMode() {
		editMode = true;
		if (host != null) {
			host.switchToEditToolbar();
		}
	}

	public void quitEditMode() {
		editMode = false;
		if (host != null) {
			host.switchToNormalToolbar();
		}
	}
}
