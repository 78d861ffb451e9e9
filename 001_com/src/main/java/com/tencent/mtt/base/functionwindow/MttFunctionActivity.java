package com.tencent.mtt.base.functionwindow;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.mtt.QbActivityBase;

/**
 * The activity a function window runs in: it builds the window that FunctionWindowRegistry holds
 * for the intent's window id inside a FunctionWindowController frame, registers itself with
 * FunctionWindowManager under that id and drives the window's life cycle. An unknown id finishes it.
 */
public class MttFunctionActivity extends QbActivityBase {
	private int windowId = -1;
	private FunctionWindowController host;
	private IFunctionWindow window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		windowId = intent.getIntExtra(FunctionWindowManager.EXTRA_WINDOW_ID, -1);
		host = new FunctionWindowController(this, windowId, intent.getExtras());
		window = FunctionWindowRegistry.getInstance().createWindow(windowId, this, host);
		if (window == null) {
			finish();
			return;
		}
		if (window instanceof ViewPool) {
			((ViewPool) window).attach(host);
		}
		FunctionWindowManager.getInstance().register(this, windowId, true);
		host.show();
		window.startBusiness();
	}

	public int getWindowId() {
		return windowId;
	}

	public IFunctionWindow getFunctionWindow() {
		return window;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (window != null) {
			window.onStart(false);
			FunctionWindowEvents.getInstance().notifyShown(windowId, false);
		}
	}

	@Override
	protected void onStop() {
		if (window != null) {
			window.onStop(isFinishing());
			FunctionWindowEvents.getInstance().notifyHidden(windowId, false);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (window != null) {
			window.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (window != null) {
			window.onReceiveInfo(intent.getExtras());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onWindowResult(requestCode, resultCode, data);
	}

	/** A result for the window (from this activity or handed on by the main one). */
	public void onWindowResult(int requestCode, int resultCode, Intent data) {
		if (window != null) {
			window.onRequestResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (window == null || !window.onBackPressed(KeyEvent.KEYCODE_BACK)) {
			super.onBackPressed();
		}
	}
}
