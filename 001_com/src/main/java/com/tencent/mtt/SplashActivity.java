package com.tencent.mtt;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mtt.boot.function.IntentRouter;

/**
 * The launcher shortcut's entry: it hands its intent on to the main activity (IntentRouter.dispatch)
 * and closes. sCreateTime is when the start began, from which the boot measures its times.
 */
public class SplashActivity extends Activity {
	public static long sCreateTime = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sCreateTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		IntentRouter.dispatch(this, getIntent());
		finish();
	}
}
