/*
 * Keeps the single current skin and the list of skin records, and carries skins through install,
 * switch and delete. At construction, loadSavedSkin picks the starting skin from the saved name.
 * Later, setSkin builds a replacement through createSkin, stores it in currentSkin, refreshes the
 * derived public flags, saves preferences and broadcasts the change, either directly or through a
 * posted UI task. Package copies and record deletions go as messages to SkinHandler on a
 * short-task looper, which calls installSkin or removes rows and files, then posts listener
 * callbacks back to the UI thread. skinRecords is filled lazily by one database query that
 * loadSkinRecords subscribes to, and most lookups call it first.
 */
package com.tencent.mtt.browser.setting.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.common.imagecache.core.datasource.DataSubscriber;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.threadpool.BrowserExecutorSupplier.BackgroundRunable;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.skin.DefaultSkin;
import com.tencent.mtt.base.skin.FileSkin;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.skin.Skin;
import com.tencent.mtt.base.resource.SkinUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.boot.function.FunctionManager;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.db.pub.SkinRecord;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BroadcastManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.setting.skin.SkinDao;
import com.tencent.mtt.browser.setting.skin.SkinListener;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reached only through getInstance; the private constructor runs init, so the saved skin is loaded
 * when the instance is first created.
 */
public final class SkinManager {
	/**
	 * Created on first use by getSkinDatabase.
	 */
	SkinDao skinDatabase;
	
	/**
	 * Set true as soon as the query is subscribed, so it does not mean skinRecords is filled;
	 * recordsLoaded says that.
	 */
	boolean recordsReady;
	boolean initialized = false;

	Context context;
	/**
	 * When true, loadSavedSkin, createSkin and createSkinFor all fall back to DefaultSkin.
	 * setSkinDisabled only sets the flag, so the current skin stays until the next switch.
	 */
	private boolean skinDisabled;
	/**
	 * Null only until loadSavedSkin runs in the constructor. After that no path here stores null:
	 * loadSavedSkin falls back to DefaultSkin, and setSkin returns before assigning a null skin.
	 * isDayMode and refreshSkinState dereference it without a check.
	 */
	Skin currentSkin = null;
	/**
	 * Created by ensureHandler on the first deleteSkin or downloadSkin call.
	 */
	Handler workHandler;
	/**
	 * Held for the whole of installSkin, so two package installs never interleave their rename and
	 * record writes.
	 */
	Object lock = new Object();
	/**
	 * Only read here, compared ignoring case in downloadSkin and installSkin; its value comes from
	 * callers through the public field.
	 */
	public String currentSkinId;
	/**
	 * Null until the query's onNewResult replaces it with the filtered list.
	 */
	List<SkinRecord> skinRecords;
	boolean recordsLoaded = false;
	/**
	 * Each listener is called once when records arrive, then the list is cleared.
	 */
	List<CompletionListener> completionListeners = new ArrayList<CompletionListener>();
	/**
	 * Held weakly, so a registered progress listener is not kept alive by this singleton.
	 */
	WeakReference<ProgressListener> progressListener = null;
	public boolean ready = false;
	/**
	 * Guarded by its own monitor. Every notifier copies the list under the lock and calls
	 * listeners outside it, so a listener can add or remove itself during a callback.
	 */
	final List<SkinListener> skinListeners = new ArrayList<SkinListener>();

	/**
	 * Derived by refreshSkinState after each skin change: true for types 2 and 3.
	 */
	public boolean wallpaperSkin;
	/**
	 * True only for type 2, the type that extracts the wallpaper_light package.
	 */
	public boolean lightWallpaper;
	/**
	 * Remembers the last path given to downloadSkin so the same path is refused until
	 * notifyLoadFailed clears it.
	 */
	public String lastFilePath;
	public String skinName;
	/** Set while the font and skin windows are opened from the settings page. */
	public boolean enterFromSetting = false;

	
	private SkinManager() {
		init(AppContext.getAppContext());
	}
	
	/**
	 * Requires strictly more than 1048576 bytes (1 MiB) free in the data directory.
	 */
	static boolean hasEnoughDataSpace() {
		return FileUtils.getDataFreeSpace(AppContext.getAppContext()) > 1048576L;
	}

	public static SkinManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Not synchronized; the handler is created lazily on the first deleteSkin or downloadSkin
	 * call.
	 */
	private void ensureHandler() {
		if (workHandler == null) {
			// Runs on the executor's short-task looper, so file copies and database deletes stay
			// off the caller's thread.
			workHandler = new SkinHandler(BrowserExecutorSupplier.getLooperForRunShortTime());
		}
	}

	/**
	 * Deletes the extracted dark, light and night packages when the app's version name differs
	 * from the stored one, so later extractSkin calls write fresh copies. The new version name is
	 * stored only after the deletes. Any exception skips the store too, so the check repeats at
	 * the next start.
	 */
	private void clearStaleWallpapers() {
		try {
			String savedVersionName = BootSettings.getInstance().getSkinDpsVer();
			PackageInfo pi = PackageUtils.getPackageInfo(DeviceUtils.getApkPath(), AppContext.getAppContext());
			String currentVersionName = pi.versionName;
			
			// TextUtils.equals counts two nulls as equal; a stored null against a real version
			// name counts as different, so the files are deleted.
			if (!TextUtils.equals(currentVersionName, savedVersionName)) {
				File f = new File(SkinUtils.getSkinDir(), "wallpaper_dark.apk");
				if (f.exists()) {
					f.delete();
				}
				f = new File(SkinUtils.getSkinDir(), "wallpaper_light.apk");
				if (f.exists()) {
					f.delete();
				}
				f = new File(SkinUtils.getSkinDir(), "night_mode.apk");
				if (f.exists()) {
					f.delete();
				}
				BootSettings.getInstance().setSkinDpsVer(currentVersionName);
			}
		} catch (Exception e) {
		}
	}

	private void loadSavedSkin() {
		// Must run before the extraction below, so that deleted packages are recreated rather than
		// reused.
		clearStaleWallpapers();
		
		String skinName = BootSettings.getInstance().getSkin();
		// "lsjd" is the name treated as the default skin here and in createSkin.
		boolean usingDefaultSkin = TextUtils.equals(skinName, "lsjd") || skinDisabled;
		boolean valid = !usingDefaultSkin;
		FileSkin skin = null;
		if (valid) {
			if (TextUtils.equals("night_mode", skinName)) {
				skin = new FileSkin(context, SkinUtils.getSkinApkPath(skinName));
				skin.setName("night_mode");
				skin.setType(1);
				valid = SkinUtils.extractSkin(context, "night_mode", true);
			} else {
				if (TextUtils.equals("wallpaper_custom", skinName)) {
					skin = new FileSkin(context, null);
					skin.setName("wallpaper_custom");
					// The custom wallpaper has no package path; its type comes from the stored
					// setting, 0 when unset.
					skin.setType(AppSettings.getInstance().getInt("key_skin_bg_type_6_0_0_1500", 0));
					valid = true;
				} else {
					skin = new FileSkin(context, SkinUtils.getSkinApkPath(skinName));
					valid = skin.isValid();
				}
				
				if (valid) {
					// Types 3 and 2 also need the shared wallpaper_dark or wallpaper_light package
					// extracted; if extraction fails, valid turns false and the default skin is
					// used.
					if (skin.getType() == 3) {
						valid = SkinUtils.extractSkin(context, "wallpaper_dark", false);
					} else if (skin.getType() == 2) {
						valid = SkinUtils.extractSkin(context, "wallpaper_light", false);
					}
				} else {
					skin = null;
				}
			}
		}
		
		// Any failed step ends in DefaultSkin. For example, a saved name whose package reports
		// isValid false leaves skin null, so DefaultSkin is chosen.
		currentSkin = (valid && skin != null) ? skin: new DefaultSkin(context);
		refreshSkinState();
	}

	/**
	 * Must follow every change of currentSkin, because the public fields it sets are cached copies
	 * read elsewhere.
	 */
	private void refreshSkinState() {
		skinName = getSkinName();
		wallpaperSkin = isWallpaperSkin();
		lightWallpaper = currentSkin.getType() == 2;
		// isDayMode is true for the night skin, so a type 1 skin stores false here.
		QBUIAppEngine.sIsDayMode = !isDayMode();
	}

	private void notifyCompletionListeners() {
		// Listeners run from a copy so they can register or unregister during onComplete; clearing
		// afterwards makes each registration fire at most once.
		ArrayList<CompletionListener> completionListenerList = new ArrayList<CompletionListener>(completionListeners);
		for (CompletionListener l : completionListenerList) {
			l.onComplete();
		}
		completionListeners.clear();
	}
    
	/**
	 * Linear search of the in-memory list. Because the query is asynchronous, an early call can
	 * return -1 even though the record is in the database.
	 */
	public int getSkinId(String skinname) {
		loadSkinRecords();
		if (recordsReady && skinRecords != null) {
			for (int i = 0; i < skinRecords.size(); i++) {
				SkinRecord r = skinRecords.get(i);
				if (TextUtils.equals(r.name, skinname)) {
					return r.skinId;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns null only for a null or empty name; every other failure yields DefaultSkin. Unlike
	 * loadSavedSkin, it passes true to every extractSkin call.
	 */
	Skin createSkin(String skinName, Bitmap bitmap) {
		Skin skin = null;
		
		if (!TextUtils.isEmpty(skinName)) {
			if (TextUtils.equals("lsjd", skinName) || skinDisabled) {
				skin = new DefaultSkin(context);
			} else if (TextUtils.equals("night_mode", skinName)) {
				skin = new FileSkin(context, SkinUtils.getSkinApkPath(skinName));
				((FileSkin) skin).setName("night_mode");
				((FileSkin) skin).setPath("");
				((FileSkin) skin).setType(1);
				boolean valid = SkinUtils.extractSkin(context, "night_mode", true);
				if (!valid) skin = new DefaultSkin(context);
			} else {
				boolean valid;
				if (TextUtils.equals("wallpaper_custom", skinName)) {
					skin = new FileSkin(context, null);
					((FileSkin) skin).setName("wallpaper_custom");
					// With a bitmap, the type is 2 when BitmapUtils reports a highlight wallpaper
					// and 3 otherwise. Without one, the type is read from the last saved
					// background type, 0 when unset.
					if (bitmap != null) {
						((FileSkin) skin).setType(BitmapUtils.isHighlightWallPaper(bitmap) ? 2 : 3);
					} else {
						((FileSkin) skin).setType(AppSettings.getInstance().getInt("key_last_skin_bg_type_6_0_0_1500", 0));
					}
					((FileSkin) skin).setBitmap(bitmap, false);
					valid = true;
				} else {
					skin = new FileSkin(context, SkinUtils.getSkinApkPath(skinName));
					valid = ((FileSkin) skin).isValid();
				}
				
				if (valid) {
					if (((FileSkin) skin).getType() == 3) {
						valid = SkinUtils.extractSkin(context, "wallpaper_dark", true);
					} else if (((FileSkin) skin).getType() == 2) {
						valid = SkinUtils.extractSkin(context, "wallpaper_light", true);
					}
				}
				
				if (!valid) {
					skin = new DefaultSkin(context);
				}
			}
		}
		
		return skin;
	}

	/**
	 * Returns the current skin unless it is a wallpaper skin and noWallpaper is false; in that
	 * case it returns a new DefaultSkin on each call.
	 */
	public Skin getCurrentSkinOrDefault(boolean noWallpaper) {
		if (noWallpaper || !isWallpaperSkin()) {
			return currentSkin;
		}
		
		return new DefaultSkin(context);
	}

	public Skin getCurrentSkin() {
		return currentSkin;
	}

	/**
	 * The query is subscribed only once. recordsReady is set when it is subscribed, even before
	 * onNewResult has filled skinRecords, and cleared again if the query fails.
	 */
	void loadSkinRecords() {
        // Not synchronized, though callers include the UI thread and the SkinHandler thread
        // (installSkin via getRecordCount and findSkinRecord).
        if (recordsReady != true) {
            recordsReady = true;
            try {
            
                getSkinDatabase().queryRecords().subscribe(new DataSubscriber<List<SkinRecord>>() {
        			@Override
        			protected void onNewResult(DataSource<List<SkinRecord>> dataSource) {
        				List<SkinRecord> records = dataSource.getResult();
        				ArrayList<SkinRecord> validRecords = new ArrayList<SkinRecord>();
        				ArrayList<SkinRecord> updateRecordList = new ArrayList<SkinRecord>();
        				
        				for (SkinRecord r : records) {
        					if (r == null) {
        						continue;
        					}
        					
        					// Records below order 11 are outdated, except the built-in skins
        					if (r.order < 11 && !TextUtils.equals(r.name, "lsjd") && !TextUtils.equals(r.name, "night_mode")) {
        						updateRecordList.add(r);
        					} else {
        						validRecords.add(r);
        					}
        				}
        				
        				// The whole list is replaced, so entries added earlier through
        				// addSkinRecord or installSkin are replaced by the database result.
        				skinRecords = validRecords;
        				recordsLoaded = true;
        				// Completion listeners run before the outdated records are queued for
        				// deletion. Those records were never placed in skinRecords, so the later
        				// SkinHandler removal finds nothing to remove, and its listeners receive
        				// id -1.
        				notifyCompletionListeners();
        				if (updateRecordList.size() > 0) {
        					for (SkinRecord r : updateRecordList) {
        						deleteSkin(r);
        					}
        				}
        			}
        			
        			@Override
        			protected void onFailure(DataSource<List<SkinRecord>> dataSource) {
        				// Clearing the flag lets the next lookup subscribe to the query again.
        				recordsReady = false;
        			}
                });
                
            } catch (Exception e) {
                recordsReady = false;
            }
        }
	}
	
	
	/**
	 * Does nothing when no listener is set or it has been collected.
	 */
	public void notifyProgress(int progress) {
		if (progressListener != null) {
			ProgressListener l = progressListener.get();
			if (l != null)
				l.onProgress(progress);
		}
	}

	/**
	 * Applies and saves the skin through applySkinByName before telling listeners, so their
	 * onSkinChanged sees the new current skin.
	 */
	void onSkinApplied(int id, String name) {
		applySkinByName(name);
		ArrayList<SkinListener> list;
		synchronized (skinListeners) {
			list = new ArrayList<SkinListener>(skinListeners);
		}
		for (SkinListener listener : list) {
			listener.onSkinChanged(name);
		}
	}

    /**
     * installSkin passes whether a record already existed: replaced skins get onSkinUpdated, new
     * ones onSkinApplied.
     */
    void dispatchSkinEvent(int type, String name, boolean replaced) {
		ArrayList<SkinListener> list;
		synchronized (skinListeners) {
			list = new ArrayList<SkinListener>(skinListeners);
		}
		for (SkinListener listener : list) {
			if (replaced) {
				listener.onSkinUpdated(type, name);
			} else {
				listener.onSkinApplied(type, name);
			}
		}
	}


	/**
	 * Guarded by initialized, so only the constructor's call does any work; later calls with
	 * another context are ignored.
	 */
	public void init(Context ctx) {
		if (!initialized) {
			context = ctx;
			loadSavedSkin();
			
			// Only processes that do not send the switch broadcast in broadcastSkinSwitch register
			// to receive it. On receipt they call setSkin without saving, and the dispatch is
			// posted to the UI thread.
			if (!ThreadUtils.isQQBrowserProcess(AppContext.getAppContext())) {
				BroadcastManager.getInstance().register(ctx);
				BroadcastListener l = new BroadcastListener() {
					
					@Override
					public void onBroadcastReceiver(Intent intent) {
						if (TextUtils.equals(intent.getAction(), "com.tencent.mtt.action.siwtch_skin")) {
							String name = intent.getStringExtra("skin_name");
							SkinManager.getInstance().setSkin(name, null, false, false);
						}
					}
				};
				BroadcastManager.getInstance().addListener(l);
			}
			
			initialized = true;
		}
	}
	
	/**
	 * A null bitmap is ignored. The image is written on an IO thread while listeners are told at
	 * once; the posted setSkin keeps the bitmap, so createSkin picks type 2 or 3 from its
	 * brightness.
	 */
	public void setCustomWallpaper(final Bitmap bitmap) {
		if (bitmap != null) {
			saveWallpaperImage(bitmap);
			
			ArrayList<SkinListener> list;
			synchronized (skinListeners) {
				list = new ArrayList<SkinListener>(skinListeners);
			}
			for (SkinListener listener : list) {
				listener.onSkinChanged("wallpaper_custom");
			}
			
			BrowserExecutorSupplier.postTaskToUIThrerad(new BackgroundRunable() {
				@Override
				public void doRun() {
					setSkin("wallpaper_custom", bitmap, true, false);
				}
			});
		}
	}

	/**
	 * Duplicates are ignored. Unlike skinListeners, this list is not synchronized.
	 */
	public void addCompletionListener(CompletionListener completionListener) {
		if (!completionListeners.contains(completionListener)) {
			completionListeners.add(completionListener);
		}
	}

	/**
	 * The old reference is cleared first; passing null just unregisters.
	 */
	public void setProgressListener(ProgressListener listener) {
		if (progressListener != null) {
			progressListener.clear();
			progressListener = null;
		}
		
		if (listener != null) {
			progressListener = new WeakReference<ProgressListener>(listener);
		}
	}

	public interface CompletionListener {
		public void onComplete();
	}

	public interface ProgressListener {
		public void onProgress(int i);
	}

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addSkinListener(SkinListener skinListener) {
		if (skinListener != null) {
			synchronized (skinListeners) {
				if (!skinListeners.contains(skinListener))
					skinListeners.add(skinListener);
			}
		}
	}

	/**
	 * applySkin calls this only when isDayMode is false, so switching to the night skin leaves the
	 * previously saved name and type in place.
	 */
	void saveSkinPreference(String name, int type) {
		AppSettings.getInstance().setLastSkinName(name);
		AppSettings.getInstance().setLastSkinBgType(type);
	}


	public void onSkinNameChanged(String old, String newName) {
	}


	/**
	 * Runs on the SkinHandler thread under lock. It builds a skin from the package named fname; if
	 * the skin reports another name, the file is renamed to that name. Any failure deletes the
	 * package and reports it. It then updates or inserts the record and posts listener work to the
	 * UI thread.
	 */
	void installSkin(String fpath, String fname, boolean immediate) {
		synchronized (lock) {
			boolean valid = false;
			
			// createSkinFor returns null for a missing or invalid package, and DefaultSkin for
			// type 0 or when skins are disabled; that skin's name then decides the rename.
			Skin skin = createSkinFor(fname);
			valid = skin != null;
			
			if (valid) {
				String desiredName = skin.getName();
				if (!TextUtils.equals(fname, desiredName)) {
					File temp = new File(SkinUtils.getSkinApkPath(fname));
					File target = new File(SkinUtils.getSkinApkPath(desiredName));
					
					// The old target is removed first so the rename can take its place.
					if (target.exists()) {
						target.delete();
					}
					
					valid = temp.renameTo(target);
				}
			}
			
			if (!valid) {
				onLoadFailed(fname);
				notifyLoadFailed();
				return;
			}
			
			final String finalName = skin.getName();
			// An empty name ends the install quietly, with no failure notice.
			if (TextUtils.isEmpty(finalName)) {
				return;
			}
			
			// findSkinId asks the database directly rather than skinRecords; -1 means no row.
			int skinId = getSkinDatabase().findSkinId(finalName);
			boolean existing = skinId != -1;
			
			if (existing) {
				try {
					// findSkinRecord searches only the in-memory list, so before records load it
					// returns null and the database row is left unchanged.
					SkinRecord r = findSkinRecord(finalName);
					if (r != null) {
						r.rowId = skinId;
						r.type = 4;
						r.name = skin.getName();
						r.thumbPath = skin.getThumbPath();
						r.status = 1;
						getSkinDatabase().updateRecord(r);
					}
				} catch (IndexOutOfBoundsException e) {
				}
			} else {
				// The new record's order is the in-memory count; for example, with 12 records
				// loaded, the new one gets order 12.
				int order = getRecordCount();
				SkinRecord r = new SkinRecord(null, order, finalName, "/", skin.getFilePath(), 4, 0, "",
						"", 2, 11, new java.util.Date(), new Date(), "0", "0", "", "", "", 0, 0);
				getSkinDatabase().insertRecord(r);
				final SkinRecord addedRecord = r;
				BrowserExecutorSupplier.postTaskToUIThrerad(new BackgroundRunable() {
					@Override
					public void doRun() {
						// Added on the UI thread; skipped while the list is still null.
						if (skinRecords != null) {
							skinRecords.add(addedRecord);
						}
					}
				});
			}
			
			// For a new skin, skinId is -1, so listeners receive type -1.
			final int typeId = skinId;
			final boolean existingFinal = existing;
			final String skinName = finalName;
			BrowserExecutorSupplier.postTaskToUIThrerad(new BackgroundRunable() {
				@Override
				public void doRun() {
					dispatchSkinEvent(typeId, skinName, existingFinal);
					if (existingFinal) {
						// A replaced skin is reapplied only when its name matches currentSkinId,
						// ignoring case.
						if (!TextUtils.isEmpty(skinName) && skinName.equalsIgnoreCase(currentSkinId)) {
							onSkinApplied(typeId, skinName);
						}
					} else {
						// immediate comes from SkinTask.temporary. When it is false, listeners
						// hear onSkinInstalled and a preview toast is shown; when it is true, the
						// skin is applied at once.
						if (!immediate) {
							ArrayList<SkinListener> list;
							synchronized (skinListeners) {
								list = new ArrayList<SkinListener>(skinListeners);
							}
							for (SkinListener listener : list) {
								listener.onSkinInstalled(typeId, skinName);
							}
							TipsToast.show(ResourceUtils.getString(R.string.dl_qbs_preview_finish_note), Toast.LENGTH_SHORT);
						} else {
							onSkinApplied(typeId, skinName);
						}
					}
				}
			});
		}
	}

	public void applySkin(String skinName, boolean needSave) {
		// isDayMode is true for the night skin, so preferences are saved only for other skins. The
		// theme switch is skipped when no TabWindowManager exists yet.
		boolean isNightMode = isDayMode();
		if (!isNightMode) {
			saveSkinPreference(skinName, currentSkin.getType());
		}
		
		if (TabWindowManager.isCreated()) {
			TabWindowManager.getInstance().switchTheme(isNightMode, needSave);
		}
	}

	/**
	 * A null map records null name and url; any exception is swallowed.
	 */
	public void recordDownloadStat(Map<String, String> map) {
		try {
			String name = null;
			String url = null;
			if (map != null) {
				name = map.get("name");
				url = map.get("url");
			}
			long time = System.currentTimeMillis();
			AppSettings.getInstance().recordDownloadStat(time, name, url);
		} catch (Exception e) {
		}
	}

	/**
	 * Refuses null records and default-named skins. True means only that the delete message was
	 * queued; the work runs later on the handler thread.
	 */
	public boolean deleteSkin(SkinRecord skin) {
		boolean success = skin != null && !SkinUtils.isDefaultSkin(skin.name);
		if (success) {
			ensureHandler();
			if (workHandler != null) {
				Message msg = Message.obtain(workHandler, 1);
				msg.obj = skin;
				msg.sendToTarget();
			} else {
				success = false;
			}
		}
		
		return success;
	}

	/**
	 * Carries the paths to the handler thread; temporary becomes installSkin's immediate argument
	 * and also decides whether the source file is deleted.
	 */
	private static class SkinTask {
		public String sourcePath;
		public String targetPath;
		public String skinName;
		public boolean temporary;

		public SkinTask(String sourcePath2, String targetPath, String skinName, boolean installSkin) {
			this.sourcePath = sourcePath2;
			this.targetPath = targetPath;
			this.skinName = skinName;
			this.temporary = installSkin;
		}
	}

	/**
	 * Message 0 installs a skin package, 1 deletes a skin record, 2 removes the copied source package.
	 */
	private class SkinHandler extends Handler {
		public SkinHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				SkinTask task = (SkinTask) msg.obj;
				// Both file checks must pass and the copy must succeed; otherwise notifyLoadFailed
				// clears lastFilePath and tells listeners.
				if (SkinUtils.checkSourceFile(task.sourcePath) && SkinUtils.checkTargetFile(task.targetPath)) {
					if (!FileUtils.copyFile(task.sourcePath, task.targetPath)) {
						notifyLoadFailed();
						break;
					}
					installSkin(task.targetPath, task.skinName, task.temporary);
					// For non-temporary tasks, message 2 deletes the source package 3 seconds
					// later; temporary tasks keep it.
					if (!task.temporary) {
						sendMessageDelayed(obtainMessage(2, task), 3000L);
					}
					break;
				}
				notifyLoadFailed();
				break;
			}
			case 1: {
				final SkinRecord record = (SkinRecord) msg.obj;
				// The database row and package file are removed on the handler thread, while the
				// list update and listener calls are posted to the UI thread.
				getSkinDatabase().deleteRecord(record);
				if (!TextUtils.isEmpty(record.name)) {
					File apkFile = new File(SkinUtils.getSkinDir(), record.name + ".apk");
					if (apkFile.exists()) {
						apkFile.delete();
					}
				}
				BrowserExecutorSupplier.postTaskToUIThrerad(new BackgroundRunable() {
					@Override
					public void doRun() {
						// The id is looked up before the record leaves skinRecords, and both run
						// on the UI thread.
						final int id = getSkinId(record.name);
						skinRecords.remove(record);
						ArrayList<SkinListener> list;
						synchronized (skinListeners) {
							list = new ArrayList<SkinListener>(skinListeners);
						}
						for (SkinListener listener : list) {
							listener.onSkinRemoved(id, record.name);
						}
					}
				});
				DownloadManager dm;
				synchronized (BrowserEngine.getLock()) {
					dm = DownloadManager.getInstance();
				}
				// The download task found by the record's name is deleted as well.
				dm.deleteTask(dm.findTaskByFileName(record.name), true);
				break;
			}
			case 2: {
				SkinTask task = (SkinTask) msg.obj;
				File sourceFile = new File(task.sourcePath);
				if (sourceFile.exists()) {
					sourceFile.delete();
				}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Holder idiom: the instance is built on the first getInstance call, and JVM class
	 * initialization makes that happen once.
	 */
	private static class InstanceHolder {
		static final SkinManager instance = new SkinManager();
	}

	/**
	 * Returns false only for a null or empty name, leaving the current skin unchanged; a fallback
	 * to DefaultSkin still returns true.
	 */
	public boolean setSkin(final String name, final Bitmap bitmap, final boolean saveCurrent, final boolean immediate) {
		Skin skin = createSkin(name, bitmap);
		boolean result = skin != null;
		if (!result) {
			return false;
		}
		
		currentSkin = skin;
		refreshSkinState();

		if (saveCurrent) {
			// Saving resets dayModeState to UNSET, so isDayMode follows the new skin's type
			// instead of a forced TRUE.
			FunctionManager.getInstance().dayModeState = FunctionManager.DayModeState.UNSET;
			BootSettings.getInstance().setSkin(name);
			AppSettings.getInstance().setSkinBgType(currentSkin.getType());
		}

		int type = skin.getType();
		// Runs before the broadcast, so preferences and the tab theme switch are done before
		// listeners hear of the change.
		applySkin(name, saveCurrent);
		
		final int zIndex = type;
		final String skinName = name;
		
		// With immediate, listeners run on the calling thread; otherwise the dispatch is posted to
		// the UI thread.
		if (immediate) {
			broadcastSkinSwitch(zIndex, skinName);
		} else {
			BrowserExecutorSupplier.postTaskToUIThrerad(new BackgroundRunable() {
				@Override
				public void doRun() {
					broadcastSkinSwitch(zIndex, skinName);
				}
			});
		}
		
		if (type == 1) {
			StatManager.getInstance().userAction("N52");
		}
		
		return result;
	}

	public void restoreLastSkin() {
		// With nothing stored, "lsjd" loads the default skin.
		String lastSkinName = AppSettings.getInstance().getString("key_last_skin_name_600_1500", "lsjd");
		applySkinByName(lastSkinName);
	}

	/**
	 * For example, filePath "blue.qbs" gives fname "blue", source dir/blue.qbs and the target from
	 * getSkinApkPath("blue"). The same path twice in a row returns false. lastFilePath is set
	 * before the space check, so a space failure also blocks that path until notifyLoadFailed
	 * clears it.
	 */
	public boolean downloadSkin(String dir, final String filePath, final String skinName, final boolean temporary) {
		boolean availbleTaskPosted = true;
		
		if (!TextUtils.isEmpty(filePath)) {
			String fname = filePath;
			if (fname.equals(lastFilePath)) {
				return false;
			}
			
			if (fname.endsWith(".qbs")) {
				fname = fname.substring(0, fname.length() - 4);
			}
			
			lastFilePath = filePath;
			// The download-started event fires only when skinName matches currentSkinId, ignoring
			// case.
			if (!TextUtils.isEmpty(skinName) && skinName.equalsIgnoreCase(currentSkinId)) {
				ArrayList<SkinListener> list;
				synchronized (skinListeners) {
					list = new ArrayList<SkinListener>(skinListeners);
				}
				for (SkinListener listener : list) {
					listener.onSkinDownloadStarted(skinName);
				}
			}
			
			if (!hasEnoughDataSpace()) {
				TipsToast.show(ResourceUtils.getString(R.string.dl_qbs_data_dir_no_space), Toast.LENGTH_SHORT);
				return false;
			}

			String sourcePath = dir + File.separator + fname + ".qbs";
			String targetPath = SkinUtils.getSkinApkPath(fname);
			ensureHandler();
			
			if (workHandler != null) {
				Message msg = Message.obtain(workHandler, 0);
				SkinTask task = new SkinTask(sourcePath, targetPath, fname, temporary);
				msg.obj = task;
				msg.sendToTarget();
			} else {
				availbleTaskPosted = false;
			}
		} else {
			availbleTaskPosted = false;
		}

		return availbleTaskPosted;
	}

	/**
	 * Null for an empty name or an invalid package; DefaultSkin for type 0 or when skins are
	 * disabled.
	 */
	Skin createSkinFor(String name) {
		Skin skin = null;
		if (!TextUtils.isEmpty(name)) {
			FileSkin fileSkin = new FileSkin(context, SkinUtils.getSkinApkPath(name));
			if (fileSkin.isValid()) {
				skin = fileSkin;
				if (fileSkin.getType() == 0 || skinDisabled) {
					skin = new DefaultSkin(context);
				}
			}
		}
		return skin;
	}

	/**
	 * Refreshes setting styles and dispatches through SkinEventHub. Only in the sending process
	 * does it also send the system broadcast that other processes receive in init; send errors are
	 * swallowed.
	 */
	void broadcastSkinSwitch(final int type, final String name) {
		SettingItemStyle.getInstance().refresh();
		SkinEventHub.getInstance().dispatchSkinApplied(type, name);

		if (ThreadUtils.isQQBrowserProcess(AppContext.getAppContext())) {
			Intent intent = new Intent("com.tencent.mtt.action.siwtch_skin");
			intent.putExtra("skin_name", name);
			try {
				AppContext.getAppContext().sendBroadcast(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Written on an IO thread. OutOfMemoryError is reported to CrashReporter; other exceptions are
	 * not caught here.
	 */
	void saveWallpaperImage(Bitmap bitmap) {
		BrowserExecutorSupplier.postForIoTasks(new BackgroundRunable() {
			
			@Override
			public void doRun() {
				
				try {
					File wallpaperFile;
					wallpaperFile = new File(SkinUtils.getWallpaperCustomDir(), "theme_func_content_image_bkg_normal.png");
					FileUtils.saveImage(wallpaperFile, bitmap);
					
				} catch (OutOfMemoryError e) {

					CrashReporter.getInstance().report(e);

				}
			}
		});
	}

	public void removeCompletionListener(CompletionListener completionListener) {
		completionListeners.remove(completionListener);
	}

	public void removeSkinListener(SkinListener skinListener) {
		if (skinListener != null) {
			synchronized (skinListeners) {
				if (skinListeners.contains(skinListener))
					skinListeners.remove(skinListener);
				}
			}
		}

	/**
	 * Skips empty arguments or a missing thumbnail directory. A thumbnail at most 86400000 ms (24
	 * h) old is kept; for example, one written 25 hours ago is deleted and downloaded again.
	 */
	public void downloadThumbnail(String name, String url) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url))
			return;

		File thumnailDir = ConfigUtils2.getThumbnailDir();
		if (thumnailDir == null)
			return;

		File thumb = new File(thumnailDir, name);
		if (thumb.exists()) {
			long lm = thumb.lastModified();
			if (System.currentTimeMillis() - lm <= 86400000L) {
				return;
			}
			
			FileUtils.deleteQuietly(thumb);
		}

		DownloadTask task = new DownloadTask();
		task.url = url;
		task.silent = false;
		task.flags |= 0x20;
		task.wifiOnly = false;
		task.autoStart = true;
		task.fileFolder = thumnailDir.getAbsolutePath();
		task.fileName = name;
		
		DownloadManager dm;
		synchronized (BrowserEngine.getLock()) {
			dm = DownloadManager.getInstance();
		}
		
		dm.startDownloadTask(task);
	}

	/**
	 * Takes effect at the next createSkin or createSkinFor call; the current skin is not rebuilt.
	 */
	public void setSkinDisabled(boolean disabled) {
		skinDisabled = disabled;
	}

	public boolean isRecordsLoaded() {
		return recordsLoaded;
	}

	/**
	 * Empty names and names already in the loaded list return false; otherwise the record is
	 * inserted into the database, added to the list, and its thumbnail fetched.
	 */
	public boolean addSkinRecord(SkinRecord r) {
		loadSkinRecords();
		boolean success;
		
		if (TextUtils.isEmpty(r.name)) {
			success = false;
		} else {
			if (recordsReady && skinRecords != null) {
				for (SkinRecord record : skinRecords) {
					if (TextUtils.equals(r.name, record.name)) {
						success = false;
						return success;
					}
				}
			}
			
			success = true;
			getSkinDatabase().insertRecord(r);
			skinRecords.add(r);
			downloadThumbnail(r.name, r.url);
		}
		
		return success;
	}

	/**
	 * Returns "" for a null record or an empty filePath.
	 */
	public String getSkinFileName(SkinRecord r) {
		if (r == null || TextUtils.isEmpty(r.filePath)) {
			return "";
		}
		
		return FileUtils.getFileName(r.filePath);
	}

	/**
	 * Type 4 is the type installSkin writes for installed packages. The list is empty while
	 * records are not loaded.
	 */
	public List<String> getDownloadedSkinNames() {
		loadSkinRecords();
		ArrayList<String> names = new ArrayList<String>();
		if (skinRecords != null) {
			for (SkinRecord r : skinRecords) {
				if (r.type == 4 && !TextUtils.isEmpty(r.name)) {
					names.add(r.name);
				}
			}
		}

		return names;
	}
	
	public boolean applySkinByName(final String name) {
		return setSkin(name, null, true, false);
	}
	
	/**
	 * Collects type 5 records; empty while records are not loaded.
	 */
	public List<String> getPresetSkinNames() {
		loadSkinRecords();
		ArrayList<String> names = new ArrayList<String>();
		if (skinRecords != null) {
			for (SkinRecord r : skinRecords) {
				if (r.type == 5) {
					names.add(r.name);
				}
			}
		}
		return names;
	}

	/**
	 * Acts only when a record with this name exists. Listeners are told at once, and the delete
	 * itself is posted to the UI thread.
	 */
	public void deleteSkinByName(final String name) {
		// -1 also results when records have not loaded yet, so then nothing happens.
		final int id = getSkinId(name);
		if (id != -1) {
			if (!TextUtils.isEmpty(name)) {
				ArrayList<SkinListener> list;
				synchronized (skinListeners) {
					list = new ArrayList<SkinListener>(skinListeners);
				}
				for (SkinListener skinListener : list) {
					skinListener.onSkinChanged(name);
				}
			}

			BrowserExecutorSupplier.postTaskToUIThrerad(new BackgroundRunable() {
				
				@Override
				public void doRun() {
					deleteSkin(findSkinRecord(name));
				}
			});
		}
	}
	
	/**
	 * Only type 4 records count, matched by name; false while records are not loaded.
	 */
	public boolean containsInstalledSkin(SkinRecord skinRecord) {
		boolean exists;
		
		loadSkinRecords();
		if (skinRecord == null || skinRecords == null) {
			exists = false;
		} else {
			for (SkinRecord r : skinRecords) {
				if (r == null || r.type != 4) {
					continue;
				} else if (TextUtils.equals(r.name, skinRecord.name)) {
					exists = true;
					return exists;
				}
			}
			
			exists = false;
		}
		
		return exists;
	}
	
	/**
	 * Shows the failure toast with the name and deletes the package; file errors are ignored.
	 */
	void onLoadFailed(String name) {
		TipsToast.show(ResourceUtils.getString(R.string.dl_qbs_finish_loading_failed, new Object[]{name}), Toast.LENGTH_SHORT);
		try {
			FileUtils.delete(new File(SkinUtils.getSkinApkPath(name)));
		} catch (FileNotFoundException e) {
		} catch (IllegalArgumentException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * False when no skin is set; only type 0 counts as default.
	 */
	public boolean isDefaultSkin() {
		return currentSkin != null && currentSkin.getType() == 0;
	}

	public String getFileName(final String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return "";
		}

		return FileUtils.getFileName(filepath);
	}

	public boolean isWallpaperSkin() {
		return (currentSkin != null) && (currentSkin.getType() == 2 || currentSkin.getType() == 3);
	}

	SkinDao getSkinDatabase() {
		if (skinDatabase == null){
			skinDatabase = new SkinDao();
		}
		return skinDatabase;
	}

	/**
	 * Returns the part of the file name before the first underscore. A name without underscores
	 * comes back whole, and "_x" yields "" because split returns an empty first element.
	 */
	public String getSkinBaseName(String filepath) {
		String name;
		
		if (TextUtils.isEmpty(filepath)) {
			name = "";
		} else {
			name = FileUtils.getFileName(filepath);
			if (!TextUtils.isEmpty(name)) {
				String[] array = name.split("_");
				if (array.length > 0) {
					name = array[0];
				}
			}
		}
		
		return name;
	}

	/**
	 * -1 when no record matches; a key whose hash is -1 gives the same result.
	 */
	public int getSkinKeyHash(String name) {
		SkinRecord r = findSkinRecord(name);
		return r != null ? r.key.hashCode() : -1;
	}
	
	/**
	 * Clearing lastFilePath lets downloadSkin retry the same file. Listeners receive the id looked
	 * up from currentSkinId.
	 */
	void notifyLoadFailed() {
		lastFilePath = null;
		BrowserExecutorSupplier.postTaskToUIThrerad(new BackgroundRunable() {
			@Override
			public void doRun() {
				ArrayList<SkinListener> list;
				synchronized (skinListeners) {
					list = new ArrayList<SkinListener>(skinListeners);
				}
				for (SkinListener listener : list) {
					listener.onLoadFailed(getSkinId(currentSkinId), currentSkinId);
				}
				TipsToast.show(ResourceUtils.getString(R.string.dl_qbs_finish_loading_failed, new Object[]{""}), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Exact, case-sensitive name match; null before records load.
	 */
	public SkinRecord findSkinRecord(String name) {
		loadSkinRecords();
		if (recordsReady && (skinRecords != null) && (skinRecords.size() > 0)) {
			for (int i = 0; i < skinRecords.size(); i++) {
				SkinRecord r = skinRecords.get(i);
				if (r != null && !TextUtils.isEmpty(r.name) && r.name.equals(name)) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * 102 is 40% of 255: when isDayMode is true (the night skin), 102 is returned; otherwise 255,
	 * fully opaque.
	 */
	public int getAlphaValue() {
		if (isDayMode()) {
			return 102;
		} else {
			return 255;
		}
	}

	/**
	 * False for an empty name or while records are not loaded.
	 */
	public boolean hasSkinRecord(String name) {
		loadSkinRecords();
		boolean exists;
		if (!TextUtils.isEmpty(name) && recordsReady && skinRecords != null) {
			for (SkinRecord skinRecord : skinRecords) {
				if (TextUtils.equals(skinRecord.name, name)) {
					exists = true;
					return exists;
				}
			}
			
			exists = false;
		} else {
			exists = false;
		}
		return exists;
	}

	public Skin loadSkin(String name) {
		// Builds a skin without changing the current one, but extraction side effects in
		// createSkin still run.
		return (!TextUtils.isEmpty(name))? createSkin(name, null): null;
	}

	public boolean isDayMode() {
		// A forced TRUE state wins; otherwise only a type 1 skin gives true.
		switch (FunctionManager.getInstance().dayModeState) {
		case TRUE:
			return true;
		default:
			return currentSkin.getType() == 1;
		}
	}
	
	/** isDayMode() is true for the night skin (see refreshSkinState), so this is its plain name. */
	public boolean isNightMode() {
		return isDayMode();
	}

	/**
	 * Same as setSkin, with every flag passed through.
	 */
	public boolean switchSkin(String name, Bitmap bitmap, boolean saveCurrent, boolean immediate) {
		return setSkin(name, bitmap, saveCurrent, immediate);
	}

	public boolean changeSkin(String name) {
		return applySkinByName(name);
	}

	/** Windows and views that redraw after a switch hear it through SkinEventHub. */
	public void addSkinListener(SkinChangeListener listener) {
		SkinEventHub.getInstance().addListener(listener);
	}

	public void removeSkinListener(SkinChangeListener listener) {
		SkinEventHub.getInstance().removeListener(listener);
	}

	public void addListener(SkinChangeListener listener) {
		addSkinListener(listener);
	}

	public void removeListener(SkinChangeListener listener) {
		removeSkinListener(listener);
	}

	/**
	 * 0 while records are not loaded.
	 */
	public int getRecordCount() {
		loadSkinRecords();
		int count;
		if (recordsReady && skinRecords != null)
			count = skinRecords.size();
		else {
			count = 0;
		}
		return count;
	}

	public Drawable getSkinDrawable(String name) {
		// Builds a new skin on each call through loadSkin; null for an empty name.
		Skin skin = loadSkin(name);
		return skin != null? skin.getDrawable(): null;
	}

	public int getSkinType() {
		return currentSkin == null? -1: currentSkin.getType();
	}

	/**
	 * Reads from the thumbnail directory; null for an empty name, a missing directory, or
	 * OutOfMemoryError.
	 */
	public Bitmap loadWallpaperBitmap(String fname) {
		Bitmap bitmap = null;
		
		if (!TextUtils.isEmpty(fname)) {
			File thumbnailDir = ConfigUtils2.getThumbnailDir();
			if (thumbnailDir != null) {
				File imageFile = new File(thumbnailDir, fname);
				try {
					bitmap = FileUtils.getImage(imageFile);
				} catch (OutOfMemoryError e) {
				}
			}
		}
		
		return bitmap;
	}

	public String getSkinName() {
		// "" when no skin is set.
		return currentSkin == null? "": currentSkin.getName();
	}

	public int getPageBackgroundColor() {
		return ResourceUtils.getColor(R.color.theme_page_bkg_normal);
	}

	public List<SkinRecord> getSkinRecords() {
		// Returns the live list, or null before the query result arrives; changes made by callers
		// affect it.
		loadSkinRecords();
		return skinRecords;
	}
	
	/**
	 * Does nothing; no state is cleared.
	 */
	public void reset() {
		
	}
	
	
	
}
