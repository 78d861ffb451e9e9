/*
 * Shows the voice dialog from a runtime-loaded module, either asynchronously
 * (showVoiceDialogAsync) or synchronously, returning the dialog (showVoiceDialogNow). Both first
 * show a no-network notice and stop if offline. Otherwise they post engine preparation, release
 * any video manager, initialise voice resources, then create or reuse the shared static
 * voiceDialogManager. On first creation they hook a listener that dismisses a dialog when the main
 * activity pauses. getVoiceResManager separately loads the resource manager once, using
 * double-checked locking.
 */
package com.tencent.mtt.external.yiya.inhost;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.ActivityState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.StateListener;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.voice.VoiceDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.module.ModuleCallback;
import com.tencent.mtt.browser.module.ModuleConfig;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.browser.voice.ShowConfig;
import com.tencent.mttkankan.R;

/**
 * 小语音助手弹框帮助类
 */
public class YiyaVoiceHelper {

	/**
	 * Serialises the first load in getVoiceResManager.
	 */
	static Object lock = new Object(); 
	
	/**
	 * 语音资源加载接口
	 */
	static volatile IYiyaEntry voiceResManager = null;

	/**
	 * 小语音弹框接口
	 */
	static IYiyaEntry voiceDialogManager;
	
	/**
	 * 获取语音资源接口
	 */
	public static IYiyaEntry getVoiceResManager() {

		// Lock-free fast path; volatile makes a published manager visible across threads. A null
		// load result leaves the field null, so later calls retry the load.
		if (voiceResManager != null) {
			return voiceResManager;
		}
		synchronized (lock) {
			if (voiceResManager == null) {
				ModuleLoader<IYiyaEntry> loader = new ModuleLoader<IYiyaEntry>(
						"com.tencent.mtt.yiya.jar",
						"com.tencent.mtt.external.yiya.view.VoiceResMgr");
				loader.setSoPath(IYiyaEntry.strYiyaSoPath);
				IYiyaEntry resManager = loader.accessInterface();
				
				if (resManager != null) {
					resManager.initRes(IYiyaEntry.voiceResIDs);
				}
				// Published only after initRes, so fast-path readers never get an uninitialised
				// manager.
				voiceResManager = resManager;
			}
		}
		return voiceResManager;
	}

	public static boolean isYiyaVersionMatched() {
		// True only when the installed module reports the same version string the activity passes
		// when creating its container.
		return "20160721_155829".equals( ModuleConfig.getModuleVersion("com.tencent.mtt.yiya.jar") );
	}
	
    /**
     * 保证在进入后台时关闭小语音弹框  
     */
	static void dismissVoiceDialogOnPause()
	{
		// Both show methods call this right after first creating voiceDialogManager, pairing one
		// listener with that manager.
		FunctionWindowManager.getInstance().addListener(new StateListener() {
			
			@Override
			public void onActivityState(Activity activity, ActivityState state) {
				if (activity instanceof MainActivity 
						&& state == ActivityState.onPause)
				{
					// When the main activity pauses, dialog 2 is fetched from the shared manager
					// and dismissed if showing.
					final IYiyaEntry dialogManager = voiceDialogManager;
					VoiceDialog dialog = dialogManager.getVoiceDialog(2);
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}
		});		
	}
	
	/**
	 * Without a network, only the notice is shown. Otherwise the dialog appears on the main thread
	 * after resources load asynchronously; onLoadFailed shows nothing.
	 */
	public static void showVoiceDialogAsync(final int feedType, final ShowConfig yiyaShowConfig,final int feedAction) {

		// Offline, the notice is shown and the method returns without loading anything.
		if (!Apn.isNetworkAvailable()) {
			AlertDialog dialog = new com.tencent.mtt.base.ui.dialog.DialogBuilder()
					.addButton(
							ResourceUtils.getString(R.string.ok),
							1).create();
			
			// The window type is set before show(); the value is passed as it stands.
			dialog.getWindow().setType(2007);

			dialog.addText(ResourceUtils.getString(R.string.yiya_no_net_tips_print));

			dialog.show();
			return;
		}

		// Engine preparation is posted to the engine's handler rather than run on the caller's
		// thread.
		BrowserEngine.getInstance().getHandler()
				.post(new Runnable() {

					@Override
					public void run() {
						BrowserEngine.getInstance().prepare();
					}
				});
		
		// hasInstance avoids creating a video manager just to release it.
		if (VideoManager.hasInstance()) {
			VideoManager.getInstance().release();
		}

		ModuleLoader<IYiyaEntry> loader = new ModuleLoader<IYiyaEntry>(
				"com.tencent.mtt.yiya.jar",
				"com.tencent.mtt.external.yiya.view.VoiceResMgr");
		loader.setSoPath(IYiyaEntry.strYiyaSoPath);
		ModuleCallback<IYiyaEntry> callback = new ModuleCallback<IYiyaEntry>() {

			@Override
			public void onLoaded(IYiyaEntry voiceResManager) {
				// initRes runs on the loader's callback thread; the dialog work is then moved to
				// the main thread.
				voiceResManager.initRes(IYiyaEntry.voiceResIDs);
				BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
					
					@Override
					public void run() {
						// For feed types 0 and 1, nothing new is shown while dialog 0 or dialog 1
						// is already showing.
						if ((feedType == 0 || feedType == 1)
								&& voiceDialogManager != null )	
						{		
							VoiceDialog dialog = voiceDialogManager.getVoiceDialog(0);
							if (dialog != null && dialog.isShowing())
								return;
							
							dialog = voiceDialogManager.getVoiceDialog(1);							
							if (dialog != null && dialog.isShowing())
								return;
						}
												
						// Created lazily on the main thread and shared with showVoiceDialogNow
						// through the static field.
						if (voiceDialogManager == null) 
						{
							ModuleLoader<IYiyaEntry> loader = new ModuleLoader<IYiyaEntry>("com.tencent.mtt.yiya.jar", "com.tencent.mtt.external.yiya.view.VoiceDialogManager");
							if (loader.createInstance() != null)
							{	
								voiceDialogManager = loader.getModuleInstance();
								dismissVoiceDialogOnPause();
							}
						}
						if (voiceDialogManager != null)
						{
							// The dialog is shown over whichever activity FunctionWindowManager
							// reports as current.
							Activity mainActivity = FunctionWindowManager.getInstance().getCurrentActivity();
							voiceDialogManager.show(mainActivity, feedType, yiyaShowConfig, feedAction);	
						}
					}
				});
			}

			@Override
			public void onLoadFailed() {

			}

		};

		loader.accessInterfaceAsync(callback);

	}
	
	/**
	 * Codes 2101, 2102 and 2103 return true; any other code returns false.
	 */
	public static boolean isVoiceTypeCode(int tintCode)
	{
		switch (tintCode)
		{
			case 2101:
			case 2102:
			case 2103:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Maps 2 to 2004, 3 to 2002 and 6 to 2003; any other type, such as 0, gives 2001.
	 */
	public static int toDialogType(int feedType)
	{
		switch (feedType)
		{
			case 2:
				return 2004;
			case 3:
				return 2002;
			case 6:
				return 	2003;
			default:
				return 2001;					
		}
	}

	
	/**
	 * Returns the notice when offline. It returns null when dialog 0 or 1 is already showing for
	 * types 0/1, or when no manager can be created. Otherwise it returns what show() returns.
	 */
	public static Dialog showVoiceDialogNow(final int feedType, final ShowConfig yiyaShowConfig,final int feedAction) {
		
		System.currentTimeMillis();
		
		Dialog ret = null;
		if (!Apn.isNetworkAvailable()) 
		{
			AlertDialog dialog = new com.tencent.mtt.base.ui.dialog.DialogBuilder()
					.addButton(
							ResourceUtils.getString(R.string.ok),
							1).create();
			ret = dialog;
			dialog.getWindow().setType(2007);

			dialog.addText(ResourceUtils.getString(R.string.yiya_no_net_tips_print));

			dialog.show();
			return ret;
		}

		BrowserEngine.getInstance().getHandler()
				.post(new Runnable() {

					@Override
					public void run() {
						BrowserEngine.getInstance().prepare();
					}
				});
		
		if (VideoManager.hasInstance()) 
		{
			VideoManager.getInstance().release();
		}

		//加载资源
		ModuleLoader<IYiyaEntry> loader = new ModuleLoader<IYiyaEntry>("com.tencent.mtt.yiya.jar", "com.tencent.mtt.external.yiya.view.VoiceResMgr");	                		
		loader.setSoPath(IYiyaEntry.strYiyaSoPath);  
		// Loaded synchronously here, unlike the callback-based load in showVoiceDialogAsync.
		IYiyaEntry ittsManager = loader.accessInterface();				
		if (ittsManager != null)
		{											
			ittsManager.initRes(IYiyaEntry.voiceResIDs);					        			
		}
		
		if ((feedType == 0 || feedType == 1)
				&& voiceDialogManager != null )	
		{		
			VoiceDialog dialog = voiceDialogManager.getVoiceDialog(0);
			if (dialog != null && dialog.isShowing())
				return ret;
			
			dialog = voiceDialogManager.getVoiceDialog(1);
			if (dialog != null && dialog.isShowing())
				return ret;
		}
							
		if (voiceDialogManager == null) 
		{
			ModuleLoader<IYiyaEntry> dialogloader = new ModuleLoader<IYiyaEntry>("com.tencent.mtt.yiya.jar", "com.tencent.mtt.external.yiya.view.VoiceDialogManager");
			if (dialogloader.createInstance() != null)
			{	
				voiceDialogManager = dialogloader.getModuleInstance();	
				dismissVoiceDialogOnPause();
			}
		}
		if (voiceDialogManager != null)
		{
			Activity mainActivity = FunctionWindowManager.getInstance().getCurrentActivity();
			ret = voiceDialogManager.show(mainActivity, feedType, yiyaShowConfig, feedAction);	
		}				

		return ret;

	}
	
}
