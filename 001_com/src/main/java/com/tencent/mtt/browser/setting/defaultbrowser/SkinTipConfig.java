package com.tencent.mtt.browser.setting.defaultbrowser;

import android.view.Gravity;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

/**
 * What the guide floating over the system's app chooser says and where: the hint to pick this
 * browser and keep the choice, at the bottom of the screen where the chooser's buttons are.
 */
public class SkinTipConfig {
	public String text;
	public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

	public static SkinTipConfig load() {
		SkinTipConfig c = new SkinTipConfig();
		c.text = ResourceUtils.getString(R.string.setting_default_browser_bubble_message);
		return c;
	}
}
