package com.tencent.mtt.external.reader.dex.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.File;

/** What the app chooser reports: the app picked (and whether only this once), or cancel. */
public interface AppChooserCallback {
  void onCancel();

  void onAppSelected(Intent intent, ResolveInfo info, boolean justOnce);

  boolean isForShare();

  File getFile();

  boolean isForSend();
}
