/*
 * Holds the browser's settings for the current user in a SharedPreferences file opened through
 * MultiProcPrefs and named after the user id. Typed getters each read one key with a fixed
 * default, and setters write it back. Setters save in one of three ways: through a fresh editor
 * saved at once; through the shared editor field, saved unless batchEdit is on; or through the
 * shared editor, saved only when immediateCommit is true. In the last two cases staged values wait
 * for commitEditor, commitPending or any other save of that editor. A few getters migrate older
 * keys or rewrite stored values as they read, and an account switch reopens the file, moves the
 * change listener to it and refreshes the main UI on the main thread.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountListener;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.GuidUtils;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.homepage.data.HomePageItem;
import com.tencent.mtt.browser.homepage.data.HomePageManager;
import com.tencent.mtt.browser.layer.BrowserStateManager;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.hover.data.model.ButtonPosition;
import com.tencent.mtt.external.novel.inhost.base.PubZoneNameUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself as the change listener of its own preferences, so onSharedPreferenceChanged
 * sees every key written through any editor of that file, including ones written by other classes.
 */
public class SettingManager implements SharedPreferences.OnSharedPreferenceChangeListener, AccountListener, AppLifecycleListener
{
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built object to
	 * every thread that sees a non-null value.
	 */
	private static volatile SettingManager instance;
	
	/**
	 * Replaced on every account switch; all getters read whichever user's file is current at the
	 * time of the call.
	 */
	private SharedPreferences prefs;
	
	/**
	 * One editor shared by the batch and immediateCommit setters. Values put here stay unsaved
	 * until some call saves this editor. initPreferences replaces it, so anything staged and
	 * unsaved at an account switch is no longer saved by this class.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * While true, the setters that test it only stage on editor; commitEditor saves them and
	 * clears this flag.
	 */
	private boolean batchEdit = false;
	
	/**
	 * Kept only in memory and never written to the preferences, so it starts false in every new
	 * instance.
	 */
	private boolean enabled = false;
	
	private int appUpdateStatusCache = -1;
	
	/**
	 * A plain list: the same listener added twice is called twice. refreshMainUi iterates it on
	 * the main thread, so a listener that adds or removes listeners from onSettingsRefresh makes
	 * the loop throw ConcurrentModificationException.
	 */
	ArrayList<RefreshListener> listeners = new ArrayList<RefreshListener>();

	/**
	 * Used only by getInstance; opens the preferences with the application context and starts
	 * listening to them at once.
	 */
	private SettingManager()
	{
		initPreferences(AppContext.getContext(), false);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Builds a separate object for the given context that is not stored as the singleton. Methods
	 * here that go through getInstance() still read and write the singleton's file, not this
	 * object's.
	 */
	public SettingManager(Context context)
	{
		initPreferences(context, false);
		prefs.registerOnSharedPreferenceChangeListener(this);

	}

	/**
	 * Copies the legacy shared setting.xml into the per-user file when the legacy file exists,
	 * then opens that user's preferences and a new shared editor. The legacy file is left in
	 * place, so the check repeats on every call, but the copy is skipped once the per-user file
	 * exists.
	 */
	private void initPreferences(Context context, boolean isAccountSwitch)
	{
		String userGuid = AccountManager.getCurrentUserId();
		File base = AccountManager.getUserDataDir(context);
		File old = new File(base, "setting.xml");
		// migrate the legacy shared settings file to the per-user file
		if (old.exists())
		{
			File target = ConfigUtils2.getPrefsFile(context, userGuid + ".xml");
			// Skipping when target is null or already present keeps an existing per-user file from
			// being overwritten by the legacy copy.
			if (target != null && !target.exists())
			{
				ConfigUtils2.copyFile(context, old, target);
			}
		}

		// MODE_MULTI_PROCESS asks the platform to reload the file when another process has written
		// it.
		prefs = MultiProcPrefs.getSharedPreferences(context, userGuid, Context.MODE_MULTI_PROCESS);
		this.editor = prefs.edit();
	}

	/**
	 * Clears SettingStateManager's initialized state, reopens the preferences for the now-current
	 * user, then schedules the UI refresh. onUserSwitch wraps it in unregister and register calls
	 * so the change listener follows the new file.
	 */
	private void reloadAccount()
	{
		Context context = AppContext.getContext();
		SettingStateManager.getInstance().setInitialized(false);
		initPreferences(context, true);
		refreshMainUi();
	}

	/**
	 * Double-checked locking: the unsynchronized test keeps later calls lock-free, and the second
	 * test inside the lock stops two threads that both saw null from building two instances.
	 */
	public static SettingManager getInstance()
	{
		if (instance == null)
		{
			synchronized (SettingManager.class)
			{
				if (instance == null)
				{
					instance = new SettingManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns true only when the block toaster is enabled (default true) and more than 86,400,000
	 * ms (24 hours) have passed since the stored time. With nothing stored, the default 0 makes
	 * the gap the full current time, so the result is true. Example: stored 1,000,000 and now
	 * 87,400,000 give a gap of exactly 86,400,000, which is not greater, so false.
	 */
	public boolean shouldShowAdvToaster()
	{
		boolean should = prefs.getBoolean("key_block_adv_toaster", true);
		long lastToaster = prefs.getLong("key_last_block_adv_toaster_time", 0);
		long now = System.currentTimeMillis();
		should = should && (now - lastToaster > 24 * 60 * 60 * 1000);
		return should;
	}

	/**
	 * Stores the current time, which makes shouldShowAdvToaster return false for the next 24
	 * hours.
	 */
	public void updateAdvToasterTime()
	{
		EditorUtils.save(prefs.edit().putLong("key_last_block_adv_toaster_time",
				System.currentTimeMillis()));
	}

	public int getImageQualityOption()
	{
		return prefs.getInt("KeyImageQualityOption", 1);
	}

	public boolean isFitScreen()
	{
		return prefs.getBoolean("Key4FitScreen", false);
	}

	/**
	 * The key is prefixed with the channel id, so each channel keeps its own flag, and a channel
	 * with no stored value reads the default true.
	 */
	public boolean needAddChannelApp()
	{
		String channel = GuidUtils.getChannelId();
		return prefs.getBoolean(channel + "_key_need_add_channel_app", true);
	}

	public int getAppUpdateStatus()
	{
		return prefs.getInt("key_app_update_status_2431", -1);
	}

	public boolean needCheckAppUpdate()
	{
		return prefs.getBoolean("key_need_check_app_update_67", true);
	}

	public boolean isAppDataChanged()
	{
		return prefs.getBoolean("key_is_appdata_changed", false);
	}

	public long getAppDataReportTime()
	{
		return prefs.getLong("key_appdata_report_time", 0);
	}

	public int getAddBmToFolderUuid()
	{
		return prefs.getInt("key_add_bm_to_folder_uuid", 819087957);
	}

	public int getBmPushRequestCount()
	{
		return prefs.getInt("key_bm_push_request_count", 0);
	}

	public String getWeiyunCategoryMd5()
	{
		return prefs.getString("key_weiyun_category_md5", null);
	}

	/**
	 * Reads through the singleton rather than this object's prefs, as the other novel sync flags
	 * below do.
	 */
	public boolean isNovelSynTencentWenxue()
	{
		return getInstance().getBooleanValue("key_novel_is_syn_tencent_wenxue",
				false);
	}

	public boolean isNovelSynWenxueChecked()
	{
		return getInstance().getBooleanValue(
				"key_novel_is_syn_tencent_wenxue_checkresult", false);
	}

	public boolean showTxWenxueSyncPrompt()
	{
		return getInstance().getBooleanValue("key_novel_show_txwenxue_sync_prompt",
				true);
	}

	public boolean isNeverSynTxwx()
	{
		return getInstance().getBooleanValue("key_novel_is_never_syn_txwx", true);
	}

	public int getNovelShelfType()
	{
		return prefs.getInt("key_novel_shelf_type", 0);
	}

	public int getNovelPreparedChapterNum()
	{
		return prefs.getInt("key_novel_preparedchapter_num", 2);
	}

	/**
	 * Clamps whatever is stored into 1 to 30. Example: a stored 45 reads as 30, a stored 0 reads
	 * as 1, and an empty file gives 16.
	 */
	public int getNovelAutoReadSpeed()
	{
		int speed = prefs.getInt("key_novel_content_auto_read_speed", 16);
		if (speed < 1)
			speed = 1;
		if (speed > 30)
			speed = 30;
		return speed;
	}

	public int getNovelAutoReadSpeedByRoll()
	{
		return prefs.getInt("key_novel_content_auto_read_speed_by_roll", 16);
	}

	public int getNovelAutoReadType()
	{
		return prefs.getInt("key_novel_auto_read_type", 1);
	}

	public String getSearchEngineItemMd5()
	{
		return prefs.getString("key_search_engine_item_md5", "fb516d26eef218a9fd8f8af123570610");
	}

	public long getLastRequestSearchEngineTime()
	{
		return prefs.getLong("key_last_request_search_engine_time", 0);
	}

	public boolean needRequestUpdateApp()
	{
		return prefs.getBoolean("key_need_request_update_app", false);
	}

	/**
	 * The flag is cleared before returning, so only the first call after it is set returns the
	 * empty string. Later calls read the stored sync_md5, whose default is also empty.
	 */
	public String getSyncMd5()
	{
		// a pending reset flag forces a full sync once
		if (BrowserFlags.hasFlag(262144))
		{
			BrowserFlags.clearFlag(262144);
			return "";
		} else
		{
			return prefs.getString("sync_md5", "");
		}
	}

	public String getBookmarkSyncMd5()
	{
		return prefs.getString("bookmark_sync_md5", "");
	}

	/**
	 * A favorite of -1 is never stored: it only turns fast page off, leaving the previously stored
	 * favorite in place.
	 */
	public void setFastPageFavorite(int favorite)
	{
		if (favorite == -1)
			setFastPage(false);
		else
			EditorUtils.save(prefs.edit().putInt(
					"setting_key_fast_page_favorite", favorite));
	}

	/**
	 * Two separate saves, one per coordinate. getFullscreenHoverPosition returns -1 for a
	 * coordinate that was never saved.
	 */
	public void setFullscreenHoverPosition(int x, int y)
	{
		EditorUtils.save(prefs.edit().putInt(
				"key_fullscreen_hover_button_postion_x", x));
		EditorUtils.save(prefs.edit().putInt(
				"key_fullscreen_hover_button_postion_y", y));
	}
	
	public void setSuperFlowLastClearTime(long time)
	{
		EditorUtils.save(prefs.edit().putLong("mKey4SuperFlowLastClearTime", time));
	}	

	/**
	 * No duplicate check; see the listeners field.
	 */
	public void addListener(RefreshListener listener)
	{
		listeners.add(listener);
	}

	public void setWeiyunCategoryMd5(String md5)
	{
		EditorUtils.save(prefs.edit().putString("key_weiyun_category_md5", md5));
	}

	/**
	 * The url is appended directly to the key prefix, so each url gets its own stored time.
	 */
	public void setWeiyunRefreshTime(String url, long time)
	{
		EditorUtils.save(prefs.edit().putLong("key_weiyun_refresh_time" + url, time));
	}

	public void setNovelEpubKey(String path, String key)
	{
		EditorUtils.save(prefs.edit().putString("key_novel_epub_key" + path, key));
	}

	/**
	 * Only the in-memory flag changes; nothing is written to the preferences.
	 */
	public void setEnabledFlag(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * With immediateCommit false the value waits on the shared editor. It is saved by the next
	 * save of that editor, whoever triggers it, including setters that always save such as
	 * setLastSyncBookmarkTime.
	 */
	public void setMergeSettingsFromUserData(boolean merge, boolean immediateCommit)
	{
		editor.putBoolean("key_need_merge_settings_from_userdatamanager", merge);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	public boolean isEnabledFlag()
	{
		return enabled;
	}

	public boolean isResetModifyFlag(Context context)
	{
		return prefs.getBoolean("key_reset_modify_flag", true);
	}

	/**
	 * Plain read of any boolean key; getBoolean, setBoolean and putBoolean below are aliases over
	 * this method and setBooleanValue.
	 */
	public boolean getBooleanValue(String key, boolean defValue)
	{
		return prefs.getBoolean(key, defValue);
	}

	public String getSyncOpMd5()
	{
		return prefs.getString("sync_opmd5", "");
	}

	public String getPadBookmarkMd5()
	{
		return prefs.getString("pad_bookmark_md5", "");
	}

	public String getPcBookmarkMd5()
	{
		return prefs.getString("pc_bookmark_md5", "");
	}

	public long getLastSyncBookmarkTime()
	{
		return prefs.getLong("last_sync_bookmark_time", 0);
	}

	public long getLastSyncAppTime()
	{
		return prefs.getLong("last_sync_app_time", 0);
	}

	public long getLastSyncTime()
	{
		return prefs.getLong("last_sync_time", 0);
	}

	public boolean hasImportedOldSnapshot()
	{
		return prefs.getBoolean("key_have_import_old_snapshot_for_v3.3", false);
	}

	public boolean needCheckAppForSamsung()
	{
		return prefs.getBoolean("key_check_app_for_samsung_34_37", true);
	}

	public String getAppBookmarkMd5()
	{
		return prefs.getString("app_bookmark_md5", "");
	}

	public boolean needCheckSnapshotUpdate()
	{
		return prefs.getBoolean("key_check_snapshot_update_for_35", true);
	}

	public boolean needCheckSnapshotUpdateFor60()
	{
		return prefs.getBoolean(
				"key_check_snapshot_update_for_60_game_release", false);
	}

	public boolean needCheckSnapshotUpgrade()
	{
		return prefs.getBoolean("key_check_snapshot_upgrade_from_64", true);
	}

	public boolean isNewInstall()
	{
		return prefs.getBoolean("key_is_new_install", false);
	}

	public boolean needInitData()
	{
		return prefs.getBoolean("key_need_init_data", false);
	}

	public boolean needCheckCompatible()
	{
		return prefs.getBoolean("key_check_compatible_for_v34", true);
	}

	public boolean needGetBookmarkFrom3X()
	{
		return getInstance()
				.getBooleanValue("key_get_bookmark_from_3X", true);
	}

	public void clearGetBookmarkFrom3X()
	{
		getInstance().setBooleanValue("key_get_bookmark_from_3X", false);
	}

	public boolean needSyncInitiative()
	{
		return prefs.getBoolean("key_need_sync_initiative", true);
	}

	public boolean needCheckReadingApps()
	{
		return prefs.getBoolean("key_need_check_reading_apps", true);
	}

	public int getPersonCenterMessageCount()
	{
		return prefs.getInt("key_info_personcenter_message_count", 0);
	}

	/**
	 * Returns the same object as getSharedPreferences; after an account switch a reference kept
	 * from earlier still points at the previous user's file.
	 */
	@Deprecated
	public SharedPreferences getPreferences()
	{
		return prefs;
	}

	/**
	 * Puts made on the returned editor are saved with the next save of any setter that uses the
	 * shared editor. The returned object stops being the shared one after an account switch
	 * replaces the field.
	 */
	public SharedPreferences.Editor getEditor()
	{
		return editor;
	}

	/**
	 * Stages on the shared editor and saves only outside batch mode; getLastHomePageIndex calls
	 * this to seed the key the first time.
	 */
	public void setLastHomePageIndex(int index)
	{
		editor.putInt("key_last_home_page_index", index);
		if (!batchEdit)
			EditorUtils.save(editor);
	}

	public void setAppDataReportTime(long time)
	{
		editor.putLong("key_appdata_report_time", time);
		if (!batchEdit)
			EditorUtils.save(editor);
	}

	public void removeListener(RefreshListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Uses a fresh editor and saves at once, regardless of batchEdit; values staged on the shared
	 * editor are not saved by this call.
	 */
	public void setBooleanValue(String key, boolean value)
	{
		EditorUtils.save(prefs.edit().putBoolean(key, value));
	}

	public boolean getBoolean(String key, boolean defValue)
	{
		return getBooleanValue(key, defValue);
	}

	public void setBoolean(String key, boolean value)
	{
		setBooleanValue(key, value);
	}

	public void putBoolean(String key, boolean value)
	{
		setBooleanValue(key, value);
	}

	/** The storage downloads go to: 0 the default, 1 the internal card, 2 the external card. */
	public int getStorageSetting()
	{
		return prefs.getInt("key_download_storage_setting", 0);
	}

	/** Files collected for the cloud drive are uploaded by themselves. */
	public boolean isAutoUploadEnabled()
	{
		return prefs.getBoolean("key_cloud_auto_upload", false);
	}

	/**
	 * Turning batch mode off does not save what was staged; commitEditor saves and leaves batch
	 * mode in one call.
	 */
	public void setBatchEdit(boolean batchEdit)
	{
		this.batchEdit = batchEdit;
	}

	public void setHaveImportedOldSnapshot(boolean value, boolean immediateCommit)
	{
		editor.putBoolean("key_have_import_old_snapshot_for_v3.3", value);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	public boolean isResetUnaccessedApps(Context context)
	{
		return prefs.getBoolean("key_reset_unaccessed_apps", true);
	}

	/**
	 * Returns false when no preferences object is present instead of failing.
	 */
	public boolean hasKey(String key)
	{
		if (prefs != null)
			return prefs.contains(key);
		else
			return false;
	}

	/** The decryption key of a bought EPUB book (by book id). */
	public String getEpubKey(String bookId)
	{
		// Shares the key scheme of getNovelEpubKey, so a book id and a path with the same text map
		// to the same stored key; the empty string comes back when nothing is stored.
		return getNovelEpubKey(bookId);
	}

	public void saveEpubKey(String bookId, String key)
	{
		setNovelEpubKey(bookId, key);
	}

	public String getNovelEpubKey(String path)
	{
		return prefs.getString("key_novel_epub_key" + path, "");
	}

	public void setUserAgentKey(int agentKey)
	{
		EditorUtils.save(prefs.edit().putInt(
				"setting_user_agent_key", agentKey));
	}

	public void setLastRequestSearchEngineTime(long time)
	{
		EditorUtils.save(prefs.edit().putLong("key_last_request_search_engine_time", time));
	}

	public void setSyncMd5(String md5, boolean immediateCommit)
	{
		editor.putString("sync_md5", md5);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	/**
	 * Writes the same value under both pre-load keys in one save, which is what ends the migration
	 * in isPreLoad.
	 */
	public void setPreLoad(boolean preLoad)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("setting_key_pre_load_back_up", preLoad);
		editor.putBoolean("setting_key_pre_load", preLoad);
		EditorUtils.save(editor);
	}

	public void setCheckAppForSamsung(boolean value, boolean immediateCommit)
	{
		editor.putBoolean("key_check_app_for_samsung_34_37", value);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	public boolean isBatchEdit()
	{
		return batchEdit;
	}

	public boolean isImportOldBookmark(Context context)
	{
		return prefs.getBoolean("key_import_old_bookmark_for_v3.3", true);
	}

	/**
	 * Saves everything staged on the shared editor, then leaves batch mode; the order means the
	 * save happens even if batch mode was already off.
	 */
	public void commitEditor()
	{
		EditorUtils.save(editor);
		setBatchEdit(false);
	}

	/**
	 * The home feeds update mode the settings part's option page stores (GeneralPrefs): 2 lets
	 * stale feeds refresh by themselves on Wi-Fi only.
	 */
	public int getDataSavingMode()
	{
		return GeneralPrefs.getInstance().getHomeFeedsUpdateMode();
	}

	public void setDownloadKey(int key)
	{
		// Updates the static ConfigUtils2.downloadKey in memory as well, so code reading that
		// field sees the new key without reading the preferences.
		ConfigUtils2.downloadKey = key;
		EditorUtils.save(prefs.edit().putInt("setting_download_key", key));
	}

	/**
	 * Always saves the shared editor, so any values staged earlier by batch or immediateCommit
	 * setters are written along with this one.
	 */
	public void setLastSyncBookmarkTime(long time)
	{
		editor.putLong("last_sync_bookmark_time", time);
		EditorUtils.save(editor);
	}

	public void setNovelShelfSysTime(String time)
	{
		EditorUtils.save(prefs.edit().putString("key_novel_shelf_sys_time", time));
	}

	public void setSyncOpMd5(String md5, boolean immediateCommit)
	{
		editor.putString("sync_opmd5", md5);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	public void setFastPage(boolean value)
	{
		EditorUtils.save(prefs.edit().putBoolean("key_fast_page", value));
	}

	public void setCheckSnapshotUpdateFor35(boolean value,
			boolean immediateCommit)
	{
		editor.putBoolean("key_check_snapshot_update_for_35", value);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	/**
	 * Saves the shared editor but leaves batchEdit unchanged, unlike commitEditor.
	 */
	public void commitPending()
	{
		EditorUtils.save(editor);
	}

	public void setImageQualityOption(int value)
	{
		EditorUtils.save(prefs.edit().putInt("KeyImageQualityOption", value));
	}

	public void setLastSyncAppTime(long time)
	{
		editor.putLong("last_sync_app_time", time);
		EditorUtils.save(editor);
	}

	public void setSearchEngineItemMd5(String md5)
	{
		EditorUtils.save(prefs.edit().putString("key_search_engine_item_md5", md5));
	}
	
	/**
	 * Records the current proxy state under the "Pre" key before overwriting it; swapping the two
	 * writes would store the new value under both keys. TabWindowManager is told afterwards.
	 */
	public void setX5Proxy(boolean b){
		setX5ProxyPre(isX5ProxyEnabled());
		EditorUtils.save(prefs.edit().putBoolean("mKey4EnableX5Proxy", b));		
		
		TabWindowManager.getInstance().requestSettingsRefresh(b);			
	}

	public void setCheckSnapshotUpdateFor60(boolean value,
			boolean immediateCommit)
	{
		editor.putBoolean("key_check_snapshot_update_for_60_game_release", value);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	/**
	 * Used by onUserSwitch after the new file is open; calling it while already registered on the
	 * same file adds no second registration, since SharedPreferences keeps its listeners in a map.
	 */
	public void registerListener()
	{
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Stages on the shared editor and saves only outside batch mode.
	 */
	public void setAppUpdateStatus(int status)
	{
		editor.putInt("key_app_update_status_2431", status);
		if (!batchEdit)
			EditorUtils.save(editor);
	}

	/**
	 * Always saves the shared editor, so any values staged earlier are written too.
	 */
	public void setLastSyncTime(long time)
	{
		EditorUtils.save(editor.putLong("last_sync_time", time));
	}

	public void setBookmarkSyncMd5(String md5)
	{
		editor.putString("bookmark_sync_md5", md5);
		EditorUtils.save(editor);
	}

	public void setX5ProxyPre(boolean b)
	{
		EditorUtils.save(prefs.edit().putBoolean("mKey4EnableX5ProxyPre", b));
	}
	
	public void setResetUnaccessedApps(boolean value,
			boolean immediateCommit)
	{
		editor.putBoolean("key_reset_unaccessed_apps", value);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	/**
	 * Detaches from the file currently in prefs; onUserSwitch calls it before prefs is replaced,
	 * so the old file stops notifying this object.
	 */
	public void unregisterListener()
	{
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void setAddBmToFolderUuid(int uuid)
	{
		EditorUtils.save(prefs.edit().putInt(
				"key_add_bm_to_folder_uuid", uuid));
	}

	public void setPadBookmarkMd5(String md5)
	{
		editor.putString("pad_bookmark_md5", md5);
		EditorUtils.save(editor);
	}
	
	/**
	 * Enabling ad removal while direct-connection ad blocking is not allowed also turns the proxy
	 * on through setX5Proxy, which first stores the previous proxy state in the "Pre" key.
	 * Disabling leaves the proxy as it is.
	 */
	public void setAutoRemoveAds(boolean b){
		EditorUtils.save(prefs.edit().putBoolean("key_autoremove_ads", b));		
		TabWindowManager.getInstance().requestUserAgentUpdate(b);
		// ad blocking needs the proxy unless it is allowed on direct connections
		if (b && !(AppSettings.getInstance().getBoolean("key_can_use_adblock_under_direct", false)))
		{
			setX5Proxy(true);
		}
	}

	public void setResetModifyFlag(boolean resetModified,
			boolean immediateCommit)
	{
		editor.putBoolean("key_reset_modify_flag", resetModified);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	public void setBmPushRequestCount(int count)
	{
		EditorUtils.save(prefs.edit().putInt("key_bm_push_request_count", count));
	}

	public void setPcBookmarkMd5(String md5)
	{
		editor.putString("pc_bookmark_md5", md5);
		EditorUtils.save(editor);
	}

	/**
	 * Writes the same value under two keys with two separate saves, then asks TabWindowManager to
	 * update image loading.
	 */
	public void setFitScreen(boolean b)
	{
		
		EditorUtils.save(prefs.edit().putBoolean("Key4FitScreen", b));
		EditorUtils.save(prefs.edit().putBoolean("mKey4EnableMobilePublishing", b));
		
		TabWindowManager.getInstance().requestImageLoadUpdate(b);				
	}

	public void setNewInstall(boolean value, boolean immediateCommit)
	{
		editor.putBoolean("key_is_new_install", value);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	/**
	 * Runs the migration only while the legacy key exists and the current key does not. setPreLoad
	 * then writes the current key, so the next call takes the else branch. With neither key
	 * present the result is true.
	 */
	public boolean isPreLoad()
	{
		boolean preLoad = true;
		// migrate the legacy "pre_load" key to the current one
		if (hasKey("pre_load") && !hasKey("setting_key_pre_load"))
		{
			preLoad = prefs.getBoolean("pre_load", true);
			setPreLoad(preLoad);
		} else
		{
			preLoad = prefs.getBoolean("setting_key_pre_load", true);
		}
		return preLoad;
	}

	public void setNovelUserType(int type)
	{
		EditorUtils.save(prefs.edit().putInt("key_novel_user_type", type));
	}

	public void setAppBookmarkMd5(String md5)
	{
		editor.putString("app_bookmark_md5", md5);
		EditorUtils.save(editor);
	}

	/**
	 * Uses the same channel-prefixed key as needAddChannelApp; saves only outside batch mode.
	 */
	public void setNeedAddChannelApp(boolean b)
	{
		String channel = GuidUtils.getChannelId();
		editor.putBoolean(channel + "_key_need_add_channel_app", b);
		if (!batchEdit)
			EditorUtils.save(editor);
	}

	public void setImportOldBookmark(boolean importDone, boolean immediateCommit)
	{
		editor.putBoolean("key_import_old_bookmark_for_v3.3", importDone);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	public boolean isFastPage()
	{
		return prefs.getBoolean("key_fast_page", false);
	}

	/**
	 * With key_fast_page stored, false gives -1 and true gives the stored favorite. Without it,
	 * older keys are migrated: volume turn page gives fast page on with favorite 2. A stored
	 * favorite other than -1 turns fast page on. A stored -1 sets nothing here, but
	 * getFastPageFavorite then turns fast page off and stores 2, so this call returns 2 and the
	 * next returns -1. No favorite key turns fast page off, and the call returns the default 2.
	 */
	public int getFastPageMode()
	{
		if (hasKey("key_fast_page"))
		{
			if (!isFastPage())
				return -1;
		} else
		{
			// migrate older fast page settings
			if (prefs.getBoolean("key_volume_turn_page", false))
			{
				setFastPage(true);
				setFastPageFavorite(2);
			} else
			{
				if (hasKey("setting_key_fast_page_favorite"))
				{
					if (prefs.getInt("setting_key_fast_page_favorite", 2) != -1)
						setFastPage(true);
				} else
				{
					setFastPage(false);
				}
			}
		}
		return getFastPageFavorite();
	}

	/**
	 * PubZoneNameUtils builds the key from the base name and the zone number, so each zone keeps
	 * its own value; the default is 5.
	 */
	public int getNovelPageType(int preposition)
	{
		return prefs.getInt(PubZoneNameUtils.toPubZoneName(
				"key_novel_page_type", preposition), 5);
	}

	public void setNeedCheckAppUpdate(boolean value)
	{
		editor.putBoolean("key_need_check_app_update_67", value);
		if (!batchEdit)
			EditorUtils.save(editor);
	}

	public void setNeedInitData(boolean b, boolean immediateCommit)
	{
		editor.putBoolean("key_need_init_data", b);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	/**
	 * A stored -1 is rewritten to fast page off with favorite 2 and the key is then read again, so
	 * this method is meant never to hand back -1. Otherwise the stored value, or 2 when none, is
	 * returned.
	 */
	@Deprecated
	public int getFastPageFavorite()
	{
		int favorite = prefs.getInt("setting_key_fast_page_favorite", 2);
		if (favorite == -1)
		{
			setFastPage(false);
			setFastPageFavorite(2);
		}
		return prefs.getInt("setting_key_fast_page_favorite", 2);
	}

	public int getNovelSkin(int preposition)
	{
		return prefs.getInt(PubZoneNameUtils.toPubZoneName("key_novel_skin",
				preposition), 1);
	}

	public void setAppDataChanged(boolean changed)
	{
		editor.putBoolean("key_is_appdata_changed", changed);
		if (!batchEdit)
			EditorUtils.save(editor);
	}

	public void setNeedRequestUpdateApp(boolean value, boolean immediateCommit)
	{
		editor.putBoolean("key_need_request_update_app", value);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	public int getNovelLineSpace(int preposition)
	{
		return prefs.getInt(PubZoneNameUtils.toPubZoneName(
				"key_novel_line_space", preposition), 10);
	}

	public void setNovelSynCheckResult(boolean ischecked)
	{
		getInstance().setBooleanValue(
				"key_novel_is_syn_tencent_wenxue_checkresult", ischecked);
	}

	public void setNeedSyncInitiative(boolean b, boolean immediateCommit)
	{
		editor.putBoolean("key_need_sync_initiative", b);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	/**
	 * True only when getFastPageMode yields 2, so this call can itself run the migration and
	 * rewrite steps of that method.
	 */
	public boolean isFastPageMode()
	{
		return getFastPageMode() == 2;
	}

	/**
	 * No work on load; the preferences are opened in the constructor.
	 */
	@Override
	public void load()
	{
	}

	public int getSavePasswordMode()
	{
		return prefs.getInt("setting_key_save_password", 4);
	}

	/**
	 * Clamps the per-zone stored size into 1 to 21; for example a stored 30 reads as 21, and an
	 * unset zone gives 3.
	 */
	public int getNovelContentPageFontSize(int preposition)
	{
		int fontSize = prefs.getInt(PubZoneNameUtils.toPubZoneName(
				"key_novel_content_page_font_size", preposition), 3);
		if (fontSize > 21)
			fontSize = 21;
		if (fontSize < 1)
			fontSize = 1;
		return fontSize;
	}

	public void setNovelShowTxWenxueSyncPrompt(boolean show)
	{
		getInstance().setBooleanValue("key_novel_show_txwenxue_sync_prompt", show);
	}

	public void setNeedCheckReadingApps(boolean value, boolean immediateCommit)
	{
		editor.putBoolean("key_need_check_reading_apps", value);
		if (immediateCommit)
			EditorUtils.save(editor);
	}

	public int getReadModeFontSizeGear()
	{
		return prefs.getInt("mKey4X5ReadModeFontSizeGear", 1);
	}

	/**
	 * Applies the same 1 to 30 clamp as the getter, then writes with commit(), which saves
	 * synchronously instead of going through EditorUtils.save.
	 */
	public void setNovelAutoReadSpeed(int speed)
	{
		if (speed < 1)
			speed = 1;
		if (speed > 30)
			speed = 30;
		prefs.edit().putInt("key_novel_content_auto_read_speed", speed).commit();
	}

	public void setNovelNeverSynTxwx(boolean value)
	{
		getInstance().setBooleanValue("key_novel_is_never_syn_txwx", value);
	}

	/**
	 * When the key is absent, the current home page index is used if it is 0 or 1 and stored;
	 * otherwise 0 is stored and the index stays -1. With index -1 the result is 0 when the splash
	 * is enabled, else the stored value. Example: key absent and home index 1 stores and returns 1
	 * without checking the splash. Key present with 1 and splash enabled returns 0.
	 */
	public int getLastHomePageIndex()
	{
		int index = -1;
		int defIndex = 0;
		if (!prefs.contains("key_last_home_page_index"))
		{
			HomePageItem home = HomePageManager.getInstance().getCurrentHomePage();
			if (home != null)
			{
				index = home.getIndex();
				if (index < 0 || index > 1)
				{
					index = -1;
				}
			}
			setLastHomePageIndex(index >= 0 ? index : defIndex);
		}
		if (index == -1)
		{
			int splashType = BrowserBootManager.getInstance().isSplashEnabled()
					? 1
					: 0;
			index = splashType == 0 ? prefs.getInt("key_last_home_page_index",
					0) : 0;
		}
		return index;
	}

	/**
	 * No clamp here or in getNovelAutoReadSpeedByRoll, unlike the plain auto read speed.
	 */
	public void setNovelAutoReadSpeedByRoll(int speed)
	{
		prefs.edit().putInt("key_novel_content_auto_read_speed_by_roll", speed).commit();
	}

	public void setLoginStatus(boolean status)
	{
		EditorUtils.save(editor.putBoolean("login_status", status));
	}

	/**
	 * Called for every key change in the current file. Only the named key acts: true (also the
	 * default) sets networkMode 0, false sets 1, and updateSettings applies it.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
	{
		if ("setting_title_enable_useChromeNet".equals(key))
		{
			GuidUtils wupClient = UserAgentUtils2.getWupClient();
			boolean enable = getInstance().getBooleanValue(
					"setting_title_enable_useChromeNet", true);
			if (enable)
			{
				wupClient.networkMode = 0;
			} else
			{
				wupClient.networkMode = 1;
			}
			wupClient.updateSettings();
		}
	}

	/**
	 * The order matters: unregister from the old file, reopen preferences and editor for the new
	 * user, then register on the new file. Registering before the reload would attach to the old
	 * file.
	 */
	@Override
	public void onUserSwitch(String fromAccount, String toAccount)
	{
		unregisterListener();
		reloadAccount();
		registerListener();
	}

	/**
	 * Index 0 gives type 0; every other index, including any unusual stored value, gives 1.
	 */
	public int getHomePageType()
	{
		return getLastHomePageIndex() == 0 ? 0 : 1;
	}

	public void setNovelAutoReadType(int type)
	{
		EditorUtils.save(prefs.edit().putInt("key_novel_auto_read_type", type));
	}

	public void setCheckSnapshotUpgrade(boolean value)
	{
		EditorUtils.save(editor.putBoolean("key_check_snapshot_upgrade_from_64", value));
	}

	/**
	 * Posts to the main looper because it changes window flags and UI state; it returns before any
	 * of that runs.
	 */
	public void refreshMainUi()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Activity mainActivity = FunctionWindowManager.getInstance()
						.getCurrentActivity();
				if (mainActivity != null)
				{
					// Adds or clears the same window flag so the window matches the current
					// hide-bottom setting either way.
					if (BootSettings.getInstance().isHideBottom())
						ScreenMetrics.getInstance().addWindowFlags(mainActivity.getWindow(), 16);
					else
						ScreenMetrics.getInstance().clearWindowFlags(mainActivity.getWindow(), 16);
					resetBrowserEngine();
					BrowserStateManager.getInstance().setDirty(true);
					BrowserStateManager.getInstance().refresh();
					RotateScreenManager.getInstance()
							.resetAllOrientations();
				}
				// Listeners are notified even when no current activity exists, after the activity
				// steps when one does.
				for (RefreshListener listener : listeners)
				{
					listener.onSettingsRefresh();
				}
			}
		});
	}

	public void setQueryPersonCenterMessageCount(int count)
	{
		EditorUtils.save(prefs.edit().putInt("key_info_personcenter_message_count", count));
	}

	public void setCheckCompatible(boolean value)
	{
		EditorUtils.save(prefs.edit().putBoolean("key_check_compatible_for_v34", value));
	}

	void resetBrowserEngine()
	{
		BrowserEngine3.getInstance().reset();
	}

	public SharedPreferences getSharedPreferences()
	{
		return prefs;
	}

	public long getSuperFlowLastClearTime()
	{
		return prefs.getLong("mKey4SuperFlowLastClearTime", 0);
	}
	
	public boolean isX5ProxyEnabled()
	{
		return prefs.getBoolean("mKey4EnableX5Proxy", true);
	}
	
	public boolean isRememberScale()
	{
		return prefs.getBoolean("setting_enable_remember_scale", true);
	}
	
	/**
	 * The stored value wins on every device; only the default differs, 2 on a pad and 0 otherwise.
	 */
	public int getUserAgentKey()
	{
		return (DeviceUtils.isPad() ? prefs.getInt("setting_user_agent_key", 2) : prefs.getInt("setting_user_agent_key", 0));
	}
	
	public int getDownloadKey()
	{
		return prefs.getInt("setting_download_key", 0);
	}
	
	public interface RefreshListener
	{
		void onSettingsRefresh();
	}

	public ButtonPosition getFullscreenHoverPosition()
	{
		int x = prefs.getInt("key_fullscreen_hover_button_postion_x", -1);
		int y = prefs.getInt("key_fullscreen_hover_button_postion_y", -1);
		return new ButtonPosition(x, y);
	}
	
	/**
	 * Returns the stored value (default true) only when direct-connection ad blocking is allowed
	 * or the proxy is enabled. Example: proxy off, direct not allowed and a stored true give
	 * false.
	 */
	public boolean isAutoRemoveAds()
	{
		boolean rc = false;
		if (AppSettings.getInstance().getBoolean("key_can_use_adblock_under_direct", false))
		{
			rc = prefs.getBoolean("key_autoremove_ads", true);
		}
		else
		{
			if (isX5ProxyEnabled())
				rc = prefs.getBoolean("key_autoremove_ads", true);
		}
		return rc;
	}

	/** The screen orientation the user's rotation setting gives now. */
	public int getScreenOrientation() {
		// Comes from RotateScreenManager, not from these preferences.
		return RotateScreenManager.getInstance().getCurrentOrientation();
	}

	/** The reading mode of pages (0 off). */
	public int getReadMode()
	{
		return prefs.getInt("setting_key_read_mode", 0);
	}

	/** Whether the title bar scrolls away with the page. */
	public boolean isScrollHeaderEnabled()
	{
		return prefs.getBoolean("setting_key_scroll_header", true);
	}

	/** 0 never full screen, 1 full screen, 2 full screen with the hover button. */
	public int getFullScreenType()
	{
		return prefs.getInt("setting_key_full_screen_type", 0);
	}

	/** The per-zone (see PubZoneNameUtils) picture quality, font level, zoom level and encoding. */
	public int getPictureQuality(int zone)
	{
		return prefs.getInt(PubZoneNameUtils.toPubZoneName("setting_key_picture_quality", zone), 8);
	}

	/**
	 * Font and zoom levels read -1 for a zone with nothing stored, while picture quality defaults
	 * to 8 and encoding to 0.
	 */
	public int getFontLevel(int zone)
	{
		return prefs.getInt(PubZoneNameUtils.toPubZoneName("setting_key_font_level", zone), -1);
	}

	public int getZoomLevel(int zone)
	{
		return prefs.getInt(PubZoneNameUtils.toPubZoneName("setting_key_zoom_level", zone), -1);
	}

	public int getEncodingType(int zone)
	{
		return prefs.getInt(PubZoneNameUtils.toPubZoneName("setting_key_encoding_type", zone), 0);
	}

	/** Whether played videos are saved for watching again. */
	public boolean isAutoSaveEnabled()
	{
		return prefs.getBoolean("setting_key_video_auto_save", false);
	}

	/** The video player's orientation: 0 follows the sensor, 1 stays landscape. */
	public int getOrientationMode()
	{
		return prefs.getInt("setting_key_video_orientation_mode", 0);
	}

	/** The video player's seek step, 1 to 4. */
	public int getSeekStep()
	{
		// The range is not enforced here; a stored value outside 1 to 4 is returned as is.
		return prefs.getInt("setting_key_video_seek_step", 1);
	}
}
