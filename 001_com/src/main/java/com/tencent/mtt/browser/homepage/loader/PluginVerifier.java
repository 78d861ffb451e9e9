package com.tencent.mtt.browser.homepage.loader;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Checks a downloaded feeds plug-in package before it is used: the file must be a readable zip
 * that holds code (classes.dex). A verified package also serves the plug-in's resources ("@01_").
 */
public class PluginVerifier {
	private final String path;
	private boolean verified = false;

	public PluginVerifier(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isVerified() {
		return verified;
	}

	public boolean verify(Context context) {
		verified = false;
		if (path == null)
			return false;
		File file = new File(path);
		if (!file.isFile() || !file.canRead())
			return false;
		try {
			ZipFile zip = new ZipFile(file);
			try {
				verified = zip.getEntry("classes.dex") != null;
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			verified = false;
		}
		return verified;
	}
}
