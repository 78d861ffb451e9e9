package com.tencent.mtt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.browser.share.ShareManager;

/**
 * The activity the chat app answers a share or login request through: its intent goes to the
 * share module, then the activity closes.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareManager.getInstance().procIntent(this, getIntent());
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ShareManager.getInstance().procIntent(this, intent);
		finish();
	}
}
