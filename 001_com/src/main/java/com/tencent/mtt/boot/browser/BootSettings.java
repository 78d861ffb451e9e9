/*
 * Wraps one multi-process shared preferences file as a lazily created singleton holding boot-time
 * device and UI settings. Most setters write through a single shared Editor and then call apply,
 * which flushes unless batch mode is on. A few setters use a fresh editor or apply directly
 * instead. The constructor copies older settings into this file once, and the first getLastBuild
 * call moves build records once. Outside the main process the pad value is cached, and the cache
 * is dropped when the pad key changes.
 */
package com.tencent.mtt.boot.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.base.utils.SystemInfoUtils;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.SettingManager;

public class BootSettings implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * 保存上次启动的版本
	 */
	private static final String KEY_LAST_BUILD = "last_build";
	/**
	 * 保存该版本是否为第一次启动
	 */
	private static final String KEY_FIRST_BUILD = "first_";
	/**
	 * 当前启动的版本
	 */
	public static final String CURRENT_BUILD = "c_b";
	/**
	 * Double-checked locking; volatile makes the published instance visible to other threads.
	 */
	static volatile BootSettings instance = null;
	
	private SharedPreferences prefs = null;
	private Editor editor = null;
	private boolean batchMode = false;
	
	/**
	 * 0x00ffffff marks the pad cache as empty; any value read from prefs, including the -1
	 * default, replaces it.
	 */
	private int cachedPad = 0x00ffffff;
	private boolean isMainProcess = true;
	
	private static final String KEY_SKIN = "skin";
	private static final String KEY_MEMORY = "memory";
    private static final String KEY_PAD = "pad";
		
	/**
	 * Process-wide cache: 0 means unknown, 2 means detected as x86, 1 means anything else.
	 */
	private static int cpuType = 0;
	private static volatile boolean isX86Cached = false;
	private static boolean cpuTypeLoaded = false;
	
	public final static String KEY_GPU = "gpu";
	
	private final static String KEY_COMPATIBLE = "do_compatible";
	
	public final static String KEY_STATUSBAR = "statusbar";
	
	private static final String KEY_SNAPSHOT_SYSBAR_COLOR = "snapshot_sysbar_color";
	
	private static final String KEY_SPLASH = "splash";
	
	private static final String KEY_SMARTBAR = "smartbar";
	
	private static final String KEY_ROTATE = "rotate";
	
	private static final String KEY_HIDE_BOTTOM_PRESET = "hide_bottom_pre";
	
	private static final String KEY_HIDE_BOTTOM = "hide_bottom";
	
    private static final String KEY_USERINFO = "user_info";
    
    private static final String KEY_STATID = "stat_id";
    
    private static final String KEY_SPLASH_TIMES = "splash_times";
    
    private static final String KEY_BOOT_FLAG = "boot_flag";
    
    private static final String KEY_DEV_FLAG = "dev_flag";
	
	public static final String KEY_X86 = "x86";
	
	private static final String KEY_SKIN_DPS_VER = "skin_dps_ver";
	
	private static final String KEY_C_L_B2431 = "c_l_b_2431";
	
	private BootSettings() {
		final Context appcontext = AppContext.getContext();
		prefs = MultiProcPrefs.getSharedPreferences(appcontext, "basesettings",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		isMainProcess = ThreadUtils.isQQBrowserProcess(appcontext);
		// Only non-main processes listen, because only they cache the pad value.
		if (!isMainProcess) {
			// 监听sharedpreference文件改变
		    prefs.registerOnSharedPreferenceChangeListener(this);
		}
		
        // 使用新的sharedpreference文件前迁移设置数据
        migrateSettings();
        
    } 
	
	/**
	 * 迁移数据<br>
	 *  首次使用时把原有的设置数据复制到basesettings中。<br>
	 */
	private void migrateSettings() {

		// The key defaults to 1, so a fresh file triggers one copy of both older preference sets,
		// and storing 0 stops later runs. The commit goes through the shared editor, so any edits
		// already pending on it are committed too.
		final int compatible = prefs.getInt(KEY_COMPATIBLE, 1);
        if (compatible == 1) {

        	final Context appcontext = AppContext.getContext();
        	final Editor editor = getEditor();
        	ViewPool.copyPrefs(AppSettings.getInstance(appcontext).getAllPrefs(), editor);
        	ViewPool.copyPrefs(SettingManager.getInstance().getSharedPreferences(), editor);
            editor.putInt(KEY_COMPATIBLE, 0);
            editor.commit();
        }
	}
	
	/**
	 * 版本信息迁移 <br>
	 * 只执行一次：整理上次启动的版本号，清除旧版本的首次启动标记，并记录当前版本号<br>
	 */
	private void migrateBuildInfo(){
		// Guarded by its own boolean key, so the body runs once per data file however often
		// getLastBuild calls it.
		boolean bFirstLaunch = prefs.getBoolean(KEY_C_L_B2431, true);
		if ( bFirstLaunch ){
			final Editor editor = getEditor();
			editor.putBoolean(KEY_C_L_B2431, false);
			
	        // 清除上次版本的首次启动标记
	        String oldBuild = prefs.getString(KEY_LAST_BUILD , "");
	        if ( !TextUtils.isEmpty( oldBuild ) ){
	        	String key = KEY_FIRST_BUILD + oldBuild;
	        	editor.remove(key);
	        }
	        
	        // 当前启动build为空 且 之前有版本号的情况下，把之前版本号当当前版本处理
	        String currentBuild = prefs.getString(CURRENT_BUILD, "");
	        // A stored current build wins over the last build, and when both are empty oldBuild
	        // stays empty. For example, a current build of "2400" replaces a last build of "2300".
	        // Only an empty current build with a non-empty last build keeps the old last build.
	        if ( !TextUtils.isEmpty(currentBuild) || TextUtils.isEmpty(oldBuild)){
	        	oldBuild = currentBuild;
	        }
	        
	        // An old value equal to "2431" is not recorded as last build, so last build never
	        // equals the build this code writes as current.
	        if ( !TextUtils.isEmpty(oldBuild) && !"2431".equals(oldBuild)){
	        	// 启动版本号有效 且 不为当前版本时，迁移记录
	        	editor.putString(KEY_LAST_BUILD, oldBuild);
	        	String key = KEY_FIRST_BUILD + oldBuild;
	        	editor.remove(key);
	        }
			// 记录当前版本号
	        editor.putString(CURRENT_BUILD, "2431");
	        
			editor.commit();
		}
	}

	public static BootSettings getInstance() {
		if (instance == null) {
			synchronized (BootSettings.class) {
				if (instance == null) {
					instance = new BootSettings();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Persists through EditorUtils directly, so the write happens even in batch mode.
	 */
	private void setCpuType(int type) {
		cpuType = type;
		final Editor editor = getEditor();
		editor.putInt(KEY_X86, type);
		EditorUtils.applyEditor(editor); 
	}
	
    public void setSplash(int splash) {
    	final Editor editor = getEditor();
    	editor.putInt(KEY_SPLASH, splash);
    	apply();
    }
	public void setSkin(String skin) {
		final Editor editor = getEditor();
		editor.putString(KEY_SKIN, skin);
		apply();
	}
	public void setBatchMode(boolean mode) {
		this.batchMode = mode;
	}
	
	/**
	 * One Editor is created lazily and reused for the singleton's lifetime, so edits from
	 * different setters share it and are flushed together by whichever apply or commit comes next.
	 */
	public Editor getEditor() {
		if (this.editor == null) {
			synchronized(BootSettings.this) {
				if (this.editor == null) {
					this.editor = this.prefs.edit();
				}
			}
		}
		return this.editor;
	}
	
	public void setSnapshotSysbarColor(int color) {
		Editor editor = getEditor();
		editor.putInt(KEY_SNAPSHOT_SYSBAR_COLOR, color);
		apply();
	}
	public void setSkinDpsVer(String dst) {
		// Uses a fresh editor and applies at once, so this key is written even in batch mode and
		// the shared editor is left untouched.
		final Editor editor = this.prefs.edit();
		editor.putString(KEY_SKIN_DPS_VER, dst);
		EditorUtils.applyEditor(editor);
	}
	
	public void setGpu(boolean useGpu) {
		final Editor editor = getEditor();
		editor.putBoolean(KEY_GPU, useGpu);
		apply();
	}
	
	public void commit() {
    	Editor edit = getEditor();
    	edit.commit();
	}
	
	public void setDevFlag(int flag) {
		// The stored default is -1, so setting -1 on an empty file writes nothing.
		if (this.getDevFlag() == flag) {
			return;
		}
		final Editor editor = getEditor();
		editor.putInt(KEY_DEV_FLAG, flag);
		apply();
	}
	
	public void setHideBottom(boolean hideBottom) {
		// The preset is updated first, even when the actual value already matches. isHideBottom
		// can report a value forced by the router's fullscreen mode, and when that agrees with the
		// argument the stored key is not written.
		this.setHideBottomPre(hideBottom);
		if (isHideBottom() == hideBottom) {
			return;
		}
		final Editor editor = getEditor();
		editor.putBoolean(KEY_HIDE_BOTTOM, hideBottom);
		apply();
	}
	
	/**
	 * In batch mode, edits stay pending on the shared editor until commit() or the next apply()
	 * made outside batch mode.
	 */
	public void apply() {
		if (!BootSettings.this.batchMode) {
			EditorUtils.applyEditor(BootSettings.this.getEditor());
		}
	}
	
	public void setFirstBuildFlag(int flag) {
		if (this.getFirstBuildFlag() == flag) {
			return;
		}
		final Editor editor = getEditor();
		editor.putInt(KEY_FIRST_BUILD + "2431", flag);
		// getLastBuild runs the one-time build migration before reading. Example: a last build of
		// "2400" removes key first_2400 after first_2431 is set.
		String lastbuild = this.getLastBuild();
		if (!TextUtils.isEmpty(lastbuild) && !"2431".equalsIgnoreCase(lastbuild)) {
			String key = KEY_FIRST_BUILD + lastbuild;
			getEditor().remove(key);
		}
		apply();
	}
	
	public void setHideBottomPre(boolean hidePre) {
		if (isHideBottomPre() == hidePre) {
			return;
		}
		final Editor editor = getEditor();
		editor.putBoolean(KEY_HIDE_BOTTOM_PRESET, hidePre);
		apply();
	}
	
	public int getSplash() {
		return this.prefs.getInt(KEY_SPLASH, -1);
	}
	public void setMemory(int level) {
		Editor editor = getEditor();
		editor.putInt(KEY_MEMORY, level);
		apply();
	}
	public int getSnapshotSysbarColor() {
		return this.prefs.getInt(KEY_SNAPSHOT_SYSBAR_COLOR, 0);
	}
	
	/**
	 * 设置启动标记
	 */
	public void setBootFlag(int flag) {
		Editor editor = getEditor();
		editor.putInt(KEY_BOOT_FLAG, flag);
		apply();
	}
	
	/**
	 * 获取开发者选项
	 */
	public int getDevFlag() {
		return this.prefs.getInt(KEY_DEV_FLAG, -1);
	}
	
	/**
	 * 设置PAD化
	 */
	public void setPad(int pad) {
		// Fresh editor and direct apply, as in setSkinDpsVer; the pad change is what non-main
		// processes listen for.
		Editor editor = this.prefs.edit();
		editor.putInt(KEY_PAD, pad);
		EditorUtils.applyEditor(editor);
	}
	
	/**
	 * 获取当前版本的首次启动标记
	 */
	public int getFirstBuildFlag() {
		return this.prefs.getInt(KEY_FIRST_BUILD + "2431", 0);
	}
	
	public void setSplashTimes(int times) {
		Editor editor = getEditor();
		editor.putInt(KEY_SPLASH_TIMES, times);
		apply();
	}
	
	public String getLastBuild() {
		migrateBuildInfo();	//第一次调用触发数据迁移检测
		return this.prefs.getString(KEY_LAST_BUILD, "");
	}
	
    public void setSmartbar(int smartbar) {    	
    	Editor editor = getEditor();
    	editor.putInt(KEY_SMARTBAR, smartbar);
    	// Applies the shared editor directly, bypassing batch mode, so any edits other setters
    	// left pending are flushed as well; the same holds for setRotate.
    	EditorUtils.applyEditor(editor); 	
    }
    
	public int getMemory() {
		return this.prefs.getInt(KEY_MEMORY, -1);
	}
	public void setRotate(int rotate) {
		Editor editor = getEditor();
    	editor.putInt(KEY_ROTATE, rotate);
    	EditorUtils.applyEditor(editor);
	}
	
    public void setStatusbar(int statusbar) {
    	Editor editor = getEditor();
    	editor.putInt(KEY_STATUSBAR, statusbar);
    	apply();
    }
    
	public boolean isGpu() {
		return this.prefs.getBoolean(KEY_GPU, true);
	}
	/**
	 * 获取启动标记
	 */
	public int getBootFlag() {
		return this.prefs.getInt(KEY_BOOT_FLAG, 0);
	}		
	public int getPad() {
		// The main process reads prefs on every call. Other processes read once and reuse the
		// value until onSharedPreferenceChanged resets the sentinel.
		int pad = -1;
		if (this.isMainProcess) {
			pad = this.prefs.getInt(KEY_PAD, -1);
		} else {
			if (0x00ffffff == this.cachedPad) {
				this.cachedPad = this.prefs.getInt(KEY_PAD, -1);
			}
			pad = this.cachedPad;
		}
		return pad;
	}
	public int getSplashTimes() {
		return this.prefs.getInt(KEY_SPLASH_TIMES, 0);
	}
	
	public int getSmartbar() {
		return this.prefs.getInt(KEY_SMARTBAR, -1);
	}
	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (KEY_PAD.equals(key)) {
			this.cachedPad = 0x00ffffff;
		}
	}
	
	/**
	 * 获取statid，以统计次数
	 *
	 */
	public int nextStatId() {
		// Returns the stored id and stores the next one modulo 9999, so ids run 0 to 9998: after
		// 9998 the stored value wraps to 0.
		int statId = this.prefs.getInt(KEY_STATID, 0);
		getEditor().putInt(KEY_STATID, (statId + 1) % 9999);
		apply();
		return statId;
	}
	
	/** Whether the browser keeps itself ready in the background for a quick start. */
	public boolean isQuickStartEnabled() {
		return this.prefs.getBoolean("quick_start", false);
	}

	/** The page speed-up mode: 1, 2 or 3 (0 when none was chosen). */
	public int getSpeedupMode() {
		return this.prefs.getInt("speedup_mode", 0);
	}

	/**
	 * 获取userinfo
	 *
	 */
	public long getUserInfo() {
		return this.prefs.getLong(KEY_USERINFO, -1);
	}

	/**
	 * userinfo的自增方法
	 *
	 */
	public void incrementUserInfo() {
		// Unset reads as -1, so the first increment stores 0.
		long userInfo = getUserInfo() + 1;
		getEditor().putLong(KEY_USERINFO, userInfo);
		apply();
	}
	
	public int getCpuType() {
		// When no type is cached, the stored type is read. Detection runs when nothing is stored
		// or browser flag 4 is set. A non-ARM device whose architecture starts with x86 or i686
		// gets 2, any other gets 1, and the result is persisted.
		if (BootSettings.cpuType != 0) {
			return BootSettings.cpuType;
		}
		
		BootSettings.cpuType = this.prefs.getInt(KEY_X86, 0);
		if (0 == BootSettings.cpuType || BrowserFlags.hasFlag(4)) {
			String cpu = SystemInfoUtils.getInstance().getCpuArch();
			if (!DeviceUtils.isArmDevice && ((cpu != null && cpu.startsWith("x86")) || (cpu != null && cpu.startsWith("i686")))) {
				setCpuType(2);
			} else {
				setCpuType(1);
			}
		}
		return BootSettings.cpuType;
	}

	public boolean isX86() {
		// The answer is fixed after the first call, so later changes to the CPU type are not seen
		// here.
		if (cpuTypeLoaded) {
			return isX86Cached;
		} else {
			isX86Cached = (getCpuType() == 2);
			cpuTypeLoaded = true;
			return isX86Cached;
		}
	}
	
	public boolean isHideBottom() {
		final IntentRouter intf = IntentRouter.getInstance();
		// A TRUE or FALSE fullscreen mode from the router overrides the stored preference; any
		// other mode falls back to it.
		switch (intf.fullscreenMode) {
		case TRUE:
			return true;
		case FALSE:
			return false;
		default:
			return this.prefs.getBoolean(KEY_HIDE_BOTTOM, false);
		}
	}
	
	public boolean isHideBottomPre() {
		return this.prefs.getBoolean(KEY_HIDE_BOTTOM_PRESET, false);
	}
	
	public String getSkin() {
		final IntentRouter intf = IntentRouter.getInstance();
		String skin = null;
		// Night mode TRUE from the router forces the night skin; otherwise the stored skin is
		// used, with a fixed default name.
		switch (intf.nightMode) {
		case TRUE:
			skin = "night_mode";
			break;
		case FALSE:
		default:
			skin = this.prefs.getString(KEY_SKIN,
					"lsjd");
			break;
		}
		return skin;
	}
	
	public int getRotate() {
    	return this.prefs.getInt(KEY_ROTATE, 1);
	}
	
    public int getStatusbar() {
    	return this.prefs.getInt(KEY_STATUSBAR, -1);
    }
    
	public String getSkinDpsVer() {
		return this.prefs.getString(KEY_SKIN_DPS_VER, null);
	}
	
}
