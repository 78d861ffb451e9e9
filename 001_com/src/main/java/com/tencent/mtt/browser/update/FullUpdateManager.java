package com.tencent.mtt.browser.update;

import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.update.dialog.UpgradeDialogs;
import com.tencent.mtt.browser.update.dialog.UpgradeNoticeDialog;
import com.tencent.mtt.external.ResourceIds;

/**
 * The prompts of a full update: the notice that a new version exists (confirm starts the
 * download), and the install prompt once the package is on disk.
 */
public class FullUpdateManager {
	private static final FullUpdateManager instance = new FullUpdateManager();
	final UpgradeNoticeDialog noticeDialog = new UpgradeNoticeDialog();
	final UpgradeDialogs upgradeDialogs = new UpgradeDialogs();

	public static FullUpdateManager getInstance() {
		return instance;
	}

	/** Offers to install the package that UpgradeManager found ready at installPath. */
	public void showInstallPrompt() {
		upgradeDialogs.showRestartDialog(UpgradeManager.getInstance().installPath,
				ResourceUtils.getString(ResourceIds.restart_dialog_title),
				ResourceUtils.getString(ResourceIds.restart_dialog_text), false);
	}

	/** The notice of the new version; its confirm button (100) starts the full download. */
	public void showFullUpdatePrompt() {
		if (UpgradeManager.getInstance().upgradeRsp == null) {
			return;
		}
		noticeDialog.showUpgradeDialog(UpgradeManager.getInstance().upgradeRsp, new View.OnClickListener() {
			public void onClick(View v) {
				noticeDialog.dismissDialog();
				if (v.getId() == 100) {
					UpgradeManager.getInstance().startFullDownload();
				}
			}
		}, null);
	}

	/** Downloads the package with the progress dialog, then offers to install it. */
	public void startFullDownload() {
		UpdateManager.getInstance().startDownloadTask();
	}
}
