/*
 * Runs a deep-link flow for a web view and shows an overlay strip in the status bar area while a
 * target app is in front. startThirdPartyApp and startDownload post messages to a main-looper
 * Handler, so handleMessage changes state on the UI thread; these calls record the target in
 * pkgName and register for engine broadcasts and package checks. When onPackageChecked reports
 * that package, showStatusBar adds a BatteryTimeView window, and battery, connectivity and
 * screen-off broadcasts update it or remove it. Installing the watched package opens JumpActivity,
 * and its ok or cancel broadcast returns as message 4 or 5.
 */
package com.tencent.mtt.browser.qbbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.listener.TaskCompleteListener;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.boot.function.IntentDispatcherActivity;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineLock;
import com.tencent.mtt.external.core.ExternalManager;
import com.tencent.mtt.uifw2.base.ui.animation.Animator;
import com.tencent.mtt.uifw2.base.ui.animation.Animator.AnimatorListener;
import com.tencent.mtt.uifw2.base.ui.animation.AnimatorSet;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.internal.interfaces.IX5DeeplinkUIClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QbBarController implements Handler.Callback,BroadcastListener,ExternalManager.Listener,IX5DeeplinkUIClient 
{
	/**
	 * Notified through deeplinkDownloadFinished when the user accepts the jump (message 4).
	 */
	IX5WebView webView;
	
	LinearLayout container;
	String pkgName;
	
	/**
	 * Opaque value from startDownload, passed back unchanged in message 4.
	 */
	Object extraData;

	// 0: tap, 2: swiped up (dismiss), 3: pulled down (expand system status bar)
	int touchState = 0;
	/**
	 * Slide distance for both the show and dismiss animations; drag detection uses half the bar
	 * height instead.
	 */
	private final int dragThreshold = ResourceUtils.getDimen(R.dimen.dp_22);
	/**
	 * Last values pushed to the view. -1 makes the next refreshNetworkType update the icon, and
	 * removeStatusView resets all three.
	 */
	private int networkType = -1;
	private int batteryStatus = BatteryManager.BATTERY_STATUS_DISCHARGING;
	private int batteryLevel = 100;
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	Handler handler;
	
	boolean isShown = false;
	
	String linkTips;
	
	BatteryTimeView statusView;
	
	public QbBarController(IX5WebView webview)
	{
		this.webView = webview;
		// Bound to the main looper, so work posted from callbacks and broadcasts runs on the UI
		// thread where the views live.
		handler = new Handler(Looper.getMainLooper(), this);
	}
	
	/**
	 * Maps the codes produced by refreshNetworkType to icons: 0 and 5 get a transparent drawable,
	 * and any other code gives null, so the view drops its icon.
	 */
	private void updateNetworkIcon(int networkType) 
	{
		Drawable drawable = null;
		switch (networkType) 
		{
			case 3:
				drawable = ResourceUtils.getDrawable(R.drawable.common_network_4g);
				break;
			case 2:
				drawable = ResourceUtils.getDrawable(R.drawable.common_network_3g);
				break;
			case 1:
				drawable = ResourceUtils.getDrawable(R.drawable.common_network_2g);
				break;
			case 4:
				drawable = ResourceUtils.getDrawable(R.drawable.common_network_wifi);
				break;
			case 5:
			case 0:
				drawable = ResourceUtils.getDrawable(R.drawable.video_transparent);
				break;
		}
		
		if(statusView!=null)
		{
			statusView.setNetworkIcon(drawable);
		}
	}
	
	private void updateBatteryState(int status,int level)
	{
		boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
		boolean changed = false;
		if(batteryStatus != status)
		{
			batteryStatus = status;
			changed = true;
		}
		
		// ignore small level changes
		if(Math.abs(level - batteryLevel) > 3)
		{
			// A level change counts only when it moves more than 3 points: from 100, a report of
			// 97 is ignored but 96 is stored and drawn. A status change alone also redraws with
			// the new level.
			batteryLevel = level;
			changed = true;
		}
		
		if(changed)
		{
			if(statusView!=null)
			{
				statusView.setBatteryLevel(level, isCharging);
			}
		}
	}
	
	private void onBatteryChanged(Bundle bundle)
	{
		if(bundle == null)
		{
			return;
		}
		int level = bundle.getInt(BatteryManager.EXTRA_LEVEL, -1);  
		int scale = bundle.getInt(BatteryManager.EXTRA_SCALE, -1); 
		int status = bundle.getInt(BatteryManager.EXTRA_STATUS, 0);
		int realLevel = -1;
		
		if(level>=0 && scale > 0)
		{
			// Converts to a percentage; for example, level 45 with scale 50 gives 90. Missing or
			// invalid extras leave -1, which setBatteryLevel clamps to an empty fill.
			realLevel = level * 100 / scale;
		}
		
		updateBatteryState(status,realLevel);
	}
	
	private void refreshNetworkType()
	{
		int type = -1;
		// The checks run in a fixed order, so Wi-Fi wins over any mobile mode. When no mode
		// matches, 0 means disconnected and 5 means connected some other way.
		if(Apn.isWifiMode())
		{
			type = 4;
		}
		else if(Apn.is3GMode())
		{
			type = 2;
		}
		else if(Apn.is2GMode())
		{
			type = 1;
		}
		else if(Apn.is4GMode())
		{
			type = 3;
		}
		else if(!Apn.isNetworkConnected())
		{
			type = 0;
		}
		else
		{
			type = 5;
		}

		if(networkType!=type)
		{
			updateNetworkIcon(type);
			networkType = type;
		}

	}
	
	void removeStatusView()
	{
		// Listeners are removed before the window, so later broadcasts and package checks stop
		// reaching this controller. Clearing pkgName stops onPackageChecked from matching until a
		// new target is set.
		BrowserEngine.getInstance().removeListener(this);
		ExternalManager.getInstance().removeListener(this);
		Context context = AppContext.getInstance();
		WindowManager wm=(WindowManager)context.getSystemService("window");
		if(container!=null && wm!=null)
		{
			// removeView throws when the container is not attached, so failures are swallowed.
			try 
			{
				wm.removeView(container);
			} catch (Throwable e) 
			{
			}
		}
		
		pkgName = null;
		isShown = false;
		networkType = -1;
		batteryStatus = BatteryManager.BATTERY_STATUS_DISCHARGING;
		batteryLevel = 100;
	}
	
	public void dismissWithAnimation(boolean force)
	{
		// force, used on screen off, or a missing view removes the strip without animating.
		if(statusView==null || force)
		{
			removeStatusView();
		}
		else
		{
			Animation ani = statusView.getAnimation();
			// If a view Animation is mid-run, the strip is removed at once instead of starting a
			// second animation.
			if(ani != null && ani.hasStarted() && !ani.hasEnded())
			{
				removeStatusView();
			}
			else
			{
				// Fades to half opacity while sliding up by dragThreshold over 400 ms, then
				// removes the window when the set ends.
				PropertyAnimator alphaAni = PropertyAnimator.ofFloat(statusView, "alpha", new float[]{1.0f,0.5f});
				PropertyAnimator translationAni = PropertyAnimator.ofFloat(statusView, "translationY", new float[]{0,-dragThreshold});
				AnimatorSet set = new AnimatorSet();
				set.playTogether(alphaAni,translationAni);
				set.setDuration(400);
				set.start();
				
				set.addListener(new AnimatorListener() {
					
					@Override
					public void onAnimationEnd(Animator animation) 
					{
						removeStatusView();
					}
				});
			}
		}
	}
	
	public void showStatusBar()
	{
		Context context = AppContext.getInstance();
		WindowManager wm=(WindowManager)context.getSystemService("window");
		// Detaches any previous container first, so repeated calls do not stack windows.
		if(container!=null && wm!=null)
		{
			try 
			{
				wm.removeView(container);
			} catch (Throwable e) 
			{
			}
		}
		
		final int statusBarHeight = DeviceUtils.getStatusBarHeight();
		
		container = new LinearLayout(AppContext.getInstance());
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setBackgroundColor(Color.TRANSPARENT);
		
		statusView = new BatteryTimeView(AppContext.getInstance());
		statusView.setBatteryLevel(50, false);
		String nowParseTime = timeFormat.format(new Date(System.currentTimeMillis()));
		statusView.setTimeText(nowParseTime);
		container.addView(statusView);
		
		// The network refresh is queued instead of called here, so it runs after this method has
		// added the window.
		handler.sendEmptyMessage(6);

        // The window is as wide as the screen and as tall as the system status bar. The flags keep
        // it from taking focus and let touches outside it reach the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        		WindowManager.LayoutParams.MATCH_PARENT,
        		statusBarHeight, 
        		WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
        		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        		| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        		| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,  
                PixelFormat.RGBA_8888);

        // A drag must pass half the bar height to count as a swipe; for example, a 72 px bar needs
        // more than 36 px.
        final int halfHeight = statusBarHeight/2;
        
        container.setOnTouchListener(new View.OnTouchListener() 
        { 
        	float startY;
        	@Override
        	public boolean onTouch(View v, MotionEvent event) 
        	{
        		switch(event.getAction())
        		{
        			case MotionEvent.ACTION_DOWN:
        			{
        				touchState = 0;
        				startY = event.getY();
        				break;
        			}
        			case MotionEvent.ACTION_MOVE:
        			{
        				float deltaY = event.getY() - startY;
        				
        				// The sign picks the direction once the threshold is passed, and it can
        				// still flip if the finger later crosses it the other way; touchState
        				// resets only on the next ACTION_DOWN.
        				if(Math.abs(deltaY) > halfHeight)
        				{
	        				if(deltaY > 0)
	        				{
	        					touchState = 3;
	        				}
	        				else
	        				{
	        					touchState = 2;
	        				}
        				}
        				
        				// expandStatusBar runs on every move event while the state is 3, not just
        				// once.
        				if(touchState == 3)
        				{
        					expandStatusBar();
        				}
        				break;
        			}
        			case MotionEvent.ACTION_UP:
        			{
        				// On release, a pull-down does nothing more and a swipe up only dismisses.
        				// A tap dismisses and opens IntentDispatcherActivity in a new task, which
        				// starting from the application context requires.
        				if(touchState!=3)
						{
							if(touchState == 2)
							{
								dismissWithAnimation(false);
								StatManager.getInstance().reportEvent("AWND208");
							}
							else
							{
								dismissWithAnimation(false);
								Intent intent = new Intent(AppContext.getInstance(),IntentDispatcherActivity.class);
								intent.setPackage("com.tencent.mttkankan");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								AppContext.getInstance().startActivity(intent);
								StatManager.getInstance().reportEvent("AWND204");
							}
						}
        				break;
        			}
        		}
        		// Every event is consumed, including ACTION_DOWN, which keeps MOVE and UP coming
        		// to this listener.
        		return true;
        	}      
        } );  
        // The window is added first and its position set by an update, because updateViewLayout
        // needs an attached view.
        wm.addView(container, params);
        // pin the bar to the very top of the screen
        params.y = -99999;
        wm.updateViewLayout(container, params);
        
        // The entry animation reverses the dismiss one: from half opacity and dragThreshold above,
        // into place.
        PropertyAnimator alphaAni = PropertyAnimator.ofFloat(statusView, "alpha", new float[]{0.5f,1.0f});
		PropertyAnimator translationAni = PropertyAnimator.ofFloat(statusView, "translationY", new float[]{-dragThreshold,0.0f});
		AnimatorSet set = new AnimatorSet();
		set.playTogether(alphaAni,translationAni);
		set.setDuration(400);
		set.start();
        
        StatManager.getInstance().reportEvent("AWND203");
	}
	
	@Override
	public void onPackageChecked(String packageName) 
	{
		// Toggles the strip. While it is shown, any other package dismisses it; while hidden, only
		// the recorded pkgName shows it, and isShown is set before showing.
		if(isShown)
		{
			if(!StringUtils.isStringEqual(packageName, pkgName))
			{
				dismissWithAnimation(false);
			}
		}
		else
		{
			if(StringUtils.isStringEqual(packageName, pkgName))
			{
				isShown = true;
				showStatusBar();
			}
		}
	}
	
	public void expandStatusBar()
	{
		// Calls the hidden StatusBarManager through reflection: API 16 and below use expand, later
		// versions expandNotificationsPanel. Any failure, such as a missing method or a refused
		// call, is swallowed, so the call may do nothing.
		int currentApiVersion =  Build.VERSION.SDK_INT;   
		try 
		{  
		    Object service = AppContext.getInstance().getSystemService("statusbar");  
		    Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");  
		    if (service != null)
		    {
		        Method expand = null;  
		        if (currentApiVersion <= 16) 
		        {  
		            expand = statusbarManager.getMethod("expand");  
		        } 
		        else 
		        {  
		            expand = statusbarManager.getMethod("expandNotificationsPanel");  
		        }  
		        
		        expand.setAccessible(true);  
		        expand.invoke(service);  
		    }  
		} catch (Exception e) 
		{  
		}   
	}

	@Override
	public boolean handleMessage(Message msg) 
	{
		// Every case returns false, so the Handler's own handleMessage still runs afterwards.
		switch(msg.what)
		{
			case 1:
			{
				String strPkgName = (String)msg.obj;
				// An empty name returns before registering, so nothing is watched; otherwise both
				// listeners are added and pkgName is the package to watch for.
				if(TextUtils.isEmpty(strPkgName))
				{
					return false;
				}
				
				BrowserEngine.getInstance().addListener(this);
				ExternalManager.getInstance().addListener(this);
				
				pkgName = strPkgName;
				break;
			}
			case 2:
			{
				Bundle bundle = msg.getData();
				if(bundle==null)
				{
					return false;
				}
				
				String strApkUrl = bundle.getString("strApkUrl");
				String strPkgName = bundle.getString("strPkgName");
				// A URL is required. The package name is optional, and only when it is present is
				// the engine listener added and pkgName replaced.
				if(TextUtils.isEmpty(strApkUrl))
				{
					return false;
				}
				
				if(!TextUtils.isEmpty(strPkgName))
				{
					BrowserEngine.getInstance().addListener(this);
					pkgName = strPkgName;
				}
				
				// Three paths: with no task for this URL, a new one is started; an existing task
				// at status 3 with its file on disk goes to DownloadStarter; any other existing
				// task leads to starting a task again. Started tasks get a listener that reports a
				// stat event when the task with the same id completes.
				final DownloadTask2 oldTask = DownloadProvider.getTaskByUrl(strApkUrl);
				if(oldTask==null)
				{
					final DownloadTask newTask = new DownloadTask();
					newTask.url = strApkUrl;
					newTask.label = pkgName + ".apk";
					newTask.hidden = false;
					newTask.resumable = true;
					newTask.foreground = false;
					newTask.deleteOnFail = true;
					newTask.mode = 4;
					
					DownloadManager createMgr;
					synchronized(EngineLock.getInstance())
					{
						createMgr = DownloadManager.getDefaultInstance();
					}
					final DownloadTask2 newQbTask = createMgr.startDownloadTask(newTask);
					
					if(newQbTask!=null)
					{
						if(newQbTask.getStatus() == 3)
						{
							if(newQbTask.isFileExists())
							{
								DownloadStarter.start(newQbTask.getUrl(),newQbTask.getFilePath(),4);
								StatManager.getInstance().reportEvent("AWND205");
							}
						}
						else
						{
							DownloadManager dlMgr;
							synchronized (EngineLock.getInstance())
							{
								dlMgr = DownloadManager.getDefaultInstance();
							}
							dlMgr.addEventListener(new TaskCompleteListener()
							{
								@Override
								public void onTaskCompleted(Task task)
								{
									if((task instanceof DownloadTask2) && ((DownloadTask2)task).getTaskId() == newQbTask.getTaskId())
									{
										StatManager.getInstance().reportEvent("AWND205");
									}
								}
	
							});
						}
					}
				}
				else if(oldTask.getStatus() == 3)
				{
					if(oldTask.isFileExists())
					{
						DownloadStarter.start(oldTask.getUrl(),oldTask.getFilePath(),4);
						StatManager.getInstance().reportEvent("AWND205");
					}
				}
				else
				{
					final DownloadTask newTask = new DownloadTask();
					newTask.url = strApkUrl;
					newTask.label = pkgName + ".apk";
					newTask.hidden = false;
					newTask.resumable = true;
					newTask.foreground = false;
					newTask.deleteOnFail = true;
					newTask.mode = 4;
					
					DownloadManager createMgr;
					synchronized(EngineLock.getInstance())
					{
						createMgr = DownloadManager.getDefaultInstance();
					}
					final DownloadTask2 newQbTask = createMgr.startDownloadTask(newTask);
					
					DownloadManager dlMgr;
					synchronized (EngineLock.getInstance())
					{
						dlMgr = DownloadManager.getDefaultInstance();
					}
					
					dlMgr.addEventListener(new TaskCompleteListener()
					{
						@Override
						public void onTaskCompleted(Task task)
						{
							if(newQbTask!=null && (task instanceof DownloadTask2) && ((DownloadTask2)task).getTaskId() == newQbTask.getTaskId())
							{
								StatManager.getInstance().reportEvent("AWND205");
							}
						}
					});
				}
				
				break;
			}
			case 3:
			{
				Bundle bundle = msg.getData();
				if(bundle!=null)
				{
					// These locals shadow the fields; the values come from the bundle built on the
					// package-added broadcast.
					String pkgName = bundle.getString("strPkgName");
					String appName = PackageUtils.getAppLabel(AppContext.getInstance(), pkgName);
					if(TextUtils.isEmpty(appName))
					{
						appName = pkgName;
					}
					
					String linkTips = bundle.getString("strLinkTips");
					if(TextUtils.isEmpty(linkTips))
					{
						linkTips = ResourceUtils.getString(R.string.deep_link_default);
					}
					else
					{
						// Supplied tips are wrapped in curly quotes; without them the unquoted
						// deep_link_default text is used.
						linkTips = "“" + linkTips + "”";
					}
					
					// The message is deep_link_open, then the app label or the package name when
					// the label is empty, then deep_link_jump with the tips filled in.
					String strJump = String.format(ResourceUtils.getString(R.string.deep_link_jump),linkTips); 
					StringBuilder builder = new StringBuilder();
					builder.append(ResourceUtils.getString(R.string.deep_link_open));
					builder.append(appName);
					builder.append(strJump);
					
					Intent intent = new Intent(AppContext.getInstance(),JumpActivity.class);
					// NEW_TASK is required because the start comes from the application context,
					// not an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("strJumpTips", builder.toString());
					AppContext.getInstance().startActivity(intent);
				}
				
				StatManager.getInstance().reportEvent("AWND209");
				break;
			}
			case 4:
			{
				if(webView!=null)
				{
					webView.deeplinkDownloadFinished(extraData);
				}
				break;
			}
			case 5:
			{
				dismissWithAnimation(false);
				break;
			}
			case 6:
			{
				refreshNetworkType();
				break;
			}
		}
		
		return false;
	}

	@Override
	public void onBroadcastReceiver(Intent intent) 
	{
		if(intent==null)
		{
			return;
		}
		
		String action = intent.getAction();
		 if(Intent.ACTION_BATTERY_CHANGED.equals(action))
		{
			onBatteryChanged(intent.getExtras());
		}
		else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			refreshNetworkType();
		}
		else if(Intent.ACTION_SCREEN_OFF.equals(action))
		{
			// Screen off removes the strip at once, without the animation.
			dismissWithAnimation(true);
		}
		else if(Intent.ACTION_PACKAGE_ADDED.equals(action))
		{
			try 
			{
				String pkgUri = intent.getDataString(); 
				if(!TextUtils.isEmpty(pkgUri))
				{
					// The data string has the form package:<name>, so the prefix is cut before
					// comparing with pkgName.
					String pkg = pkgUri.substring("package:".length());
					if(!TextUtils.isEmpty(pkgName) && StringUtils.isStringEqual(pkgName, pkg))
					{
						Bundle bundle = new Bundle();
						bundle.putString("strPkgName", pkg);
						bundle.putString("strLinkTips", linkTips);

						Message msg = handler.obtainMessage(3);
						msg.setData(bundle);
						// The jump prompt is built one second later on the main thread.
						handler.sendMessageDelayed(msg, 1000);
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		else if(StringUtils.isStringEqual(action, "com.tencent.mtt.action.jump_result_ok"))
		{
			handler.sendEmptyMessage(4);
		}
		else if(StringUtils.isStringEqual(action, "com.tencent.mtt.action.jump_result_cancel"))
		{
			handler.sendEmptyMessage(5);
		}
	}

	@Override
	public void startDownload(String url, String pkg, String tips, Object obj) 
	{
		// These fields are set on the caller's thread and read later on the main thread.
		extraData = obj;
		Bundle data = new Bundle();
		data.putString("strApkUrl", url);
		data.putString("strPkgName", pkg);
		linkTips = tips;
		Message msg = handler.obtainMessage(2);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void startThirdPartyApp(String url) 
	{
		// The string given here is what message 1 stores as pkgName.
		handler.obtainMessage(1,url).sendToTarget();
	}
	
	@Override
	public void onDeepLinkStart() 
	{
	}

	@Override
	public void onDeepLinkEnd() 
	{
	}
}
