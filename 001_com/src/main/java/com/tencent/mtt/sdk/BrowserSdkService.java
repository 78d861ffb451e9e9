/*
 * Routes bind requests by intent action to a download binder, a WUP binder, a shared reader
 * provider or a plugin binder. Start requests, also chosen by action, either activate push or hand
 * a push intent to a background thread. The download and WUP binders are created on first bind and
 * reused until unbind or destroy clears them. onStartCommand delegates to onStart and asks not to
 * be restarted after being killed.
 */
package com.tencent.mtt.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.WupBinder;
import com.tencent.mtt.browser.download.DownloadBinder;
import com.tencent.mtt.browser.plugin.PluginBinderProvider;
import com.tencent.mtt.browser.push.service.PushHeadsUpManager;
import com.tencent.mtt.external.reader.ReaderSdkProvider;

public class BrowserSdkService extends Service
{

	private DownloadBinder downloadBinder;

	private WupBinder wupBinder;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Stays null for an unrecognised action, so such a client gets no binder back from onBind.
		IBinder binder = null;
		if ("com.tencent.mttkankan.ACTION_DOWNLOAD".equals(intent.getAction()))
		{
			// Reused across binds with the same action; onUnbind clears it so the next bind builds
			// a fresh one.
			if (downloadBinder == null) 
			{
				downloadBinder = new DownloadBinder();
			}
			binder = downloadBinder;
		} 
		else if ("com.tencent.mttkankan.ACTION_WUP".equals(intent.getAction()))
		{
			if (wupBinder == null)
			{
				wupBinder = new WupBinder();
			}
			binder = wupBinder;
		}
		else if ("com.tencent.mttkankan.reader.ACTION_SDK_CLIENT".equals(intent.getAction()))
		{
			binder = ReaderSdkProvider.getInstance();
		}
		else if ("com.tencent.mttkankan.ACTION_PLUGIN_SERV".equals(intent.getAction()))
		{
			// Records the "time" extra (0 when absent) next to the current elapsedRealtime value
			// before handing out the plugin binder.
			long curentTimeS = SystemClock.elapsedRealtime();
			String content = "SDKServiceStatBehavior:%sendTime:" + intent.getLongExtra("time", 0) + ", now:" + curentTimeS;
			StatManager.getInstance().statBehavior(content);
			binder = PluginBinderProvider.getBinder();
		}
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		if (downloadBinder != null)
		{
			downloadBinder = null;
		}
		if (wupBinder != null)
		{
			wupBinder = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart(final Intent intent, int startId)
	{
		if (intent != null) {
			if ("com.tencent.mttkankan.ACTION_ACTIVE_PUSH".equals(intent.getAction())) 
			{
				// The second argument is 0 for a direct push activation and 1 for the daemon
				// variant below.
				PushActivator.activate(this, 0);
			} 
			else if ("com.tencent.mttkankan.ACTION_DAEMON_ACTIVE_PUSH".equals(intent.getAction())) 
			{
				PushActivator.activate(this, 1);
			} 
			else if ("com.tencent.mttkankan.ACTION_TBS_TIPS".equals(intent.getAction())) 
			{
				try 
				{
					// handlePushIntent runs on a new thread so onStart returns without waiting;
					// the runnable reads the final intent parameter.
					new Thread(new Runnable() {

						public void run() {
							PushHeadsUpManager.getInstance().handlePushIntent(intent);
						}

					}).start();
				} 
				catch (Exception e) 
				{
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		onStart(intent, startId);
		// With START_NOT_STICKY the system does not recreate the service after a kill until
		// another start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Clearing the cached binder means a later bind creates a new one; the reader provider is
		// a shared instance, so it is released instead.
		if ("com.tencent.mttkankan.ACTION_DOWNLOAD".equals(intent.getAction())) 
		{
			downloadBinder = null;
		} 
		else if ("com.tencent.mttkankan.ACTION_WUP".equals(intent.getAction())) 
		{
			wupBinder = null;
		}
		else if ("com.tencent.mttkankan.reader.ACTION_SDK_CLIENT".equals(intent.getAction()))
		{
			ReaderSdkProvider.getInstance().release();
		}
		return super.onUnbind(intent);
	}
}
