package com.tencent.mtt.boot.function;

import android.app.Activity;
import android.os.Bundle;

/**
 * Takes intents meant for the browser from notifications and other parts, and hands them on to
 * the main activity (IntentRouter.dispatch).
 */
public class IntentDispatcherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentRouter.dispatch(this, getIntent());
		finish();
	}
}
