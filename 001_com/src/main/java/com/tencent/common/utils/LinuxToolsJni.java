package com.tencent.common.utils;

import java.io.File;

/**
 * File-mode changes. gJniloaded tells callers the tool works; it is done through java.io, so
 * it always does.
 */
public class LinuxToolsJni {

	public static boolean gJniloaded = true;

	/** Sets the owner and others' read/write/execute bits from an octal mode such as "755"; 0 on success. */
	public int Chmod(String path, String mode) {
		try {
			int m = Integer.parseInt(mode, 8);
			File f = new File(path);
			boolean ok = f.setReadable((m & 0004) != 0, false) && f.setReadable((m & 0400) != 0, true);
			ok &= f.setWritable((m & 0002) != 0, false) && f.setWritable((m & 0200) != 0, true);
			ok &= f.setExecutable((m & 0001) != 0, false) && f.setExecutable((m & 0100) != 0, true);
			return ok ? 0 : -1;
		} catch (Exception e) {
			return -1;
		}
	}
}
