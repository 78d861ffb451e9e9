/*
 * Gives page script controls for full screen, screen backlight, orientation and title bar as
 * @JavascriptInterface methods. Each control method first runs isCallAllowed and, if allowed,
 * forwards to the JsHost method of the same name. getOrientation and
 * innerHeightAfterRequestPageFullScreen answer without any permission check.
 */
package com.tencent.mtt.browser.jsapi;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.webapp.JsHost;

public class PageDisplayJsApi {

	protected JsHost host;
	private String  pageName;
	
	public PageDisplayJsApi(JsHost host, String pageName) {
		this.host = host;
		this.pageName = pageName;
	}	
	
	//权限认证
	protected boolean isCallAllowed() 
	{
		boolean ret = true;

		// The permission name is pageName plus the method name found at depth 3 of the stack, so
		// each exposed method calls this check directly itself.
		String apiName = pageName + "." + Thread.currentThread().getStackTrace()[3].getMethodName() ;

		// A value of 1 grants the call; anything else defers to hasDefaultPermission, and a denied
		// call returns silently.
		if ( host.getApiPermission(apiName) != 1 ) {
			ret = host.hasDefaultPermission();
		}

		return ret;
	}
	/*
	 * 切换到全屏显示
	 */
	@JavascriptInterface
	public void requestPageFullScreen() 
	{  	     
		if(!isCallAllowed()) return;
		
		host.requestPageFullScreen();
	}	
	/*
	 * 切换到非全屏显示
	 */
	@JavascriptInterface
	public void cancelPageFullScreen() 
	{
		if(!isCallAllowed()) return;
		
		host.cancelPageFullScreen();
	}
	/*
	 * 屏幕背光常开
	 */
	@JavascriptInterface
	public void requestScreenBacklight() 
	{
		if(!isCallAllowed()) return;
		
		host.requestScreenBacklight();
	}
	/*
	 * 屏幕背光取消
	 */
	@JavascriptInterface
	public void cancelScreenBacklight() 
	{
		if(!isCallAllowed()) return;
		
		host.cancelScreenBacklight();
	}
	/*
	 * 屏幕横屏显示
	 */
	@JavascriptInterface
	public void requestScreenLandscape() 
	{
		if(!isCallAllowed()) return;
		
		host.requestScreenLandscape();
	}
	/*
	 * 屏幕竖屏显示
	 */
	@JavascriptInterface
	public void requestScreenPortrait() 
	{
		if(!isCallAllowed()) return;
		
		host.requestScreenPortrait();
	}
	/*
	 * 取消屏幕方向改变
	 */
	@JavascriptInterface
	public void cancelScreenOrientation() 
	{	
		if(!isCallAllowed()) return;
		
		host.cancelScreenOrientation();
	}
	/*
	 * 页面没有标题栏显示
	 */
	@JavascriptInterface
	public void requestPageNoTitle() 
	{
		if(!isCallAllowed()) return;
		
		host.requestPageNoTitle();	
	}
	/*
	 * 取消页面无标题栏模式
	 */	
	@JavascriptInterface
	public void cancelPageNoTitle() 
	{
		if(!isCallAllowed()) return;		
		host.cancelPageNoTitle();
				
	}
	/*
	 * 得到横竖屏状态
	 */	
	@JavascriptInterface
	public String getOrientation() 
	{
		// Reports the orientation from DeviceUtils.isLandscape and does no permission check.
		return DeviceUtils.isLandscape()? "landscape" : "portrait"; // return String: "portrait" or "landscape"
	}
		
	/* 
	 * 切换到全屏时调用 ， 返回当前可视区域高度
	 */
	@JavascriptInterface
	public int innerHeightAfterRequestPageFullScreen() 
	{
		// Returns whatever visible height the host reports after going full screen, also with no
		// permission check.
		return host.getInnerHeightAfterFullScreen();
	}
}
