package com.tencent.mtt.external.yiya.inhost;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * An activity of the voice assistant: it holds the assistant page (getContentView), a main-thread
 * handler and the callback the page talks to it through.
 */
public abstract class YiyaActivityBase extends Activity implements Handler.Callback {
	protected Handler handler;
	protected YiyaDataCallback dataCallback;

	public abstract ViewGroup getContentView();
}
