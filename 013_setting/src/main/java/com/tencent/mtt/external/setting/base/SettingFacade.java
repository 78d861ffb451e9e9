package com.tencent.mtt.external.setting.base;

import android.app.Activity;

import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.external.setting.SettingWindow;
import com.tencent.mtt.external.setting.inhost.ISettingFacade;

/**
 * Entry class of the settings part; the host creates it by name through SettingFacadeProvider.
 */
public class SettingFacade implements ISettingFacade {
	/** Must equal the version the host's module loader checks against. */
	static final String VERSION = "20160721_155829";

	public String getVersion() {
		return VERSION;
	}

	public IFunctionWindow createWindow(int windowId, Activity activity, FunctionWindowController host) {
		return new SettingWindow(windowId, activity, host);
	}
}
