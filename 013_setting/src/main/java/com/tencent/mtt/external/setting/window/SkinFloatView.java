package com.tencent.mtt.external.setting.window;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.browser.setting.defaultbrowser.SkinTipConfig;

/**
 * The guide shown over the system's app chooser while the user picks the default browser. It has
 * content only when the config has a text; SettingFloatManager drops a view without content.
 */
public class SkinFloatView extends FrameLayout {
	public TextView content;

	public SkinFloatView(Context context) {
		super(context);
	}

	public void setConfig(SkinTipConfig config) {
		removeAllViews();
		content = null;
		if (config == null || TextUtils.isEmpty(config.text)) {
			return;
		}
		content = new TextView(getContext());
		content.setText(config.text);
		content.setBackgroundColor(0xCC000000);
		content.setTextColor(0xFFFFFFFF);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, config.gravity));
	}
}
