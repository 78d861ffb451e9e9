/*
 * Wraps PackageManager and ActivityManager queries about installed packages, APK files on disk and
 * running tasks or processes. Most lookups catch exceptions and return null, false, an empty
 * string or 0 instead. Installed-package queries funnel through getPackageInfo(name, context,
 * flags), which getInstalledPackageInfo, isSystemPackage, the icon helpers and uninstallPackage
 * build on. Archive queries call getPackageArchiveInfo with a file path. Some methods use the
 * Context they are given, while others go through AppContext.getAppContext(), so those need the
 * application context set up first. The class holds no fields, so calls share no state.
 */
package com.tencent.mtt.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.SignatureUtil;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.AppContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 应用相关工具类,多用于获取应用或应用显示信息等.
 */
public class PackageUtils {

    /** 
     * 
     * @功能 获取安装包信息
     * @param packageName   包名
     * @param context
     * @param flags         标记
     * @return PackageInfo
     */       
    public static PackageInfo getPackageInfo(String packageName,
            Context context,final int flags){
    	// A null context or an empty name returns null before PackageManager is touched.
    	if (context == null || TextUtils.isEmpty(packageName)){
    		return null;
    	}    	
    	
        PackageManager pm = context.getPackageManager();
        PackageInfo foundPi = null;
        try {
            // NameNotFoundException for a missing package, and any other exception, is swallowed
            // and leaves null, which callers read as "not installed".
            foundPi = pm.getPackageInfo(packageName,flags);
        } catch (Exception e) {
        }
    	
        return foundPi;
    }
	
    /** 
     * 
     * @功能 获取自身安装包路径
     */
    public static String getSelfSourceDir()
    {
		// Returns the path of this app's own APK from ApplicationInfo.sourceDir, or "" rather than
		// null when the lookup fails.
		String pathString = "";
    	try 
		{
			PackageInfo pi = AppContext.getAppContext().getPackageManager().getPackageInfo(AppContext.getAppContext()
					.getPackageName(),PackageManager.GET_INSTRUMENTATION);
			pathString =  pi.applicationInfo.sourceDir;
		} catch (Exception ex) {
			pathString = "";
		}  
		return pathString;
    }
		
    /**
     * 通过包名，获取应用名称
     * @param context
     * @param packageName 包名    
     * @return
     */
	public static final String getAppLabel(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName))
			return null;

		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			// A null result comes from a missing package or an absent ApplicationInfo; an
			// installed app whose label loads empty yields its package name instead.
			if (packageInfo != null && packageInfo.applicationInfo != null) {
				CharSequence pckName = packageInfo.applicationInfo.loadLabel(pm);
				return (!TextUtils.isEmpty(pckName)) ? pckName.toString() : packageName;
			}
		}
		return null;
	}
    
    /**
     * 获取当前intent中的路径
     */
    public static String getPathFromIntent(Intent intent){
        String patString = null;
        try{
            String path = intent.getDataString();
            // Drops the first eight characters of the data string. A null intent, null data or a
            // string shorter than eight characters throws, and the result is null.
            patString = path.substring(8);
            
        } catch (Exception e) {
        	 patString = null;
        }
        return patString;
    }
    
    /** 
     * 
     * @功能 获取安装包签名MD5值
     * @param pkgInfo   PackageInfo
     * @return String
     */      
	public static String getSignatureMd5(PackageInfo pkgInfo){
		String sMd5Result = "";
		if (null != pkgInfo && null != pkgInfo.signatures
				&& pkgInfo.signatures.length > 0) {
			
			// Only the first signature is hashed: its raw bytes go through MD5, are written as hex
			// and lowercased. The result is "" when there is no PackageInfo or no signatures.
			sMd5Result = ByteUtils.byteToHexString(Md5Utils.getMD5(pkgInfo.signatures[0]
					.toByteArray()));
			if (!TextUtils.isEmpty(sMd5Result)) {
				sMd5Result = sMd5Result.toLowerCase();
			}
		}
		return sMd5Result;
	}
    /**
     * 
     * @用途：得到指定 Apk 的签名文件的 MD5
     * @return 空字符串：不存在此文件，或获取失败
     */
    public static String getApkCertMd5(final String apkPath)
    {
        // Unlike getSignatureMd5, this hashes the text from toCharsString() of the first
        // certificate, not its raw bytes, so the two methods give different values for the same
        // certificate.
        Signature[] sig = SignatureUtil.collectCertificates(apkPath);
        String cert = "";
        if (null != sig && sig.length > 0)
        {
            cert = sig[0].toCharsString();
        }
        if (!TextUtils.isEmpty(cert))
        {
            cert = Md5Utils.getMD5(cert).toLowerCase();
        }
        else {
        	cert = "";
		}
       
        return cert;
    }
    
    /** 
     * 
     * @功能 获取安装过的应用包信息
     * @param context 应用环境
     * @param flags   标记flags 
     * @return List<PackageInfo>
     */  
    public static List<PackageInfo> getInstalledPackages(Context context, int flags)
    {
    	if ( context == null )
		{
    		return null;
		}
    	
    	List<PackageInfo> installedPackages = null;
    	try
    	{
    		// Failures give null, which callers must tell apart from an empty list.
    		installedPackages = context.getPackageManager().getInstalledPackages(flags);
    	}
    	catch (Exception e)
    	{
		}
    	
    	return installedPackages;
    }
    
  /** 查询能响应指定intent的Activity

     * @param aContext.

  */

  public static List<ResolveInfo> queryActivities(Context aContext, Intent aIntent, int aFlags)

  {

      if(aContext == null)

          return null;

      // Only aContext is checked for null; the query itself runs through the application context's
      // PackageManager, and only RuntimeException is caught.
      PackageManager PM = AppContext.getAppContext().getPackageManager();

      if(PM == null)

          return null;

      List<ResolveInfo> queryInfo = null;

      try{

          queryInfo =  PM.queryIntentActivities(aIntent, aFlags);
      }catch(RuntimeException e){}

      return queryInfo;

  }
    
    /** 
     * 
     * @功能 查看应用包在系统中是否存在
     * @param strPackage
     * @param pContext
     * @return boolean
     */                 
    public static boolean isPackageInstalled(String strPackage , Context pContext)
    {
    	// Starts true and turns false on any exception, so a null pContext or a missing package
    	// both give false.
    	boolean bInstalled = true;
    	try
    	{
    		pContext.getPackageManager().getPackageInfo(strPackage,0);
    	}
    	catch(Exception e)
    	{
    		bInstalled = false;
    	}
    	
    	return bInstalled;
    }
    
    /** 
     * 
     * @功能 判断给定的Package 是不是在ResolveInfo 队列中
     * @param pResolves
     * @param strPackage
     * @return boolean
     */                 
    public static boolean hasResolvePackage(List<ResolveInfo> pResolves, String strPackage)
    {
    	if ( pResolves == null || strPackage == null )
		{
    		return false;
		}
    	
    	// Entries without activityInfo are skipped, and the first package name that matches
    	// ignoring case returns true.
    	for (ResolveInfo resolveInfo : pResolves)
		{
    		if ( resolveInfo.activityInfo == null )
			{
    			continue;
			}
    		
    		String name = resolveInfo.activityInfo.packageName;
    		if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(strPackage))
    		{
                return true;
    		}
		}
    	
    	return false;
    }
    
    public static PackageInfo getArchiveInfo(String strFilePath)
    {   	
    	if (TextUtils.isEmpty(strFilePath))
    		return null;
    	
    	PackageInfo packageInfo = null;
    	
    	PackageManager pm = AppContext.getAppContext().getPackageManager();

    	try 
    	{
            // Parses the APK file itself with permissions, signatures and activities. Returns null
            // for an empty path, an unreadable file or any exception.
            packageInfo = pm.getPackageArchiveInfo(strFilePath, PackageManager.GET_PERMISSIONS |
                                           PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES);
    	}
    	catch (NullPointerException e)
    	{
		}
    	catch (Exception e)
		{
		}
    	
    	return packageInfo;
    }
 
    public static PackageInfo getInstalledPackageInfo(String strPckName,Context context)
    {
    	// Flags 0, so only the basic PackageInfo fields are filled.
    	return getPackageInfo(strPckName,context,0);
    }
    
    /** 
     * 
     * @功能 获取安装包运行期图标
     * @param strPackage - 安装包路径
     * @param pContext - 上下文环境
     * @return Drawable
     */                 
    public static Drawable getArchiveIcon(Context pContext, String strPackage)
    {
        Drawable appIcon = null;
        Object assetMag = null;
        try {
            PackageManager pm = pContext.getPackageManager();
            // The archive is parsed only to get the icon resource id. A separate AssetManager is
            // built by reflection and given the APK path, then wrapped in Resources, so the id
            // resolves against the APK rather than this app.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(strPackage,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                Class<?> assetMagCls = Class
                        .forName("android.content.res.AssetManager");
                Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[])null);
                assetMag = assetMagCt.newInstance((Object[])null);
                Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
                        "addAssetPath", String.class);
                assetMag_addAssetPathMtd.invoke(assetMag, strPackage);
                Resources res = pContext.getResources();
                DisplayMetrics metrics = new DisplayMetrics();
                // Default display metrics are used with this app's current configuration when the
                // drawable is picked.
                metrics.setToDefaults();
                Configuration config = res.getConfiguration();
                Resources tmpRes = new Resources((AssetManager) assetMag, metrics,
                        config);
                // An icon id of 0 means the manifest names no icon, so null is returned.
                if (appInfo.icon != 0) {
                    appIcon = tmpRes.getDrawable(appInfo.icon);
                }
            }
        } catch (Throwable e) {
        	 appIcon = null;
        } finally {
            // The temporary AssetManager is closed in finally, whether or not loading the drawable
            // succeeded.
            if (assetMag != null) {
                ((AssetManager) assetMag).close();
            }
        }
        return appIcon;
    }

    /**
     * 
     * @return 判断当前应用程序处于前台还是后台
     */
    public static boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) AppContext.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Reads only the top running task. Returns true only when that task's top activity
            // belongs to another package; with no service or an empty list it returns false.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager
                    .getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ActivityManager.RunningTaskInfo topActivity = tasks.get(0);
                if (!topActivity.topActivity.getPackageName().equals(
                        AppContext.getAppContext().getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 是否系统安装的应用
     * 
     * @param info
     * @return
     */
    public static boolean isSystemApp(PackageInfo info)
    {
        // Tests the FLAG_SYSTEM bit; a null info gives false.
        return (info != null) && ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
    
    /**
     * 是否更新过的系统应用
     * 
     * @param info
     * @return
     */
    public static boolean isPersistentApp(PackageInfo info)
    {
        // Tests FLAG_UPDATED_SYSTEM_APP; a null info gives false.
        return (info != null) && ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }
    
    /** 
     * 
     * @功能 获取安装包文件的版本名
     * @param pContext
     * @param strFile - 安装包路径
     * @return String
     */
    public static String getArchiveVersionName(Context pContext, String strFile)
    {
    	String versionName = null;
    	try
    	{
    		// Flags 0 is enough for versionName, which can still be null; any Throwable also gives
    		// null.
    		PackageInfo packageInfo = pContext.getPackageManager().getPackageArchiveInfo(strFile, 0);
    		if ( packageInfo != null )
			{
    			versionName = packageInfo.versionName;
			}
    	} catch (Throwable e) {}
    	
    	return versionName;
    }
    
    public static boolean isProcessRunning(String str) {
		boolean result = false;
		final ActivityManager am = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> procList = null; 
			try
			{
				procList = am.getRunningAppProcesses();
			}
			catch (Exception e) {
			}
			
			if (procList != null)
			{
				for (int i = 0; i < procList.size(); i++) {
					final ActivityManager.RunningAppProcessInfo proc = procList.get(i);
					String sProcName = proc.processName;

					// Matches a process name that starts with str, so "com.a" matches both
					// "com.a:remote" and "com.ab", or a process whose first package equals str.
					if (sProcName.startsWith(str) || proc.pkgList[0].equals(str)) {
						return true;
					}
				}
			}

		}
		return result;		
	}
    
    /** 
     * 
     * @功能 包名是不是本机系统包
     * @param pPckName
     * @param pContext
     * @return boolean
     */   
    public static boolean isSystemPackage(String pPckName,Context pContext)
    {
    	// A package that is not installed gives null info, so the result is false.
    	return PackageUtils.isSystemApp(PackageUtils.getInstalledPackageInfo(pPckName,pContext));
    }
    
    /** 
     * 
     * @功能 是不是用户package
     * @param pInfo
     * @return boolean
     */   
    public static boolean isUserApp(PackageInfo pInfo)
    {
    	// A null info passes both checks as false, so it counts as a user app.
    	return (!isSystemApp(pInfo) && !isPersistentApp(pInfo));
    }

    /**
     * 安装包文件版本比较
     * 
     * @param strFile
     * @return 0:失败，1:相同，2:安装包新，3:当前版本新
     */
    public static byte compareArchiveVersion(Context pContext,String strFile)
    {   	
    	byte ret = 0;
    	
    	try
    	{
    		PackageManager pm = pContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(strFile, 
                                            PackageManager.GET_ACTIVITIES);
    		if ( packageInfo != null )
			{
    			// If the archive's package is not installed, this throws, and the method returns
    			// 0. Example: installed versionCode 10 against archive versionCode 12 gives 2;
    			// reversed, it gives 3.
    			PackageInfo installedPackageInfo = pm.getPackageInfo(packageInfo.packageName, 0);
    			
    			if (installedPackageInfo.versionCode == packageInfo.versionCode)
    			{
    				ret = 1;
    			}
    			else if(installedPackageInfo.versionCode > packageInfo.versionCode)
    			{
    				ret = 3;
    			}
    			else
    			{
    				ret = 2;
    			}
			}   		
    		
    	} catch (Throwable e) {}
        
    	return ret;
    }
    
    /** 
     * 
     * @功能 获取安装包的Icon
     * @param strPck
     * @param pContext
     * @return Bitmap
     */       
	public static Bitmap getPackageIcon(String strPck, Context pContext) {
		Bitmap packageIcon = null;
		PackageInfo packageInfo = getInstalledPackageInfo(strPck, pContext);

		if (packageInfo != null) {
			// Loads the icon from the installed package's own APK through getArchiveIcon, then
			// converts it to a Bitmap; a missing package gives null.
			Drawable dw = getArchiveIcon(pContext,
					packageInfo.applicationInfo.sourceDir);
			packageIcon = BitmapUtils.drawableToBitmap(dw);
		}

		return packageIcon;
	}
	
    /** 
     * 
     * @功能 获取安装包的Icon
     * @param strPck
     * @param pContext
     * @return Drawable
     */       
	public static Drawable getAppIcon(String strPck, Context pContext) {
		if (pContext == null || TextUtils.isEmpty(strPck))
			return null;

		PackageManager pm = pContext.getPackageManager();
		Drawable packageIcon = null;
		PackageInfo packageInfo = getInstalledPackageInfo(strPck, pContext);

		if (packageInfo != null) {
			try {
				// Uses ApplicationInfo.loadIcon through PackageManager, unlike getPackageIcon,
				// which reads the APK's resources directly.
				packageIcon = packageInfo.applicationInfo.loadIcon(pm);
			} catch (Throwable e) {
			}
		}

		return packageIcon;
	}

	public static boolean launchPackage(String id) {
		boolean result = false;
		try {
			Context ctx = AppContext.getAppContext();			
			// A package with no launcher activity yields a null intent and false. NEW_TASK is
			// added because the application context is not an Activity.
			Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(id);
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
				result = true;
			}
		} catch (Throwable e) {
		}
		
		return result;
	}
	
    public static Bitmap getIconBitmap(String packagePath,Context context) {
    	// The argument is passed to getAppIcon, which uses it as a package name.
    	return BitmapUtils.drawableToBitmap(getAppIcon(packagePath, context));
	}
    
    /** 
     * 卸载安装包
     * @param pPkgName - 安装包名
     * @param pUIParent - 卸载时需要拉起的系统子对话框的父窗口对象 
     * @return boolean
     */                    
    public static boolean uninstallPackage(Context pUIParent, String pPkgName)
    {
    	boolean bRet = false;
    	
    	// Only installed packages are handled. A true result means the system uninstall screen was
    	// started, not that the package was removed.
    	if ( TextUtils.isEmpty(pPkgName) ||
    		 null == PackageUtils.getInstalledPackageInfo(pPkgName, pUIParent) )
		{
    		return bRet;
		}
    	
    	Uri uri = Uri.parse("package:" + pPkgName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try 
		{
			pUIParent.startActivity(intent);
			bRet = true;
		} catch (Throwable e) {}
		   
    	
    	return bRet;
    }

    /** The info of an APK file (given by its path) or of an installed package (ApkUtils is this class). */
    public static PackageInfo getPackageInfo(String packageOrPath, Context context) {
        // A leading "/" selects the archive route. Example: "/sdcard/a.apk" is parsed as a file,
        // while "com.x" is looked up as an installed package with flags 0.
        if (packageOrPath != null && packageOrPath.startsWith("/")) {
            return getArchiveInfo(packageOrPath);
        }
        return getPackageInfo(packageOrPath, context, 0);
    }

    public static String getApkPath() {
        return getSelfSourceDir();
    }

    /** The package an ACTION_PACKAGE_* broadcast is about ("" when none). */
    public static String getPackageName(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return "";
        }
        // For a broadcast with data "package:com.x", the scheme-specific part is "com.x".
        String pkg = intent.getData().getSchemeSpecificPart();
        return pkg == null ? "" : pkg;
    }
}
