package com.tencent.mtt.external.setting.inhost;

import android.app.Activity;

import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.browser.module.IModuleImpl;

/**
 * The settings part as the host sees it: it builds the settings windows in the frames that the
 * host's function-window activity gives it.
 */
public interface ISettingFacade extends IModuleImpl {
	/** The window for one of the settings window ids (SettingFacadeProvider.WINDOW_SETTING). */
	IFunctionWindow createWindow(int windowId, Activity activity, FunctionWindowController host);
}
