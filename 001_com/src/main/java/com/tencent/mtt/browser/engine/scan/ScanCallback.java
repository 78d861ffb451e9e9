package com.tencent.mtt.browser.engine.scan;

/** Receives the file paths a storage scan finds, a batch at a time. */
public interface ScanCallback
{
	void onScanBatch(String[] files);
}
