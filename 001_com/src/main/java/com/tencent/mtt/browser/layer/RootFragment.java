package com.tencent.mtt.browser.layer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.external.search.input.ShortcutManager;

/**
 * The main activity's root layer: it shows the root layout (tab container and home window) and
 * hands the activity's keys to the browser engine.
 */
public class RootFragment extends BaseLayer {
	private Intent launchIntent;

	public void setLaunchIntent(Intent intent) {
		this.launchIntent = intent;
	}

	public Intent getLaunchIntent() {
		return launchIntent;
	}

	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		return BrowserEngine2.getInstance().handleKeyDown(event);
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return BrowserEngine2.getInstance().dispatchKeyDown(keyCode, event);
	}

	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event) {
		return BrowserEngine2.getInstance().dispatchKeyUp(keyCode, event);
	}

	@Override
	public void onNewIntentExtras(Bundle extras) {
		if (extras != null && launchIntent != null) {
			launchIntent.putExtras(extras);
		}
	}

	/** The search key opens the search panel over the browser. */
	@Override
	public boolean onSearchRequested() {
		ShortcutManager.getInstance().open(0, true, false);
		return true;
	}

	@Override
	public void setWindowFocus(boolean hasFocus) {
		if (rootView != null && hasFocus) {
			rootView.requestFocus();
		}
	}
}
