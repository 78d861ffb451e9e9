package com.tencent.mtt.browser.file;

import android.os.Environment;

import com.tencent.mtt.browser.engine.scan.ScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans the storage for files on a background thread and hands the paths to the registered
 * callbacks in batches; page listeners decide which files the file window lists.
 */
public class FileScanManager
{
	public static final int BATCH_SIZE = 100;
	public static final int MAX_DEPTH = 8;

	/** Told when a scan starts, when its first folder is done and when it ends. */
	public interface ScanListener
	{
		void onScanStarted();

		void onPrimaryTargetScanFinished(boolean finished);

		void onScanFinished(boolean finished);
	}

	private static FileScanManager sInstance;
	volatile ScanListener scanListener;
	final List<ScanCallback> callbacks = new CopyOnWriteArrayList<ScanCallback>();
	final List<FilePageParam.PageListener> pageListeners = new CopyOnWriteArrayList<FilePageParam.PageListener>();
	volatile boolean scanning = false;
	volatile long lastScanTime = 0;

	public static synchronized FileScanManager getInstance() {
		if (sInstance == null)
			sInstance = new FileScanManager();
		return sInstance;
	}

	public void addScanCallback(ScanCallback callback) {
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeScanCallback(ScanCallback callback) {
		callbacks.remove(callback);
	}

	public void addPageListener(FilePageParam.PageListener listener) {
		if (listener != null && !pageListeners.contains(listener))
			pageListeners.add(listener);
	}

	public void removePageListener(FilePageParam.PageListener listener) {
		pageListeners.remove(listener);
	}

	/** A file is listed when every page listener accepts it. */
	public boolean acceptFile(FSFileInfo info) {
		for (FilePageParam.PageListener listener : pageListeners)
			if (!listener.acceptFile(info))
				return false;
		return true;
	}

	public void setScanListener(ScanListener listener) {
		scanListener = listener;
	}

	public void startScan() {
		startScan(null);
	}

	/** True until a scan has run, and again while callbacks wait for one. */
	public boolean needsScan() {
		return !scanning && (lastScanTime == 0 || !callbacks.isEmpty());
	}

	/** Scans the given folders (the external storage when null) unless a scan is running. */
	public synchronized void startScan(final String[] dirs) {
		if (scanning)
			return;
		scanning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ScanListener listener = scanListener;
				boolean finished = false;
				try {
					if (listener != null)
						listener.onScanStarted();
					ArrayList<String> batch = new ArrayList<String>();
					String[] roots = dirs != null ? dirs : new String[] { Environment.getExternalStorageDirectory().getPath() };
					for (int i = 0; i < roots.length; i++) {
						scan(new File(roots[i]), 0, batch);
						if (i == 0 && listener != null)
							listener.onPrimaryTargetScanFinished(true);
					}
					flush(batch);
					finished = true;
				} finally {
					lastScanTime = System.currentTimeMillis();
					scanning = false;
					if (listener != null)
						listener.onScanFinished(finished);
				}
			}
		}, "file_scan").start();
	}

	void scan(File dir, int depth, ArrayList<String> batch) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isHidden())
				continue;
			if (f.isDirectory()) {
				if (depth < MAX_DEPTH)
					scan(f, depth + 1, batch);
			} else {
				batch.add(f.getPath());
				if (batch.size() >= BATCH_SIZE)
					flush(batch);
			}
		}
	}

	void flush(ArrayList<String> batch) {
		if (batch.isEmpty())
			return;
		String[] files = batch.toArray(new String[batch.size()]);
		batch.clear();
		for (ScanCallback callback : callbacks)
			callback.onScanBatch(files);
	}
}
