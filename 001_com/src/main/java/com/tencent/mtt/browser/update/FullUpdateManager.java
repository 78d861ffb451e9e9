package com.tencent.mtt.browser.update;

import android.view.View;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.update.dialog.UpgradeDialogs;
import com.tencent.mtt.browser.update.dialog.UpgradeNoticeDialog;
import com.tencent.mtt.browser.update.model.UpgradeRsp;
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

	/**
	 * The notice of the new version, shown on the main thread (the check's reply comes on a WUP
	 * thread); its confirm button (100) starts the full download.
	 */
	public void showFullUpdatePrompt() {
		final UpgradeRsp rsp = UpgradeManager.getInstance().upgradeRsp;
		if (rsp == null) {
			return;
		}
		BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
			public void run() {
				noticeDialog.showUpgradeDialog(rsp, new View.OnClickListener() {
					public void onClick(View v) {
						noticeDialog.dismissDialog();
						if (v.getId() == 100) {
							UpgradeManager.getInstance().startFullDownload();
						}
					}
				}, null);
			}
		});
	}

	/** Downloads the package with the progress dialog, then offers to install it. */
	public void startFullDownload() {
		UpdateManager.getInstance().startDownloadTask();
	}
}
