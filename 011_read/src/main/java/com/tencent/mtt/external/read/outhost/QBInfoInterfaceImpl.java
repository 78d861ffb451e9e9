/*
 * Gives out one shared instance, created lazily under the class lock. Each createChannelEditWindow
 * call builds a new ChannelEditWindow on the given context and controller.
 */
package com.tencent.mtt.external.read.outhost;

import android.content.Context;

import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.external.read.ChannelEditWindow;
import com.tencent.mtt.external.read.inhost.IQBInfoInterface;

/** The entry class of read.jar (ReadInfoModule gets it through getInstance). */
public class QBInfoInterfaceImpl implements IQBInfoInterface {
	private static QBInfoInterfaceImpl instance;

	public static synchronized QBInfoInterfaceImpl getInstance() {
		if (instance == null) {
			instance = new QBInfoInterfaceImpl();
		}
		return instance;
	}

	@Override
	public IFunctionWindow createChannelEditWindow(Context context, FunctionWindowController controller) {
		return new ChannelEditWindow(context, controller);
	}

	@Override
	public String getVersion() {
		// A constant string, the same on every call.
		return "20160721_155829";
	}
}
