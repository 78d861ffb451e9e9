package com.tencent.mtt.browser.push.external.account;

import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

/**
 * Whether the signed-in account's data is synced: uploading (bookmarks and history go up) and
 * device sync (pages sent between the account's devices). Both need a signed-in account; each can
 * be switched off ("key_sync_upload", "key_sync_device").
 */
public class SyncService {

	public static boolean isUploadEnabled() {
		return AccountManager.getInstance().isLoggedIn() && AppSettings.getInstance().getBoolean("key_sync_upload", true);
	}

	public static boolean isDeviceSyncEnabled() {
		return AccountManager.getInstance().isLoggedIn() && AppSettings.getInstance().getBoolean("key_sync_device", true);
	}
}
