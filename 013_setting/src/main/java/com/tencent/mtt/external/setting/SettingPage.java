/*
 * Shows the browser's main settings list and reacts to it: it builds one row each for user info,
 * text size, image loading, night mode, clear data, privacy, update check and other settings, then
 * routes clicks by view id to an action. Callbacks from the account, settings and upgrade managers
 * never touch views directly; they post messages to uiHandler, which runs on the main looper and
 * either rebuilds the rows or reports the result of a manual update check. A manual check shows a
 * wait dialog and registers this page as the upgrade listener, and the handler unregisters it once
 * a result arrives. Listeners added in the constructor are removed in onDetachedFromWindow.
 */
package com.tencent.mtt.external.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowEntry;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.cache.CacheManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.TipsDialog;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.boot.function.FunctionBootTracker;
import com.tencent.mtt.browser.data.BrowserDataManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.engine.WebDataCleaner;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.menu.SkinSwitchDialog;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.push.tips.PushMessageManager;
import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.setting.item.SettingSwitch;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.browser.update.UpgradeManager;
import com.tencent.mtt.browser.update.model.UpgradeRsp;
import com.tencent.mtt.browser.userinfo.UserInfoView;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.external.extension.data.ExtensionDataManager;
import com.tencent.mtt.external.novel.inhost.INovelAccessPoint;
import com.tencent.mtt.external.novel.inhost.NovelAccessManager;
import com.tencent.mtt.external.setting.base.SettingBaseView;
import com.tencent.mtt.external.setting.clean.SettingDataCleaner;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.ui.widget.ButtonView;
import com.tencent.mtt.uifw2.base.ui.widget.QBArrowView;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

final class SettingPage extends SettingBaseView implements
		View.OnClickListener,
		AccountManager.LoginListener,
		AccountManager.AccountDataListener, SettingManager.RefreshListener,
		UpgradeManager.UpdateListener, QBArrowView.OnSwitchChangeListener {
	/**
	 * The row fields stay null until buildItems first runs; it creates and adds each row once, and
	 * later calls only refresh their state.
	 */
	private SettingSwitch clearDataItem;
	private SettingSwitch checkUpdateItem;
	private SettingSwitch otherSettingsItem;
	private UserInfoView userInfoView;
	private SettingSwitch nightModeItem;
	private SettingSwitch loadImageItem;
	private SettingSwitch textSizeItem;
	private SettingSwitch privacyItem;
	/**
	 * Set by showWaitDialog and reset to null by that dialog's dismiss listener, so every other
	 * method checks it for null before use.
	 */
	private TipsDialog waitDialog;
	/**
	 * Message codes handled by UiMessageHandler: refresh rebuilds the rows, and the other three
	 * report the outcome of a manual update check.
	 */
	final int MSG_REFRESH_ITEMS = 1;

	final int MSG_NO_UPDATE = 2;

	final int MSG_UPDATE_FAILED = 3;

	final int MSG_UPDATE_FOUND = 4;

	private boolean listenersRegistered = false;

	/**
	 * Bound to the main looper, so handleMessage touches views on the UI thread whichever thread
	 * sends the message.
	 */
	final Handler uiHandler = new UiMessageHandler();
	/**
	 * restartApp acts only when this is true.
	 */
	boolean needRestart = false;
	private FunctionWindowEntry functionWindowEntry;
	/**
	 * Reuses the open wait dialog: stops its progress, swaps in the icon and message, then closes
	 * it after 1000 ms. If no wait dialog is open, nothing is shown.
	 */
	public void showDialogWithIcon(Drawable drawable, String message) {
		if (waitDialog != null) {
			waitDialog.stopProgress();
			waitDialog.clearContent();
			waitDialog.setContent(drawable, message);
			// The delayed task checks for null again because the dialog may already have been
			// dismissed, and its field cleared, within the 1000 ms.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (waitDialog != null) {
						waitDialog.hide();
						waitDialog.dismiss();
					}
				}
			}, 1000);
		}
	}
	/**
	 * Registering here lets login results, account data changes and settings refreshes trigger a
	 * rebuild. The matching removals are in onDetachedFromWindow.
	 */
	public SettingPage(Context context, Bundle arg, FunctionWindowEntry functionWindowEntry) {
		super(context);
		this.functionWindowEntry = functionWindowEntry;
		if (listenersRegistered == false) {
			AccountManager.getInstance().addDataListener((AccountManager.AccountDataListener) this);
			AccountManager.getInstance().addLoginListener((AccountManager.LoginListener) this);
			SettingManager.getInstance().addListener(this);
			listenersRegistered = true;
		}
	}
	/**
	 * Posts message code 21 to the browser engine's UI handler, with arg1 set to 0 when
	 * isLoadImage is true and 1 otherwise.
	 */
	private void notifyImageModeChanged(boolean isLoadImage) {
		final Message msg = BrowserEngine.getInstance().getUiHandler()
				.obtainMessage(21);
		msg.arg1 = isLoadImage ? 0 : 1;
		msg.sendToTarget();
	}

	/**
	 * Runs on the IO pool. Each group of clears has its own try block, so a failure in one group
	 * does not stop the later ones: if clearing cookies throws, the image, web and app caches are
	 * still cleared.
	 */
	private void clearAllData() {
		BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {

			@Override
			public void doRun() {
				try {
					BrowserDataManager.getInstance().clearHistory();
					WebDataCleaner.getInstance().clearHistoryCache();
				} catch (Exception e) {

				}
				try {
					BrowserDataManager.getInstance().clearDownloadRecords();
					FileCacheManager.getInstance().clearCache();
				} catch (Exception e) {

				}
				try {
					BrowserDataManager.getInstance().clearPasswords(false);
				} catch (Exception e) {

				}

				try {
					WebDataCleaner.getInstance().clearCookies();
				} catch (Exception e) {
				}
				try {
					ImageCacheManager.getInstance().clearCache();
					WebDataCleaner.getInstance().clearWebCache();
					WebDataCleaner.getInstance().clearAppCache();
					CacheManager.getInstance().clearData();
					SettingDataCleaner.getInstance().clear();
					// The video manager can be null, and then deleting the cache file is skipped.
					IQbVideoManager qbVideoMgr = VideoManager.getInstance().getVideoManager();
					if (qbVideoMgr != null)
						qbVideoMgr.getWonderCacheMgr().userDeleteCacheFile();
				} catch (Exception e) {
				}
				try {
					WebDataCleaner.getInstance().clearFormData();
					ExtensionDataManager.getInstance().clearData();
					PushMessageManager.getInstance().clearMessages();
					PushTipsManager.getInstance().clearTips();
				} catch (Exception e) {
				}
				try {
					WebDataCleaner.getInstance().clearLocationData();
					StatManager.getInstance().userBehavior("AWNL105");
				} catch (Exception e) {

				}
				try {
					FileCacheManager.getInstance().clearCache();
					IVideoDataManager videoDataMgr = VideoManager.getInstance()
							.getVideoDataManager();
					if (videoDataMgr != null) {
						videoDataMgr.clearHistroy();
					}

					INovelAccessPoint accessPoint = NovelAccessManager.getInstance().getAccessPoint();
					if (accessPoint != null) {
						StatManager.getInstance().userBehavior("AKH40");
						accessPoint.clearTmpFiles();
					}

					// The done toast is the last step of the final try block, so it appears only
					// if nothing earlier in that block throws.
					TipsToast.show(ResourceUtils.getString(SettingRes.string.clear_data_done),
							0);
				} catch (Exception e) {
				}

			}

		});
	}
	/**
	 * Reads the night-mode state once into bIsNow and switches in the other direction. Leaving
	 * night mode restores the last saved skin name (default "lsjd"), and entering it uses
	 * "night_mode". Stat action 60 records leaving night mode and 61 records entering it.
	 */
	private void showSkinMenu() {
		final QbActivityBase activity = FunctionWindowManager.getInstance().getMainActivity();
		if (activity != null) {
			final boolean bIsNow = SkinManager.getInstance().isNightMode();
			int str = 0;
			// Passes one of two resource ids to the dialog, chosen by whether the browser is in
			// full screen.
			if (BrowserEngine3.isFullScreen(null)) {
				str = 2131623963;
			} else {
				str = 2131623964;
			}
			SkinSwitchDialog m_menu = new SkinSwitchDialog(activity, bIsNow,
					new SkinSwitchDialog.SwitchCallback() {
						public void onSwitch(SkinSwitchDialog menu) {
							MainFrame curSkin = BrowserEngine.getInstance().getMainFrame();
							// Without a main frame the callback does nothing, so no skin switch or
							// stats happen.
							if (curSkin != null) {
								FunctionBootTracker.getInstance().bootSource = FunctionBootTracker.BootSource.INTERNAL;
								boolean isSkinChangeByMyself = curSkin
										.isSwitchSkinByMyself();
								// When the frame switches the skin itself, the dialog becomes its
								// skin-change listener before switchSkin runs, and finishSwitch
								// receives the same flag.
								if (isSkinChangeByMyself) {
									curSkin.setSkinChangeListener(menu);
								}
								String skinName = bIsNow ? AppSettings.getInstance()
										.getString("key_last_skin_name_600_1500",
												"lsjd") : "night_mode";
								SkinManager.getInstance().switchSkin(skinName, null, true,
										true);
								StatManager.getInstance().addUserAction(bIsNow ? 60 : 61);
								WindowController.getInstance().onSkinChanged();
								StatManager.getInstance().userBehavior("N142");
								menu.finishSwitch(isSkinChangeByMyself);
							}
						}
					}, str);
			m_menu.show(bIsNow);
		}
	}
	/**
	 * Settings may change on any thread, so the rebuild is posted to the main-looper handler.
	 */
	@Override
	public void onSettingsRefresh()
	{
		uiHandler.sendEmptyMessage(MSG_REFRESH_ITEMS);
	}
	/**
	 * Id 49 (night mode) opens the skin dialog instead of flipping the mode directly. Id 26 (image
	 * loading) inverts the stored restriction and ignores bIsOn.
	 */
	public void onSwitchChanged(View view, boolean bIsOn) {

		switch (view.getId()) {

		case 49:
			showSkinMenu();
			break;

		case 26: {
			final boolean bLoadImageNoWifi = AppSettings.getInstance().isImageLoadRestricted();
			// Restricted state: load_image becomes true and load_wifi_image false. Unrestricted
			// state: the reverse. buildItems later shows the switch checked as the negation of
			// isImageLoadRestricted.
			if (bLoadImageNoWifi) {
				AppSettings.getInstance().setBoolean("setting_key_load_image",
						true);
				AppSettings.getInstance().setBoolean("setting_key_load_wifi_image",
						false);
				notifyImageModeChanged(true);
			} else {
				AppSettings.getInstance().setBoolean("setting_key_load_image",
						false);
				AppSettings.getInstance().setBoolean("setting_key_load_wifi_image",
						true);
				notifyImageModeChanged(true);
			}
		}
			break;
		default:
			break;
		}

	}
	/**
	 * The response travels as msg.obj to MSG_UPDATE_FOUND, which opens the upgrade sub page on the
	 * UI thread.
	 */
	@Override
	public void onUpdateFound(UpgradeRsp upgradeRsp) {
		uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPDATE_FOUND, upgradeRsp));
	}

	@Override
	public void onDataChanged(String strKey, byte[] data) {
		uiHandler.sendEmptyMessage(MSG_REFRESH_ITEMS);
	}
	@Override
	public void onNoUpdate() {
		uiHandler.sendEmptyMessage(MSG_NO_UPDATE);
	}
	/**
	 * Schedules MainActivity through an RTC alarm 300 ms from now, then kills the process so the
	 * alarm relaunches the app.
	 */
	public void restartApp() {
		if (needRestart) {
			AlarmManager mgr = (AlarmManager) getContext().getSystemService(
					Context.ALARM_SERVICE);
			Intent intent = new Intent(getContext(), MainActivity.class);
			PendingIntent restartIntent = PendingIntent.getActivity(
					getContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300,
					restartIntent);
			ActivityUtils.killProcess();
		}
	}
	@Override
	public void onUpdateFailed() {
		uiHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
	}
	/**
	 * Every update outcome removes this page from UpgradeManager, so one manual check produces one
	 * reaction.
	 */
	private class UiMessageHandler extends Handler {
		public UiMessageHandler() {
			super(Looper.getMainLooper());
		}


		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_ITEMS:
				buildItems();
				break;
			// showUpgradeInfo closes the wait dialog before opening the upgrade page.
			case MSG_UPDATE_FOUND: {
				UpgradeRsp ur = (UpgradeRsp) msg.obj;
				showUpgradeInfo(ur);
				UpgradeManager.getInstance().removeListener(
						SettingPage.this);
			}
				break;
			// The open wait dialog is reused to show the icon and message, then it closes itself
			// after 1000 ms.
			case MSG_NO_UPDATE:
				showDialogWithIcon(
						ResourceUtils.getDrawable(
								SettingRes.drawable.update_no_new_version_icon),
						ResourceUtils.getString(
								SettingRes.string.update_no_new_version));
				UpgradeManager.getInstance()
						.removeListener(SettingPage.this);
				break;
			case MSG_UPDATE_FAILED:
				showDialogWithIcon(ResourceUtils.getDrawable(
						SettingRes.drawable.update_check_failed_icon),
						ResourceUtils.getString(
								SettingRes.string.update_check_failed));
				UpgradeManager.getInstance()
						.removeListener(SettingPage.this);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * The response is serialized into the bundle under "upgradeRsp" for the PAGE_UPGRADE sub page.
	 */
	void showUpgradeInfo(UpgradeRsp ur) {
		dismissDialog();
		Bundle b = new Bundle();
		b.putSerializable("upgradeRsp", ur);
		openSubPage(SettingWindow.PAGE_UPGRADE, b);
	}
	/**
	 * Rebuilding through the handler keeps buildItems on the main thread even when refresh is
	 * requested elsewhere.
	 */
	@Override
	public void onViewRefresh() {
		super.onViewRefresh();
		uiHandler.sendEmptyMessage(MSG_REFRESH_ITEMS);
	}
	/**
	 * Safe to call repeatedly: each row is created and added only while its field is null, so rows
	 * are added once, in this order. Later calls refresh the user info view and re-read the image
	 * and night-mode switch states. The ids set here are the cases in onClick and onSwitchChanged.
	 */
	void buildItems() {

		if (null == userInfoView)
		{

			userInfoView = new UserInfoView(getContext());
			userInfoView.setClickable(true);
			userInfoView.setId(19);
			userInfoView.setFocusable(true);
			userInfoView.setOnClickListener(this);
			this.addView(userInfoView);
		}
		userInfoView.refresh();

		if (textSizeItem == null) {
			textSizeItem = new SettingSwitch(
					getContext(), 100,
					itemMode);
			textSizeItem.setId(50);
			textSizeItem.setOnClickListener(this);
			textSizeItem.setTitle(
					ResourceUtils.getString(SettingRes.string.text_size));
			// Adds a top margin above the text-size row, as otherSettingsItem does further down.
			textSizeItem.setItemMargins(0, ResourceUtils
					.getDimensionPixelSize(SettingRes.dimen.item_group_margin_top), 0, 0);
			addView(textSizeItem);
		}

		if (loadImageItem == null) {
			loadImageItem = new SettingSwitch(
					getContext(), 101,
					itemMode);
			loadImageItem.setId(26);
			loadImageItem.setOnClickListener(this);
			loadImageItem.setSwitch(true, this);
			loadImageItem.setTitle(
					ResourceUtils.getString(SettingRes.string.load_image));
			addView(loadImageItem);
		}

		// Checked means image loading is not restricted. This is re-read on every build, not only
		// at creation.
		loadImageItem.setChecked(!AppSettings.getInstance().isImageLoadRestricted());

		if (nightModeItem == null) {
			nightModeItem = new SettingSwitch(
					getContext(), 102,
					itemMode);
			nightModeItem.setId(49);
			nightModeItem.setOnClickListener(this);
			nightModeItem.setSwitch(true, this);
			nightModeItem.setTitle(
					ResourceUtils.getString(SettingRes.string.night_mode));
			addView(nightModeItem);
		}
		// Re-read on every build so the switch follows skin changes made through the dialog or
		// elsewhere.
		int curMode = SkinManager.getInstance().isNightMode()?1:0;
		nightModeItem.setChecked(curMode == 1);

		if (clearDataItem == null) {
			clearDataItem = new SettingSwitch(
					getContext(), 100,
					itemMode);
			clearDataItem.setId(4);
			clearDataItem.setOnClickListener(this);
			clearDataItem.setTitle(
					ResourceUtils
							.getString(SettingRes.string.clear_data));
			addView(clearDataItem);
		}

		if (privacyItem == null) {
			privacyItem = new SettingSwitch(
					getContext(), 101,
					itemMode);
			privacyItem.setId(31);
			privacyItem.setTitle(
					ResourceUtils.getString(SettingRes.string.privacy_protocol));
			privacyItem.setOnClickListener(this);
			addView(privacyItem);
		}

		if (checkUpdateItem == null) {
			checkUpdateItem = new SettingSwitch(
					getContext(), 102,
					itemMode);
			checkUpdateItem.setId(10);
			checkUpdateItem.setOnClickListener(this);
			checkUpdateItem.setTitle(
					ResourceUtils.getString(SettingRes.string.check_update));
			addView(checkUpdateItem);
		}
		if (otherSettingsItem == null) {
			otherSettingsItem = new SettingSwitch(
					getContext(), 100,
					itemMode);
			otherSettingsItem.setId(51);
			otherSettingsItem.setOnClickListener(this);
			otherSettingsItem.setTitle(
					ResourceUtils
							.getString(SettingRes.string.other_settings)
							+ ResourceUtils
									.getString(SettingRes.string.other_settings_hint));

			otherSettingsItem.setItemMargins(0, ResourceUtils
					.getDimensionPixelSize(SettingRes.dimen.item_group_margin_top), 0, 0);
			addView(otherSettingsItem);
		}


	}
	/**
	 * Does not clear the field itself; the dismiss listener set in showWaitDialog does that.
	 */
	public void dismissDialog() {

		if (waitDialog != null) {
			waitDialog.hide();
			waitDialog.dismiss();
		}

	}

	/**
	 * Creates a new dialog on each call and replaces the field. The dialog is cancelable, so it
	 * can be closed without a result arriving.
	 */
	public void showWaitDialog() {
		waitDialog = new TipsDialog(getContext());
		waitDialog.setContent(null,
				ResourceUtils
						.getString(SettingRes.string.checking_update));
		waitDialog.setCancelable(true);
		new ButtonView(getContext())
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (waitDialog != null) {
							waitDialog.hide();
							waitDialog.dismiss();
						}
					}
				});

		// Clears the field only if it still refers to this dialog, so dismissing an older dialog
		// cannot null a newer one.
		waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (waitDialog == dialog) {
					waitDialog = null;
				}
			}
		});
		waitDialog.show();
	}

	/**
	 * Debounce: clicks within 300 ms of the last accepted click are dropped without updating the
	 * time. For example, with the last accepted click at 1000, a click at 1200 (200 ms) is ignored
	 * and a click at 1400 (400 ms) is accepted.
	 */
	@Override
	public void onClick(View view) {

		long curTime = System.currentTimeMillis();
		if (curTime - lastClickTime > 300) {
			lastClickTime = curTime;
		} else {
			return;
		}
		switch (view.getId()) {

		case 31: {
			StatManager.getInstance().addUserAction(378);
			StatManager.getInstance().userBehavior("N72");
			String privateUrl = ResourceUtils
					.getString(SettingRes.string.privacy_protocol_url);
			new OpenRequest(
					privateUrl).setOpenType(1).setSource((byte) 13).load();
		}
			break;

		// Clicking the row body for id 49 or 26 toggles that row's switch.
		case 49:
			nightModeItem.toggle();

			break;
		// The cast requires the view's context to be an Activity. The bundle carries the resource
		// key and info-page type for window 106.
		case 19:
			if (functionWindowEntry != null) {
				Bundle bundle = new Bundle();
				bundle.putInt(ResourceUtils.getString(SettingRes.string.info_bundle_key), ResourceUtils.getInteger(SettingRes.integer.info_page_type));
				functionWindowEntry.startWindow(106, (Activity) this.getContext(), bundle);
			}
			break;
		case 26:
			loadImageItem.toggle();
			break;
		// Opens the user-experience URL with the same open type (1) and source (13) as the privacy
		// link.
		case 52:
			StatManager.getInstance().addUserAction(382);
			String privateUrl = ResourceUtils
					.getString(SettingRes.string.user_experience_url);
			new OpenRequest(
					privateUrl).setOpenType(1).setSource((byte) 13).load();
			break;
		case 4:
			clearAllData();
			break;
		// The result comes back later through onUpdateFound, onNoUpdate or onUpdateFailed, which
		// post to uiHandler.
		case 10:
			showWaitDialog();
			UpgradeManager.getInstance().startManualUpdate();
			UpgradeManager.getInstance().setListener(this);
			StatManager.getInstance().userBehavior("N71");
			break;
		case 50: {
			// The text size page is opened with enterFromSetting set to true. The other settings
			// window clears it.
			SkinManager.getInstance().enterFromSetting = true;
			openSubPage(SettingWindow.PAGE_FONT_SIZE, null);
		}
			break;
		// Clears enterFromSetting before opening window 140.
		case 51:
			SkinManager.getInstance().enterFromSetting = false;
			FunctionWindowManager.getInstance().openWindow(140);
			break;

		default:
			break;
		}
	}

	/**
	 * Removes all four registrations, including the upgrade listener if a manual check is still
	 * waiting for its result.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		SettingManager.getInstance().removeListener((SettingManager.RefreshListener) this);
		AccountManager.getInstance().removeLoginListener((AccountManager.LoginListener) this);
		AccountManager.getInstance().removeDataListener((AccountManager.AccountDataListener) this);

		UpgradeManager.getInstance().removeListener((UpgradeManager.UpdateListener) this);
	}

	/**
	 * A failed or successful login both rebuild the rows, so the user info view refreshes.
	 */
	@Override
	public void onLoginFailed(int iReason, String sReason) {
		uiHandler.sendEmptyMessage(MSG_REFRESH_ITEMS);
	}

	@Override
	public void onLoginSuccess() {
		uiHandler.sendEmptyMessage(MSG_REFRESH_ITEMS);
	}

	/**
	 * Re-syncs the image switch when focus returns, so a change to the restriction made while the
	 * page lacked focus is shown.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (loadImageItem != null && hasFocus) {
			loadImageItem.setChecked(!AppSettings.getInstance().isImageLoadRestricted());
		}
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Rebuilds after the skin changes so the rows, including the night-mode switch, match the new
	 * skin.
	 */
	@Override
	public void switchSkin() {
		super.switchSkin();
		uiHandler.sendEmptyMessage(MSG_REFRESH_ITEMS);
	}

}
