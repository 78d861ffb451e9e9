package com.tencent.mtt.external.novel.base.scan;

/** The scan of the device's storage for local books. */
public class LocalBookScanner {
	/** Hears how many books a scan added to the shelf. */
	public interface ScanListener {
		void onScanCount(int count);
	}
}
