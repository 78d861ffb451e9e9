/*
 * Sets up crash reporting through a proxy loaded at runtime from a separate jar, and records extra
 * data around crashes. RQDManager is a lazily created singleton; scheduleLoad runs load on a
 * background executor, and load calls initCrashReport. That loads the proxy, configures it with
 * the device id, crash id and the CrashExtraHandler callback, and then wraps the process-wide
 * uncaught exception handler. Until a proxy loads, debug messages, user data and caught exceptions
 * are dropped. CrashExtraHandler reaches back into the singleton to notify the registered
 * crash-start listeners.
 */
package com.tencent.mtt.external.rqd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.boot.browser.BrowserEventListener;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.external.resources.host.SettingInHostResources;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RQDManager implements Handler.Callback, BrowserEventListener
{
	private static RQDManager instance = null;
	/**
	 * Set from the process check in the constructor and passed to the proxy's initCrashReport.
	 */
	private boolean isBrowserProcess = true;
	private final String jarName = "rqd_dynamic.jar";

	/**
	 * Stays null until loadProxy gets an instance from the module loader; each public method
	 * checks it before use.
	 */
	private IRQDProxy proxy = null;

	private static class DebugMessage
	{

		public String target = "";
		public String message = "";
	}

	/**
	 * Callback given to the proxy at init; its methods run while a crash is being handled.
	 */
	static class CrashExtraHandler implements IRQDCrashHandleListener
	{

		static CrashExtraHandler instance = null;

		static CrashExtraHandler getSharedInstance()
		{
			if (instance == null)
				instance = new CrashExtraHandler();

			return instance;
		}

		@Override
		public byte[] getCrashExtraData(boolean isNativeCrash,
										String processName, String threadName, String crashReason,
										int crashTimeCost, long currentSysTime)
		{
			return null;
		}

		@Override
		public String getCrashExtraMessage(boolean isNativeCrash,
										   String processName, String threadName, String crashReason,
										   int crashTimeCost, long currentSysTime)
		{
			// Starts with the recent action log from StatManager; if that is empty, a fixed
			// placeholder is used so the report never carries an empty string.
			String crashReasonFromHandler = "";

			try
			{
				crashReasonFromHandler = StatManager.getInstance()
						.generateActions(true, true, true);

				//硬解崩溃收集
				if (isNativeCrash && !TextUtils.isEmpty(crashReasonFromHandler)
						&& !TextUtils.isEmpty(crashReason) && crashReason.indexOf("libwonderplayer_hw") >= 0)
				{
					String filePath = ConfigUtils2.getDataDir().getAbsolutePath();
					if (!TextUtils.isEmpty(filePath))
					{
						filePath += "/nativeCrash.txt";
						File crashFile = new File(filePath);

						int crashNum = 0;
						RandomAccessFile ra = null;
						try
						{
							// The file holds the text "crashCount:", a 4-byte int, a newline,
							// "crashTime:", an 8-byte long and a newline. Reading skips the prefix
							// length and reads the int, so a stored count of 2 is rewritten as 3.
							// If the read fails, crashNum stays 0 and the count restarts at 1.
							if (crashFile.exists())
							{
								ra = new RandomAccessFile(crashFile, "rw");
								try
								{
									ra.skipBytes("crashCount:".length());
									crashNum = ra.readInt();
								}
								catch (Exception e)
								{
								}
								FileUtils.closeQuietly(ra);
								ra = null;

								// The old file is deleted and recreated so the rewrite starts from
								// an empty file, not over old bytes.
								crashFile.delete();
							}
							crashFile.createNewFile();

							try
							{
								long curTime = System.currentTimeMillis();
								ra = new RandomAccessFile(crashFile, "rw");
								ra.writeBytes("crashCount:");
								ra.writeInt(crashNum + 1);
								ra.writeBytes("\n");
								ra.writeBytes("crashTime:");
								ra.writeLong(curTime);
								ra.writeBytes("\n");
								// Also flags the hardware crash in the video settings preferences;
								// commit writes synchronously, which matters because the process
								// is crashing.
								SharedPreferences sp = AppContext.getContext()
										.getSharedPreferences("qb_video_settings", Context.MODE_PRIVATE);
								sp.edit().putBoolean("video_hw_crash", true).commit();
							}
							catch (Exception e)
							{
							}
							finally
							{
								FileUtils.closeQuietly(ra);
								ra = null;
							}
						}
						catch (Exception e)
						{
						}
					}
				}//硬解崩溃收集内容结束

				if (TextUtils.isEmpty(crashReasonFromHandler))
					crashReasonFromHandler = "generate actions is null";

				if (!TextUtils.isEmpty(crashReason))
				{
					// Crash reasons that mention the homepage package are forwarded to the host
					// resource settings.
					boolean resourceError = crashReason.contains("com.tencent.mtt.browser.homepage");
					if (resourceError)
					{
						SettingInHostResources.getInstance().onCrash(crashReason);
					}
				}

			}
			catch (Exception e)
			{
				// When the collection itself throws, the exception text and every stack frame are
				// appended to whatever log was gathered, so the report shows what went wrong.
				if (e != null)
				{
					Throwable throwable = e;
					if (throwable != null)
					{
						crashReasonFromHandler += throwable.toString();
					}

					StackTraceElement[] traces = e.getStackTrace();
					if (traces != null)
					{
						for (StackTraceElement traceElement : traces)
						{
							if (traceElement != null)
								crashReasonFromHandler += traceElement.toString();
						}
					}
				}

				if (TextUtils.isEmpty(crashReasonFromHandler))
					crashReasonFromHandler = "generate actions have an exception";
			}

			return crashReasonFromHandler;
		}

		@Override
		public boolean onCrashHandleEnd(boolean isNativeCrash)
		{
			return true;
		}

		@Override
		public void onCrashHandleStart(boolean isNativeCrash)
		{
			// Each listener is called in its own try block, so one failing listener does not stop
			// the rest or the crash handling.
			for (CrashStartListener listener : RQDManager.getInstance().listeners)
			{
				try
				{
					listener.onCrashStart();
				}
				catch (Throwable e)
				{
				}
			}

			StatManager.getInstance().onCrash(true);
		}

		@Override
		public boolean onCrashSaving(boolean isNativeCrash, String primary,
									 String secondary, String crashThreadName, int crashType,
									 long crashTime, String msg, String additionalMsg, String eofMsg)
		{
			return true;
		}

	}

	/**
	 * Crash-start listeners, shared with CrashExtraHandler; the concurrent queue lets crash
	 * threads iterate while others add.
	 */
	ConcurrentLinkedQueue<CrashStartListener> listeners = new ConcurrentLinkedQueue<CrashStartListener>();

	public static interface CrashStartListener
	{
		public void onCrashStart();
	}

	private RQDManager()
	{
		isBrowserProcess = ThreadUtils.isQQBrowserProcess(AppContext.getContext());
		// Messages for this callback run in order on the short-task looper, not the caller's
		// thread.
		handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(), this);
	}

	public static void scheduleLoad()
	{
		// Defers proxy loading and crash-report setup to a background task, keeping the jar load
		// off the calling thread.
		BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable()
		{
			@Override
			public void doRun()
			{
				RQDManager.getInstance().load();
			}
		});
	}

	public static synchronized RQDManager getInstance()
	{
		if (instance == null)
			instance = new RQDManager();
		return instance;
	}

	public IRQDProxy getProxy()
	{
		return proxy;
	}

	public void addListener(CrashStartListener listener)
	{
		// Duplicates, judged by equals, are ignored so a listener is notified once per crash.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	private static final int SEND_MESSAGE = 1;
	private static final int CATCH_ANR = 2;

	/**
	 * Returns false without reporting when no proxy has been loaded.
	 */
	public boolean handleException(Thread t, Throwable e, String msg, byte[] extraData)
	{
		if (proxy != null)
			return proxy.handleCatchException(t, e, msg, extraData);
		return false;
	}

	private Handler handler = null;

	StringBuilder messageBuilder = new StringBuilder();

	FileObserver fileObserver = null;

	public void sendDebugMessage(String target, String message)
	{
		// Messages are queued only when a proxy exists; the proxy is checked again when the
		// message is handled.
		if (proxy != null)
		{
			DebugMessage msg = new DebugMessage();
			msg.target = target;
			msg.message = message;
			Message rqdMsg = handler.obtainMessage(SEND_MESSAGE, msg);
			rqdMsg.sendToTarget();
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case CATCH_ANR:
				// Only arg1 value 256 is acted on: it stores the time as user data and keeps the
				// main thread's stack trace in StatManager.
				switch (msg.arg1)
				{
				case 256:
					long nowTime = System.currentTimeMillis();
					String mStackTrace = ThreadUtils.getMainThreadStackTrace();
					putUserData("ANR_TIME", nowTime + "");
					StatManager.anrStackTrace = mStackTrace;
					StatManager.getInstance().userBehaviorStatistics(5204);
					break;
				default:
					break;
				}
				break;
			case SEND_MESSAGE:
				if (proxy != null)
				{
					if (msg.obj instanceof DebugMessage)
					{
						// The builder is reused for every message and cleared first. Only this
						// handler touches it, so the messages handled in order on the looper do
						// not interleave. Each message gets the "#E#" suffix.
						messageBuilder.delete(0, messageBuilder.length());
						DebugMessage message = (DebugMessage) msg.obj;
						messageBuilder.append(message.message);
						messageBuilder.append("#E#");
						proxy.d(message.target, messageBuilder.toString());
					}
				}

				break;
		}
		return true;
	}

	private void initCrashReport()
	{
		// Every step after loading depends on the proxy, so a failed load leaves crash reporting
		// uninstalled.
		loadProxy();
		if (proxy != null)
		{
			proxy.setDeviceId(AppContext.getContext(), DeviceUtils.getDeviceId(AppContext.getContext()));
			proxy.initCrashReport(AppContext.getContext(), CrashExtraHandler.getSharedInstance(), isBrowserProcess, false, true);
			proxy.initNativeCrashReport(AppContext.getContext(), true);
			proxy.setCrashID(AppContext.getContext(), WupRequestManager.getInstance().getCrashId());
			afterInit();
			// Runs last, so it captures the default handler in place after the proxy's init calls
			// above and chains to it.
			installExceptionHandler();
		}
	}

	private void installExceptionHandler()
	{
		final Thread.UncaughtExceptionHandler oriHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler ueh = new Thread.UncaughtExceptionHandler()
		{

			@Override
			public void uncaughtException(Thread t, final Throwable e)
			{
				Throwable statError;
				if (e != null)
				{
					try
					{
						// 这里对TimeoutException和FinalizeSuccess问题做规避
						final String exceptionName = e.toString();
						final String stackTrace = StatManager.getStackTraceString(e);
						// Any exception whose text is non-empty and is not a TimeoutException goes
						// straight to the previous handler. A secondCrash flag already set marks
						// it as a crash after an earlier handled timeout.
						if (!TextUtils.isEmpty(exceptionName)
								&& !exceptionName.contains("java.util.concurrent.TimeoutException"))
						{
							if (secondCrash)
							{
								StatManager.getInstance().userBehaviorStatistics("ATNX5_TESecondCrash");
								HashMap<String, String> h = new HashMap<String, String>();
								h.put("Exception", exceptionName);
								h.put("Type", "secondCrash");
								h.put("Trace", stackTrace);
								StatManager.getInstance().statEvent("RQD_DEBUG", h);
								StatManager.crashExtraInfo += "(secondCrash)";
							}

							oriHandler.uncaughtException(t, e);
							return;
						}

						// Here the exception is a TimeoutException, or its text is empty. It is
						// recorded, secondCrash is set, and the method returns without calling the
						// previous handler, so the process is not taken down by this handler.
						StatManager.getInstance()
								.userBehaviorStatistics(
										"ATNX5_TEProcess_" + ThreadUtils.getCurrentProcessName(AppContext.getContext()));
						StatManager.getInstance().userBehaviorStatistics("ATNX5_TimeoutException");
						secondCrash = true;

						HashMap<String, String> h = new HashMap<String, String>();
						h.put("Exception", exceptionName);
						h.put("Type", "TimeoutException");
						h.put("Trace", stackTrace);
						StatManager.getInstance().statEvent("RQD_DEBUG", h);

						final long startTime = System.currentTimeMillis();
						// reports when this object gets finalized after the swallowed timeout
						new Object()
						{
							@Override
							protected void finalize() throws Throwable
							{
								super.finalize();
								try
								{
									StatManager.getInstance().userBehaviorStatistics("ATNX5_TEFinalizeSuccess");
									HashMap<String, String> h = new HashMap<String, String>();
									h.put("Exception", exceptionName);
									h.put("Trace", stackTrace);
									h.put("Type", "FinalizeSuccess");
									long elapse = System.currentTimeMillis() - startTime;
									h.put("Elapse", elapse + "");
									StatManager.getInstance().statEvent("RQD_DEBUG", h);
								}
								catch (Throwable error)
								{

								}
							}
						};
						return;
					}
					catch (Throwable error)
					{
						statError = error;
					}
				}
				else
				{
					try
					{
						oriHandler.uncaughtException(t, e);
						return;
					}
					catch (Throwable error)
					{
						statError = error;
					}
				}

				// Reached only when the stats code or the previous handler threw; that error is
				// reported, then the original exception is passed on once more.
				String exceptionName = statError.toString();
				String stackTrace = StatManager.getStackTraceString(statError);
				HashMap<String, String> h = new HashMap<String, String>();
				h.put("Exception", exceptionName);
				h.put("Type", "StatError");
				h.put("Trace", stackTrace);
				StatManager.getInstance().statEvent("RQD_DEBUG", h);
				try
				{
					oriHandler.uncaughtException(t, e);
				}
				catch (Exception error)
				{
					StatManager.getInstance().userBehaviorStatistics("ATNX5_TEFinalException");
				}
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(ueh);
	}

	/**
	 * Public flag, set after a handled timeout and read by the exception handler to tag later
	 * crashes.
	 */
	public boolean secondCrash = false;

	private void loadProxy()
	{
		if (AppContext.getContext() != null)
		{
			// Creates the named implementation class from the dynamic jar; a null result leaves
			// any earlier proxy in place.
			ModuleLoader<IRQDProxy> loader = new ModuleLoader<IRQDProxy>(jarName,
					"com.tencent.mtt.external.rqd.RQDProxyImpl", null, "trunk169");
			IRQDProxy createdProxy = loader.createInstance();
			if (createdProxy != null)
			{
				proxy = createdProxy;
			}
		}
	}

	private void afterInit()
	{
	}

    /**
     * Returns whether the value was handed to the proxy: false when none is loaded.
     */
    public boolean putUserData(String key, String value) {
		boolean ret = false;

		if (proxy != null)
		{
			proxy.putUserData(AppContext.getContext(), key, value);
			ret = true;
		}

		return ret;
	}

	@Override
	public void load()
	{
		initCrashReport();
	}

}
