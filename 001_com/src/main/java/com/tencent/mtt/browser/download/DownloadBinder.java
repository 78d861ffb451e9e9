package com.tencent.mtt.browser.download;

import android.os.Binder;

/** The binder the sdk service hands to download clients; it forwards to the download manager. */
public class DownloadBinder extends Binder
{
}
