package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.danger.UnsafePageRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads a file that the safety check kept aside (its copy in the app's "security_files" folder,
 * named by its id); null when there is none or the check gave no result for it.
 */
public class SecurityFileReader {

	public static File getFile(String id) {
		return new File(AppContext.getContext().getDir("security_files", 0), id);
	}

	public static InputStream openStream(String id, UnsafePageRegistry.SecurityResult result) {
		if (result == null || id == null) {
			return null;
		}
		File f = getFile(id);
		try {
			return f.isFile() ? new FileInputStream(f) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
