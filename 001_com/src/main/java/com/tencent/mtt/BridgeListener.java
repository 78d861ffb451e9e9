package com.tencent.mtt;

import android.content.Intent;

/**
 * Follows a MultiProcessBridgeActivity for the part that started it: its result, start, stop and
 * end.
 */
public interface BridgeListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onStart();

	void onStop();

	void onDestroy();
}
