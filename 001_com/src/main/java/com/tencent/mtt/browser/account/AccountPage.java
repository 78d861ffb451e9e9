package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

/** Layout values shared by the account window's pages. */
public class AccountPage {
	/** The space above a page's first input. */
	public static final int contentTopMargin = ResourceUtils.getDimensionPixelSize(R.dimen.auth_login_margin_top);
}
