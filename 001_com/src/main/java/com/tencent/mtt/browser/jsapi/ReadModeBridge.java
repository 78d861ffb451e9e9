/*
 * Bridge for reader mode that keeps the JsHost, the page URL and the shared SettingManager, and
 * maps the stored font-size gear to a pixel size.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.mtt.browser.webapp.JsHost;
import com.tencent.mtt.browser.setting.prefs.SettingManager;

/**
 * 阅读器模式JS接口
 */
public class ReadModeBridge
{
	protected JsHost host;
	private SettingManager readerSettings;
	private String pageUrl;
	
	public ReadModeBridge(JsHost jsHost, String url)
	{
		readerSettings = SettingManager.getInstance();
		
		pageUrl = url;
		host = jsHost;
	}
	
	/**
	 * Maps the stored gear to pixels: 0 gives 14, 2 gives 19, 3 gives 21, and 1 or any other value
	 * gives 18; a null SettingManager gives 0.
	 */
	public int getX5ReadModePageFontSize()
	{
		int currentPageFontSize = 18; //px
		int gear = 0;
		
		if(readerSettings != null)
		{
		    gear = readerSettings.getReadModeFontSizeGear();
		    switch(gear)
		    {
		    case 0:
		    	currentPageFontSize = 14;
		    	break;
		    case 2:
		    	currentPageFontSize = 19;
		    	break;
		    case 3:
		    	currentPageFontSize = 21;
		        break;
		     default:
		    	 currentPageFontSize = 18;
		    	 break;
		    }
		}
		else
		{
			currentPageFontSize = 0;
		}
	    
	    return currentPageFontSize;
	}
	
	public void prepareNextPageReadModeData()
	{
		return;
	}

	public void loadUrlInOriginalWebView(String url)
	{

	}
	
	public void nextPageIsNotAvaiable()
	{
		return;
	}
	
	public void loadUrlWithoutReaderMode(String url)
	{
		return;
	}
	
	
}
