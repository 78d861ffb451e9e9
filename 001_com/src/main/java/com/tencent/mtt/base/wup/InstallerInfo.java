package com.tencent.mtt.base.wup;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

/**
 * The store that installed the app, reported once with the first login: after that the value is
 * set to "INVALIDATE" (kept in the "installer_info" preferences).
 */
public class InstallerInfo {
	private static final InstallerInfo sInstance = new InstallerInfo();

	public static InstallerInfo getInstance() {
		return sInstance;
	}

	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences("installer_info", Context.MODE_PRIVATE);
	}

	/** The installer's package ("" when installed by hand), or "INVALIDATE" once reported. */
	public String getInstaller() {
		String saved = prefs().getString("installer", null);
		if (saved != null) {
			return saved;
		}
		Context c = AppContext.getContext();
		String installer = c.getPackageManager().getInstallerPackageName(c.getPackageName());
		return installer == null ? "" : installer;
	}

	public void setInstaller(String installer) {
		prefs().edit().putString("installer", installer).apply();
	}
}
