package com.tencent.mtt.external.setting.base;

import android.content.Context;

import com.tencent.mtt.browser.setting.item.SettingHelper;

/**
 * A settings page built from setting rows: the rows take their sizes and colours from itemMode,
 * and clicks arriving closer together than the page allows are dropped against lastClickTime.
 */
public class SettingBaseView extends BaseSettingPage {
	protected SettingHelper itemMode = SettingHelper.getInstance();
	protected long lastClickTime = 0;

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
