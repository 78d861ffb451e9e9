package com.tencent.mtt.browser.video.script;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Loads a page script shipped with the app (assets/js/<name>.js) as a javascript: address; null
 * when the app has no such script.
 */
public class ScriptLoader {

	public static String loadScript(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open("js/" + name + ".js");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return "javascript:" + out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
