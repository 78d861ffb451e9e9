/*
 * Adapts the shared long-press menu to one X5WebView page. The hit test, share data, URL loads and
 * reloads all go to the page, and full-screen goes to the BrowserEngine2 window. The only state
 * kept here is whether a text selection is active.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.DialogInterface;
import android.graphics.Point;

import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The long-press menu of one X5WebView page: the page gives the hit-test result, the touch point
 * and the page actions the menu items ask for.
 */
public class X5WebViewContextMenu extends WebViewContextMenu
{
	private final X5WebView page;
	/**
	 * Set only through setEnabledState, as its inverse, so a disabled menu reads as a selection in
	 * progress.
	 */
	private boolean selectionActive = false;

	public X5WebViewContextMenu(X5WebView page)
	{
		this.page = page;
	}

	@Override
	public void onMenuActionDone()
	{
		dismissMenu();
	}

	/** The stand-in engine has no network probe of its own to run. */
	@Override
	public void checkNetworkState()
	{
	}

	@Override
	public ShareData getShareInfo()
	{
		return page.getShareBundle();
	}

	@Override
	public void setFullScreen(boolean enable)
	{
		BrowserEngine2.getInstance().setWindowState(enable, false);
	}

	@Override
	public IX5WebView getWebView()
	{
		return page.getX5WebView();
	}

	@Override
	public void openUrl(String url)
	{
		page.loadUrl(url);
	}

	@Override
	public void reloadPage()
	{
		page.reload();
	}

	@Override
	public DialogInterface.OnCancelListener getCancelListener()
	{
		return null;
	}

	@Override
	public DialogInterface.OnDismissListener getDismissListener()
	{
		return null;
	}

	@Override
	public IX5WebViewBase.HitTestResult getHitTestResult()
	{
		// Null while the page has no real web view, so callers such as getLastTouchPoint must
		// allow for no result.
		return page.getRealWebView() != null ? page.getRealWebView().getHitTestResult() : null;
	}

	@Override
	public byte getSourceFlag()
	{
		return 0;
	}

	@Override
	public void onHitResult(IX5WebViewBase.HitTestResult hitTestResult)
	{
	}

	@Override
	public void setEnabledState(boolean state)
	{
		selectionActive = !state;
	}

	@Override
	public Point getLastTouchPoint()
	{
		IX5WebViewBase.HitTestResult hit = getHitTestResult();
		// Without a hit result this returns new Point(), that is (0, 0), rather than null.
		return hit != null ? hit.getHitTestPoint() : new Point();
	}

	@Override
	public boolean isSelectionActive()
	{
		return selectionActive;
	}
}
