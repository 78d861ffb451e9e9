package com.tencent.mtt.browser.tmslite.view;

import android.content.Context;

import com.tencent.mtt.browser.tmslite.inhost.TmsliteFuncView;

/** The secondary view of the security-scan module. */
public class TmsliteSecondaryView extends TmsliteFuncView {
	public TmsliteSecondaryView(Context context) {
		super(context, "安全检测");
	}
}
