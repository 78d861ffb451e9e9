/*
 * A function window sets its host's title and both buttons to the same hotspot string, then at
 * once opens the hotspot URL from resources through an OpenRequest. Entering and leaving edit mode
 * is passed on to the host only on an actual change of state. While editing, the back key leaves
 * edit mode and consumes the press; otherwise it is not handled here. The started and stopped
 * flags only record lifecycle calls.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams.ButtonConfig;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.external.setting.inhost.SettingInHostResources;
import com.tencent.mttkankan.R;

public class HotSpotWindow extends FunctionWindow implements FunctionWindow2{

	FunctionWindowHost windowCallback = null;
	Context context = null;
	final String tag = "WinToQbForHotSpot";
	boolean started = true;
	boolean stopped = false;
	byte type = 0;
	
	ButtonConfig tabQb;
	ButtonConfig tabHotSpot;
	
	public HotSpotWindow(byte windowType, Context ctx, FunctionWindowHost callback)
	{
		this.context = ctx;
		this.windowCallback = callback;
		this.type = windowType;
		initTabs();
		
		// Runs from the constructor, so creating the window already starts navigation to the
		// hotspot page.
		launchHotSpotPage();
	}	
		
	private void initTabs() {

		String strTitle = ResourceUtils.getString(R.string.tab_winqbforqqhotspot);
		
		
		windowCallback.setTitle(strTitle);
		
		
		tabHotSpot = new ButtonConfig();
		tabHotSpot.text = strTitle;
		tabQb = new ButtonConfig();
		tabQb.text = strTitle;
		

		
		// Both buttons carry the title text; the host receives them in the order hotspot, then the
		// other one.
		windowCallback.setButtons(tabHotSpot, tabQb);
	}
	
	private void launchHotSpotPage()
	{

		String url = ResourceUtils.getString(SettingInHostResources.string.hotspot_url);

		TabWindowManager.getInstance();

		new OpenRequest(url).setWindowType(1)
				.setFrom((byte) 13).open();
	}
	
	@Override
	public void onReceiveInfo(Bundle bundle) {
	}

	@Override
	public void onRequestResult(int requestCode, int resultCode, Intent data) {
	    
	}
	
	
    @Override
    public void quitEditMode() {
		// Guarding on isEditMode keeps the host from getting a repeated quit notification.
		if(isEditMode())
		{
			super.quitEditMode();
			windowCallback.onQuitEditMode();	
		}    
    }
	
    @Override
    public void enterEditMode() {
        
    	// Same guard as quitEditMode, so the host hears about entering edit mode once per change.
    	if(!isEditMode()) {
			super.enterEditMode();
			windowCallback.onEnterEditMode();	
    	}
    }

    
    @Override
	public int getWindowId() {
		return 0;
	}

	@Override
	public void startBusiness() {
	}

	@Override
	public void onStart(boolean restore) {
		// Clears both flags on start; onStop sets stopped again.
		started = false;
		stopped = false;
	}

	@Override
	public void onStop(boolean saveInstance) {
		stopped = true;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean onBackPressed(int type) {
        boolean result = false;
        // Returns true only when the press was used to leave edit mode.
        if (isEditMode()) {
            quitEditMode();
            result = true;
        } 
		return result;
	}

	@Override
	public boolean enableMenu() {
		return false;
	}

}
