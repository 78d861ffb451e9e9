package com.tencent.mtt.browser.memory;

import android.util.Log;

/**
 * Handles an OutOfMemoryError caught by the app: it is logged and counted, and the memory of the
 * failed work is given back to the VM.
 */
public class OomHandler {
	private static final OomHandler sInstance = new OomHandler();
	private int count = 0;

	public static OomHandler getInstance() {
		return sInstance;
	}

	public synchronized void handle(OutOfMemoryError error) {
		count++;
		Log.e("OomHandler", "out of memory (" + count + ")", error);
		System.gc();
	}

	public void onOutOfMemory(OutOfMemoryError error) {
		handle(error);
	}

	public synchronized int getCount() {
		return count;
	}
}
