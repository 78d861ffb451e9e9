/*
 * Lays out a padded vertical card holding one full-width text line and serves the card callback:
 * setData shows the data's string form, or an empty line for null, while the checked flag and the
 * fixed index are only stored for callers. Text colour is one static value shared by every card,
 * set by updateTextColor to gray in night mode and black otherwise; a card applies it only when
 * built and at each setData.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;

/**
 * A pooled detail card (see FeedsViewFactory): a text line showing its data, checked while in
 * use.
 */
public abstract class FeedsDetailViewBase extends LinearLayout implements FeedsCardCallback {
	/**
	 * Black until updateTextColor first runs.
	 */
	protected static int textColor = Color.BLACK;

	protected final TextView textView;
	private final int index;
	private boolean checked = false;
	protected Object data = null;

	protected FeedsDetailViewBase(Context context, int index) {
		super(context);
		this.index = index;
		setOrientation(VERTICAL);
		setPadding(HomeDimens.horizontalPadding, HomeDimens.verticalPadding, HomeDimens.horizontalPadding, HomeDimens.verticalPadding);
		textView = new TextView(context);
		textView.setTextColor(textColor);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected static void updateTextColor() {
		textColor = BrowserSettingHelper.getInstance().isNightMode() ? Color.GRAY : Color.BLACK;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
		textView.setTextColor(textColor);
		textView.setText(data == null ? "" : String.valueOf(data));
	}

	@Override
	public void setChecked(boolean b) {
		checked = b;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int getIndex() {
		return index;
	}
}
