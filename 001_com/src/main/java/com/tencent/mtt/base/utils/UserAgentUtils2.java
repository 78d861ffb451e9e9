/*
 * Builds the app's user-agent string and caches it. getUserAgent looks up a cache keyed by its
 * three arguments. On a miss it asks BrowserEngine3 whether the engine is ready; if so, it builds
 * from the engine's core type and channel and caches the result. If not, it builds from X5Settings
 * or a fixed channel without caching, so later calls rebuild it. buildUserAgent joins product,
 * build type, an optional SDK part, channel, screen size, a measured font width, device model,
 * IMEI, LC id and Android version, mostly separated by "&". LC values load lazily from lc.conf,
 * and buildType is set only inside buildUserAgent.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.wup.GuidUtils;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.x5.settings.X5Settings;
import com.tencent.mttkankan.R;

import java.util.HashMap;
import java.util.Properties;

public class UserAgentUtils2 {
    
    /* 以参数组合为key缓存的UA */
    private static HashMap<String, String> cache = new HashMap<String, String>();
    
    /* 构建类型 */
    private static String buildType = "";
    
    /**
     * Empty until loadLcConfig runs; after that it is never empty, because of the fallback value.
     */
    private static String lcId = "";

    private static String lcCode = "";
    
    /**
     * Created on the first getWupClient call and reused after that.
     */
    private static GuidUtils wupClient = null;
    
    public static String getLcCode() {
        if (TextUtils.isEmpty(lcCode)) {
            loadLcConfig();
        }
        return lcCode;
    }
    
    /**
     * 创建应用程序的UA字符串
     * 
     * @return
     */
    public static String getUserAgent(boolean withSdkInfo, String productName, String productVersion) {
        // The key joins the values as text; for example, the default call gives "falsenullnull".
        String cacheKey = withSdkInfo + productName + productVersion;
        String ua = "";
        try{
        	synchronized (cache) {
        		ua = cache.get(cacheKey);
        	}
        } catch(ArrayIndexOutOfBoundsException e){}
        
        if(TextUtils.isEmpty(ua)) {
        	BrowserEngine3 browserEngine = BrowserEngine3.getInstance();
        	boolean enableSystemWebView = (browserEngine != null && browserEngine.isReady());
	    	// Only a UA built while the engine is ready is cached. Otherwise each call rebuilds
	    	// the UA until the engine reports ready.
	    	if(enableSystemWebView){
	    		boolean isX5 = browserEngine.isX5Core();
	    		ua = buildUserAgent(isX5, browserEngine.getChannel(), withSdkInfo, productName, productVersion);
                synchronized (cache) {
                    cache.put(cacheKey, ua);
                }
	    	}else{
	            X5Settings mX5Settings = X5Settings.getInstance(AppContext.getAppContext());
		        boolean isX5Kernel = false;
		        try{
		        	if(browserEngine == null)
		        		isX5Kernel = mX5Settings.isX5Enabled();
		        	else
		              	isX5Kernel = browserEngine.isX5Core();
		        }catch(Exception e){}
	            // When the kernel is not X5, a fixed channel is used instead of the X5Settings
	            // channel.
	            String mttChannel = isX5Kernel ? mX5Settings.getChannel() : "016700";
		        ua = buildUserAgent(isX5Kernel, mttChannel, withSdkInfo, productName, productVersion);
	        }
        }
        return ua;
    }
    
    /**
     * 创建应用程序的UA字符串
     * 
     * @return
     */
    private static String buildUserAgent(boolean isX5Core, String mttChannel, 
            boolean withSdkInfo, String productName, String productVersion) {
        
        StringBuilder sb = new StringBuilder();
        String product = isX5Core ? "ADRQBX" : "ADRQB";
        // On a pad the product becomes "APQB", whichever core is in use.
        if(DeviceUtils.isPad()) {
            product = "APQB";
        }
        sb.append(product);
        sb.append("67");
        sb.append("_");
        // Compares two fixed literals, so only isStringEqual decides the branch; with plain
        // equality, buildType becomes "B5". This assignment is what getBuildType later reads.
        if( StringUtils.isStringEqual("B5", "LAB") ) {
            buildType = "LB";
        } else {
            buildType = "B5";
        }
        sb.append(buildType);
        // With nulls the SDK part reads "_SDK_null_null", because StringBuilder writes null as
        // "null".
        if (withSdkInfo) {
            sb.append("_SDK");
            sb.append("_");
            sb.append(productName);
            sb.append("_");
            sb.append(productVersion);
        }
        sb.append("/");
        sb.append("67");
        sb.append("2431");
        sb.append("&");
        sb.append("X5MTT");
        sb.append("_");
        sb.append("3");
        sb.append("/");
        sb.append(mttChannel);
        sb.append("&");
        if(DeviceUtils.isPad()) {
            sb.append("AP").append("&");
        } else {
            sb.append("ADR").append("&");
        }
        int width = 0;
        int height = 0;
        
        Context context = AppContext.getAppContext();
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if ( wm != null )
		{
        	try{
        		// Width and height stay 0 if there is no display or the query throws.
        		if ( wm.getDefaultDisplay() != null )
        		{
        			width = wm.getDefaultDisplay().getWidth();
        			height = wm.getDefaultDisplay().getHeight();        			        		
        		}
        	}catch(Exception e){}
		} 
        
        int fontSizeUa = 13;
        try{
            int dualFontSize = AppSettings.getInstance().getQuaFontWidth();
            
            // A negative stored value means the width was never measured. The sample string is
            // then measured at text size 14 and saved, so later builds reuse it; any exception
            // falls back to 13.
            if(dualFontSize < 0){
            	String sampleText = context.getString(R.string.measure_text);
                Paint paint = new Paint(); 
                paint.setTextSize(14);
                paint.setTypeface(Typeface.create("", Typeface.NORMAL));
                float textwidth = paint.measureText(sampleText);//计算所占宽度
                dualFontSize = (int)textwidth;
                AppSettings.getInstance().setQuaFontWidth(dualFontSize);//保存设置
            }
            fontSizeUa = dualFontSize;
        }catch(Exception e)
        {
        	fontSizeUa = 13;
        } 
        
        // Sizes are given in 16-pixel units, written with no separator. Example: 1080x1920 with
        // width 13 gives round(67.5)=68, 120 and 13, which makes "6812013&".
        sb.append(Math.round(width / 16.0)).append(Math.round(height / 16.0))
                .append(fontSizeUa).append("&");

        String model = DeviceUtils.getDeviceModel();
        try {
            // The UTF-8 bytes are reread as ISO-8859-1. ASCII text stays the same, while each byte
            // of a non-ASCII character becomes its own char.
            model = new String(model.getBytes("UTF-8"), "ISO8859-1");
        } catch (Exception e) {
        }
        sb.append(model).append("&");

        String imei = GuidUtils.getImei();
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        sb.append(imei).append("&");

        sb.append(getLcId());
        String version = Build.VERSION.RELEASE;
        try {
            version = new String(version.getBytes("UTF-8"), "ISO8859-1");
        } catch (Exception e) {
        }
        sb.append("&");
        sb.append("Android");
        sb.append(version);
        sb.append(" ");
        
        // The string ends like "&Android9 &V3", with a space before "&V3".
        sb.append("&V3");
        
        return sb.toString();
    }
    
    public static String getLcId() {
        // 得到LC对应的ID
        if (TextUtils.isEmpty(lcId)) {
            loadLcConfig();
        }
        return lcId;
    }
    
    public static void loadLcConfig() {
        Properties props = null;
        
        try {
            // Any load failure leaves props null, so the fallbacks below apply.
            props = ConfigUtils2.loadProperties("lc.conf");
        } catch (Exception e) {
        }

        if (null != props) {
            // 对应APP中的LC
            lcCode = props.getProperty("LC");

            // 对应APP中的ID
            lcId = props.getProperty("LCID");
        }

        // A missing or empty property falls back to a fixed default, so getLcCode and getLcId
        // never return empty after loading.
        if (lcCode == null || lcCode.length() == 0) {
            lcCode = "7E5FF00E257D4CC";
        }

        if (lcId == null || lcId.length() == 0) {
            lcId = "4602";
        }
    }
	
	public static String getBuildType(){
    	
    	// Maps "A", "P" and "RC" and any value starting with "B"; "B5" gives "Beta". Before any UA
    	// is built, buildType is "" and is returned as is.
    	if(buildType != null){
	    	if(buildType.equalsIgnoreCase("A"))
	    		return "Alpha";
	    	else if(buildType.startsWith("B"))
	    		return "Beta";
	    	else if(buildType.equalsIgnoreCase("P"))
	    		return "Preview";
	    	else if(buildType.equalsIgnoreCase("RC"))
	    		return "Release";
    	}
    	
    	return buildType;
	}
	/**
     * MTT的默认UA .默认不带SDK信息
     * 
     * @return 默认请求头
     */
    public static String getDefaultUserAgent() {
        return UserAgentUtils2.getUserAgent(false, null, null);
    }
    
    public static GuidUtils getWupClient(){    	
    	// Initializes the client only when it reports it is not yet initialized.
    	if(wupClient == null){
    		wupClient = new GuidUtils();
    		if(!wupClient.isInitialized()){
    			wupClient.initialize();
    		}
    	}
    	
    	return wupClient;
    	
    }

    /** Loads the LC values early (UserAgentUtils is this class). */
    public static void init(Context context) {
        // The context is ignored; the call only triggers loading the LC values.
        getLcCode();
    }

    /** The UA without the SDK part. */
    public static String getBaseUserAgent() {
        return getDefaultUserAgent();
    }

    /** The full UA. The app names no SDK product or version, so it has no SDK part. */
    public static String getUserAgent(Context context) {
        return getUserAgent(false, null, null);
    }

    /** A web view's own UA with the app's UA appended (once). */
    public static String getUserAgent(String systemUserAgent) {
        String ours = getDefaultUserAgent();
        if (TextUtils.isEmpty(systemUserAgent)) {
            return ours;
        }
        // The contains check keeps the app UA from being appended twice. Example: passing "X"
        // gives "X " followed by the UA, and passing that result again returns it unchanged.
        return systemUserAgent.contains(ours) ? systemUserAgent : systemUserAgent + " " + ours;
    }
}
