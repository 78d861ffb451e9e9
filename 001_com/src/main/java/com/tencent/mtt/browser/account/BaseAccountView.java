package com.tencent.mtt.browser.account;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

/**
 * The scrolling frame of the login form: its content, the account it opened for (currentAccount,
 * loginType 3 = only this account), the text sizes of its buttons and links, and the tip of a
 * preset account.
 */
public abstract class BaseAccountView extends ScrollView {
	protected final RelativeLayout contentLayout;
	protected String currentAccount;
	protected int loginType;
	protected final int buttonTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_18);
	protected final int linkTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_14);
	protected TextView tipView;

	public BaseAccountView(Context context) {
		super(context);
		setFillViewport(true);
		contentLayout = new RelativeLayout(context);
		addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The line naming the preset account (and where it comes from) above the form. */
	protected View createPresetView(String account, String tag) {
		TextView v = new TextView(getContext());
		v.setGravity(Gravity.CENTER_HORIZONTAL);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, linkTextSize);
		v.setText(tag.length() > 0 ? tag + " " + account : account);
		int pad = AccountPage.contentTopMargin / 2;
		v.setPadding(pad, pad, pad, pad);
		return v;
	}

	/** Shows the tip that the preset account is filled in. */
	protected void showPresetTip() {
		if (tipView == null) {
			tipView = new TextView(getContext());
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, linkTextSize);
			tipView.setText(R.string.account_uin_description);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			contentLayout.addView(tipView, lp);
		}
		tipView.setVisibility(View.VISIBLE);
	}

	/** The page leaves the screen. */
	public void deactivate() {
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}
}
