package com.tencent.mtt.browser.engine.recover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppState;
import com.tencent.mtt.boot.browser.LaunchHelper;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.util.ArrayList;

/**
 * Brings the tab windows back after a session that did not end cleanly. While the browser runs,
 * the addresses of its windows are kept as a backup (saved on pause); a clean finish drops the
 * backup. At the next start (onExit, for the previous session) an unclean end with a backup
 * makes the recovery pending.
 */
public class RecoverManager {
	private static final String PREFS = "recover";
	private static final String KEY_RUNNING = "running";
	private static final String KEY_BACKUP = "backup";
	private static RecoverManager sInstance;

	private boolean pending = false;
	private boolean recovering = false;

	public static synchronized RecoverManager getInstance() {
		if (sInstance == null) {
			sInstance = new RecoverManager();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Takes stock of how the previous session ended: still marked running means it did not end
	 * cleanly (run state 2), and its backup is to be brought back.
	 */
	public void onExit() {
		SharedPreferences p = prefs();
		if (p.getBoolean(KEY_RUNNING, false)) {
			AppState.setRunState(2);
			pending = hasBackup();
		}
		p.edit().putBoolean(KEY_RUNNING, true).apply();
	}

	/** Saves the addresses of the open windows. */
	public void onPause() {
		StringBuilder sb = new StringBuilder();
		for (MainFrame w : TabWindowManager.getInstance().getWindows()) {
			String url = w.getWebPage() != null ? w.getWebPage().getUrl() : null;
			if (!TextUtils.isEmpty(url)) {
				sb.append(url).append('\n');
			}
		}
		prefs().edit().putString(KEY_BACKUP, sb.toString()).apply();
	}

	/** A clean end: nothing to bring back next time. */
	public void onFinish() {
		prefs().edit().putBoolean(KEY_RUNNING, false).remove(KEY_BACKUP).apply();
	}

	public void cancelRecover() {
		pending = false;
	}

	/** A launch that asks for something of its own wins over the recovery. */
	public void checkIntent(Intent intent) {
		if (pending && LaunchHelper.getLaunchType(intent) != 0) {
			pending = false;
		}
	}

	public boolean needRecover() {
		return pending && !isRecoverDisabled();
	}

	public boolean isRecovering() {
		return recovering;
	}

	/** Recovery is switched off in the settings. */
	public boolean isRecoverDisabled() {
		return !AppSettings.getInstance().getBoolean2("key_recover_enabled", true);
	}

	/** The user turned recovery off (the recovery bubble's "never"): no later start offers it. */
	public void setRecoverEnabled(boolean enabled) {
		pending = pending && enabled;
		AppSettings.getInstance().putBoolean2("key_recover_enabled", enabled);
	}

	public boolean hasBackup() {
		return !TextUtils.isEmpty(prefs().getString(KEY_BACKUP, null));
	}

	public void clearBackup() {
		prefs().edit().remove(KEY_BACKUP).apply();
	}

	/** Opens the saved addresses again, the first in the current window, the others in new ones. */
	public void doRecover() {
		pending = false;
		recovering = true;
		try {
			ArrayList<String> urls = new ArrayList<String>();
			for (String u : prefs().getString(KEY_BACKUP, "").split("\n")) {
				if (!TextUtils.isEmpty(u)) {
					urls.add(u);
				}
			}
			for (int i = 0; i < urls.size(); i++) {
				new OpenRequest(urls.get(i)).setRequestType(i == 0 ? 1 : 2).submit();
			}
		} finally {
			recovering = false;
		}
		clearBackup();
	}
}
