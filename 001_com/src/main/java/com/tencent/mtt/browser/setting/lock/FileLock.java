package com.tencent.mtt.browser.setting.lock;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * A lock over a file that holds between the browser's processes (and its threads): it is taken
 * on "<name>.lock" in the folder, waiting at most the timeout.
 */
public class FileLock {
	private static final Object threadLock = new Object();
	private final File lockFile;
	private long timeout = 0;
	private RandomAccessFile file;
	private java.nio.channels.FileLock lock;

	public FileLock(String dir, String name) {
		this.lockFile = new File(dir, name + ".lock");
	}

	public void setTimeout(long millis) {
		this.timeout = millis;
	}

	/** True when the lock was got within the timeout. */
	public boolean lock() {
		long end = System.currentTimeMillis() + timeout;
		try {
			File parent = lockFile.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			file = new RandomAccessFile(lockFile, "rw");
			FileChannel channel = file.getChannel();
			while (true) {
				synchronized (threadLock) {
					try {
						lock = channel.tryLock();
					} catch (java.nio.channels.OverlappingFileLockException e) {
						lock = null;
					}
				}
				if (lock != null) {
					return true;
				}
				if (System.currentTimeMillis() >= end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			return false;
		}
	}

	public void unlock() {
		try {
			if (lock != null) {
				lock.release();
			}
			if (file != null) {
				file.close();
			}
		} catch (Exception e) {
		}
		lock = null;
		file = null;
	}
}
