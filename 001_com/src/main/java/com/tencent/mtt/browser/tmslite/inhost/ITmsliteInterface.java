package com.tencent.mtt.browser.tmslite.inhost;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.browser.module.IModuleImpl;

/**
 * The security-scan module as the host uses it: getFuncView gives the view of a function (1: the
 * main view, 2: the secondary view), or null for another type.
 */
public interface ITmsliteInterface extends IModuleImpl {
	View getFuncView(Context context, byte tmsViewShowType);
}
