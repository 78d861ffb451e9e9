package com.tencent.mtt.external.setting.base;

import android.content.Context;

import com.tencent.mtt.browser.setting.item.SettingHelper;

/**
 * A settings page built from setting rows, which take their sizes and colours from itemMode.
 */
public class SettingBaseView extends BaseSettingPage {
	protected SettingHelper itemMode = SettingHelper.getInstance();

	public SettingBaseView(Context context) {
		super(context);
	}

	/** Rebuilds the rows' state, each time the page is shown. */
	public void onViewRefresh() {
	}

	@Override
	public void onPageActive() {
		super.onPageActive();
		onViewRefresh();
	}

	@Override
	public void switchSkin() {
		itemMode.refreshColors();
		super.switchSkin();
	}
}
