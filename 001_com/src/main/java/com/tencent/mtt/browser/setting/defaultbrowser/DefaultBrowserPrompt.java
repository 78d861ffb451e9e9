/*
 * Runs at boot as a lifecycle listener to decide when to offer the default-browser dialog and a
 * one-time pad/phone switch tip. load first resets a stale skin. On launch type 4, opened by a
 * VIEW intent with no default browser set and more than two choices, it calls
 * checkDefaultBrowserPrompt. Otherwise, if this browser is not the default, it calls
 * updateVisitRecord 10 s later. The prompt schedule lives in AppSettings: visit_time is the
 * earliest moment the next visit counts, visit_day counts visit days, and show_day (default 3) and
 * dimiss_day (default 7) set the thresholds.
 */
package com.tencent.mtt.browser.setting.defaultbrowser;

import MTT.TipsMsg;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.layer.FileListManager;
import com.tencent.mtt.browser.layer.TabContainer;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mttkankan.R;

import java.util.Calendar;

public class DefaultBrowserPrompt implements AppLifecycleListener {
	private static DefaultBrowserPrompt instance;

	private DefaultBrowserPrompt() {
	}

	public static DefaultBrowserPrompt getInstance() {
		if (instance == null) {
			instance = new DefaultBrowserPrompt();
		}

		return instance;
	}

    /**
     * Runs once: key_can_show_switch is cleared whether or not a tip was added.
     */
    static void showSwitchTips() {
        BrowserEngine2.getInstance();
        if (AppSettings.getInstance().getBoolean("key_can_show_switch",true))
        {
            TipsMsg msg = new TipsMsg();
            msg.title = ResourceUtils.getString(R.string.menu_setting);
            msg.type = 1;
            msg.url = "qb://setting/switchpad";

            // Shorter screen side in dp, px*160/dpi; e.g. 1600 px at 320 dpi is 800 (pad tip if
            // isPad), and 1080 px at 480 dpi is 360 (no tip). The phone tip needs 590 to 700 on a
            // non-pad.
            int dpi = Math.min(DeviceUtils.getScreenWidth(),DeviceUtils.getScreenHeight())*160/DeviceUtils.getDensityDpi();
            if (dpi > 700 && DeviceUtils.isPad()) {
                msg.content = ResourceUtils.getString(R.string.setting_switch_pad_push_tips_content);
                BrowserEngine3.getInstance().getTipsManager().addTips(0, 0, 0L, msg);
            } else if (dpi <= 700 && dpi >= 590 && !DeviceUtils.isPad()) {
                msg.content = ResourceUtils.getString(R.string.setting_switch_phone_push_tips_content);
                BrowserEngine3.getInstance().getTipsManager().addTips(0, 0, 0L, msg);
            }
            AppSettings.getInstance().setCanShowSwitch(false);
        }
    }
	
	/**
	 * Start of today plus the given number of days.
	 * 
	 * day: days from today;
	 */
	long getDayStartMillis(int day) {
		// Example: day 7 gives local midnight today plus 7*86400000 ms.
		Calendar dayBegin = Calendar.getInstance();
		dayBegin.setTimeInMillis(System.currentTimeMillis());
		dayBegin.set(Calendar.HOUR_OF_DAY, 0);
		dayBegin.set(Calendar.MINUTE, 0);
		dayBegin.set(Calendar.SECOND, 0);
		dayBegin.set(Calendar.MILLISECOND, 0);
		return dayBegin.getTimeInMillis() + 86400000L * day;
	}

	void clearOldSkin() {
		final String skinNamePrev = AppSettings.getInstance().getString(
				"key_skin_name_530_835", "lsjd");
		// When the stored skin name is anything but the default, the skin is reset on the UI
		// thread and the default is stored back, so this fires once.
		if (!TextUtils.isEmpty(skinNamePrev) && !skinNamePrev.equals("lsjd")) {
			BrowserExecutorSupplier.postTaskToUIThrerad(new BrowserExecutorSupplier.BackgroundRunable() {

				@Override
				public void doRun() {
					FileListManager.getInstance().resetSkin();
				}

			});
			AppSettings.getInstance().setString("key_skin_name_530_835", "lsjd");
		}
	}

    void checkDefaultBrowserPrompt() {
		boolean showed = AppSettings.getInstance().getBoolean(
				"key_default_browser_has_ever_showed", false);
		// The first time: show the dialog after 5 s, then hold off further counting until midnight
		// dimiss_day days ahead, with the visit count reset.
		if (!showed) { // 从来没有弹出过设置默认浏览器菜单，首次弹出设置默认浏览器界面
			new Handler(Looper.getMainLooper())
			.postDelayed(new Runnable() {

				@Override
				public void run() {
					FileListManager.getInstance().showDefaultBrowserDialog();
				}

			}, 5000);

			
			long visitTime = getDayStartMillis(AppSettings.getInstance().getInt(
					"key_default_browser_dimiss_day",
					7));
			AppSettings.getInstance().setLong(
					"key_default_browser_visit_time", visitTime);
			AppSettings.getInstance().setInt(
					"key_default_browser_visit_day", 0);
			AppSettings.getInstance()
			.markDefaultBrowserShowed();

		} else {
			updateVisitRecord(); // 已经弹出过的，更新一下记录
		}
	}

    /**
     * 已经弹出过的，更新一下记录
     */
    public void updateVisitRecord() {
		long now = System.currentTimeMillis();
		long visitTime = AppSettings.getInstance().getLong(
				"key_default_browser_visit_time", 0L);
		int visitDay = AppSettings.getInstance().getInt(
				"key_default_browser_visit_day", 0);
		int showDay = AppSettings.getInstance().getInt(
				"key_default_browser_show_day",
				3);
		int dismissDay = AppSettings.getInstance().getInt(
				"key_default_browser_dimiss_day",
				7);
		// Visits before visit_time are ignored. Example: visit_time is today 00:00, and a visit at
		// 10:00 makes visitDay 1 and moves visit_time to tomorrow 00:00. Visits on the next two
		// days bring it to 3, which shows the dialog. A missed day makes the gap exceed 24 h and
		// the count restarts at 1.
		if (!BrowserEngine3.getInstance().isDefaultBrowser() && now >= visitTime) {
			if (now - visitTime > 86400000L) {
				visitDay = 1;
			} else {
				++visitDay;
			}
			// When the prompt is blocked (full-screen page), the count is kept and the check is
			// retried an hour later.
			if (visitDay >= showDay) {
				if (canShowPrompt()) {
					visitTime = getDayStartMillis(dismissDay);
					visitDay = 0;
					new Handler(Looper.getMainLooper()).postDelayed(
							new Runnable() {
								@Override
								public void run() {
                                    FileListManager.getInstance().showDefaultBrowserDialog();
								}
							}, 5000);

					AppSettings.getInstance().markDefaultBrowserShowed();
				} else {
					visitTime = nextRetryTime();
				}
			} else {
				visitTime = getDayStartMillis(1);
			}
			AppSettings.getInstance().setLong(
					"key_default_browser_visit_time", visitTime);
			AppSettings.getInstance().setInt(
					"key_default_browser_visit_day", visitDay);
		}
	}
	
	/**
	 * @return Time to retry, 1 hour later
	 */
	long nextRetryTime() {
		return System.currentTimeMillis() + 3600 * 1000;
	}
	
	/**
	 * Returns false only when the current tab's page is an X5WebView in full screen; any missing
	 * tab, window or page counts as showable.
	 */
	boolean canShowPrompt() {
		TabContainer tc = TabWindowManager.getInstance()
				.getTabContainer();
		if (tc != null) {
			if (tc.getCurrentWindow() != null) {
				WebPage wp = tc.getCurrentWindow().getWebPage();
				if (wp != null) {
					if (wp instanceof X5WebView) {
						if (((X5WebView) wp).isFullScreen())
							return false;
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public void load() {
		clearOldSkin();

        if (!DeviceUtils.skipDefaultBrowserCheck()) {
            // The first getInstance call here creates the chooser and runs its package query.
            if (BrowserBootManager.getInstance().getLaunchType() == 4) {
                if (FunctionWindowManager.getInstance().getMainActivity() == null) {
                    return;
                }
                Intent intent = FunctionWindowManager.getInstance()
                        .getMainActivity().getIntent();
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
                    if (TextUtils.isEmpty(BrowserEngine3.getInstance().getDefaultBrowserPackage())) {
                        if (DefaultBrowserChooser.getInstance().choiceCount > 2) {
                            checkDefaultBrowserPrompt();
                        }
                    }
                }
            } else if (!BrowserEngine3.getInstance().isDefaultBrowser()) {
                // load runs as a boot background task, on a thread without a looper.
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateVisitRecord();
                    }
                }, 10000);
            }
        }
        // Reached unless one of the two early returns above fires.
        showSwitchTips();
	}
	
}
