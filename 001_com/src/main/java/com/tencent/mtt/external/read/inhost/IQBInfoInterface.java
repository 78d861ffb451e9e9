package com.tencent.mtt.external.read.inhost;

import android.content.Context;

import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.browser.module.IModuleImpl;

/**
 * The read module (read.jar) as the host uses it: it makes the window of the feeds channel editor.
 */
public interface IQBInfoInterface extends IModuleImpl {
	IFunctionWindow createChannelEditWindow(Context context, FunctionWindowController controller);
}
