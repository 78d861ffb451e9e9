/*
 * Wires process-wide hooks in the constructor, before onCreate. These are the app context, the
 * download provider's database, the Apn context, the requester factory and the plugin service
 * provider. onCreate then retries the Dalvik memory replacement below Honeycomb, initializes the
 * browser engine and loads AsyncTask. startActivity always adds FLAG_ACTIVITY_NEW_TASK.
 */
package com.tencent.mtt;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.http.Apn;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.Requester;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.plugin.IQBPluginService;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mobileqq.dalvik.DalvikReplacer;
import com.tencent.mtt.base.http.HttpClientRequest;
import com.tencent.mtt.base.http.HttpRequester;
import com.tencent.mtt.base.http.MttRequest;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.plugin.PluginBinderProvider;

public class MttApplication extends Application {

	public static final String TAG = "MttApplication";

	private static int replaceCount = 0;

	@Deprecated
	public MttApplication() {
		super();

		// The static context is assigned first, so it is already set when the hooks below run.
		AppContext.context = this;
		DownloadProvider.init(this, new DownloadProvider.AppResources() {
			@Override
			public SQLiteDatabase getDatabase() {
				return BrowserDatabase.open();
			}
		});

		Apn.setApplicationContext(this);
		// Each factory method returns a new requester instance on every call.
		RequesterFactory.sGetRequesterInterface = new RequesterFactory.GetRequesterInterface() {
			@Override
			public Requester getHttpClientRequester() {
				return new HttpClientRequest();
			}

			@Override
			public Requester getHttpRequester() {
				return new HttpRequester();
			}

			@Override
			public MttRequestBase getMttRequestBase() {
				return new MttRequest();
			}
		};
		
		QBPluginSystem.setQBPluginServiceProvider(new QBPluginSystem.IQBPluginServiceProvider() {
			
			@Override
			public IQBPluginService getService() {
				// Only the browser process gets the plugin service; every other process gets null.
				if(ThreadUtils.isQQBrowserProcess(AppContext.getContext())) {
					return PluginBinderProvider.getPluginService();
				}else{
					return null;
				}
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			replaceDalvikMem();
		}
		BrowserEngine2.initEngine(this);
		// 初始化AsyncTask
		try {
			// A missing class is ignored, so startup continues.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Keeps retrying while the replacement is still needed and returns a nonzero size. The static
	 * replaceCount counts calls, and call n schedules the next after 30000*n ms: 30s, 60s, 90s,
	 * then 120s. The fifth call stops, so there are at most five attempts.
	 */
	public void replaceDalvikMem() {
		if(DalvikReplacer.needReplace(8 * 1024 * 1024)) {
			long size = DalvikReplacer.replace(this, 8 * 1024 * 1024);
			replaceCount++;
			if(size != 0 && replaceCount < 5) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						replaceDalvikMem();
					}
				}, 30000*replaceCount);
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// An application context has no task of its own, so every start is given a new task. The
		// flag is added to the caller's Intent object.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}
}
