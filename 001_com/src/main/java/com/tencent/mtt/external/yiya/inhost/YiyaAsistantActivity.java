/*
 * Hosts a voice assistant page that is loaded at runtime from a separate module. The activity runs
 * its own setup only when HostInfo.getMode() is negative; otherwise it just hands its intent to
 * FunctionWindowManager. During setup it loads voice resources and builds the container, then
 * either shows a no-network notice that finishes the activity on dismiss, or installs the
 * container and registers a broadcast receiver and a window-manager state listener. Start and stop
 * are forwarded to the page either from onStart/onStop or from onResume/onPause, chosen by
 * DeviceUtils.useResumeLifecycle().
 */
package com.tencent.mtt.external.yiya.inhost;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.common.http.Apn;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.HostInfo;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.ActivityState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.StateListener;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserBootHelper;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.setting.theme.SettingStore;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mttkankan.R;

public class YiyaAsistantActivity extends YiyaActivityBase implements StateListener {

	/**
	 * Assigned only in onCreate once the module container exists; while it is null, every
	 * lifecycle forwarding branch does nothing.
	 */
	NativePage contentView = null;    	  	
    /**
     * Guards unregistration so that finish() and onDestroy never both unregister; whichever runs
     * first clears the flag.
     */
    boolean receiverRegistered = false;
    /**
     * Read by the module through dataCallback.isReady().
     */
    boolean isReady = true;
    
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	if (intent == null)
        		return;
        	
            String action = intent.getAction();                
            if (TextUtils.isEmpty(action))
            	return;
            
            // Closing also removes the state listener, so window-manager events stop reaching an
            // activity that is finishing.
            if ("com.tencent.mtt.floatwindow.HIDE".equals(action) )
            {
            	YiyaAsistantActivity.this.finish();
            	FunctionWindowManager.getInstance().removeListener(YiyaAsistantActivity.this);                    	
            }
            else if ("com.tencent.mtt.yiya.assistant.voice.CHANGE".equals(action) )
            {
                //只有在语音播报关闭的情况下，才停止播放
            	if (!SettingStore.getInstance().isVoiceEnabled())
                {
            		// The TTS manager is loaded from the module on each such broadcast; if
            		// accessInterface returns null, nothing is stopped.
            		ModuleLoader<IYiyaTTSManager> loader = new ModuleLoader<IYiyaTTSManager>("com.tencent.mtt.yiya.jar", "com.tencent.mtt.external.yiya.manager.TTSManager");	                		
                    loader.setSoPath(IYiyaEntry.strYiyaSoPath);  
                    IYiyaTTSManager ittsManager = loader.accessInterface();
                    if (ittsManager != null)
                        ittsManager.stopPlay();
                }
            }
        }
    };

    
  
     @Override
     public void finish()
     {    	 
     	// Unregistration is posted to the handler, so it runs later on the looper instead of
     	// inside finish(). The flag check turns it into a no-op when onDestroy has already
     	// unregistered.
     	super.finish();
     	
     	if (handler != null)
     	{
     		handler.post(new Runnable()
     		{            			
     			@Override
     			public void run() 
     			{                
     				if (receiverRegistered)
     				{
     					receiverRegistered = false;
     					AppContext.getInstance().unregisterReceiver(actionReceiver);
     				}
     			}
     		});        		        		
     	}
     }
    
    @Override
    public ViewGroup getContentView() {
        // Returns the module container, or null when it was never loaded.
        return contentView;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        
        // No message is handled here; each one returns false.
        return false;
    }


	@Override
	public void onActivityState(Activity activity, ActivityState state) {
		// When the main activity is destroyed, this one closes too. The listener is only added in
		// onCreate's setup branch, after handler has been assigned there.
		if (activity instanceof MainActivity && state == ActivityState.onDestroy)
		{
			handler.post(new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			YiyaAsistantActivity.this.finish();
	    	    	FunctionWindowManager.getInstance().removeListener(YiyaAsistantActivity.this);
	    		}
	    	});
		}
	}
	
	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		
 		super.onCreate(savedInstanceState);
 		
 		// A non-negative mode only forwards the intent, so none of the setup below runs and
 		// contentView stays null.
 		if(HostInfo.getMode() >= 0)
 		{
 			FunctionWindowManager.handleIntent(this, getIntent());
 		}
 		else
 		{		
 	 		Intent intent = getIntent();
 			DeviceUtils.init(this);
 			SkinManager.getInstance();
 	 		FunctionWindowManager.getInstance().register(YiyaAsistantActivity.this, 133, false);
 	 		
 	 		handler = new Handler(Looper.getMainLooper());
 			
 	 		intent.getBooleanExtra("from_bdtips", false);
 			BrowserBootHelper.init(this);
 			
 			// The container uses this callback to close the activity, query readiness, append
 			// content and read the launch intent.
 			dataCallback = new YiyaDataCallback() {
 	  			
 	  			@Override
 	  			public void onClose() {
 	  				
 	  				 YiyaAsistantActivity.this.finish();
 	  				 FunctionWindowManager.getInstance().removeListener(YiyaAsistantActivity.this);  					  			    
 	  			}
 	  			
 	  			@Override
 	  			public boolean isReady() {


 	  				return YiyaAsistantActivity.this.isReady;
 	  			}

 	  			@Override
 	  			public void appendContent() {
 	  				
 	  				// Before the container is installed, contentView is null and this does
 	  				// nothing.
 	  				if (contentView instanceof IYiyaNativeContainer)
 	  					((IYiyaNativeContainer)contentView).appendContent();
 	  			}
 	  			
 	  			
 				@Override
 				public Intent getLaunchIntent() {
 					return YiyaAsistantActivity.this.getIntent();
 				}
 	  		};
 	  		
 			//加载资源
 			ModuleLoader<IYiyaEntry> loader = new ModuleLoader<IYiyaEntry>("com.tencent.mtt.yiya.jar", "com.tencent.mtt.external.yiya.view.VoiceResMgr");	                		
 			loader.setSoPath(IYiyaEntry.strYiyaSoPath);  
 			IYiyaEntry ittsManager = loader.accessInterface();
 			// Resources are initialised before the container is built. If the resource loader
 			// returns null, creating the container is still attempted.
 			if (ittsManager != null)
 				ittsManager.initRes(IYiyaEntry.voiceResIDs);

 			// Builds the container through its constructor that takes this activity's class,
 			// passing this activity. The version string matches the one isYiyaVersionMatched
 			// checks.
 			IYiyaNativeContainer view =  new ModuleLoader<IYiyaNativeContainer>("com.tencent.mtt.yiya.jar", "com.tencent.mtt.external.yiya.view.YiyaContainer",null,"20160721_155829",
 	  				new Class[]{getClass()},new Object[]{YiyaAsistantActivity.this}).createInstance();

 			if (view != null)
 				view.setYiyaDataCallback(dataCallback);
 			
 			// Falls back to 2 when the intent has no yiya_from_where extra.
 			int fromWhere = intent.getIntExtra("yiya_from_where", 2);			
 	  		// Offline, only the notice is shown even if the container was created. It is never
 	  		// installed, and dismissing the notice closes the activity.
 	  		if (!Apn.isNetworkAvailable())
 	  		{
 	  			String msg = ResourceUtils.getString(R.string.yiya_assistant_no_net_tips_print);
 	  			
 	  			DialogBuilder builder = new DialogBuilder();
 				  builder.addButton(ResourceUtils.getString(R.string.ok), 1);	      			      			
 	  			AlertDialog dialog = builder.create();		  			
 				dialog.addText(msg);
 				dialog.show();
 				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
 				{
 					@Override
 					public void onDismiss(DialogInterface dialogInterface) {		  						  						
 						YiyaAsistantActivity.this.finish();
 					}					  					
 				});
 	  		} 
 	  		else if (view != null)
 	  		{
 	  			view.addInteractivePage(fromWhere);
 	  			
 	  			// Any earlier page is deactivated and destroyed before it is replaced, so two
 	  			// pages never stay live.
 	  			if (contentView != null)
 	  			{
 	  				contentView.deactive();
 	  				contentView.destroy();
 	  			}
 	  			contentView = (NativePage) view;  		  								
 	  			setContentView(contentView);
 	  			
 	  			// Set before registering, so both cleanup paths know the receiver must be removed.
 	  			receiverRegistered = true;
 	  	        IntentFilter filter = new IntentFilter();
 	  	        filter.addAction("com.tencent.mtt.floatwindow.UPDATE");
 	  	        filter.addAction("com.tencent.mtt.floatwindow.HIDE");
 	  	        filter.addAction("com.tencent.mtt.yiya.assistant.voice.CHANGE");
 	  	        AppContext.getInstance().registerReceiver(actionReceiver, filter);
 	  	        
 	        	// Paired with removeListener in every close path and in onDestroy.
 	        	FunctionWindowManager.getInstance().addListener(YiyaAsistantActivity.this);
 	  			isReady = true;
 	  		} 
 	  		else 
 	  		{
 	  			// Reached when the network is available but the container could not be created.
 	  			finish();
 	  		} 			
 	  		
 		}
 		
	}
	
	@Override
  	protected void onDestroy() {
  		super.onDestroy();
  		
  		// The page, the receiver and the window manager listener are released here as well.
  		if (contentView != null)
  		{
  			contentView.destroy();
  			contentView = null;
  		}
  		
  		// Unregisters here if finish()'s posted task has not yet run.
  		if (receiverRegistered)
  		{
  			receiverRegistered = false;
  			AppContext.getInstance().unregisterReceiver(actionReceiver);
  		}
  		FunctionWindowManager.getInstance().removeListener(YiyaAsistantActivity.this);
  		
  	}
  
	@Override
	protected void onStart() {
        super.onStart();
        // Without the resume lifecycle the page starts here; onResume covers the other case. Each
        // start also locks portrait orientation.
        if (!DeviceUtils.useResumeLifecycle())
        {
	        if (null != contentView) 
	        {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            contentView.onStart();
	            contentView.active();
	        }
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: stop and deactivate happen on pause only under the resume lifecycle.
		if (DeviceUtils.useResumeLifecycle())
		{
			if (null != contentView) 
			{
	            contentView.onStop();
	            contentView.deactive();
	        }
		}
	}

	@Override
	protected void onStop() {
		super.onStop();		
        if (!DeviceUtils.useResumeLifecycle())
        {
	        if (null != contentView) 
	        {
	            contentView.onStop();
	            contentView.deactive();
	        }
        }
	}
	
	@Override
	protected void onResume()
    {
        super.onResume();
        if (DeviceUtils.useResumeLifecycle())
        {
	        if (null != contentView) 
	        {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            contentView.onStart();
	            contentView.active();
	        }
        }
        
		// A page is loaded only while the mode is negative. Once a refresh makes the mode
		// non-negative, that page is closed.
		HostInfo.refresh();
		if(HostInfo.getMode() >= 0)
		{		    
			if(null != contentView)
			{
				finish();
				FunctionWindowManager.getInstance().removeListener(YiyaAsistantActivity.this);
			}
		}
		
    }
}
