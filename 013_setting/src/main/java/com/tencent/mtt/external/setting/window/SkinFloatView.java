package com.tencent.mtt.external.setting.window;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.setting.defaultbrowser.SkinTipConfig;
import com.tencent.mtt.external.setting.inhost.SettingRes;

/**
 * The overlay that points the user at a newly pushed skin. It has content only when the config
 * names a skin; SettingFloatManager drops a view without content.
 */
public class SkinFloatView extends FrameLayout {
	public TextView content;

	public SkinFloatView(Context context) {
		super(context);
	}

	public void setConfig(SkinTipConfig config) {
		removeAllViews();
		content = null;
		if (config == null || config.skinName == null || config.skinName.length() == 0) {
			return;
		}
		content = new TextView(getContext());
		content.setText(ResourceUtils.getString(SettingRes.StringIds.skinTipWithPath) + " " + config.skinName);
		content.setBackgroundColor(0xCC000000);
		content.setTextColor(0xFFFFFFFF);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}
}
