/*
 * Routes a URL opened in the browser. dispatchUrl tests special schemes and patterns in turn; on a
 * match it acts directly (download dialog, system intents, dialer, mail, module pages, security
 * pages rebuilt from stored data) and reports the URL handled. handleUrl(url, isAsyncDownload,
 * bundle) wraps that dispatch with desktop-shortcut prompts and sends navicard URLs to the home
 * page. It returns an empty string for a URL that was handled, or otherwise a normalized URL to
 * load as a page. preprocessUrl is a separate clean-up of deprecated prefixes, javascript: URLs
 * and input that needs fixing.
 */
package com.tencent.mtt.browser.url;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import android.util.Base64;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.browser.danger.UnsafePageRegistry;
import com.tencent.mtt.browser.desktop.FrequentVisitActvity;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.shortcut.ShortcutConfig;
import com.tencent.mtt.browser.shortcut.ShortcutManager;
import com.tencent.mtt.browser.shortcut.SystemIntentHelper;
import com.tencent.mtt.browser.x5.x5webview.SecurityFileReader;
import com.tencent.mtt.external.extension.ExtensionUrlHandler;
import com.tencent.mtt.external.phone.call.CallHelper;
import com.tencent.mttkankan.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UrlHandler
{

    /**
     * 格式化url
     */
    public static String handleUrl(String url)
    {
        // Same as the three-argument form, with no async download and no bundle.
        return handleUrlInternal(url, false);
    }

    /**
     * 格式化url
     */
    public static String handleUrl(String url, boolean isAsyncDownload,
            Bundle bundle)
    {
        // Returns "" for empty input and for a URL that dispatchUrl handled itself; otherwise it
        // returns the URL to load.
        if (StringUtils.isEmpty(url))
        {
            url = "";
        }
        else
        {
        	
        	String stripUrl = UrlUtils.deleteHttpPrefix(url);
        	if(stripUrl.startsWith("www.baidu.com") || stripUrl.startsWith("m.baidu.com")) {
        		// Two settings gate the desktop-icon task. The first defaults to true and the
        		// second to false, so by default the task is posted, running 1.5 seconds later on
        		// the engine handler.
        		boolean need = AppSettings.getInstance().getBoolean2("key_baidu_need_create_desktop_icon", true);
        		if(need && !AppSettings.getInstance().getBoolean2("key_baidu_create_desktop_icon", false)) {
        			Runnable createIcon = new Runnable() {
        				@Override
        				public void run() {
        					ShortcutManager.isShortcutSupported();
        				}
        			};
        			BrowserEngine2.getInstance().getHandler().postDelayed(createIcon, 1500L);
        		}
        	}
        	
        	// Applies only when shortcuts are enabled and the frequent-visit icon flag is unset.
        	// For a default frequent URL, the tip is the resource string followed by that site's
        	// name and a full stop.
        	if (ShortcutConfig.isEnabled() && !AppSettings.getInstance().
        			getBoolean2("key_frequent_create_desktop_icon", false)) {
        		if (FrequentVisitActvity.isDefaultFrequentUrl(url)) {
            		String tip = ResourceUtils.getString(R.string.frequent_visit_desktop_tips);
            		String fname = FrequentVisitActvity.getFrequentNameByUrl(url);
            		tip += fname + "。";
            		ShortcutManager.isShortcutEnabled(tip);
            	}
        	}
        	
	        if(url.startsWith("qb://navicard")
	                || (url.startsWith("qb://navicardpool"))) {
	            url = "qb://home";
	        } else {
    	        boolean isHandled = dispatchUrl(url, isAsyncDownload, bundle);
    	        if (isHandled)
    	        {
    	            url = "";
    	        }
    	        else
    	        {
    	            if (!url.startsWith("qb://")) {
                        url = UrlUtils2.normalizeUrl(url);
                    }
    	            
    	            if (StringUtils.isEmpty(url)) {
                        url = "";
                    }
    	        }
	        }
        }

        return url;
    }

    /**
     * 由外部调用,执行url
     * 
     * @param url
     * @return true:url被处理,false:url未被处理,需要当成普通页面进行加载.
     */
    public static boolean handleUrl(String url, boolean isAsyncDownload)
    {
        return dispatchUrl(url, isAsyncDownload, null);
    }

    public static String preprocessUrl(String url)
    {
        // Only the first matching check rewrites the URL: empty input becomes "", a deprecated
        // scheme loses its prefix, a javascript: URL becomes "", one specific app URL maps to the
        // market start page, and any other URL that needs a fix is fixed.
        if (StringUtils.isEmpty(url)) {
            url = "";
        } else if (UrlUtils.isDeprecatedSechema(url)) {
            url = UrlUtils.deletePrefix(url);
        } else if (UrlUtils.isJavascript(url)) {
            url = "";
        } else if (url.equalsIgnoreCase("qb://app/com.tencent.qqmarket.forbrowserplugin.main")) {
            url = "qb://market/startpage";
        } else if (UrlUtils2.needsUrlFix(url)) {
            url = UrlUtils2.fixUrl(url);
        }
        return url;
    }

    private static String handleUrlInternal(String url, boolean isAsyncDownload)
    {
        return handleUrl(url, isAsyncDownload, null);
    }

    public static boolean dispatchUrl(String url, boolean isAsyncDownload,
            Bundle bundle)
    {
        // Branches are tested in order and only the first match runs. isHandled stays false for an
        // unmatched URL and for a few matched cases: device bind before boot has finished, an
        // http(s) URL that openHttpUrl declines, a mail URL with no address, and a module URL the
        // module handler rejects.
        boolean isHandled = false;

        if (UrlUtils2.isDownloadPluginUrl(url)) {
            DownloadManager manager;
            // The default DownloadManager is fetched while holding the engine object's lock; the
            // dialog is shown after the lock is released.
            synchronized (BrowserEngine2.getInstance())
            {
                manager = DownloadManager.getDefaultInstance();
            }
            manager.showPluginStopDialog(url, null, null);
            isHandled = true;
        } else if (UrlUtils.isFileUrl(url) && url.endsWith(".torrent")) {
            // 种子文件
            isHandled = true;
            DownloadStarter.onTorrentFile();
        } else if (UrlUtils2.isDeviceBindUrl(url)) {
            // 绑定操作
            if (BrowserBootManager.getInstance().isStarted()) {

                ShareManager.getInstance().startDeviceBind(url, null);
                isHandled = true;
            }
        } else if (UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url)) {
            if (UrlUtils2.openHttpUrl(AppContext.getContext(), url)) {
                isHandled = true;
    		}
    	} else if (UrlUtils.isSecurityCacheUrl(url)) {
    		// The id after the custom prefix selects stored bytes. They are Base64-encoded and
    		// loaded into the current window as UTF-8 HTML. The URL counts as handled even if
    		// nothing is cached or no window is open.
    		String id = UrlUtils.deleteCustomPrefix(url);
    		UnsafePageRegistry.SecurityResult result = UnsafePageRegistry.getInstance().getCachedResult(id);
    		if (result != null) {
				String rc = Base64.encodeToString(result.data, 0);
				
				MainFrame frame = TabWindowManager.getInstance()
				        .getCurrentWindow();
				if (frame != null) {
                    frame.loadData(rc, "text/html; charset=utf-8", "base64");
                }
    		}
    		isHandled = true;
    	} else if (UrlUtils.isSecurityFileUrl(url)) {
    		String id = UrlUtils.deletePrefix(url);
    		UnsafePageRegistry.SecurityResult result = UnsafePageRegistry.getInstance().getFileResult(id);
    		if (result != null) {
    			// The stream is read into memory in 4096-byte chunks. A read error keeps the bytes
    			// already read, and the stream is closed in the finally block.
    			InputStream input = SecurityFileReader.openStream(id, result);
    			if (input != null) {
    				ByteArrayOutputStream out = new ByteArrayOutputStream();
    				try {
    					byte[] buffer = new byte[4096];
                        int count;
                        while ((count = input.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, count);
                        }
    				} catch (IOException ioexception) {
    					// 读取失败时仍使用已读取的内容
    				} finally {
    					try {
							input.close();
						} catch (Exception ex) {
							
						}
    				}
    				
    				String rc = Base64.encodeToString(out.toByteArray(), 0);
    				MainFrame frame = TabWindowManager.getInstance().getCurrentWindow();
					if (frame != null) {
                        frame.loadData(rc, "text/html; charset=utf-8", "base64");
                    }
    			}
    		}
    		isHandled = true;
        } else if (url.startsWith("qb://appcenter/")) {
            // qb://appcenter
            BrowserEngine2.getInstance();

            new OpenRequest( AppCenterStrings.appCenterName )
                    .setWindowId(33)
                    .setOpenType((byte) 11)
                    .setExtras((Bundle) null)
                    .open();
            
              isHandled = true;
        } else if (url.startsWith("qb://logcmd")) {
            BrowserEngine2.getInstance().postLogDialog();
            isHandled = true;
        } else if (UrlUtils.isRtspUrl(url)) {
            // rtsp://流媒体
            if (DeviceUtils.getSdkVersion() < 14) {
                SystemIntentHelper.getInstance().openWithSystem(url);
            } else {
                DownloadStarter.openMediaUrl(url);
            }
            isHandled = true;
        } else if (UrlUtils.isMmsUrl(url)) {
            // WAP彩信: mms://
            DownloadStarter.openMediaUrl(url);
            isHandled = true;
        } else if (UrlUtils.isMarketUrl(url)) {
            // android-market://...
        	SystemIntentHelper.getInstance().openWithSystem(url);
        	isHandled = true;
        } else if (UrlUtils.isTelUrl(url) || UrlUtils.isWtaiUrl(url)) {
            // 使用外部应用程序打开tel地址，有可能是wtai
            if (DeviceUtils.getSdkVersion() >= 11) {
                CallHelper.call(url, 12);
            } else {
                String tel = UrlUtils.getTelUrl(url);
                if (tel != null) {
                    SystemIntentHelper.getInstance().dial(tel);
                }
            }
            isHandled = true;
        } else if (UrlUtils.isMailUrl(url)) {
            // mailto:我们只关心mail
            String mailUrl = UrlUtils.getMailUrl(url);
            if (mailUrl != null) {
                SystemIntentHelper.getInstance().sendMail(mailUrl);
                isHandled = true;
            }
        } else if (UrlUtils.isSmsUrl(url)) {
            BrowserEngine2.getInstance().postIntentUri(url);
            isHandled = true;
        } else if (UrlUtils2.isModuleUrl(url)) {
            // A supplied bundle is passed to the module handler as intent extras. The handler's
            // return value decides isHandled.
            if (bundle != null) {
                Intent intent = new Intent();
                intent.putExtras(bundle);
                isHandled = ModuleUrlHandler.handle(url, intent);
            } else {
                isHandled = ModuleUrlHandler.handle(url);
            }
        } else if (UrlUtils2.isEngineMessageUrl(url)) {
            BrowserEngine2.getInstance().postMessageString(url);
            isHandled = true;
        } else if (UrlUtils2.isExternalAppUrl(url)) {
            openInExternalApp(url);
            isHandled = true;
        } else if (UrlUtils2.isTaskUrl(url)) {
            SystemIntentHelper.getInstance().launchTask(url);
            isHandled = true;
        }
        else if(UrlUtils2.isExtensionUrl(url)){
            // Exceptions from the extension and system-action handlers are swallowed, and the URL
            // still counts as handled.
            try {
				ExtensionUrlHandler.handle(url);
			} catch (Exception e) {
			}
            isHandled = true;
        }
        else if(UrlUtils2.isSystemActionUrl(url)) {
		try {
            SystemIntentHelper.getInstance().openSystemUrl(url);
		} catch (Exception e) {
		}
		isHandled = true;
        }
        return isHandled;
    }

    public static void openInExternalApp(String url)
    {
        // URLs that are not external-app URLs are ignored. The intent starts from the current
        // activity, and nothing happens if there is no activity or the start throws.
        if (UrlUtils2.isExternalAppUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(url));
            // URLs with the one share prefix tested here start without FLAG_ACTIVITY_NEW_TASK;
            // every other URL starts in a new task.
            if (!url.startsWith("mqqapi://share/")) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                Activity act = FunctionWindowManager.getInstance().getCurrentActivity();
                if (act != null) {
                    act.startActivity(intent);
                }
            } catch (Exception e) {

            }
        }
    }
}
