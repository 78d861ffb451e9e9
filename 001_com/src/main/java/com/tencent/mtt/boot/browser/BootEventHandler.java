/*
 * Reacts to browser lifecycle events by posting start-up and upkeep work onto the handlers and
 * executors it reaches through singletons. Start-up runs in two waves. First, initDeferred,
 * guarded by the loaded flag, builds a BootLoader for the request manager and the engine. Second,
 * initAfterIdle runs once the calling thread's message queue goes idle after onStart registered
 * this handler, and builds a larger BootLoader with foreground loaders and background tasks.
 * Pause, resume and new-intent events each post small flushes, and every BootLoader created here
 * reports back through onLoaded.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.BrowserConfig;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatWorker;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.LogUploadHelper;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.boot.startup.WupRequestScheduler;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.desktop.FrequentVisitActvity;
import com.tencent.mtt.browser.desktop.FrequentVisitManager;
import com.tencent.mtt.browser.download.DownloadManager.DownloadManagerLoader;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.engine.messages.EngineMessages;
import com.tencent.mtt.browser.file.FileModuleManager;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.homepage.data.HomePageManager;
import com.tencent.mtt.browser.hotword.HotwordManager;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.module.ModuleManager;
import com.tencent.mtt.browser.notification.NotificationCenter;
import com.tencent.mtt.browser.push.registry.PushRegistry;
import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.setting.defaultbrowser.DefaultBrowserPrompt;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.PushSettings;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.shortcut.ShortcutHelper;
import com.tencent.mtt.browser.shortcut.ShortcutManager;
import com.tencent.mtt.browser.x5.service.X5ServiceManager;
import com.tencent.mtt.external.beacon.BeaconReporter;
import com.tencent.mtt.external.feature.ExternalFeatureManager;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.novel.inhost.INovelAccessPoint;
import com.tencent.mtt.external.novel.inhost.NovelAccessManager;
import com.tencent.mtt.external.page.view.ExternalPageView;
import com.tencent.mtt.external.rqd.RQDManager;

import org.json.JSONObject;

public class BootEventHandler implements MessageQueue.IdleHandler, BootLoader.LoadCallback, BootEventListener {

	/**
	 * Set once by initDeferred under the instance lock; after that, onStart's IO task runs
	 * initIoTasks instead of initDeferred.
	 */
	boolean loaded = false;
	
	@Override
	public void onInit() {
		// All four run inline on the caller's thread; the two settings singletons are created
		// before the home page data is initialized and modules are preloaded.
		AppSettings.getInstance();
		SettingManager.getInstance();
		HomePageManager.init();
		ModuleManager.getInstance().preloadModules();
	}
	
	@Override
	public void onTrimMemory(int level) {
		// For these four trim levels the deferred start-up is posted rather than run here; if it
		// already ran, initDeferred returns at once because loaded is set.
		if (level == 6 || level == 4 || level == 2 || level == 3) {
			AppEnv.getInstance().post(new Runnable() {

				@Override
				public void run() {
					initDeferred();					
				}
				
			});
		}
	}
	@Override
	public void onActivityResume(final Activity activity) {
		// Two hops: the boot manager's handler first resets the engine's menu state when the menu
		// is still showing, then posts history persistence and shortcut refresh onto the app
		// environment's queue.
		BrowserBootManager.getInstance().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (BrowserMenu.isShowing()) {
					BrowserEngine2.getInstance().setMenuState(false);
				}
				AppEnv.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						HistoryManager.getOrCreateInstance().persistPending(true);
						FrequentVisitManager.obtainInstance().refreshShortcuts();
					}
				});
			}
		});
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Only intents recognised as novel intents cancel recovery, and the cancel is skipped when
		// no access point is returned.
		if (NovelIntentChecker.isNovelIntent(intent)) {
            INovelAccessPoint npoint = NovelAccessManager.getInstance().getAccessPoint();
            if (npoint != null) {
                    npoint.cancelRecover();
            }
		}
		// Pending push messages are flushed on every new intent, posted rather than run inline.
		AppEnv.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				IntentRouter.flushPendingPushMessages();
			}
		});
	}
	
	/**
	 * Called by each BootLoader after every loader it reaches, even one that threw; nothing is
	 * done with it here.
	 */
	@Override
	public void onLoaded(AppLifecycleListener loader) {
		
	}
	

	
	@Override
	public void onStart(boolean isIntenalStart) {
		
		// The launch flag is consumed once: it is cleared before the current window's external
		// page, if any, is activated, so later starts skip this branch.
		if (BrowserBootManager.getInstance().isLaunchFlagSet()) {
			BrowserBootManager.getInstance().setLaunchFlag(false);
			MainFrame frame = TabWindowManager.getInstance().getCurrentWindow();
			if (frame != null) {
				ExternalPageView exPage = frame.getExternalPage();
				if (exPage != null) {
					exPage.active();
				}
			}
		}
		
		
		// Only internal starts try to install the launcher shortcut.
		if (isIntenalStart) {
			ShortcutManager.installLauncherShortcutOnce();
		}
		StatCollector.getInstance().flush();
		
		// On the IO executor the first start runs initDeferred, and later starts refresh hot words
		// and request state instead. loaded is read here without the lock, so two close starts can
		// both reach initDeferred, which rechecks under the lock.
		BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {

			@Override
			public void run() {
				if (!loaded) {
					initDeferred();
				} else {
					initIoTasks();
				}
			}
			
		});

		BrowserEngine3.getInstance().flushState();
		
		// queueIdle returns false, so each registration fires once and is then removed; because
		// every onStart registers again, initAfterIdle is posted once per start.
		final MessageQueue queue = Looper.myQueue();
		queue.addIdleHandler(this);
		
		// Asks the engine handler to ensure a tab after a 5000 ms delay.
		BrowserEngine2.getInstance().getHandler().sendEmptyMessageDelayed(BrowserEngine2.MSG_ENSURE_TAB, 5000);
	}
	

	
	@Override
	public void onStop() {
		
	}
	
	@Override
	public void onBackground(int timeTick) {

		// Counterpart of onStart's launch branch: deactivates the current window's external page
		// when both exist; timeTick is not used.
		MainFrame frame = TabWindowManager.getInstance().getCurrentWindow();
		if (frame != null) {
			ExternalPageView exPage = frame.getExternalPage();
			if (exPage != null) {
				exPage.deactivate();
			}
		}
	}
	
	@Override
	public void onActivityPause(Activity activity) {
		// Like onActivityResume, this hops through the boot manager's handler to the app
		// environment's queue. There the daily report (skipped if the request manager is null),
		// account refresh, engine message flush and stats task run in that order.
		BrowserBootManager.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				AppEnv.getInstance().post(new Runnable() {

					@Override
					public void run() {
						WupRequestManager manager = WupRequestManager.getInstance();
						if (manager != null) {
							manager.reportDailyIfDue();
						}
						AccountManager.getInstance().refreshAccount();
						EngineMessages.getInstance().flushPendingQueue();
						scheduleStatsTask();
					}
					
				});
			}
			
		});
	}
	
	@Override
	public void onFocusChanged(boolean hasFocus) {
		
	}
	
	@Override
	public void onEnterBackground() {
		BrowserConfig.onEnterBackground();
	}
	
	@Override
	public void onExitBackground() {
		BrowserConfig.onExitBackground();
	}
	
	/**
	 * Runs at most once per handler: the check and the set of loaded happen together under the
	 * lock, so a second caller returns at once, while the loader itself is built outside the lock.
	 */
	void initDeferred() {
		synchronized (this) {
			if (this.loaded) return;
			this.loaded = true;
		}
		BootLoader loader = new BootLoader();
		loader.setListener(this);
		
        // The splash setting only decides the order. With splash on, the request manager loads
        // before the engine; otherwise the engine goes first. Both are always added.
        if (BrowserBootManager.getInstance().isSplashEnabled()) {
            loader.addLoader(WupRequestManager.getInstance());
            loader.addLoader(BrowserEngine3.getInstance());
        } else {
            loader.addLoader(BrowserEngine3.getInstance());
            loader.addLoader(WupRequestManager.getInstance());
        }
        
		// The loader runs its list when the app environment executes it, and stops early if the
		// browser is backgrounded by then.
		AppEnv.getInstance().post(loader);
	}
	
	/**
	 * Any Throwable escaping this method is swallowed by the runnable in queueIdle, so a failure
	 * here ends the rest of the second wave silently.
	 */
	void initAfterIdle() {
		
		//关闭Beacon的上报
		BeaconReporter.getInstance().setUploadEnabled(false);
		AccountManager.getSharedInstance().addListener(SettingManager.getInstance());

		BootLoader loader = new BootLoader();
		loader.setListener(this);
		loader.addBackgroundTask(HomePageManager.getLoadTask());
		loader.addBackgroundTask(StatWorker.getInstance());
		loader.addBackgroundTask(PushTipsManager.getInstance());
		// Each anonymous loader is a new object, so addLoader's duplicate check never drops it
		// even when this method runs again.
		loader.addLoader(new AppLifecycleListener() {
			@Override
			public void load() {
				IntentRouter.flushPendingPushMessages();
			}
		});
		loader.addLoader(QQMarketManager.getInstance());
		loader.addBackgroundTask(BrowserEngine3.getInstance().getTaskRunnable());
		loader.addBackgroundTask(RQDManager.getInstance());
		loader.addBackgroundTask(DownloadManagerLoader.getInstance());
		loader.addBackgroundTask(FileModuleManager.getInstance());
		loader.addBackgroundTask(X5ServiceManager.getInstance());
		loader.addBackgroundTask(CrashReporter.getInstance());
        loader.addBackgroundTask(StatCollector.getInstance());		
		loader.addBackgroundTask(ExternalFeatureManager.getInstance());
		
		// First-boot checks are queued only when splash is enabled.
		if (BrowserBootManager.getInstance().isSplashEnabled()) {
	        loader.addLoader(new AppLifecycleListener() {
				@Override
				public void load() {
		            FrequentVisitActvity.checkSettingOnFirstBoot();
		            NotificationCenter.checkOnFirstBoot();
				}
				
			});
		}
		
        // The desktop shortcut check is queued only when all four hold: not a pad, settings flag
        // false, no shortcut yet, and splash enabled.
        if (!DeviceUtils.isPad()) {
            if (!AppSettings.getInstance().getBoolean2("key_frequent_create_desktop_icon", false)) 
            {
                if (!ShortcutHelper.isShortcutCreated() && BrowserBootManager.getInstance().isSplashEnabled()) {
            		loader.addLoader(new AppLifecycleListener() {
        				@Override
        				public void load() {
        					ShortcutManager.isShortcutEnabled((String)null);
        				}
        			});
                }
            }
        }
        
		loader.addBackgroundTask(DefaultBrowserPrompt.getInstance());
		loader.addLoader(new AppLifecycleListener() {
			@Override
			public void load() {
				ShortcutManager.checkUcVideoShortcut();
			}
		});
		// Sends a JSON message with type qb_state and state boot through the push tips manager;
		// any exception, including one from JSONObject.put, is dropped.
		loader.addLoader(new AppLifecycleListener() {
			@Override
			public void load() {
				try {
					JSONObject msg = new JSONObject();
					msg.put("type", "qb_state");
					msg.put("state", "boot");
					PushTipsManager.getInstance().sendMessage(msg.toString(), true);
				} catch (Exception e) {
					
				}
			}
		});
		// The loader is only posted, so the background batch started next can run while loaders
		// are still pending; background tasks do not wait for loaders.
		AppEnv.getInstance().post(loader);
		loader.runBackgroundTasks();
		
		// The stats task and the log config reload run on every idle pass, regardless of how the
		// loaders fare.
		this.scheduleStatsTask();
		
		LogUploadHelper.reloadSavedConfig();
	}
	
	/**
	 * Runs on the IO executor for starts after the first; the request manager is initialized
	 * before the scheduler's after-splash flush.
	 */
	void initIoTasks() {
		HotwordManager.getInstance().refresh();
		WupRequestManager.getInstance().init();
		WupRequestScheduler.getInstance().flushAfterSplash();
	}
	
	@Override
	public boolean queueIdle() {
		AppEnv.getInstance().post(new Runnable() {
			@Override
			public void run() {
				try {
					initAfterIdle();
				} catch (Throwable e) {
				}
			}
		});
		return false;
	}
	/**
	 * Posted, not inline. When the stored badge is non-zero it is set to 0 and a stat event is
	 * recorded, so the event fires once per non-zero badge. Exceptions are dropped. Called from
	 * initAfterIdle and from each activity pause.
	 */
	void scheduleStatsTask() {
		AppEnv.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					PushRegistry.register(AppContext.getContext(), 0);
					if (PushSettings.getInstance().getPushBadge() != 0) {
						PushSettings.getInstance().setPushBadge(0);
						StatManager.getInstance().recordEvent("BKN2");
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
