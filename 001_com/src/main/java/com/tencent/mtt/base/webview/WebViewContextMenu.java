/*
 * Builds and handles long-press menus for an X5 web view. handleLongClick asks the web view for a
 * hit-test result and passes it to the callback and to the host's selection handler. It then shows
 * an edit popup for editable text, starts text selection directly, or shows a WebContextMenu built
 * from the hit. showMenu shows a menu of plugin items instead. Each dialog that is shown is stored
 * in downloadDialog, which a click listener dismisses before it acts and which release() dismisses
 * along with dropping the callback and web view. The image save and share items may start a
 * download whose observer reports the result on the main thread.
 */
package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.downloadprovider.DownloadProviderHelper;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.notification.NotificationHelper;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHelper;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.intent.IntentActionHelper;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.plugin.jar.PluginManager;
import com.tencent.mtt.browser.popup.EditPopupDialog;
import com.tencent.mtt.browser.popup.WebContextMenu;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.share.ShareFileUtils;
import com.tencent.mtt.browser.x5.ui.X5InfoDialog;
import com.tencent.mtt.browser.x5.x5webview.PluginWidgetLoader;
import com.tencent.mtt.browser.x5.x5webview.SelectionHandler;
import com.tencent.mtt.browser.x5.x5webview.X5LinkHandler;
import com.tencent.mtt.extension.PluginPojo;
import com.tencent.mtt.external.pagetoolbox.inhost.PageToolBoxProxy;
import com.tencent.mtt.external.qrcode.inhost.QrCodeProxy;
import com.tencent.mtt.external.reader.image.ImageViewState;
import com.tencent.mtt.external.reader.image.ImageViewerWindow2;
import com.tencent.mtt.base.ui.dialog.MenuItemView;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Long-press context menus (edit popup and hit-test menu) for an X5 web view.
 */
public class WebViewContextMenu extends PluginWidgetLoader {

	ContextMenuCallback callback = null;
	/**
	 * This value is passed to startTextSelection and WebContextMenu. A value of 6 makes a long
	 * press on an unknown hit start selection without a menu, and a value of 1 (with a callback)
	 * sends item 606 to callback.handleImageUrl.
	 */
	int menuType = 0;
	IX5WebView webView = null;
	QBWebView host = null;
	
	/**
	 * Stores the host, its inner X5 web view, the menu type and the callback only when
	 * host.isX5WebView() is true. For any other host every field keeps its default, so
	 * handleLongClick returns false and showMenu shows nothing.
	 */
	public WebViewContextMenu(QBWebView host, int menuType, ContextMenuCallback callback)
	{
		if(host.isX5WebView())
		{
			this.host = host;
			this.webView = host.getX5WebView().getX5WebView();
			this.menuType = menuType;
			this.callback = callback;
		}
	}
	
	/**
	 * Listener for the edit popup. Id 2 starts text selection with false and id 4 starts it with
	 * true, both using this menu's type. Id 32 pastes the clipboard text through the webView
	 * field. Other ids only close the popup.
	 */
	private View.OnClickListener createMenuClickListener(IX5WebView webView)
	{
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is closed before the action runs, so every click closes it, even one
				// whose id matches no case.
				if (WebViewContextMenu.this.downloadDialog != null) {
					WebViewContextMenu.this.downloadDialog.dismiss();
				}
				switch (v.getId()) {
				case 2:
					host.startTextSelection(false, menuType);
					break;
				case 4:
					host.startTextSelection(true, menuType);
					break;
				case 32:
					ClipboardHelper clipboard;
					clipboard = ClipboardHelper.getInstance();
					WebViewContextMenu.this.webView.pasteText(clipboard.getText());
					break;
				default:
					break;	
				}
			}
		
		};
	}
	
	/**
	 * Builds the listener for a hit-test menu. The result and the screen point p are captured when
	 * the menu is built, so every click acts on the hit that opened the menu. The clicked view's
	 * id selects the action, and unmatched ids do nothing.
	 */
	public View.OnClickListener createHitMenuListener(final IX5WebView webView, 
			final IX5WebViewBase.HitTestResult result, final Point p) {
		return new View.OnClickListener() {
			public void onClick(View view) {
				SelectionHandler menu = null;
				Bundle bundle = null;
				// A copy of the menu's event bundle is taken before the dialog is dismissed and
				// dropped. Items 604 and 814 read from this copy, and it is cleared after the
				// switch.
				if(downloadDialog != null && downloadDialog instanceof WebContextMenu)
				{
					Bundle sourceBundle = ((WebContextMenu) downloadDialog).getEventBundle();
					bundle = null;
					if (sourceBundle != null) {
						bundle = new Bundle(sourceBundle);
					}
					downloadDialog.dismiss();
					downloadDialog = null;
				}
				// This null check reads the field, which release() clears. Where the actions below
				// use the bare name webView, they use the listener's parameter, which is the web
				// view that was hit.
				if(WebViewContextMenu.this.webView != null)
				{
					switch (view.getId()) {
					case 305:
					{
						QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
						if (activity != null) {
							new X5InfoDialog(activity).show();
						}
						break;
					}
					case 500:
						// Opens the URL picked from the hit data; the touch point p and a zero
						// source byte go to X5LinkHandler as given.
						X5LinkHandler.openLink(WebViewContextMenu.this.getUrlFromHitResult(result), result, p, (byte) 0);
						break;
					case 501:
					{
						// Opens the hit URL through an OpenRequest with open type 2. Nothing
						// happens when the hit data yields no URL.
						String urlToOpen = WebViewContextMenu.this.getUrlFromHitResult(result);
						if (urlToOpen != null) {
							BrowserEngine2.getInstance();
							OpenRequest jc = new OpenRequest(urlToOpen)
									.setOpenType(2)
									.setFrom((byte) 0)
									.setExtras(null);
							jc.open();
						} 
						break;
					}
					case 502:
					{
						// This item shares the callback's share data, not the hit. The page URL
						// only decides whether sharing happens, and the callback must be set.
						String pageUrl = webView.getUrl();

						if (TextUtils.isEmpty(pageUrl)) {
							pageUrl = webView.getUrl();
						}
						if (pageUrl != null && WebViewContextMenu.this.callback != null) {
							ShareManager.getInstance()
									.doShare(WebViewContextMenu.this.callback.getShareData());
						}
						break;
					}
					case 503:
					case 504:
					{
						String copiedUrl;
						// When no link or image was hit, the page's own URL is copied.
						if (result.getType() == HitTestResult.UNKNOWN_TYPE) {
							copiedUrl = webView.getUrl();
						} else {
							copiedUrl = WebViewContextMenu.this.getUrlFromHitResult(result);
						}

						if (copiedUrl != null) {
							ClipboardHelper.getInstance()
									.setText(copiedUrl);

							// When UrlUtils2 treats the copied URL as a download, the URL is also
							// reported to the download manager. The manager is fetched while
							// holding the BrowserEngine2 instance's lock.
							if (UrlUtils2.isDownloadUrl(copiedUrl)) {

								DownloadManager dm = null;

								synchronized (BrowserEngine2.getInstance()) {
									dm = DownloadManager.getDefaultInstance();
								}
								dm.onUrlCopied(copiedUrl, null, null);
							}

							NotificationHelper.showCopyLinkSuccessTip(copiedUrl);
						}
						break;
					}
					case 505:
					{
						String urlToOpen = WebViewContextMenu.this.getUrlFromHitResult(result);
						if (urlToOpen != null) {
							BrowserEngine2.getInstance();
							OpenRequest jc = new OpenRequest(urlToOpen)
									.setOpenType(2)
									.setFrom((byte) 0)
									.setExtras(null);
							jc.open();

						} 
						break;
					}
					case 506:
					{
						int type = result.getType();
						StatManager.getInstance().addUserAction("N114");
						StatManager.getInstance().addUserAction("AING9");
						// A pressed link is saved offline, an unknown hit saves the current page;
						// other types only record the stats.
						if (type == HitTestResult.SRC_ANCHOR_TYPE) {
							String downUrl = WebViewContextMenu.this.getUrlFromHitResult(result);
							PageToolBoxProxy.getInstance().saveOffLineWebPage(downUrl);
							break;
						}
						if (type == HitTestResult.UNKNOWN_TYPE) {
							PageToolBoxProxy.getInstance().saveOffLineWebPage(webView.getTitle(), webView);
						}
						break;
					}
					case 600:
					{
						// To save an image, the anchor is stripped from the URL. A malformed URL,
						// a missing URL or a missing SD card ends the action. saveFromCache is
						// tried first, and only when it returns false is a download started (for
						// web URLs) or a failure toast shown.
						StatManager.getInstance().addStat(496);
						String imgUrl = WebViewContextMenu.this.getImageUrl(result);
						if (imgUrl == null) {
							break;
						}
						try {
							imgUrl =  UrlUtils.stripAnhcor(imgUrl);
						} catch (MalformedURLException e) {
							break;
						}
						if(imgUrl==null){
							break;
						}
						if (!ConfigUtils2.isSdcardAvailable()) {
							TipsToast.show(R.string.sd_not_available, 0);
							break;
						}

						if (!ConfigUtils2.saveFromCache(imgUrl, true, true)) {
							// For a web URL, any existing download record for the same URL is
							// deleted before the new task starts. A SaveImageObserver registered
							// under the URL reports the result.
							if (UrlUtils.isWebUrl(imgUrl)) {
								DownloadTask task = new DownloadTask();
								File dir = ConfigUtils2.getImageSaveFile(imgUrl,
										false);
								task.url = imgUrl;
								task.fileName = dir.getName();
								task.fileFolder = dir.getParent();
								task.flags |= 0x20;
								task.showToast = false;
								if (DownloadProviderHelper
										.getTaskByUrl(imgUrl) != null) {
									DownloadManager.getDefaultInstance()
											.deleteTask(DownloadProviderHelper
													.getTaskByUrl(imgUrl).getTaskId(),
													false);
								}

								DownloadManager
										.getDefaultInstance().addTaskObserver(imgUrl,
												new SaveImageObserver());
								DownloadManager.getDefaultInstance()
										.startDownload(task);

							} else {
								TipsToast.show(
										R.string.image_viewer_save_failed, 0);
							}
						}
						break;
					}
					// Sharing an image takes one of three paths. A non-web URL shares the hit's
					// bitmap after saving it as a PNG. A web URL whose download is already
					// complete shares that file. Otherwise the image is downloaded and
					// ShareImageObserver shares it when the download finishes.
					case 601:
					{
						String imageUrl;
						// Any exception while getting or stripping the image URL ends the action
						// without a message.
						try {
							imageUrl = UrlUtils
									.stripAnhcor(WebViewContextMenu.this.getImageUrl(result));
						} catch (Exception e1) {
							break;
						}

						if (!FileUtils.hasSDcard()) {
							TipsToast.show(R.string.share_failed, 0);
							break;
						}

						// For a non-web image there is no file to download, so the bitmap the web
						// view already decoded is written to the save location instead.
						if (!UrlUtils.isWebUrl(imageUrl)) {
							if (WebViewContextMenu.this.getImageBitmap(result) != null) {

								File saveDir = null;
								Bitmap bmp = WebViewContextMenu.this.getImageBitmap(result);
								saveDir = ConfigUtils2.getImageSaveFile(imageUrl,
										false);

								if (FileUtils.saveImage(saveDir, bmp,
										Bitmap.CompressFormat.PNG)) {
									String temPath = null;
									temPath = saveDir
											.getAbsolutePath();

									if (!StringUtils.isEmpty(temPath)) {
										ShareData shareInfo = new ShareData(1);
										
										shareInfo.setTitle(webView.getTitle()).setThumbnail(
												bmp).setFilePath(temPath);
										
										ShareManager.getInstance().doShare(
												shareInfo);
									} else {
										TipsToast.show(R.string.share_failed, 0);
									}
								}

							} else {
								TipsToast.show(R.string.share_failed, 0);
							}

						} else {
							File cachedImg = null;

							cachedImg = DownloadManager.getDefaultInstance().findCompletedFile(
									imageUrl);

							if (cachedImg != null && cachedImg.exists()) {
								String imgPath = cachedImg.getAbsolutePath();
								ShareManager.getInstance().doShare(
										new ShareData(1).setFilePath(imgPath));
								break;
							}

							// As with item 600, an older download record for this URL is removed
							// before the new task is queued.
							if (DownloadProviderHelper
									.getTaskByUrl(imageUrl) != null) {
								DownloadManager.getDefaultInstance()
										.deleteTask(DownloadProviderHelper
												.getTaskByUrl(imageUrl).getTaskId(), false);
							}

							DownloadTask task = new DownloadTask();
							File dir = ConfigUtils2.getImageSaveFile(imageUrl,
									false);
							task.url = imageUrl;
							task.fileName = dir.getName();
							task.fileFolder = dir.getParent();
							task.flags |= 0x20;
							task.showToast = false;

							DownloadManager.getDefaultInstance().addTaskObserver(imageUrl,
									new ShareImageObserver());
							DownloadManager.getDefaultInstance().startDownload(task);
						}
						break;
					}
					case 602:
						// Asks the web view that was hit to show the image at the hit point.
						webView.showImage(result.getHitTestPoint().x, result.getHitTestPoint().y);
						break;
					case 604:
					{
						// For a plugin item, the MenuItemView's tag names the plugin function. The
						// copied bundle supplies the resource type, plugin URL, package name and
						// target text. Without a bundle the listener returns at once.
						if (view instanceof MenuItemView == false) {
							break;
						}
						MenuItemView menuItem = (MenuItemView) view;
						if (bundle == null)
							return;
						int type = bundle.getInt("ResourceType");
						String plugin_url = bundle.getString("plugin_url");
						String package_name = bundle.getString("plugin_package_name");
						String eventText = bundle.getString("EventTargetText");
						String func = (String) menuItem.getTag();
						PluginPojo.PluginEventTarget pluginTarget = new PluginPojo.PluginEventTarget();
						pluginTarget.mUrl = plugin_url;
						pluginTarget.mText = eventText;
						
						// the dictionary plugin translates the text directly instead of loading a widget
						if("com.tencent.qb.plugin.addondictjar".equalsIgnoreCase(package_name))
						{
							QbActivityBase qbActivity;
							FunctionWindowManager functionWindowManager = FunctionWindowManager.getInstance();
							qbActivity = functionWindowManager.getCurrentActivity();
							if(null != qbActivity && !TextUtils.isEmpty(eventText.trim())){
								PageToolBoxProxy.getInstance().startTranslateTask(qbActivity,eventText);
							}
						}else
						{
							// For any other plugin, the function name, widget type and event
							// target are stored on this loader before the asynchronous plugin
							// load, which receives this object for both of its callback arguments.
							WebViewContextMenu.this.pluginName = func;
							WebViewContextMenu.this.widgetType = type;
							WebViewContextMenu.this.eventTarget = pluginTarget;
							QBPluginSystem system = QBPluginSystem.getInstance(
									AppContext.getContext());
							system.usePluginAsync(package_name, 2, WebViewContextMenu.this, WebViewContextMenu.this, null);
						}
						
						// Whichever plugin path ran, the callback's text selection is cleared
						// afterwards.
						if (WebViewContextMenu.this.callback != null) {
							menu = WebViewContextMenu.this.callback.getSelectionHandler();
						}
						if (menu != null) {
							menu.clearSelection();
						}

						break;
					}
					case 605:
						QrCodeProxy.decodeImage(
								WebViewContextMenu.this.getImageBitmap(result));
						break;
					case 606:
					{
						String qrimage=getImageUrl(result);
						if(!StringUtils.isEmpty(qrimage))
						{
							if(menuType == 1 && callback != null)
							{
								callback.handleImageUrl(qrimage);
							}else
							{
								if(qrimage.startsWith("file:///"))
								{
									ArrayList<FSFileInfo> items = new ArrayList<FSFileInfo>();
									FSFileInfo fileinfo = new FSFileInfo();
							        String path = qrimage.substring("file://".length());
							        fileinfo.filePath= path;
								    items.add(fileinfo);
								    ImageViewState reportActionParams =new ImageViewState();
								    reportActionParams.showToolbar = false;
								    ImageViewerWindow2.showLocalFiles(items, 0, false, false, reportActionParams);
								}else
								{
								    ImageViewerWindow2.showImageUrl(qrimage,webView.getUrl());
								}
							}
						}
						
						break;
					}
					// Items 700 and 704 start text selection with false, the same as edit item 2.
					case 700:
						host.startTextSelection(false, menuType);
						break;
					case 704:
						host.startTextSelection(false, menuType);
						break;
					case 812:
					{
						// Shares the current page's title and URL as text. When there is no
						// current page the listener returns, which skips clearing the bundle.
						WebPage webPage = BrowserEngine2.getInstance().getCurrentPage();
						if (webPage != null) {
							StatManager.getInstance().addUserAction("AING8");
							StatManager.getInstance().addUserAction("AING7");
							ShareFileUtils.shareText(webPage
									.getTitle(), webPage.getUrl());
							break;
						}
						return;
					}
					case 814:
					{
						// Clears any selection, then shares the copied bundle's target text.
						// Missing or empty text returns without sharing and without clearing the
						// bundle.
						SelectionHandler selectionHandler = null;
						if(callback == null)
						{
							
						}else
						{
							selectionHandler = callback.getSelectionHandler();
						}
		                if (selectionHandler != null) {
		                    selectionHandler.clearSelection();
		                }
		                
		                String text = null;
		                if(bundle != null)
		                {
		                	text = bundle.getString("EventTargetText");
		                }
		                if(!StringUtils.isEmpty(text))
		                {
		                	ShareFileUtils.shareText(text,null);
		                	break;
		                }
		                return;
					}
					// Items 900 to 903 and 1000 to 1002 act on result.getExtra() after recording a
					// stat. 900 to 903 dial, send an SMS, add a phone contact or copy. 1000 to
					// 1002 send an email, add an email contact or copy.
					case 900:
						StatManager.getInstance().addStat(503);
						IntentActionHelper.getInstance().dialNumber(
								result.getExtra());
						break;
					case 901:
						StatManager.getInstance().addStat(504);
						IntentActionHelper.getInstance().sendSms(
								result.getExtra());
						break;
					case 902:
						StatManager.getInstance().addStat(505);
						IntentActionHelper.getInstance().addPhoneContact(
								result.getExtra());
						break;
					case 903:
						StatManager.getInstance().addStat(506);
						ClipboardHelper.getInstance().setText(
								result.getExtra());
						TipsToast.show(R.string.copy_sucsess, 0);
						break;
					case 1000:
						StatManager.getInstance().addStat(507);
						IntentActionHelper.getInstance().sendEmail(
								result.getExtra());
						break;
					case 1001:
						StatManager.getInstance().addStat(508);
						IntentActionHelper.getInstance().addEmailContact(
								result.getExtra());
						break;
					case 1002:
						StatManager.getInstance().addStat(509);
						ClipboardHelper.getInstance().setText(
								result.getExtra());
						TipsToast.show(R.string.copy_sucsess, 0);
						break;
					// Records stats around showing the plugin toolbox.
					case 3100:
						StatManager.getInstance().addStat(514);
						PluginManager.getInstance().getToolBox().show();
						StatManager.getInstance().addUserAction("N361");
						break;
					default:
						break;
					}
					
					
					// The copied bundle is cleared after each action that breaks out of the
					// switch. Items 812 and 814 return early and skip this.
					if (bundle != null) {
						bundle.clear();
					}

				}
			}
		};
	}

	/**
	 * Picks a URL from the hit data by its type. For an image inside a link, the href is used, but
	 * the picture URL replaces it when UrlUtils2.isValidUrl rejects the href. A plain image gives
	 * its picture URL, a link gives its anchor URL, and a String is used as it is. Null or any
	 * other data gives null.
	 */
	public String getUrlFromHitResult(HitTestResult result) {
		String url = null;
		Object data = result.getData();
        if (data instanceof HitTestResult.ImageAnchorData) {
            url = ((HitTestResult.ImageAnchorData) data).mAHref;
            if (!UrlUtils2.isValidUrl(url))
            {
                url = ((HitTestResult.ImageAnchorData) data).mPicUrl;
            }
        } else if (data instanceof HitTestResult.ImageData) {
            url = ((HitTestResult.ImageData) data).mPicUrl;
        } else if (data instanceof HitTestResult.AnchorData) {
            url = ((HitTestResult.AnchorData) data).mAnchorUrl;
        } else if (data instanceof String) {
        	url = (String) data;
		}
		return url;
	}

    /**
     * Reports the result of a save-image download. On completion it shows a tip with the file path
     * and name, and on failure it shows a toast. Both act only for DownloadTask2 tasks and then
     * remove this observer. Other task types leave the observer registered.
     */
    public static class SaveImageObserver implements TaskObserver
    {
        public void onTaskCreated(Task task)
        {
        }
        public void onTaskStarted(Task task)
        {
        }
        public void onTaskProgress(Task task)
        {
        }
        
        public void onTaskCompleted(Task task)
        {
            if (task instanceof DownloadTask2)
            {
            	final DownloadTask2 dt = (DownloadTask2) task;
            	
            	// The tip and the observer removal are posted to the main looper, so they run on
            	// the UI thread whichever thread reports completion.
            	Handler mainHandler = new Handler(Looper.getMainLooper());
            	
            	mainHandler.post(new Runnable() {
					
            		@Override
					public void run() {
                        NotificationHelper.showSaveImageTip(
                        		ResourceUtils.getString(R.string.save_sucsess_to),
                                dt.getFilePath(), dt.getFileName(), false);
                        
                        DownloadManager.getDefaultInstance().removeTaskObserver(SaveImageObserver.this);
            		}
            	});
            	
            }
        }
        public void onTaskFailed(Task task)
        {
        	if (task instanceof DownloadTask2)
            {
        		Handler mainHandler = new Handler(Looper.getMainLooper());
        		
        		mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						TipsToast.show(R.string.image_viewer_save_failed,  0);
						
						DownloadManager.getDefaultInstance().removeTaskObserver(SaveImageObserver.this);
					}
				});
            	
            }
        }
        public void onTaskExtEvent(Task task)
        {
        }
    }
    
    /**
     * Shares a downloaded image. On completion it finds the finished file by the task URL and
     * shares it, or shows a toast when the file is missing. On failure it shows a share-failure
     * toast. As with SaveImageObserver, only DownloadTask2 tasks are handled, and the observer
     * removes itself on the main thread.
     */
    public static class ShareImageObserver implements TaskObserver
    {
        public void onTaskCreated(Task task)
        {
        }
        public void onTaskStarted(Task task)
        {
        }
        public void onTaskProgress(Task task)
        {
        }
        
        public void onTaskCompleted(Task task)
        {
            if(task instanceof DownloadTask2)
            {
                final DownloadTask2 dt = (DownloadTask2)task;
                
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        // The file is looked up again on the main thread, and it is checked that
                        // it exists, before it is shared.
                        File shareImg = DownloadManager.getDefaultInstance().findCompletedFile(dt.getTaskUrl());
                        if(shareImg != null && shareImg.exists()){
                            String imgPath = shareImg.getAbsolutePath();
                            ShareManager.getInstance().doShare(new ShareData(1).setFilePath(imgPath));
                        }else{
                            TipsToast.show(R.string.share_pic_not_exit,  0);
                        }
                        
                        DownloadManager.getDefaultInstance().removeTaskObserver(ShareImageObserver.this);
                    }
                });
            }
        }
        public void onTaskFailed(Task task)
        {
            if(task instanceof DownloadTask2)
            {
                Handler h = new Handler(Looper.getMainLooper());
                
                h.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        TipsToast.show(R.string.share_download_failed_cause_share_failed,  0);
                        DownloadManager.getDefaultInstance().removeTaskObserver(ShareImageObserver.this);
                    }
                });
            }
        }
        public void onTaskExtEvent(Task task)
        {
        }
    }
    
	
	/**
	 * Returns the picture URL only for image or image-link hits. Unlike getUrlFromHitResult, plain
	 * links, strings and other data give null.
	 */
	public String getImageUrl(HitTestResult result) {
		String url = null;
		Object data = result.getData();
		if (data instanceof HitTestResult.ImageAnchorData) {
			url = ((HitTestResult.ImageAnchorData) data).mPicUrl;
		} else if (data instanceof HitTestResult.ImageData) {
			url = ((HitTestResult.ImageData) data).mPicUrl;
		}
		return url;
	}

	/**
	 * Returns the hit image's bitmap for the same two data types as getImageUrl, and null for
	 * anything else.
	 */
	public Bitmap getImageBitmap(HitTestResult result) {
		Bitmap bitmap = null;		
		Object data = result.getData();
		if (data instanceof HitTestResult.ImageAnchorData) {
			bitmap = ((HitTestResult.ImageAnchorData) data).getBitmap();
		} else if (data instanceof HitTestResult.ImageData) {
            bitmap = ((HitTestResult.ImageData) data).getBitmap();
        }
		return bitmap;
	}
	
	/**
	 * Drops the callback and web view and dismisses any open dialog. Afterwards handleLongClick
	 * returns false, showMenu shows nothing, and hit-menu listeners skip their actions.
	 */
	public void release()
	{
		callback = null;
		webView = null;
		
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}

	/**
	 * Shows a menu holding only the plugin items in pluginWidgets, anchored at the hit point in
	 * screen coordinates. The web view field and all three inputs must be non-null and a current
	 * activity must exist, or nothing is shown. The menu becomes downloadDialog, so the next click
	 * or release() dismisses it.
	 */
	public void showMenu(IX5WebView hitWebView, HitTestResult result, Bundle pluginWidgets) {
		if(webView != null && pluginWidgets != null && hitWebView != null && result != null)
		{
			QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
			if (activity == null) {
				return;
			}

			View v = hitWebView.getView();
			Point touchP = WebContextMenu.toScreenPoint(v, result.getHitTestPoint());

			WebContextMenu menu = new WebContextMenu(activity, webView, menuType, callback, true);

			menu.setClickListener(createHitMenuListener(hitWebView, result, touchP));

			if (callback != null) {
				menu.setOnCancelListener(callback.getOnCancelListener());
				menu.setOnDismissListener(callback.getOnDismissListener());
			}
			
			menu.setShowDefaultItems(false);
			menu.showPluginItems(pluginWidgets);
			menu.setMenuType(204);
			
			menu.setAnchor(touchP);

			this.downloadDialog = menu;
			menu.show();

		}
	}
    
	/**
	 * Returns false when there is no web view or no hit result. Otherwise it returns true, even
	 * when there is no current activity and nothing is shown. Before choosing a menu, it passes
	 * the hit to the callback and to the host's selection handler.
	 */
	public boolean handleLongClick(View v) {
		if(webView == null)
		{
			return false;
		}
		final HitTestResult hitTestResult = webView.getHitTestResult();
		if(hitTestResult == null)
		{
			return false;
		}
		if(callback != null)
		{
			callback.onHitTest(hitTestResult);
		}
		if(host != null)
		{
		    SelectionHandler menu = host.getSelectionHandler();
		    if(menu != null)
		    {
			    menu.onHitTest(hitTestResult);
		    }
		}
		
		int type = hitTestResult.getType();
		// Editable text gets the edit popup, whose clicks go to createMenuClickListener.
		if (type == HitTestResult.EDIT_TEXT_TYPE) {
			QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
			if (activity == null) {
				return true;
			}
			MttEditTextViewNew etvn = new MttEditTextViewNew(activity);
			EditPopupDialog dialog = new EditPopupDialog(activity, true, etvn,
					createMenuClickListener(webView), webView);
			if (callback != null) {
				dialog.setOnCancelListener(callback.getOnCancelListener());
				dialog.setOnDismissListener(callback.getOnDismissListener());
			}
			// The hit point is in the web view's coordinates and is converted to screen
			// coordinates to anchor the popup.
			Point touchP = WebContextMenu.toScreenPoint(v, hitTestResult.getHitTestPoint());
			dialog.setAnchor(touchP);
			this.downloadDialog = dialog;
			dialog.show();
		} else if ((menuType == 6) && (type == HitTestResult.UNKNOWN_TYPE)) {
			if (host != null) {
			    host.startTextSelection(false, menuType);
			}
			WebContextMenu.setSelectionMode(true);
		} else {
			// Any other hit gets a WebContextMenu that buildMenu fills from the hit result. It is
			// stored as downloadDialog so that a click or release() dismisses it.
			QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
			if (activity == null) {
				return true;
			}
			Point touchP = WebContextMenu.toScreenPoint(v, hitTestResult.getHitTestPoint());
			WebContextMenu menu = new WebContextMenu(activity, webView, menuType, callback, true);
			menu.setClickListener(createHitMenuListener(webView, hitTestResult, touchP));
			if (callback != null) {
				menu.setOnCancelListener(callback.getOnCancelListener());
				menu.setOnDismissListener(callback.getOnDismissListener());
			}
			menu.buildMenu(hitTestResult);
			menu.setAnchor(touchP);
			this.downloadDialog = menu;
			menu.show();
		}
		return true;
	}
	
}
