package com.tencent.mtt.browser.account;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.ViewPool;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

/**
 * A page of the account window: a vertical content column; its views report clicks here. The
 * link to the password form (id 1002) opens that form as the window's next page.
 */
public abstract class AccountPageView extends QBLinearLayout implements View.OnClickListener {
	public static final int ID_INPUT_LOGIN = 1002;
	protected final QBLinearLayout contentLayout;
	private ViewPool window;
	private LoginPageHost loginHost;
	protected final int defaultTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16);

	public AccountPageView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		contentLayout = new QBLinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(0, AccountPage.contentTopMargin, 0, 0);
		addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** The window the page is shown in, and the login its forms use. */
	public void setWindow(ViewPool window, LoginPageHost loginHost) {
		this.window = window;
		this.loginHost = loginHost;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ID_INPUT_LOGIN && window != null && loginHost != null) {
			window.setNextPageParams(window.getCurrentPageParams());
			window.pushPage(new AccountLoginView(getContext(), loginHost));
			window.forward();
		}
	}
}
