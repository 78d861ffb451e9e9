package com.tencent.mtt.browser.account;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

/** A page of the account window: a vertical content column; its views report clicks here. */
public abstract class AccountPageView extends QBLinearLayout implements View.OnClickListener {
	protected final QBLinearLayout contentLayout;
	protected final int defaultTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16);

	public AccountPageView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		contentLayout = new QBLinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(0, AccountPage.contentTopMargin, 0, 0);
		addView(contentLayout, new LinearLayout.LayoutParams(-1, -2));
	}

	@Override
	public void onClick(View v) {
	}
}
