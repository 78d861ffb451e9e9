/*
 * Declares what a context menu needs from its owner: listeners for when its dialogs are dismissed
 * or cancelled, the selection handler, the share data, and hooks for a hit test, an image URL and
 * menu dismissal.
 */
package com.tencent.mtt.base.webview;

import android.content.DialogInterface;

import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.x5.x5webview.SelectionHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public abstract interface ContextMenuCallback
{
    public abstract DialogInterface.OnDismissListener getOnDismissListener();

    public abstract DialogInterface.OnCancelListener getOnCancelListener();

    public abstract SelectionHandler getSelectionHandler();
    
    public abstract ShareData getShareData();
    
    public abstract void onHitTest(IX5WebViewBase.HitTestResult hresult);
    
    public abstract void handleImageUrl(String url);

	void onMenuDismissed();
}
