package com.tencent.mtt.browser.tmslite.view;

import android.content.Context;

import com.tencent.mtt.browser.tmslite.inhost.TmsliteFuncView;

/** The main view of the security-scan module. */
public class TmsliteMainView extends TmsliteFuncView {
	public TmsliteMainView(Context context) {
		super(context, "安全扫描");
	}
}
