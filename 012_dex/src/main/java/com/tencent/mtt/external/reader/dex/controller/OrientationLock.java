/*
 * Watches the system auto-rotate setting through a content observer registered in the constructor,
 * calling the callback on the main thread whenever it changes. isLocked reads the setting afresh
 * on each call. release unregisters the observer and does nothing on later calls.
 */
package com.tencent.mtt.external.reader.dex.controller;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Follows the system's auto-rotate setting: locked while auto-rotate is off. The callback runs
 * when the user changes it.
 */
public class OrientationLock {
  public interface Callback {
    void onChanged();
  }

  final Context context;
  final Callback callback;
  private ContentObserver observer;

  public OrientationLock(Context context, Callback callback) {
    this.context = context;
    this.callback = callback;
    observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
      @Override
      public void onChange(boolean selfChange) {
        if (OrientationLock.this.callback != null)
          OrientationLock.this.callback.onChanged();
      }
    };
    context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, observer);
  }

  public boolean isLocked() {
    // A missing setting falls back to 1, which counts as unlocked.
    return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
  }

  public void release() {
    if (observer != null) {
      context.getContentResolver().unregisterContentObserver(observer);
      observer = null;
    }
  }
}
