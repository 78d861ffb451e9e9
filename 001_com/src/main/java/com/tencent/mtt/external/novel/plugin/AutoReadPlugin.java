/*
 * A reader plugin that acts only on auto-read: saveState writes a flag while the attached page
 * reports auto-read active, restoreState returns that flag, and start toggles auto-read through
 * the page's toolbar click. The other callbacks do nothing or return false or 0. attach must come
 * before saveState and start, and once onDestroy clears the page both do nothing.
 */
package com.tencent.mtt.external.novel.plugin;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.mtt.external.novel.content.NovelContentBase;

/**
 * Keeps auto-read across a page rebuilt from its saved state, and ends it on request: start()
 * stops a running auto-read and starts one that is not running.
 */
public class AutoReadPlugin implements NovelContentBase.ReaderPlugin {
	NovelContentBase page;

	@Override
	public void attach(NovelContentBase page) {
		this.page = page;
	}

	@Override
	public boolean saveState(Bundle outState) {
		// Nothing is written when auto-read is inactive, so the key is only ever stored as true.
		if (page == null || !page.isAutoReadActive())
			return false;
		outState.putBoolean("auto_read", true);
		return true;
	}

	@Override
	public boolean restoreState(Bundle inState) {
		// A bundle without the key reads as false.
		return inState.getBoolean("auto_read", false);
	}

	@Override
	public void start() {
		if (page != null)
			page.onToolbarClick(page.isAutoReadActive() ? 80 : 77);
	}

	@Override
	public void onBarsReady() {
	}

	@Override
	public void onDestroy() {
		page = null;
	}

	@Override
	public void onStateChanged(int type) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public boolean onMenuKey() {
		return false;
	}

	@Override
	public void onAction(int op, Object arg1, Object arg2) {
	}

	@Override
	public void onReaderCallback(int op, Object arg1, Object arg2) {
	}

	@Override
	public boolean onSingleTap(int x, int y, int zone) {
		return false;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onDeactive() {
	}

	@Override
	public void onActive() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public int onKeyEvent(KeyEvent event) {
		return 0;
	}
}
