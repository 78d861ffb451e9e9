/*
 * Builds the long-press context menus of an X5 web view and carries out the chosen item.
 * onLongClick asks the subclass for the hit result, and showContextMenu then shows either an edit
 * popup or a WebContextMenu anchored at a screen point. Each shown dialog is kept in the inherited
 * downloadDialog slot, which dismissMenu and the item listener dismiss and clear. The listener
 * built by createMenuItemListener maps each item id to an action such as open, copy, share, save
 * image, plugins, or phone and mail intents, then calls onMenuItemClicked. Static helpers open
 * links in background windows with a fly-to-target animation, and two download observers finish
 * image save and share on the main thread.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.notification.NotificationHelper;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.intent.IntentActionHelper;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHelper;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.plugin.jar.PluginManager;
import com.tencent.mtt.browser.popup.CenterPopMenu2;
import com.tencent.mtt.browser.popup.EditPopupDialog;
import com.tencent.mtt.browser.popup.WebContextMenu;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.share.ShareFileUtils;
import com.tencent.mtt.browser.x5.ui.X5InfoDialog;
import com.tencent.mtt.extension.PluginPojo;
import com.tencent.mtt.external.pagetoolbox.inhost.PageToolBoxProxy;
import com.tencent.mtt.external.qrcode.inhost.QrCodeProxy;
import com.tencent.mtt.external.reader.image.ImageViewerWindow2;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBSize;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;

/**
 * Subclasses supply the web view, listeners, hit result and screen state through the abstract
 * methods. The protected hooks have empty or default bodies and let subclasses set the menu style,
 * filter items, intercept clicks and observe results.
 */
public abstract class WebViewContextMenu extends PluginWidgetLoader implements View.OnLongClickListener
{
	/**
	 * Dismisses whichever popup was last stored in the shared slot and clears the slot, so a
	 * second call does nothing.
	 */
	public void dismissMenu() {
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}
	
	/**
	 * Called by the item listener after the plugin, share-page-text and share-selected-text
	 * actions. For the selected-text case it runs even when the text is empty and the handler
	 * returns early.
	 */
	public abstract void onMenuActionDone();

	public abstract void checkNetworkState();

	/**
	 * Opens the hit link in a background window and plays the fly animation from the given screen
	 * point. When getHitUrl yields null or an empty string, nothing happens.
	 */
	public void showMenu(IX5WebViewBase.HitTestResult hit, Point point) {
		String cururl = getHitUrl(hit);
		openLinkInBackground(cururl, hit,point,getSourceFlag());
	}
	
	public abstract ShareData getShareInfo();
	
	/**
	 * The result is passed to setItemFilter before the menu is built; the base returns null.
	 */
	public CenterPopMenu2.ItemFilter getMenuItemFilter() {
		return null;
	}

	/**
	 * Returns false for a null hit or when the built menu has no items, and true otherwise. This
	 * includes the case where no current activity exists, so the long press still counts as
	 * consumed. Network state is checked only in Wi-Fi or 3G mode.
	 */
	public boolean showContextMenu(View v, IX5WebViewBase.HitTestResult hitTestResult)
	{
		if(hitTestResult == null)
			return false;
		if(Apn.isWifiMode() || Apn.is3GMode())
			checkNetworkState();
		onHitResult(hitTestResult);
		// A hit from a single press uses the subclass's last touch point; any other hit uses its
		// own hit point. Either point is then converted to screen coordinates for anchoring.
		Point originPoint = hitTestResult.isFromSinglePress() ? getLastTouchPoint() : hitTestResult.getHitTestPoint();
		Point point = WebContextMenu.toScreenPoint(v, originPoint);

		// This hook runs before any dialog is built, so overrides see the final screen anchor even
		// when no menu ends up shown.
		onMenuPointReady(point);

		// 9: edit text
		if(hitTestResult.getType() == 9)
		{
		    // The edit popup needs an activity; without one nothing is shown, but true is still
		    // returned.
		    QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();

            if(activity != null)
            {
                EditPopupDialog dialog = new EditPopupDialog( activity, true, new MttEditTextViewNew(activity),createEditMenuListener(),getWebView());
                dialog.setOnCancelListener( getCancelListener());
                dialog.setAnchor( point);
                dialog.setOnDismissListener( getDismissListener());
                dialog.show();
                onMenuShown();
                // Stored in the shared slot so that dismissMenu and a later item click can close
                // it.
                downloadDialog = dialog;
            }
			return true;
		}

        QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();

        if(activity == null)
            return true;

        WebContextMenu contextMenu = new WebContextMenu(activity, getWebView(), getMenuStyle(), null, true);
        contextMenu.setClickListener(createMenuItemListener(getWebView(), hitTestResult, point));
        contextMenu.setOnCancelListener(getCancelListener());
        contextMenu.setOnDismissListener(getDismissListener());
		contextMenu.setItemFilter(getMenuItemFilter());
        contextMenu.buildMenu(hitTestResult);
        contextMenu.setAnchor(point);
        // An empty menu is never shown: the slot is cleared and false is returned, leaving the
        // long press unconsumed.
        if (contextMenu.getItemCount() > 0)
        {
            contextMenu.show();
            onMenuShown();
            downloadDialog = contextMenu;
            int type = hitTestResult.getType();
    		// Usage counters are keyed by hit type; types other than 0, 10 and 7 record nothing
    		// here.
    		if(type == 0 || type == 10)
    		{
                StatManager.getInstance().userBehaviorStatistics("N117");
    		}
    		if(type == 7)
    		{
    		    StatManager.getInstance().userBehaviorStatistics("N118");
    		}
            return true;
        }
		else
		{
		    downloadDialog = null;
		    return false;
		}
	}

	/**
	 * Style passed to every WebContextMenu this class builds; 0 unless overridden.
	 */
	protected int getMenuStyle()
	{
		return 0;
	}

	/**
	 * Called after showContextMenu shows a menu or edit popup, but not by showPluginMenu.
	 */
	protected void onMenuShown()
	{

	}
	
	/**
	 * Shows a menu of plugin items from the given bundle instead of building one from the hit; a
	 * null argument or a missing activity leaves it unshown. Unlike showContextMenu, it shows
	 * without checking the item count, hides the pointer and fixes the width at 204. It anchors at
	 * the hit point converted from the given view's coordinates to the screen.
	 */
	public void  showPluginMenu( IX5WebView view, IX5WebViewBase.HitTestResult hitTestResult,Bundle bPluginItems)
    {
        if(bPluginItems == null || view == null || hitTestResult == null)
            return;
        
        Point originPoint =  hitTestResult.getHitTestPoint();
        QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
        
        if(activity == null)
            return ;
        
        WebContextMenu contextMenu = new WebContextMenu(activity, getWebView(), getMenuStyle(), null, false);
        contextMenu.setClickListener(createMenuItemListener(view, hitTestResult, originPoint));
        contextMenu.setOnCancelListener(getCancelListener());
        contextMenu.setOnDismissListener(getDismissListener());
        contextMenu.setShowPointer(false);
        contextMenu.showPluginItems(bPluginItems);
        contextMenu.setMenuWidth(204);
        contextMenu.setAnchor(WebContextMenu.toScreenPoint(view.getView(), originPoint));
        contextMenu.show();
        downloadDialog = contextMenu;
        
    }

	/**
	 * Opens a URL in a window of type 15 and animates it toward the animation target. It needs a
	 * non-empty URL and room for a new window. A null point skips the animation, and when point is
	 * non-null, hit must be non-null because its data is read.
	 */
	public static void openLinkInBackground(String url, final IX5WebViewBase.HitTestResult hit, Point point, byte sourceFlag)
	{
	    if(!TextUtils.isEmpty(url))
	    {
    		if (TabWindowManager.getInstance().canOpenWindow())
    		{
    		    BrowserEngine2.getInstance();
    		    new OpenRequest(url).setWindowType(15).setFromWhere(sourceFlag).setExtra((Bundle)null).load();
    			StatManager.getInstance().userBehaviorStatistics("AHNG605");
    			if (point != null)
    			{
    				Object data = hit.getData();
    				// Anchor data with a title flies the title text. Anchor data without a title,
    				// and image or image-anchor data, fly a fixed thumbnail bitmap instead. Any
    				// other data type gets no animation.
    				if(data instanceof IX5WebViewBase.HitTestResult.AnchorData)
    				{
    					String title = ((IX5WebViewBase.HitTestResult.AnchorData)hit.getData()).mAnchorTitle;
    					if(!TextUtils.isEmpty(title))
    						showTextFlyAnim(title, point);
    					else
    						showBitmapFlyAnim(ResourceUtils.getBitmap(R.drawable.home_icon_link_open_back_thumbnail), point);
    				}
    				else if(data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData || data instanceof IX5WebViewBase.HitTestResult.ImageData)
    				{
    					showBitmapFlyAnim(ResourceUtils.getBitmap(R.drawable.home_icon_link_open_back_thumbnail), point);
    				}
    				
    			}
    		}
	    }
	}

	/**
	 * Flies a bitmap from fromPos to the center of the animation target along a Bezier path. A
	 * null bitmap, or an unknown target position or size, aborts without showing anything.
	 */
	public static void showBitmapFlyAnim(Bitmap bmp,Point fromPos)
    {
        if (bmp == null)
            return;

        Point point = BrowserEngine2.getInstance().getAnimTarget().getPosition();
        QBSize desPoint = BrowserEngine2.getInstance().getAnimTarget().getSize();
        if (point == null || desPoint == null)
            return;

        // The target is the center of the target's bounds; for example, position (100, 50) with
        // size 40x20 gives (120, 60).
        int animTargetPosX = point.x + desPoint.width / 2;
        int animTargetPosY = point.y + desPoint.height / 2;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int max = DeviceUtils.getScreenWidth();
        // Bitmaps wider than the screen are scaled down keeping the aspect ratio: 1440x720 on a
        // screen 1080 wide becomes 1080x540.
        if (w > max)
        {
            h = (int) ((float) h * max / w);
            w = max;
        }

        QBImageView imageView = new QBImageView(AppContext.getContext());
        imageView.setImageBitmap(bmp);
        imageView.setImageSize(w, h);

        // The image is centered horizontally on fromPos and raised by a resource offset. Only the
        // x start is clamped to zero, so the y start may be negative.
        int startPosX = fromPos.x - w / 2;
        int startPosY = fromPos.y - h / 2 - ResourceUtils.getDimensionPixelSize(R.dimen.home_nav_foldler_open_bg_offset_y);

        startPosX = startPosX < 0 ? 0 : startPosX;

        QBBezierAnimView animView = new QBBezierAnimView();
        animView.setAnimPoint(startPosX, startPosY, animTargetPosX, animTargetPosY);
        animView.setContent(imageView);
        animView.show();
        animView.startBezierAnim();
    }

    /**
     * Same flight as showBitmapFlyAnim but carrying the link text. Long text is cut to a character
     * count estimated from the width of a measure string.
     */
    public static void showTextFlyAnim(String link, Point fromPos)
    {
        if (TextUtils.isEmpty(link))
            return;

        Point startPoint = BrowserEngine2.getInstance().getAnimTarget().getPosition();
        QBSize startSize = BrowserEngine2.getInstance().getAnimTarget().getSize();
        if (startPoint == null || startSize == null)
            return;

        int animTargetPosX = startPoint.x + startSize.width / 2;
        int animTargetPosY = startPoint.y + startSize.height / 2;
        String subStr = link;
        int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.control_textsize_default);
        int txtWidth = StringUtils.getStringWidth(subStr, textSize);
        // Twice the target's center x serves as the width budget, and text wider than a third of
        // it is shortened. With the center at 540, the budget is 1080 and the limit 360; if the
        // measure string is 20 px wide, maxLength is 1080 / 3 / 20 = 18. A 50-character link then
        // becomes its first 18 characters plus "...". When the count is zero or exceeds the
        // length, the whole link is kept and "..." is still appended.
        int max = animTargetPosX << 1;
        if (txtWidth > max / 3)
        {
            int textWidth = StringUtils.getStringWidth(ResourceUtils.getString(R.string.measure_text), textSize);
            int maxLength = max / 3 / textWidth;
            int totalLength = link.length();
            int length = maxLength > 0 && maxLength <= totalLength ? maxLength : totalLength;
            subStr = link.substring(0, length) + "...";
        }

        // Unlike the bitmap variant, the text starts exactly at fromPos, with no centering or
        // vertical offset.
        int startPosX = fromPos.x;
        int startPosY = fromPos.y;
        startPosX = startPosX < 0 ? 0 : startPosX;

        QBBezierAnimView animView = new QBBezierAnimView();
        animView.setAnimPoint(startPosX, startPosY, animTargetPosX, animTargetPosY);
        animView.setContentText(AppContext.getContext(), subStr, textSize);
        animView.show();
        animView.startBezierAnim();
    }

	/**
	 * Registered on one image URL by the share-image item. On completion it shares the finished
	 * file, on failure it shows a tip, and in both cases it then unregisters itself.
	 */
	public static class ShareImageTaskObserver implements TaskObserver
	{
		@Override
		public void onTaskCompleted(Task task)
		{
			if (task == null || !(task instanceof DownloadTask2))
				return;
			final DownloadTask2 downloadTask = (DownloadTask2)task;
			// The work is posted to the main looper so the toast and share UI run on the main
			// thread, whatever thread delivers the callback.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					// The file is looked up again by URL rather than taken from the task. A
					// missing or deleted file shows the not-exist tip instead of sharing.
					File file = DownloadManager.getDefaultInstance().findCompletedFile(downloadTask.getTaskUrl());
					if(file != null && file.exists())
					{
						String filepath = file.getAbsolutePath();
						BrowserEngine2.getInstance().doShare(new ShareData(1).setPageUrl(filepath));
					}
					else 
						TipsToast.showResourceTip(R.string.share_pic_not_exit, 0);
						
					// Removal happens only here and in onTaskFailed, inside the posted runnable.
					// Events for tasks that are not DownloadTask2 return early and leave the
					// observer registered.
					DownloadManager.getDefaultInstance().removeTaskObserver(ShareImageTaskObserver.this);
				}
			});
		}

		@Override
		public void onTaskCreated(Task task)
		{
		}

		@Override
		public void onTaskExtEvent(Task task)
		{
		}

		@Override
		public void onTaskFailed(Task task)
		{
			if (task == null || !(task instanceof DownloadTask2))
				return;
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					TipsToast.showResourceTip(R.string.share_download_failed_cause_share_failed, 0);
					DownloadManager.getDefaultInstance().removeTaskObserver(ShareImageTaskObserver.this);
				}
			});
		}

		@Override
		public void onTaskProgress(Task task)
		{
		}

		@Override
		public void onTaskStarted(Task task)
		{
		}
	}

	/**
	 * Counterpart for the save-image item. It reports the saved path and file name on success, or
	 * shows a failure tip, then unregisters itself on the main thread.
	 */
	public static class SaveImageTaskObserver implements TaskObserver 
	{
		@Override
		public void onTaskCompleted(Task task)
		{
			if (task == null || !(task instanceof DownloadTask2))
				return;
			final DownloadTask2 downloadTask = (DownloadTask2)task;
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					NotificationHelper.showFileSavedTip(ResourceUtils.getString(R.string.save_sucsess_to), downloadTask.getFullFilePath(), downloadTask.getFileName(), false);
					DownloadManager.getDefaultInstance().removeTaskObserver(SaveImageTaskObserver.this);
				}
			});
		}

		@Override
		public void onTaskCreated(Task task)
		{
		}

		@Override
		public void onTaskExtEvent(Task task)
		{
		}

		@Override
		public void onTaskFailed(Task task)
		{
			if (task == null || !(task instanceof DownloadTask2))
				return;
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					TipsToast.showResourceTip(R.string.image_viewer_save_failed, 0);
					DownloadManager.getDefaultInstance().removeTaskObserver(SaveImageTaskObserver.this);
				}
			});
		}

		@Override
		public void onTaskProgress(Task task)
		{
		}

		@Override
		public void onTaskStarted(Task task)
		{
		}
	}

	/**
	 * Builds the click listener for both the context menu and the plugin menu. The hit result and
	 * point are captured when the menu is created, so a click acts on the hit that opened the
	 * menu.
	 */
	private View.OnClickListener createMenuItemListener(final IX5WebView  webView,final IX5WebViewBase.HitTestResult hitTestResult , final Point point)
	{

		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    // The event bundle is copied before the menu is dismissed and the shared slot
			    // cleared, so items 604 and 814 can still read its values.
			    Bundle bPluginItemInfo = null;
			    if(downloadDialog != null && (downloadDialog instanceof WebContextMenu))
			    {
			        Bundle src = ((WebContextMenu) downloadDialog).getEventBundle();
			        if(src != null)
			            bPluginItemInfo = new Bundle(src);
			        downloadDialog.dismiss();
                    downloadDialog = null;
			    }			    
				// An override may take over any item id. When it does, the switch is skipped, but
				// the bundle is still cleared and onMenuItemClicked still runs.
				if(!shouldInterceptClick(v.getId(),hitTestResult,point))
				{
					switch (v.getId())
		            {
					case 305 :
					{
						final QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
                        if (activity != null)
                        {
                            StatManager.getInstance().userAction(498);
                            new X5InfoDialog(activity).show();
                        }
    					break;
					}
					case 500:
						StatManager.getInstance().userAction(492);
						// Delegates to showMenu, which opens the hit link in the background with
						// the fly animation starting at the menu point.
						showMenu(hitTestResult, point);
						break;
					case 501:
					{
						StatManager.getInstance().userAction(493);
						String url = getHitUrl(hitTestResult);
						BrowserEngine2.getInstance();
						// Opens the hit URL with window type 2, not the type 15 used by
						// openLinkInBackground, and plays no animation.
						new OpenRequest(url).setWindowType(2).setFromWhere(getSourceFlag()).setExtra((Bundle)null).load();
						StatManager.getInstance().userBehaviorStatistics("AHNG606");
						break;
					}
					case 502:
					{
						// Shares whatever getShareInfo returns, and only when the web view reports
						// a non-null URL; that URL itself is not put into the share data.
						String purl = webView.getUrl();
						if (TextUtils.isEmpty(purl))
				               purl = webView.getUrl();
						if (purl != null)
                        {
                            BrowserEngine2.getInstance().doShare(getShareInfo());
                        }
						break;
					}
					case 503:
					case 504:
					{
						StatManager.getInstance().userAction(494);
						String surl;
						// Hit type 0 copies the page URL, and any other type copies the link from
						// getHitUrl. When the result is null, nothing is copied or shown. Both 503
						// and 504 copy, but only 503 records the extra counter.
						if(hitTestResult.getType() == 0)
							surl = webView.getUrl();
						else {
							 surl = getHitUrl(hitTestResult);
						}
						if( surl != null)
						{
                            ClipboardHelper.getInstance().setText(surl);
                            // A copied URL that looks like a download is also handed to the
                            // download manager, with null for the other two arguments.
                            if(UrlUtils2.isDownloadUrl(surl))
                            {
                                DownloadManager downloadManager;
                                synchronized (BrowserEngine2.getInstance()) {
                                    downloadManager = DownloadManager.getDefaultInstance();
                                }
                                downloadManager.onUrlCopied(surl,null,null);
                            }         
                            NotificationHelper.showCopyLinkSuccessTip(surl);
						}
						if (v.getId() == 503)
							StatManager.getInstance().userBehaviorStatistics("N113");
						break;
					}
					case 505:
					{
						String url = getHitUrl(hitTestResult);
						BrowserEngine2.getInstance();
						new OpenRequest(url).setWindowType(2).setFromWhere(getSourceFlag()).setExtra((Bundle)null).load();
						break;
					}
					case 506 :
					{
						int type = hitTestResult.getType();
						StatManager.getInstance().userBehaviorStatistics("N114");
						StatManager.getInstance().userBehaviorStatistics("AING9");
						String url = getHitUrl(hitTestResult);
						// Type 7 saves the linked page by URL, and type 0 saves the current page
						// using its title and view. Other types record the counters but save
						// nothing.
						if (type == 7)
						{
							PageToolBoxProxy.getInstance().saveOffLineWebPage(url);
							break;
						}
						if (type == 0)
						{
							PageToolBoxProxy.getInstance().saveOffLineWebPage(webView.getTitle(), webView);
						}
						break;
					}
					case 602 :
						StatManager.getInstance().userAction(500);
						// Uses the hit result's own hit point, not the screen anchor captured for
						// the menu.
						webView.showImage(hitTestResult.getHitTestPoint().x,hitTestResult.getHitTestPoint().y);
						break;
                    case 605 :                    
                        StatManager.getInstance().userAction(501);
                        // The bitmap is null when the hit data is neither image nor image-anchor
                        // data; it is passed on as is.
                        QrCodeProxy.decodeImage(  getPicBitmap(hitTestResult ));                        
                	    break;
                    case 604 :
                        if(v instanceof QBIconTextButton)
                        {
                            StatManager.getInstance().userAction(502);
                            QBIconTextButton btn = (QBIconTextButton)v;
                            // Without the copied event bundle, the handler returns early and skips
                            // onMenuActionDone, the bundle clear and onMenuItemClicked.
                            if(bPluginItemInfo == null)
                                return ;
                            int resourceType = bPluginItemInfo.getInt("ResourceType");
                            String sUrl = bPluginItemInfo.getString("plugin_url");
                            String sPackageName = bPluginItemInfo.getString("plugin_package_name");
                            String sContent = bPluginItemInfo.getString("EventTargetText");
                            String tag = (String)btn.getTag();
                            PluginPojo.PluginEventTarget target = new PluginPojo.PluginEventTarget();
                            target.mUrl = sUrl;
                            target.mText = sContent;
                            
                            // The dictionary package is handled in host code by translating the
                            // target text, and only when there is an activity and non-blank text.
                            // Every other package is requested asynchronously through the plugin
                            // system.
                            if("com.tencent.qb.plugin.addondictjar".equalsIgnoreCase(sPackageName))
                            {                                    
                                QbActivityBase currenmActivity = FunctionWindowManager.getInstance().getCurrentActivity();
                                if(currenmActivity != null && sContent != null && !TextUtils.isEmpty(sContent.trim()))
                                    PageToolBoxProxy.getInstance().startTranslateTask(currenmActivity,sContent);
                            }
                            else
                            {
                                // These inherited fields are set before the asynchronous plugin
                                // request, which passes this object as both callback arguments.
                                // The plugin name, widget type and target are therefore in place
                                // before the request starts.
                                pluginName = tag;
                                widgetType = resourceType;
                                eventTarget = target;
                                QBPluginSystem.getInstance(AppContext.getContext()).usePluginAsync(sPackageName, 2, WebViewContextMenu.this, WebViewContextMenu.this, null);
                            }
                            onMenuActionDone();
                        }
                        break;
					case 900 :
						StatManager.getInstance().userAction(503);						
						// The dial, SMS, add-contact and copy items all act on the hit's extra
						// string.
						IntentActionHelper.getInstance().dialNumber(hitTestResult.getExtra());
						break;
					case 901 :
						StatManager.getInstance().userAction(504);						
						IntentActionHelper.getInstance().sendSms(hitTestResult.getExtra());
						break;
					case 902 :
						StatManager.getInstance().userAction(505);						
						IntentActionHelper.getInstance().addPhoneContact(hitTestResult.getExtra());
						break;
					case 903 :
						StatManager.getInstance().userAction(506);
						ClipboardHelper.getInstance().setText( hitTestResult.getExtra());
						TipsToast.showResourceTip(R.string.copy_sucsess, 0);
						break;
					case 600:
					{
						 StatManager.getInstance().userAction(496);
						 // A null URL, an anchor strip that throws or yields null, or an
						 // unwritable SD card each end the save action, the last one with a tip.
						 String src = getPicUrl(hitTestResult);
						 if(src == null)
						 {
							 break;
						 }
						 try {
							 src = UrlUtils.stripAnhcor(src);
							 if (src == null)
								 break;
						 } catch (MalformedURLException e) {
							 break;
						 }
						if (!ConfigUtils2.isSdcardWritable())
						{
							TipsToast.showResourceTip(R.string.sd_not_available ,0);
							break;
						}
						// An image already saved is not downloaded again and no tip is shown.
						// Otherwise only web URLs are downloaded; anything else shows the
						// save-failed tip.
						if(!ConfigUtils2.isImageSaved(src, true, true))
						{
							if (UrlUtils.isWebUrl(src))
		                    {
								DownloadTask task = new DownloadTask();
								File file = ConfigUtils2.getImageSaveFile(src, false);
								task.url = src;
								task.fileName = file.getName();
								task.fileFolder = file.getParent();
								task.flags |= 0x20;
								task.showToast = false;
								// Any earlier download record for the same URL is deleted first.
								// The observer is then registered before startDownload, so even a
								// quick completion reaches it.
								if(DownloadProvider.getDownloadTask(src) != null)
									DownloadManager.getDefaultInstance().deleteTask(DownloadProvider.getDownloadTask(src).getTaskId(), false);
								
								DownloadManager.getDefaultInstance().addTaskObserver(task.url, new SaveImageTaskObserver());
								DownloadManager.getDefaultInstance().startDownload(task);
	                        }
							else
								TipsToast.showResourceTip(R.string.image_viewer_save_failed, 0);
							
						}
						break;
					}
					case 601:
					{
						 // Any exception while stripping the anchor ends the share action
						 // silently, and a missing SD card shows a failure tip.
						 String share_url = null;
						 try {
						 	share_url = UrlUtils.stripAnhcor(getPicUrl(hitTestResult));
						 } catch (Exception e) {
						 	break;
						 }
						if(!FileUtils.hasSDcard())
						{
							TipsToast.showResourceTip(R.string.sharepage_share_pic_fail, 0);
							break;
						}
						// For a web URL, an already completed download is shared at once.
						// Otherwise the old record is removed and a fresh download starts, and its
						// ShareImageTaskObserver shares the file when it finishes.
						if(UrlUtils.isWebUrl(share_url))
						{
							File file = DownloadManager.getDefaultInstance().findCompletedFile(share_url);
							if(file != null && file.exists())
							{
								BrowserEngine2.getInstance().doShare((new ShareData(1)).setPageUrl(file.getAbsolutePath()));
							}
							else 
							{
								if(DownloadProvider.getDownloadTask(share_url) != null)
									DownloadManager.getDefaultInstance().deleteTask(DownloadProvider.getDownloadTask(share_url).getTaskId(), false);
								
								DownloadTask task = new DownloadTask();	                
					            File downloadFile = ConfigUtils2.getImageSaveFile(share_url, false);
					            task.url = share_url;	                
					            task.fileName = downloadFile.getName();
					            task.fileFolder = downloadFile.getParent();
								task.flags |= 0x20;
								task.showToast = false;
								DownloadManager.getDefaultInstance().addTaskObserver(share_url, new ShareImageTaskObserver());
					            DownloadManager.getDefaultInstance().startDownload(task);
							}
							
						}
			            else if(getPicBitmap(hitTestResult) != null)
			            {
			                Bitmap bmp = getPicBitmap(hitTestResult);
			                File saveFile = ConfigUtils2.getImageSaveFile(share_url, false);
			                boolean result = FileUtils.saveImage(saveFile, bmp, Bitmap.CompressFormat.PNG);
			                if (result)
			                {
			                    String url_temp = saveFile.getAbsolutePath();
			                    if (!StringUtils.isEmpty(url_temp))
			                    {
			                        ShareData shareData = new ShareData(1);
			                        shareData.setTitle(webView.getTitle()).setThumbnail(bmp).setPageUrl(url_temp);
			                        BrowserEngine2.getInstance().doShare(shareData);
			                    }
			                    else
			                    {
			                        TipsToast.showResourceTip(R.string.share_failed, 0);
			                    }
			                }
			            }
						else 
						{
							TipsToast.showResourceTip(R.string.share_failed, 0);
						}
			            break;
					}
					case 1000:
						 StatManager.getInstance().userAction(507);
						 IntentActionHelper.getInstance().sendEmail(hitTestResult.getExtra());
						break;
					case 1001 :
						 StatManager.getInstance().userAction(508);
						 IntentActionHelper.getInstance().addEmailContact(hitTestResult.getExtra());
						 break;
					case 1002 :
						 StatManager.getInstance().userAction(509);
						 ClipboardHelper.getInstance().setText(hitTestResult.getExtra());
						 TipsToast.showResourceTip(R.string.copy_sucsess, 0);
						 break;
					case 606:
					{
						StatManager.getInstance().userAction(497);
						String imsrc = getPicUrl(hitTestResult);
						// The viewer takes a map from URL to bitmap; a single entry with a null
						// bitmap and start index 0 opens just this image.
						if(!TextUtils.isEmpty(imsrc))
						{
						    LinkedHashMap<String , Bitmap> linkMap = new LinkedHashMap<String , Bitmap>();
							linkMap.put(imsrc, null);		        		
							openImageViewer(linkMap, 0);
						}
						break;
					}
					case 704:
						setFullScreen(false);
						break;
					case 705:
						setFullScreen(true);
						break;
					case 708:
					{
					    // Treats the current clipboard text as a URL and opens it.
					    ClipboardHelper pub = ClipboardHelper.getInstance();
                        openUrl(pub.getText());
						break;
					}
					case 709:
						reloadPage();
						break;
					case 700:
						StatManager.getInstance().userAction(495);
						setFullScreen(false);
						StatManager.getInstance().userBehaviorStatistics("N121");
						break;
					case 710 :
					{
					    // Passes the current selection state on to the subclass.
					    boolean bstate = isSelectionActive();
					    setEnabledState(bstate);
					    break;
					}
					case 711 : 
					{
						// Opens the system input method picker, using the context of the web
						// view's view.
						InputMethodManager imm = (InputMethodManager)getWebView().getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
						imm.showInputMethodPicker();   
					    break;
					}
                    case 3100 : 
                    {
                        StatManager.getInstance().userAction(514);
                        PluginManager.getInstance().getToolBox().show();
                        StatManager.getInstance().userBehaviorStatistics("N361");
                    }
                        break;
                    case 812 :
                    {
                        StatManager.getInstance().userAction(499);
                        // Shares the title and URL of the engine's current web view rather than
                        // the captured one. With no current view it returns early, skipping the
                        // bundle clear and onMenuItemClicked.
                        X5WebView currentWebView = BrowserEngine2.getInstance().getCurrentWebView();
                        if(currentWebView == null)
                            return ;
                        StatManager.getInstance().userBehaviorStatistics("AING8");
                        StatManager.getInstance().userBehaviorStatistics("AING7");
                        ShareFileUtils.shareText(currentWebView.getTitle(), currentWebView.getUrl());
                        onMenuActionDone();
                        break;
                    }
                    case 814 :
                    {
                        // onMenuActionDone runs before the content check, so it is called even
                        // when empty text makes the handler return early.
                        onMenuActionDone();
                        String sContent = null;
                        if(bPluginItemInfo != null )
                            sContent = bPluginItemInfo.getString("EventTargetText");
                        if(TextUtils.isEmpty(sContent))
                            return ;
                        ShareFileUtils.shareText(sContent,null);
                        break;
                    }
		            default:
		            	break;
		            }
				}				
				// The copied bundle is emptied once the click is handled. Item 604 has already
				// read its values into locals by this point.
				if(bPluginItemInfo != null )
				    bPluginItemInfo.clear();
				// Receives every click that no early return cuts short, including intercepted
				// clicks and unknown ids.
				onMenuItemClicked(hitTestResult,v.getId());
			}
		};
	}

	public abstract void setFullScreen(boolean enable);

	public abstract IX5WebView getWebView();

	public abstract void openUrl(String url);

	public abstract void reloadPage();

	public abstract DialogInterface.OnCancelListener getCancelListener();

	public abstract DialogInterface.OnDismissListener getDismissListener();

	public abstract IX5WebViewBase.HitTestResult getHitTestResult();

	/**
	 * Forwarded to OpenRequest.setFromWhere for links opened by the item listener and by showMenu.
	 */
	public abstract byte getSourceFlag();

	/**
	 * Empty hook, called after each click dispatch that completes.
	 */
	protected void onMenuItemClicked(IX5WebViewBase.HitTestResult hitTestResult, int id)
	{

	}

	/**
	 * An override returning true suppresses the built-in action for that id; the base never
	 * intercepts.
	 */
	protected boolean shouldInterceptClick(int id,IX5WebViewBase.HitTestResult hitTestResult, Point point)
	{
	    return false;
	}
	
	protected void onMenuPointReady(Point point)
	{

	}

	/**
	 * Called with each non-null hit before the menu point is computed.
	 */
	public abstract void onHitResult(IX5WebViewBase.HitTestResult hitTestResult);


	/**
	 * Overridable so subclasses can change how images open; the base passes the map straight to
	 * ImageViewerWindow2.
	 */
	public void openImageViewer(LinkedHashMap<String , Bitmap> linkMap, int startIdx) {
	    ImageViewerWindow2.showImageMap(linkMap, startIdx, null);
	}

    public abstract void setEnabledState(boolean state);
    
	/**
	 * Used as the menu anchor when the hit came from a single press.
	 */
	public abstract Point getLastTouchPoint();

	public abstract boolean isSelectionActive();

	/**
	 * Returns the picture URL only for image-anchor or image data, and null for any other data,
	 * including null data.
	 */
	String getPicUrl(IX5WebViewBase.HitTestResult hit)
	{
		String url = null;
	    Object data = hit.getData();

	    if(data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData)
	    	url = ((IX5WebViewBase.HitTestResult.ImageAnchorData)data).mPicUrl;
	    else if(data instanceof IX5WebViewBase.HitTestResult.ImageData)
	    	url =  ((IX5WebViewBase.HitTestResult.ImageData)data).mPicUrl;

	    return url;
	}
	
	/**
	 * Same dispatch as getPicUrl, but yields the bitmap held by the data, which may itself be
	 * null.
	 */
	Bitmap getPicBitmap(IX5WebViewBase.HitTestResult hit)
    {
        Bitmap bmp = null;
        Object data = hit.getData();

        if(data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData)
            bmp = ((IX5WebViewBase.HitTestResult.ImageAnchorData)data).getBitmap();
        else if(data instanceof IX5WebViewBase.HitTestResult.ImageData)
            bmp =  ((IX5WebViewBase.HitTestResult.ImageData)data).getBitmap();

        return bmp;
    }

	/**
	 * Resolves the URL a hit points to: the picture URL for type 5 with image data, the extra
	 * string for type 7, and the anchor href for type 8 with image-anchor data. All other cases
	 * yield null. The hit must be non-null.
	 */
	public static String getHitUrl(IX5WebViewBase.HitTestResult hitResult)
	{
		String url;
		switch (hitResult.getType())
		{
	    case 5:
	    {
	    	Object data = hitResult.getData();

	    	url = null;

	    	if(data instanceof IX5WebViewBase.HitTestResult.ImageData)
	    		url = ((IX5WebViewBase.HitTestResult.ImageData)data).mPicUrl;
	    }
	    break;
	    case 7:
	    	url = hitResult.getExtra();
	    	break;
	    case 8:
	    {
	    	Object data = hitResult.getData();
	    	url = null;

	    	if(data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData)
	    		url = ((IX5WebViewBase.HitTestResult.ImageAnchorData)data).mAHref;
	    }
	    break;
		default:
	    	url = null;
	    	break;
		}
		
		return url;
	}

	/**
	 * Listener for the edit-text popup. It dismisses the popup first, then acts only on ids 32, 2
	 * and 4: 32 opens the clipboard text as a URL, while 2 and 4 switch full screen off and on.
	 * Other ids only dismiss.
	 */
	private View.OnClickListener createEditMenuListener() {
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(downloadDialog != null)
					downloadDialog.dismiss();
				
				switch (v.getId())
	            {
				case 32:
				{
					StatManager.getInstance().userAction(511);
					ClipboardHelper pub = ClipboardHelper.getInstance();
		            openUrl(pub.getText());
					break;
				}
				case 2:
					StatManager.getInstance().userAction(510);
					setFullScreen(false);
					break;
				case 4:
					StatManager.getInstance().userAction(512);
					setFullScreen(true);
					break;
                default:
                    break;
	            }
			}
		};
	}

	/**
	 * Entry point for long presses: records a counter, shows the menu for the subclass's current
	 * hit, and returns that result as the consumed flag.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		StatManager.getInstance().userAction(491);
		return showContextMenu(v, getHitTestResult());
	}

}
