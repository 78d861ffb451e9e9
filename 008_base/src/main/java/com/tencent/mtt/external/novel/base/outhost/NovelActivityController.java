/*
 * Connects the proxy activity's lifecycle to a NovelContainer that the owner creates in onCreate.
 * onResume activates it, onPause deactivates it, beforFinish marks it as deactivating, and
 * onDestroy destroys it and drops the reference. openContentPage chooses a page id from the start
 * bundle and opens it. back asks the container to step back and finishes the activity when it
 * cannot. The calls that use the container check it for null first, so they do nothing before
 * onCreate or after onDestroy. Most other callbacks are empty or return false.
 */
package com.tencent.mtt.external.novel.base.outhost;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.inhost.INovelActivityInterface;

/**
 * The activity side of a novel module: shows the module's page container in the novel proxy
 * activity, opens the page a start bundle names ("page_id"; else the page of its address
 * "book_url": .../store the store, .../content the module's reading page; else the module's first
 * page) and steps back through the pages on back.
 */
public class NovelActivityController implements INovelActivityInterface {
	/**
	 * An int extra in the start bundle; when present it takes precedence over book_url.
	 */
	public static final String KEY_PAGE_ID = "page_id";

	final NovelInterfaceAbstract owner;
	final int defaultPageId;
	final int contentPageId;
	NovelContainer container;
	QbActivityBase activity;

	public NovelActivityController(NovelInterfaceAbstract owner, int defaultPageId, int contentPageId) {
		this.owner = owner;
		this.defaultPageId = defaultPageId;
		this.contentPageId = contentPageId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState, QbActivityBase activity) {
		this.activity = activity;
		container = owner.createContainer(activity);
		// The activity's window is handed to the container straight after creation, before any
		// page is opened.
		container.hostWindow = activity.getWindow();
	}

	@Override
	public View getNovelContainer() {
		return container;
	}

	@Override
	public void openContentPage(Bundle b) {
		if (container != null)
			container.openPage(b != null && b.containsKey(KEY_PAGE_ID) ? b.getInt(KEY_PAGE_ID) : pageOf(b == null ? null : b.getString("book_url")), b, false);
	}

	int pageOf(String url) {
		// Only the part before the first ? or # is matched. For example,
		// ".../book/content?from=/store" gives the path ".../book/content", so it opens the
		// content page, not the store.
		String path = url == null ? "" : url.split("[?#]")[0];
		// /store is tested before /content, so a path containing both opens page 23.
		return path.contains("/store") ? 23 : path.contains("/content") ? contentPageId : defaultPageId;
	}

	@Override
	public void back(boolean flag, QbActivityBase activity) {
		// A false result from back() means there is no page left to return to, so the activity
		// finishes; it also finishes when no container exists.
		if (container == null || !container.back())
			activity.finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event, QbActivityBase activity) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event, QbActivityBase activity) {
		return false;
	}

	@Override
	public void beforFinish(boolean flag, boolean flag2, QbActivityBase activity) {
		// Only marks the container here; it is destroyed later, in onDestroy.
		if (container != null)
			container.deactivating = true;
	}

	@Override
	public void onDestroy(QbActivityBase activity) {
		if (container != null)
			container.destroy();
		// Clearing the reference turns later container calls into no-ops and makes
		// getNovelContainer return null.
		container = null;
	}

	@Override
	public void onResume(QbActivityBase activity) {
		// active and deactive follow the activity's resume and pause, so the pages see the same
		// order of calls.
		if (container != null)
			container.active();
	}

	@Override
	public void onPause(QbActivityBase activity) {
		if (container != null)
			container.deactive();
	}

	@Override
	public void onStart(boolean applyDialogTheme, QbActivityBase activity) {
	}

	@Override
	public void onRestart(QbActivityBase activity) {
	}

	@Override
	public void onStop(boolean flag, QbActivityBase activity) {
	}

	@Override
	public void afterFinish(boolean flag, boolean flag2, QbActivityBase activity) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event, QbActivityBase activity) {
		return false;
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event, QbActivityBase activity) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, QbActivityBase activity) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, QbActivityBase activity) {
	}

	@Override
	public void onAttachedToWindow(QbActivityBase activity) {
	}

	@Override
	public void onDetachedFromWindow(QbActivityBase activity) {
	}

	@Override
	public void onChanged(Window window, int action, QbActivityBase activity) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig, QbActivityBase activity) {
	}

	@Override
	public void onHiddenInputMethod(QbActivityBase activity) {
	}

	@Override
	public void onShowInputMethod(QbActivityBase activity) {
	}

	@Override
	public void onInputMethodViewSizeChange(int w, int h, int oldw, int oldh, QbActivityBase activity) {
	}

	@Override
	public void onSwitchSkin(QbActivityBase activity) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, QbActivityBase activity) {
	}

	@Override
	public boolean setRequestedOrientation(int orientation, QbActivityBase activity) {
		return false;
	}
}
