/*
 * Declares the boot and activity lifecycle callbacks a listener receives; BootEventHandler
 * implements them and leaves onStop and onFocusChanged empty.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;

public interface BootEventListener {
	public void onInit();
	public void onStart(boolean isIntenalStart);
	public void onStop();
	public void onBackground(int timeTick);
	public void onFocusChanged(boolean isFocus);
	public void onEnterBackground();
	public void onExitBackground();
	public void onActivityResume(Activity activity);
	public void onTrimMemory(int level);
	public void onNewIntent(Intent intent);
	public void onActivityPause(Activity activity);
}
