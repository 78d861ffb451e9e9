package com.tencent.mtt.external.setting.base;

import android.os.Bundle;

/** Hears the actions a setting window asks the host for once it closes (13: show the skin tip). */
public interface SettingWindowListener {
	void onAction(int action, Bundle args);
}
