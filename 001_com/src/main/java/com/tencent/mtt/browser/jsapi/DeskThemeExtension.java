/*
 * Exposes theme actions to page script through exec, which picks a handler by action name. The
 * handlers download a launcher app and a theme, start or notify the launcher, and read theme rows
 * from launcher content providers. applyDeskTheme stores a ThemeTaskInfo in pendingThemes, keyed
 * by the theme download URL. ThemeTaskObserver sets that record's status bits when the app package
 * is added or the download completes, and broadcasts the record's action once both bits are set.
 * notifyDeskInstallTheme parks its callback in the static mInstallThemeCb, which
 * ThemeInstallReceiver answers when the launcher reports an install. The constructor registers the
 * receiver and observer, and destroy unregisters them.
 */
package com.tencent.mtt.browser.jsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.wup.WupConfigManager;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.webapp.JsHost;
import com.tencent.mtt.browser.jsapi.extension.JsExtension;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeskThemeExtension implements JsExtension
{
    /**
     * Package name of the launcher that applyTheme checks for and that themeHandler targets with
     * its activity intent.
     */
    static public final String mDesktop = "com.tencent.qlauncher.lite";

    /**
     * Message code posted by applyTheme; themeHandler matches it as the literal case 1, so the two
     * values must stay equal.
     */
    public static final int MSG_APPLY_THEME = 1;

    /**
     * Bridge used for every callback answer and every permission lookup in this class.
     */
    protected JsHost host = null;
    
    /**
     * Computed once at class load from external storage; notifyDeskInstallTheme creates this
     * directory and copies finished downloads into it.
     */
    private static String themeDirPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/tencent/qlauncher_themes/";

    /**
     * Static, so one value is shared by all instances; each non-copy notifyDeskInstallTheme call
     * overwrites it, and ThemeInstallReceiver answers whichever callback was stored last.
     */
    public static String mInstallThemeCb = null;
	
	/**
	 * Captured at class load; the constructor and destroy skip receiver registration and
	 * unregistration when it is null.
	 */
	private static Context appContext = AppContext.getAppContext();

    /**
     * Content URI that getAllInstalledTheme queries for the theme list.
     */
    private final String guestProviderUri = "content://com.tencent.qlauncher.lite.theme.db.ThemeDBProvider/guest_qqdownloader";

    private final String guestThemePathPrefix = "/guest_themeprovider/";
	
	/**
	 * These keys name both provider cursor columns and the JSON fields sent back to script, so
	 * renaming one changes both sides.
	 */
	private final String keyThemeId = "theme_id";
	
	private final String keyThemePackageName = "theme_package_name";
	
	private final String keyThemeVersion = "theme_version";
	
	private final String keyThemeState = "theme_state";
	
	private final String keyThemeReserve1 = "theme_reserve1";
	
	private final String keyThemeReserve2 = "theme_reserve2";
	
	/**
	 * Request keys that notifyDeskInstallTheme reads from the script parameters.
	 */
	private final String keyThemeUrl = "theme_url";
	
	private final String keyThemeActionFlag = "theme_action_flag";
	
	private final String keyIsDefault = "is_default";
	
	private final String keyThemeUsed = "theme_used";
	
	/**
	 * Result strings for notifyDeskInstallTheme; they are delivered through sendResult, that is,
	 * through host.sendSuccess, even for error cases.
	 */
	private final String errorJsonException = "error_json_exception";
	
	private final String errorParamsException = "error_params_exception";
	
	private final String errorDownloadTaskUnexist = "error_downloadtask_unexist";
	
	private final String errorDownloadPathException = "error_downloadpath_exception";
	
	private final String errorCopyThemeException = "error_copy_theme_exception";
	
	private final String errorOthers = "error_others";
	
	private final String succCopyTheme = "succ_copy_theme";
	
	/**
	 * Registered in the constructor and unregistered in destroy.
	 */
	private ThemeInstallReceiver installReceiver = null;
    
    /**
     * taskObserver is declared further down, but as an instance field initializer it is already
     * set when this body runs. The body registers it for download events and engine broadcasts,
     * and both registrations last until destroy.
     */
    public DeskThemeExtension(JsHost host)
    {
        super();
        
        this.host = host;
        
        //注册广播接收器：桌面安装主题完成后的通知广播
        installReceiver = new ThemeInstallReceiver();
        IntentFilter filter = new IntentFilter();
        // Only the launcher's install-complete action is received; ThemeInstallReceiver checks the
        // same action string again.
        filter.addAction("com.android.qlauncher.lite.action.THEME_INSTALL_COMPLETE");
        
        if (appContext != null) {
        	appContext.registerReceiver(installReceiver, filter);        	
        }
        
        //注册任务监听
        DownloadManager.getDefaultInstance().addObserver(taskObserver);
        BrowserEngine.getInstance().addBroadcastListener(taskObserver);
        
    }
    
    /**
     * Queues a download through DownloadManager and returns true, or returns false without queuing
     * when isAllowedUrl rejects the URL; applyDeskTheme reports false as
     * FAIL_NO_PERMIT_TO_DOWNLOAD.
     */
    private boolean startThemeDownload(String url, String path, String name, boolean onwifi, boolean autoinstall)
    {
        boolean ret = false;
        
        if(isAllowedUrl(url) == false)
        {
            return ret;
        }
        
        DownloadTask task = new DownloadTask();
        // The URL doubles as the task name, while the caller's name argument becomes the label and
        // an empty path leaves extension unset.
        task.name = url;
        task.url = url;
        task.label = name;
        task.foreground = false;
        task.hidden = false;

        if (onwifi)
        {
            // OR-ing bit 31 into retryCount marks wifi-only without touching the lower bits, and
            // it makes the int negative.
            task.retryCount |= (1 << 31); // 仅在wifi下载开关
        }
        task.resumable = false;

        // autoStart carries the caller's autoinstall flag; applyDeskTheme passes false for theme
        // downloads, so only the app download uses it.
        task.autoStart = autoinstall;

        if(!TextUtils.isEmpty(path)) {
        	task.extension = path;
        }
        
        // A wifi-only task enters the manager through disableWifiRestriction instead of
        // startDownload, so the two modes use different calls.
        if(onwifi) {
        	DownloadManager.getDefaultInstance().disableWifiRestriction(task);	
        } else {
        	DownloadManager.getDefaultInstance().startDownload(task);
        }
        
    	ret = true;

        return ret;
    }
    
    /**
     * Wraps ret as {"ret": ret} and reports it through host.sendSuccess; if building the JSON
     * throws, nothing is sent.
     */
    void sendResult(String callback, String ret)
    {
        JSONObject js = new JSONObject();
        try
        {
            js.put("ret", ret);
        }
        catch(Exception e)
        {
            return;
        }
        host.sendSuccess(callback, js);
    }
    //权限认证
    protected boolean hasPermission()
    {
        boolean ret = true;
        
        // The permission name is built from the method name found at depth 3 of the current stack,
        // so the name looked up depends on which method calls hasPermission and through how many
        // frames.
        String apiName = "qb.qqmarket." + Thread.currentThread().getStackTrace()[3].getMethodName() ;

        // An explicit permission value of 1 grants the call; any other value falls back to the
        // host's default permission.
        if (host.getApiPermission(apiName) != 1) {
        	ret = host.hasDefaultPermission();
        }
        
        return ret;
        
    }
    
    /**
     * Accepts a URL only when its host matches an entry of the domain white list from
     * WupConfigManager; empty, unparseable and hostless URLs are rejected, and the host is
     * compared in lower case.
     */
    protected boolean isAllowedUrl(String url)
    {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        URL u = null;

        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }

        String host = u.getHost();

        if (TextUtils.isEmpty(host)) return false;

        host = host.toLowerCase();

        for (String allowed_url : WupConfigManager.getInstance().getDomainWhiteList()) {
            // A "*." entry matches by suffix: "*.example.com" keeps ".example.com", so
            // "a.example.com" passes but "example.com" itself does not.
            if (allowed_url.startsWith("*."))
            {
                String suffix = allowed_url.substring(1);
                if (host != null && suffix != null && host.endsWith(suffix.toLowerCase()))
                    return true;
            } else {
                // A plain entry matches the host exactly or any subdomain of it: "example.com"
                // accepts "example.com" and "m.example.com" but not "badexample.com".
                String allowed = allowed_url.toLowerCase();
                if (host.equals(allowed) || host.endsWith("." + allowed))
                    return true;
            }
        }

        return false;
    } 

    
    /**
     * Merges the request into the pending record for the theme URL and makes sure the app is
     * installed or downloading. It then starts the theme download, or, if a task for that URL
     * already exists, marks the theme ready and broadcasts at once when the app is also installed.
     * Every path that reaches the end answers "SUCCESS"; later progress is handled by
     * ThemeTaskObserver, which does not call back.
     */
    public String applyDeskTheme(JSONObject params, final String callBack)
    {
    	if (!hasPermission()) {
            sendError(callBack, "FAIL_NOPERMIT_CALL");
            return null;
		}
    	
         ThemeTaskInfo info = null;
        try
        {    
            String downloadUrl = params.optString("theme_download_url");
            // Reusing the stored record keeps its status bits, so a repeated call for the same
            // theme URL does not lose progress already recorded.
            info = pendingThemes.get(downloadUrl);
            if (null == info) {
        	    info = new ThemeTaskInfo();
            }
            
            try {
            	info.appPackageName = params.optString("app_package_name");
            	info.appActionName = params.optString("app_action_name");
            	
            	info.appDownloadUrl = params.optString("app_download_url");

            	info.themePackageName = params.optString("theme_package_name");
            	info.themeDownloadUrl = params.optString("theme_download_url");
            	info.themeDownloadDir = params.optString("theme_download_dir");
            	info.themeDownloadFileName = params.optString("theme_download_filename");
               
       			info.intentValue = params.optJSONObject("intentValue");
       		} catch (Exception e) {
       			sendError(callBack, "FAIL_PARAMTER_ERROR");
       			return null;
       		}
               
            try {
       			// Only a literal "true" or "false", in any case, changes the flag; any other value
       			// keeps the record's current value, which for a new record is the default true.
       			String download_onwifi = params.optString("download_onwifi");
       			if(!TextUtils.isEmpty(download_onwifi))
       			{
       				if(download_onwifi.toLowerCase().equalsIgnoreCase("false") == true)
       				{
       					info.downloadOnWifi = false;
       				}
       				
       				if(download_onwifi.toLowerCase().equalsIgnoreCase("true") == true)
       				{
       					info.downloadOnWifi = true;
       				}
       			}				
       		} catch (Exception e) {
       		}
    		
            try {
       			// Parsed the same way as download_onwifi.
       			String download_autoinstall = params.optString("download_autoinstall");
       			if(!TextUtils.isEmpty(download_autoinstall))
       			{
       				if(download_autoinstall.toLowerCase().equalsIgnoreCase("false") == true)
       				{
       					info.autoInstall = false;
       				}
       				
       				if(download_autoinstall.toLowerCase().equalsIgnoreCase("true") == true)
       				{
       					info.autoInstall = true;
       				}
       			}				
       		} catch (Exception e) {
       		}
             
            //添加到pendingData...
            synchronized (pendingThemes) {
                // The record is stored before any download starts, so onTaskCompleted can find it
                // by URL however quickly the download finishes.
                pendingThemes.put(downloadUrl, info);
            }
        		     
            Context context = AppContext.getAppContext();
            // For a missing app, an existing task for the app URL is handed to DownloadStarter,
            // otherwise a new download is queued; STATUS_APP_OK is then set later, when the
            // package-added broadcast arrives.
            if (null == PackageUtils.getInstalledPackageInfo(info.appPackageName, context)) {
        		DownloadTask2 task = DownloadProvider.getTaskByUrl(info.appDownloadUrl);
        		if (null == task) {
        			if (!startThemeDownload(info.appDownloadUrl, "", "", info.downloadOnWifi, info.autoInstall)) {
        				sendError(callBack, "FAIL_NO_PERMIT_TO_DOWNLOAD");
        				return null;
        			}
        		} else {
        			String taskId = task.getTaskId() + "";
        			
        			DownloadStarter.start(task.getFileFolderPath(), task.getFileName(),
        					taskId, 15, null);
        		}
        	} else {
        		// An app that is already installed sets its bit now, so only the theme download
        		// remains.
        		info.status |= ThemeTaskInfo.STATUS_APP_OK;
        	}
            
            //下载主题
            DownloadTask2 task = DownloadProvider.getTaskByUrl(info.themeDownloadUrl);
            // With no task yet for the theme URL, the download starts with autoinstall false, and
            // STATUS_THEME_OK is set later by onTaskCompleted.
            if (null == task)  {            	
    			if (!startThemeDownload(info.themeDownloadUrl, info.themeDownloadDir, info.themeDownloadFileName, info.downloadOnWifi, false)) {
    				sendError(callBack, "FAIL_NO_PERMIT_TO_DOWNLOAD");
    				return null;
    			}
            } else {
            	//主题已经被下载完毕
            	info.status |= ThemeTaskInfo.STATUS_THEME_OK;    	    
            	
                //桌面和主题都已经安装, 须通知LQ
                if ((info.status & ThemeTaskInfo.STATUS_APP_OK) != 0 && (info.status & ThemeTaskInfo.STATUS_THEME_OK) != 0) {
                	
                	// Any existing task for the theme URL has set the theme bit here. When the app
                	// bit is set too, the app is checked again and the broadcast is sent from this
                	// method instead of from the observer.
                	if (null == PackageUtils.getInstalledPackageInfo(info.appPackageName, AppContext.getAppContext())) {
            			sendError(callBack, "FAIL_CANT_GETAPPINFO");
                		return null;
                	}
                	
                	Intent intent = new Intent();
                	intent.setAction(info.appActionName);
                	
                	// The existing task's saved folder and file name replace the request's values
                	// and stay in the record; a folder of /sdcard/d and a file of t.zip give the
                	// path /sdcard/d/t.zip.
                	info.themeDownloadDir = task.savedDir;
                	info.themeDownloadFileName = task.savedFileName;
                	
                	// This path sends extras named packageName and path, whereas ThemeTaskObserver
                	// sends theme_packageName and theme_abs_path.
                	intent.putExtra("packageName", info.themePackageName);
                	intent.putExtra("path", info.themeDownloadDir + "/" + info.themeDownloadFileName);
                	
                    if(info.intentValue != null)
                    {
                        // Extras from intentValue are copied after the fixed ones, so a key named
                        // path or packageName replaces them; a read failure here falls through to
                        // the outer catch.
                        Iterator<String> iterKeys = info.intentValue.keys();
                        for(String key; iterKeys.hasNext();)
                        {
                            key = iterKeys.next();
                            intent.putExtra(key, info.intentValue.getString(key));
                        }
                    }

                    try {
                    	AppContext.getAppContext().sendBroadcast(intent);
                    } catch (Exception e) {
            			sendError(callBack, "FAIL_SND_INTENT_ERROR");
                    	return null;
                    }
                } 	
            }
            
        }
        catch(Exception e) {
            // Any other exception, including a JSON failure while copying intentValue, is reported
            // as errorOthers.
            sendError(callBack, errorOthers);
            return null;
        }

        sendResult(callBack, "SUCCESS");
        
        return null;
    }
      
    /**
     * Posts the theme package name to themeHandler, which starts the launcher activity on the main
     * thread. No path sends anything to the callback: not a permission failure, a missing
     * launcher, an empty theme name or success.
     */
    public String applyTheme(JSONObject params, final String callBack)
    {
		//权限验证
    	if (!hasPermission()) {
			return null;
		}

        Context context = AppContext.getAppContext(); 
        if (null == PackageUtils.getInstalledPackageInfo(mDesktop, context)) {
        	return null;
        }
        
        String themePackageName = params.optString("theme_package_name");
        if (TextUtils.isEmpty(themePackageName)) {
        	return null;
        }
    	
    	// The name travels as a one-element array in msg.obj, which themeHandler reads as para[0].
    	String[] para = new String[] { themePackageName };
    	Message msg = themeHandler.obtainMessage(MSG_APPLY_THEME, para);
    	themeHandler.sendMessage(msg);
    	
    	return null;
    }
    
	/**
	 * Builds the same {"ret": value} shape as sendResult, but reports it through host.sendFailure.
	 */
	void sendError(String callback, String error)
    {
        JSONObject js = new JSONObject();
        try
        {
        	js.put("ret", error);
        }
        catch(Exception e)
        {
            return;
        }
        host.sendFailure(callback, js);
    }
	
    /**
     * Undoes the constructor's registrations; Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so destroy runs once per
     * instance.
     */
    @Override
    public void destroy() {
    	if(appContext != null && installReceiver != null) {
    		appContext.unregisterReceiver(installReceiver);    		
    	}
    	DownloadManager.getDefaultInstance().removeObserver(taskObserver);
    	BrowserEngine.getInstance().removeBroadcastListener(taskObserver);
    }

    /**
     * Matches the action name exactly; an unknown action returns null without any callback. Every
     * handler returns null, so results reach script only through the callback.
     */
    @Override
    public String exec(final String action, final String callback, final JSONObject json)
    {
        String ret = null;
        if("applyTheme".equals(action)) {
            ret = applyTheme(json, callback);
            return ret;
        }
        
        if("applyDeskTheme".equals(action)) {
            ret = applyDeskTheme(json, callback);
            return ret;
        }
        
        if("getDeskThemeState".equals(action)) {
        	ret = getDeskThemeState(json, callback);
        	return ret;
        }
        
        if("getAllInstalledTheme".equals(action)) {
        	ret = getAllInstalledTheme(json, callback);
        	return ret;
        }
        
        if ("notifyDeskInstallTheme".equals(action)) {
        	ret = notifyDeskInstallTheme(json, callback);
        	return ret;
        }
        
        return ret;
    }

	/**
	 * Queries the provider on AppEnv's executor and sends the rows as a JSON array under "ret",
	 * with no permission check. A failed query or an empty cursor still produces a success
	 * callback, with the rows collected so far or an empty array.
	 */
	public String getAllInstalledTheme(JSONObject params, final String callback){
		
		final Context context = AppContext.getAppContext();
		
		AppEnv.getInstance().execute(new Runnable()
		{
			// The per-row temporaries are fields of the Runnable; tempUsed starts false and is
			// read from the cursor only when it has more than four columns.
			Cursor c = null;
			int tempThemeId = -1;
			String tempThemePackageName = null;
			int tempVersion = -1;
			boolean tempIsDefault = false;
			boolean tempUsed = false;
			JSONArray resultThemes = new JSONArray();
		
			@Override
	        public void run()
	        {
				try
	            {
					c = context.getContentResolver().query(Uri.parse(guestProviderUri), null, null,
							null, null);
					
					if(null != c && c.moveToFirst())
					{
						int columnsNum = c.getColumnCount();
						do
						{	
							JSONObject singleTheme = new JSONObject();
							// 前四列依次为：主题id、包名、版本、是否默认
							tempThemeId = c.getInt(0);
							tempThemePackageName = c.getString(1);
							tempVersion = c.getInt(2);
							
							// Columns 0 to 3 are read by position and the used flag by name;
							// Boolean.valueOf on a string gives true only for "true" in any case,
							// so "1" or null give false.
							tempIsDefault = Boolean.valueOf(c.getString(3));
							if(columnsNum > 4){
								tempUsed = Boolean.valueOf(c.getString(c.getColumnIndex(keyThemeUsed)));
							}

							// Numbers are sent as strings, so an id of 7 becomes "7"; an empty
							// package name is left out of the row.
							singleTheme.put(keyThemeId, Integer.toString(tempThemeId));
							if(!TextUtils.isEmpty(tempThemePackageName)){
								singleTheme.put(keyThemePackageName, tempThemePackageName);								
							}
							singleTheme.put(keyThemeVersion, Integer.toString(tempVersion));
							singleTheme.put(keyIsDefault, Boolean.toString(tempIsDefault));
							singleTheme.put(keyThemeUsed, Boolean.toString(tempUsed));
							
							resultThemes.put(singleTheme);			
							
						}
						while(c.moveToNext());
					}
	            }
	            catch (Exception e)
	            {   
	            }
	            finally
	            {
	                if (null != c)
	                    c.close();
	            }
				
				JSONObject js = new JSONObject();
				
				if(null != resultThemes) {
			        try
			        {
			            js.put("ret", resultThemes);
			        }
			        catch(Exception e)
			        {
			            return;
			        }
			        
			        host.sendSuccess(callback, js);
				}

	        }
		});
		
		return null;
	}
	
	public String getDeskThemeState(final JSONObject params, final String callback)
	{
		//权限验证
    	if (!hasPermission()) {
    		sendError(callback, "FAIL_NOPERMIT_CALL");
    		return null;
		}
    	
		String themePackageName = params.optString("app_package_name");

		final Context context = AppContext.getAppContext(); 
        // A missing app is answered at once with APP_NOT_INSTALL through sendFailure, before any
        // background work starts.
        if (null == PackageUtils.getInstalledPackageInfo(themePackageName, context)) {
    		JSONObject js = new JSONObject();
    		
    		try {
    			js.put("retCode", "APP_NOT_INSTALL");
    			host.sendFailure(callback, js);
    		} catch (Exception e) {
    			return null;
    		}
    		
    		return null;
        }
        // Copied into a final local so that the anonymous Runnable can capture it.
        final String packageName = themePackageName;
        
		AppEnv.getInstance().execute(new Runnable()
		{
			Cursor c = null;
			JSONArray resultThemes = new JSONArray();
		
			@Override
	        public void run()
	        {
				try
	            {
					String tempThemePackageName = params.optString("theme_package_name");
					c = context.getContentResolver().query(Uri.parse("content://" + packageName + guestThemePathPrefix + tempThemePackageName), null, null,
							null, null);
					
					if(null != c && c.moveToFirst()) {
						do {
							JSONObject singleTheme = new JSONObject();

							// Columns are looked up by name, so their order in the provider does
							// not matter; the id is put as a number while the other fields stay
							// strings.
							singleTheme.put(keyThemeId, c.getInt(c.getColumnIndex(keyThemeId)));
							singleTheme.put(keyThemePackageName, c.getString(c.getColumnIndex(keyThemePackageName)));
							singleTheme.put(keyThemeVersion, c.getString(c.getColumnIndex(keyThemeVersion)));
							singleTheme.put(keyThemeState, c.getString(c.getColumnIndex(keyThemeState)));
							
							singleTheme.put(keyThemeReserve1, c.getString(c.getColumnIndex(keyThemeReserve1)));
							singleTheme.put(keyThemeReserve2, c.getString(c.getColumnIndex(keyThemeReserve2)));
							
							resultThemes.put(singleTheme);			
							
						}
						while(c.moveToNext());
					}
	            }
	            catch (Exception e)
	            {   
	            }
	            finally
	            {
	                if (null != c)
	                    c.close();
	            }
				
				
				JSONObject js = new JSONObject();
				
				try {
					// A non-empty array is required for SUCCESS.
					if(null != resultThemes && resultThemes.length() > 0) {						
						js.put("retCode", "SUCCESS");
						js.put("themeState", resultThemes);
						host.sendSuccess(callback, js);						
					} else {
						js.put("retCode", "APP_HAVE_NO_THEME_INFO");
						host.sendFailure(callback, js);
					}
				} catch (Exception e) {
					return;
				}	
			}
		});

		return null;
	}
	
	/**
	 * Finds the download for theme_url and copies its file into themeDirPath. With
	 * theme_action_flag "copy", in any case, it answers succ_copy_theme at once; otherwise it
	 * broadcasts download-complete to the launcher and stores the callback in mInstallThemeCb for
	 * ThemeInstallReceiver. Every outcome, error strings included, goes through sendResult.
	 */
	public String notifyDeskInstallTheme(JSONObject params, final String callback) {
		DownloadManager dm;
		// The manager is fetched while holding the BrowserEngine2 instance's monitor; a null
		// manager is then reported as errorParamsException.
		synchronized (BrowserEngine2.getInstance()) {
			dm = DownloadManager.getDefaultInstance();
		}

		try {
			String downloadUrl;
			String themePackageName;
			String actionFlag;

			try {
				downloadUrl = params.optString(keyThemeUrl);
				themePackageName = params.optString(keyThemePackageName);
				actionFlag = params.optString(keyThemeActionFlag);
				
			}
			catch (Exception e) {
				sendResult(callback, errorJsonException);
				return null;
			}

			if (TextUtils.isEmpty(downloadUrl) || dm == null) {
				sendResult(callback, errorParamsException);
				return null;
			}

			//得到下载内容
			DownloadTask2 qqmTask = null;
			// The task is looked up by the exact URL string the caller passed; a missing task is
			// reported as errorDownloadTaskUnexist.
			qqmTask = DownloadProvider.getTaskByUrl(downloadUrl);

			if (qqmTask == null) {
				sendResult(callback, errorDownloadTaskUnexist);
				return null;
			}

			if(TextUtils.isEmpty(qqmTask.getFileFolderPath() + "/" + qqmTask.getFileName())) {
				sendResult(callback, errorDownloadPathException);
				return null;
			}
			
			try {
		           // forceMkdir creates themeDirPath if needed, and the copy keeps the source
		           // file's name under that directory.
		           FileUtils.forceMkdir(new File(themeDirPath));
		    	   FileUtils.copyFile(qqmTask.getFileFolderPath() + "/" + qqmTask.getFileName(), themeDirPath + "/" + qqmTask.getFileName());
		    	   
		    	   //判断是否为“仅下载”状态;
				   if(!TextUtils.isEmpty(actionFlag) && actionFlag.equalsIgnoreCase("copy"))
                   {
					 // In copy mode the callback is answered here and mInstallThemeCb is left as
					 // it was.
					 sendResult(callback, succCopyTheme);
                   }
				   else
				   {
					Intent intent = new Intent("com.android.qlauncher.lite.action.THEME_DOWNLOAD_COMPLETE");
					intent.putExtra("theme_packageName", themePackageName);
					intent.putExtra("theme_downloadState", "success");
					// The callback is stored only after the broadcast call returns, so a broadcast
					// that throws leaves the previous callback in place.
					AppContext.getAppContext().sendBroadcast(intent);
					
					//保存回调地址;
					mInstallThemeCb = callback;
				   }
				} catch (Exception e) {		
					// A failed mkdir, copy or broadcast is reported as errorCopyThemeException.
					sendResult(callback, errorCopyThemeException);
				}

		} catch (Exception e) {
			sendResult(callback, errorOthers);
		}

		return null;
	}
	
	
	/**
	 * Bound to the main looper, so the activity always starts on the UI thread, whichever thread
	 * called applyTheme; start failures, such as no matching activity, are swallowed.
	 */
	private Handler themeHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String[] para = (String[]) msg.obj;

				Intent intent = new Intent();
				intent.setPackage(mDesktop);
				// ACTION_MAIN is limited to mDesktop by setPackage, and FLAG_ACTIVITY_NEW_TASK is
				// needed because the start comes from the application context, not from an
				// activity.
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("theme_packageName", para[0]);
				try {
					AppContext.getAppContext().startActivity(intent);
				} catch (Exception e) {
				}
				break;
			}
		}
	};
    /**
     * Pending record for one applyDeskTheme request. status is a bit set in which STATUS_APP_OK
     * (1) and STATUS_THEME_OK (2) are OR-ed in independently, and the launcher broadcast is due
     * when status reaches 3.
     */
    public class ThemeTaskInfo {
    	public static final int STATUS_APP_OK = 1;
    	public static final int STATUS_THEME_OK = 2;
    	
    	public String appPackageName = null;
    	public String appActionName = null;
    	public String appDownloadUrl = null;
    	public String themePackageName = null;
    	public String themeDownloadUrl = null;
    	public String themeDownloadDir = null;
    	public String themeDownloadFileName = null;
    	public JSONObject intentValue = null;
    	/**
    	 * Defaults that apply when the request omits download_onwifi or download_autoinstall, or
    	 * gives another value for them.
    	 */
    	public boolean downloadOnWifi = true;
    	public boolean autoInstall = true;
    	public int status = 0;
    }
    
    /**
     * Keyed by theme download URL; applyDeskTheme adds entries and no code in this class removes
     * them, and applyDeskTheme and the package-added scan access it under
     * synchronized(pendingThemes).
     */
    HashMap<String, ThemeTaskInfo> pendingThemes = new HashMap<String, ThemeTaskInfo>();
    /**
     * One instance serves both registrations made in the constructor, and destroy removes the same
     * instance.
     */
    ThemeTaskObserver taskObserver = new ThemeTaskObserver();
    /**
     * A package-added broadcast sets STATUS_APP_OK on each record whose app package matches, and a
     * finished download sets STATUS_THEME_OK on the record for its URL. Whichever event completes
     * both bits sends the record's action broadcast.
     */
    public class ThemeTaskObserver implements TaskObserver, BroadcastListener
    {
    	@Override
    	public void onBroadcastReceiver(final Intent intent) {
    		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
    		{
    			// The scan of pendingThemes is posted to a background task instead of running
    			// inside the broadcast callback.
    			BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {

                    @Override
                    public void doRun() {
                        String packageName = DownloadManager.getPackageNameFromIntent(intent);
                        iterDisplayItem( packageName );
                    }
                    
                    private void iterDisplayItem(String packageName) {
                        synchronized (pendingThemes) {
                        for (Map.Entry<String, ThemeTaskInfo> entry : pendingThemes.entrySet()) {
                    		ThemeTaskInfo info = entry.getValue();
                    		// Matching ignores case; appPackageName comes from optString, so it is
                    		// "" rather than null, and a null packageName matches nothing.
                    		if (info.appPackageName.equalsIgnoreCase(packageName)) {
                    			info.status |= ThemeTaskInfo.STATUS_APP_OK;
                                // Both bits are required; if the theme download has not finished,
                                // the broadcast is left to onTaskCompleted.
                                if ((info.status & ThemeTaskInfo.STATUS_APP_OK) != 0 && (info.status & ThemeTaskInfo.STATUS_THEME_OK) != 0) {
                                	Intent themeIntent = new Intent();
                                	themeIntent.setAction(info.appActionName);
                                	
                                	themeIntent.putExtra("theme_packageName", info.themePackageName);
                                	themeIntent.putExtra("theme_abs_path",  info. themeDownloadDir + "/" + info.themeDownloadFileName);

                                    if(info.intentValue != null)
                                    {
                                        Iterator<String> iterKeys = info.intentValue.keys();
                                        for(String key; iterKeys.hasNext();)
                                        {
                                            key = iterKeys.next();
                                            try {
                                            	themeIntent.putExtra(key, info.intentValue.getString(key));
                                            } catch (JSONException e) {
                                            	// A value that cannot be read as a string is
                                            	// skipped, and the remaining keys are still copied.
                                            	continue;
                                            }
                                        }
                                    }

                                    try {
                                    	AppContext.getAppContext().sendBroadcast(themeIntent);
                                    } catch (Exception e) {
                                       	// A failed broadcast moves on to the next pending record
                                       	// instead of ending the scan.
                                       	continue;
                                    }

                                }
                    		}
                    	}
                        }
                    }
                });
    		}
    	}
    	
		@Override
		public void onTaskCreated(Task t) {	
		}

		@Override
		public void onTaskStarted(Task t) {	
		}
        
        @Override
        public void onTaskCompleted(Task t) {
        	// The completed task is cast to DownloadTask2; a task whose URL is not a key of
        	// pendingThemes, such as the app download, is ignored.
        	DownloadTask2 qqmTask = (DownloadTask2) t;
        	Intent intent = new Intent();
        	
			String url = qqmTask.getTaskUrl();
        	ThemeTaskInfo info = pendingThemes.get(url);
        	if (null != info) {
    			info.status |= ThemeTaskInfo.STATUS_THEME_OK;
            	
                if ((info.status & ThemeTaskInfo.STATUS_APP_OK) != 0 && (info.status & ThemeTaskInfo.STATUS_THEME_OK) != 0) {
                	//发之前，先检查一次
                	if (null == PackageUtils.getInstalledPackageInfo(info.appPackageName, AppContext.getAppContext())) {
                		// The app is checked again just before sending; if it is no longer
                		// installed, nothing is sent and the record keeps both bits.
                		return;
                	}
                	
                	intent.setAction(info.appActionName);
                	
                	intent.putExtra("theme_packageName", info.themePackageName);
                	
                	// The folder and file name are the request's values unless applyDeskTheme
                	// replaced them from an existing task.
                	intent.putExtra("theme_abs_path", info.themeDownloadDir + "/" + info.themeDownloadFileName);

                    if(info.intentValue != null)
                    {
                        Iterator<String> iterKeys = info.intentValue.keys();
                        for(String key; iterKeys.hasNext();)
                        {
                            key = iterKeys.next();
                            try {
                            	intent.putExtra(key, info.intentValue.getString(key));
                            } catch (JSONException e) {
                            	continue;
                            }
                        }
                    }

                    try {
                    	AppContext.getAppContext().sendBroadcast(intent);
                    } catch (Exception e) {
                    	return;
                    }                    
                }
        	}
        }

		@Override
		public void onTaskProgress(Task task) {	
		}

        /**
         * Progress, failure and extension events do nothing, so a failed theme download leaves its
         * record waiting without a callback.
         */
        @Override
        public void onTaskFailed(Task t)
        {
        	
        }

        @Override
        public void onTaskExtEvent(Task task)
        {
            
        }
    }
    
    //接收桌面主题安装完成的广播;
 	class ThemeInstallReceiver extends BroadcastReceiver
 	{
 		/**
 		 * Answers mInstallThemeCb with a text built from the broadcast extras: "done" and "12"
 		 * give "status:done,themeId:12", and a missing extra shows as "null". Nothing is sent when
 		 * no callback has been stored, and the stored callback is kept for later broadcasts.
 		 */
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			
 			if (intent == null || intent.getAction() == null) {
 				return ;
 			}
 			
 			if (intent.getAction().equals("com.android.qlauncher.lite.action.THEME_INSTALL_COMPLETE")) {
			
 				String installState = intent.getStringExtra("theme_installState");
 				String themeId = intent.getStringExtra("themeId");
 				
 				StringBuilder sb = new StringBuilder();
 				sb.append("status:").append(installState).append(",");
 				sb.append("themeId:").append(themeId);
 				
 				if(mInstallThemeCb != null)
 				{
 					sendResult(mInstallThemeCb, sb.toString());
 				}
 					
 			}
 		}
 	}
    
}
