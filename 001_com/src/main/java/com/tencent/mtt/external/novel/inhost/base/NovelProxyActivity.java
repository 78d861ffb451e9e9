/*
 * Hosts a novel module inside an activity: getNovelInterface asks NovelAccessManager's access
 * point for the module matching the intent extras and caches it in mNovel, and each lifecycle,
 * key, touch, back and result callback is then forwarded to it with this activity. When no module
 * is found at create time the activity finishes, and every later forward is skipped because mNovel
 * stays null. Start-type callbacks reach the module after super; pause, stop and destroy reach it
 * before super.
 */
package com.tencent.mtt.external.novel.inhost.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.external.novel.inhost.INovelAccessPoint;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.NovelAccessManager;

/**
 * The host activity of the novel pages (function window 125). The module of the intent's
 * "app_type" (0 novel, 1 zone) gets every lifecycle call and supplies the content view.
 */
public class NovelProxyActivity extends QbActivityBase {
	public static final int WINDOW_ID = 125;
	/** Time of the last step of opening a book, for the performance log. */
	public static long time = 0;

	private INovelInterface mNovel;

	public INovelInterface getNovelInterface() {
		// Only a non-null module is cached; while the access point or its lookup yields null, each
		// call asks again.
		if (mNovel == null) {
			INovelAccessPoint point = NovelAccessManager.getInstance().getAccessPoint();
			if (point != null) {
				mNovel = point.accessByAppType(getIntent() != null ? getIntent().getExtras() : null);
			}
		}
		return mNovel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before the module lookup, so it happens even when the activity then
		// finishes.
		FunctionWindowManager.getInstance().register(this, WINDOW_ID, true);
		INovelInterface novel = getNovelInterface();
		if (novel == null) {
			finish();
			return;
		}
		novel.onCreate(savedInstanceState, this);
		View content = novel.getNovelContainer();
		if (content != null) {
			setContentView(content);
		}
		// The same extras that chose the module are passed on as the request for the first page.
		if (getIntent() != null && getIntent().getExtras() != null) {
			novel.openContentPage(getIntent().getExtras());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so a later getIntent sees the new extras; the page is opened on the cached module
		// without a new lookup.
		setIntent(intent);
		if (mNovel != null && intent.getExtras() != null) {
			mNovel.openContentPage(intent.getExtras());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mNovel != null)
			mNovel.onStart(false, this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mNovel != null)
			mNovel.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNovel != null)
			mNovel.onResume(this);
	}

	@Override
	protected void onPause() {
		if (mNovel != null)
			mNovel.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// isFinishing tells the module whether this stop ends the activity.
		if (mNovel != null)
			mNovel.onStop(isFinishing(), this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mNovel != null)
			mNovel.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mNovel != null)
			mNovel.onActivityResult(requestCode, resultCode, data, this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mNovel != null)
			mNovel.onConfigurationChanged(newConfig, this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mNovel != null)
			mNovel.onWindowFocusChanged(hasFocus, this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mNovel != null && mNovel.dispatchKeyEvent(event, this))
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The module's answer is not used: every touch still reaches super.
		if (mNovel != null)
			mNovel.dispatchTouchEvent(ev, this);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mNovel != null && mNovel.onKeyDown(keyCode, event, this))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mNovel != null && mNovel.onKeyUp(keyCode, event, this))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// With a module present super is never called, so the module alone decides what back does.
		if (mNovel != null)
			mNovel.back(true, this);
		else
			super.onBackPressed();
	}

	/** Closes the novel window; with anim the system's close animation is kept. */
	public void finishWithAnim(boolean anim, boolean toMain) {
		if (mNovel != null)
			mNovel.beforFinish(anim, toMain, this);
		// overridePendingTransition must follow finish to replace its animation; 0, 0 means no
		// animation.
		finish();
		if (!anim)
			overridePendingTransition(0, 0);
		if (mNovel != null)
			mNovel.afterFinish(anim, toMain, this);
	}
}
