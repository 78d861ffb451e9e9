package com.tencent.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip stream into a folder. */
public class ZipUtils {

	/** False when the stream is no zip, an entry would leave the folder, or a write fails. */
	public static boolean unzip(InputStream in, File dir) {
		if (in == null || dir == null) {
			return false;
		}
		ZipInputStream zip = new ZipInputStream(in);
		byte[] buf = new byte[8192];
		try {
			String root = dir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File f = new File(dir, entry.getName());
				if (!f.getCanonicalPath().startsWith(root)) {
					return false;
				}
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				File parent = f.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(f);
				try {
					int n;
					while ((n = zip.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			FileUtils.closeQuietly(zip);
		}
	}
}
