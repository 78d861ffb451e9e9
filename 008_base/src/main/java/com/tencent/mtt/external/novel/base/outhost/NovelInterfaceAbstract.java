/*
 * Shared base for the novel modules. It forwards the host activity's lifecycle, key, touch and
 * input-method callbacks to a delegate activity interface created in onCreate. Subclasses supply
 * that delegate and the container. Forwarding methods do nothing, or return false or null, while
 * no delegate exists. The hash code stored in onCreate ties the delegate to the activity that
 * created it, so onStop and onDestroy from any other activity are not passed on.
 */
package com.tencent.mtt.external.novel.base.outhost;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.browser.webview.BrowserWebViewClient;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.inhost.INovelActivityInterface;
import com.tencent.mtt.external.novel.inhost.INovelInterface;

public abstract class NovelInterfaceAbstract implements INovelInterface{
	/**
	 * Null before onCreate and after the owning activity's onDestroy; every forwarding method
	 * checks it first.
	 */
	public INovelActivityInterface mActiviInterface = null;
	/**
	 * Holds -1 until onCreate, then the hash code of the activity that created the current
	 * delegate.
	 */
	private int activityHashCode = -1;
	/**
	 * appType reads this without a null check, so it must be assigned before appType is called.
	 */
	public NovelContext sContext = null;

	/**
	 * Called by createNovelContainer with the main activity.
	 */
	protected abstract NovelContainer createContainer(Activity activity);
	
	/**
	 * Called on every onCreate to produce a fresh delegate.
	 */
	protected abstract INovelActivityInterface createActivityInterface();
	
	
	@Override
	public void afterFinish(boolean flag, boolean flag2, QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.afterFinish(flag, flag2, activity);
		}
		LogUtils.t("NovelInterfaceImpl", "afterFinish:"+flag+","+flag2);
	}

	@Override
	public int appType() {
		return sContext.appType;
	}

	@Override
	public void back(boolean flag, QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.back(flag, activity);
		}
	}

	@Override
	public void beforFinish(boolean flag, boolean flag2, QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.beforFinish(flag, flag2, activity);
		}
	}

	@Override
	public ContainerPage createNovelContainer(BrowserWebViewClient base) {
		// The container is built against the main activity and takes that activity's window as its
		// host window before the web view client is attached.
		MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
		NovelContainer container = createContainer(activity);
		container.hostWindow = activity.getWindow();
		container.setWebViewClient(base);
        return container;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event, QbActivityBase activity) {
		if(mActiviInterface != null){
			return mActiviInterface.dispatchKeyEvent(event, activity);
		}
		
		// Without a delegate the event is reported as not handled.
		return false;
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event, QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.dispatchTouchEvent(event, activity);
		}
	}


	@Override
	public INovelActivityInterface getActivityInterface() {
		return mActiviInterface;
	}

	@Override
	public View getNovelContainer() {
		if(mActiviInterface != null){
			return mActiviInterface.getNovelContainer();
		}
		
		return null;
	}

	@Override
	public String getVersion() {
		return "20160721_155829";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onActivityResult(requestCode, resultCode, data, activity);
		}
	}

	@Override
	public void onAttachedToWindow(QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onAttachedToWindow(activity);
		}
	}

	@Override
	public void onChanged(Window window, int action, QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onChanged(window, action, activity);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig,
			QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onConfigurationChanged(newConfig, activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState, QbActivityBase activity) {
		// Each onCreate replaces any existing delegate and records the new activity's hash code.
		// The most recently created activity therefore owns the delegate.
		mActiviInterface = createActivityInterface();
		mActiviInterface.onCreate(savedInstanceState, activity);
		activityHashCode = activity.hashCode();
	}

	@Override
	public void onDestroy(QbActivityBase activity) {
		LogUtils.t("NovelInterfaceImpl", "onStop:"+activityHashCode+","+activity.hashCode());
		// Only the owning activity tears the delegate down. For example, if activity A creates it
		// and activity B is created later, A's onDestroy no longer matches and B's delegate
		// survives.
		if(activityHashCode == activity.hashCode()){
			if(mActiviInterface != null){
				mActiviInterface.onDestroy(activity);
			}
			// Clearing the delegate turns all later forwarding calls into no-ops until the next
			// onCreate.
			mActiviInterface = null;
		}
	}

	@Override
	public void onDetachedFromWindow(QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onDetachedFromWindow(activity);
		}
	}

	@Override
	public void onFinish(QbActivityBase activity) {
	}

	@Override
	public void onHiddenInputMethod(QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onHiddenInputMethod(activity);
		}
	}

	@Override
	public void onInputMethodViewSizeChange(int w, int h, int oldw, int oldh,
			QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onInputMethodViewSizeChange(w, h, oldw, oldh, activity);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event,
			QbActivityBase activity) {
		if(mActiviInterface != null){
			return mActiviInterface.onKeyDown(keyCode, event, activity);
		}
		
		// False when no delegate exists, so the key is left for the host.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event, QbActivityBase activity) {
		if(mActiviInterface != null){
			return mActiviInterface.onKeyUp(keyCode, event, activity);
		}
		
		return false;
	}

	@Override
	public void onPause(QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onPause(activity);
		}
	}

	@Override
	public void onRestart(QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onRestart(activity);
		}
	}

	@Override
	public void onResume(QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onResume(activity);
		}
	}

	@Override
	public void onShowInputMethod(QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onShowInputMethod(activity);
		}
	}

	@Override
	public void onStart(boolean applyDialogTheme, QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onStart(applyDialogTheme, activity);
		}
	}

	@Override
	public void onStop(boolean flag, QbActivityBase activity) {
		LogUtils.t("NovelInterfaceImpl", "onStop:"+activityHashCode+","+activity.hashCode());
		// The same ownership check applies here, but the delegate is kept, since only onDestroy
		// clears it.
		if(activityHashCode == activity.hashCode()){
			if(mActiviInterface != null){
				mActiviInterface.onStop(flag, activity);
			}
		}
	}

	@Override
	public void onSwitchSkin(QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onSwitchSkin(activity);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, QbActivityBase activity) {
		if(mActiviInterface != null){
			return mActiviInterface.onTouchEvent(event, activity);
		}
		
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus, QbActivityBase activity) {
		if(mActiviInterface != null){
			mActiviInterface.onWindowFocusChanged(hasFocus, activity);
		}
	}

	@Override
	public void openContentPage(Bundle b) {
		if(mActiviInterface != null){
			// Without a delegate the bundle is dropped and no content page opens.
			mActiviInterface.openContentPage(b);
		}
	}

	@Override
	public boolean setRequestedOrientation(int orientation,
			QbActivityBase activity) {
		if(mActiviInterface != null){
			return mActiviInterface.setRequestedOrientation(orientation, activity);
		}
		// Without a delegate the orientation request is reported as not handled.
		return false;
	}

}
