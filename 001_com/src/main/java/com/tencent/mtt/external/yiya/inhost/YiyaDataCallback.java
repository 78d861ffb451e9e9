package com.tencent.mtt.external.yiya.inhost;

import android.content.Intent;

/** What the assistant page asks of the activity that holds it. */
public interface YiyaDataCallback {
	void onClose();

	boolean isReady();

	void appendContent();

	Intent getLaunchIntent();
}
