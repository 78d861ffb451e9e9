package com.tencent.common.serverconfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 用于获取WUP server列表
 */
public class IPListUtils
{
	
	/**
	 * 通知IP列表需要更新的监听器
	 */
	public interface IPListChangeListener
	{
		/**
		 * 当收到IP列表更新通知时调用，收到该回调之后可以检查IP列表
		 */
		void onIPListChanged();
	}
	
	/**
	 * These type values are passed straight to getServerList as keys, the same as the network
	 * fingerprints from buildCurrNetworkInfo.
	 */
	public static final String NET_WORK_SERVER_TYPE_WUP = "0";
	public static final String NET_WORK_SERVER_TYPE_PUSH = "1";
	public static final String NET_WORK_SERVER_TYPE_SOCKET = "2";
	
	/**
	 * 检查IP列表更新的监听器
	 */
	private static IPListChangeListener changeListener = null;
	
	/**
	 * 设置IP列表更新的监听器
	 */
	public static void setIPListChangeListener(IPListChangeListener changeListener)
	{
		// Only one listener is kept: a new call replaces the previous one, and null removes it.
		IPListUtils.changeListener = changeListener;
	}
	
	/**
	 * 通知IP列表更新的监听器
	 */
	public static void notifyIPListChange()
	{
		// The callback runs on the calling thread, and the notification is dropped when no
		// listener is set.
		if (changeListener != null)
		{
			changeListener.onIPListChanged();
		}
	}
	
	/**
	 * 保存接口server列表
	 * @param context 当前的上下文{@link android.content.Context}
	 * @param type 需要保存的server类型
	 * @param serverList 需要保存的server列表
	 */
	public static void saveWupProxyList(Context context, String type, ArrayList<String> serverList)
	{
		IPListDataManager.getInstance(context).updateServerList(type, serverList);
	}
	
	/**
	 * 获取wup接口的server列表
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return server列表
	 */
	public static ArrayList<String> getWupProxyList(Context context)
	{
		// The list is looked up by the current network fingerprint, so different networks map to
		// different lists.
		String network = getWUPNetEnvironment(context);
		return IPListDataManager.getInstance(context).getServerList(network);
	}
	
	/**
	 * 获取指定类型的server列表
	 * @param context 当前的上下文{@link android.content.Context}
	 * @param netWorkServerType server类型
	 * @return 指定类型的server列表
	 */
	public static ArrayList<String> getWupProxyList(Context context, String netWorkServerType)
	{
		return IPListDataManager.getInstance(context).getServerList(netWorkServerType);
	}
	
	/**
	 * 保存server列表
	 * @param context 当前的上下文{@link android.content.Context}
	 */
	public static void saveServers(Context context)
	{
		IPListDataManager.getInstance(context).saveServerList();
	}
	
	/**
	 * 获取wup的当前网络环境，包括网络类型，mnc/mcc，额外连接信息或BSSID
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 当前的网络环境
	 */
	public static String getWUPNetEnvironment(Context context)
	{
		return buildCurrNetworkInfo(context, "wup");
	}
	
	/**
	 * 检查server是否合法
	 * @param value 需要判断的server
	 * @return server是否可用
	 */
	public static boolean isWupserverValidate(String value)
	{
		return IPListDataManager.isWupserverValidate(value);
	}
	
	/**
	 * 将server设为不可用
	 * @param url 需要设置的url
	 */
	public static void disableWupserver(String url)
	{
		IPListDataManager.disableWupserver(url);
	}
	
	/**
	 * 将server设为可用
	 * @param url 需要设置的url
	 */
	public static void enableWupserver(String url)
	{
		IPListDataManager.enableWupserver(url);
	}
	
	/**
	 * 获取当前网络指纹
	 * @param context 当前的上下文{@link android.content.Context}
	 * @param sNetCategory 网络种类，如wup
	 * @return 当前的网络指纹
	 */
	public static String buildCurrNetworkInfo(Context context, String sNetCategory)
	{
		// A null or empty category becomes "", so the key then reflects only the network.
		if (TextUtils.isEmpty(sNetCategory))
		{
			sNetCategory = "";
		}
		int type = getConnectType(context);
		String apn = "";
		// Wi-Fi networks are told apart by access point BSSID, and other networks by the
		// connection's extra info.
		if (type == ConnectivityManager.TYPE_WIFI)
		{
			apn = getWifiBSSID(context);
		}
		else
		{
			apn = getConnectExtraInfo(context);
		}
		// Example: type name "MOBILE", type 0, extra info "x", operator "12345" and category "wup"
		// give "MOBILE0x12345wup". A null part shows up as "null", and with no active network the
		// key starts with "UNKNOW-1UNKNOW".
		return getConnectTypeName(context) + type + apn + getMCC(context) + getMNC(context) + sNetCategory;
	}
	
	/**
	 * 判断当前网络是否可用
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 当前网络是否畅通
	 */
	public static boolean isNetworkEnvironmentOK(Context context)
	{
		// This only checks that an active network is reported, not that any server is reachable.
		return getActiveNetworkInfo(context) != null;
	}
	
	/**
	 * 获取MNC
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return MNC值
	 */
	public static String getMNC(Context context)
	{
		String MNC = "NULL";
		TelephonyManager telManager = getTelephonyManager(context);
		if (telManager == null)
		{
			return MNC;
		}
		String str = telManager.getNetworkOperator();
		if (TextUtils.isEmpty(str))
		{
			return MNC;
		}
		try
		{
			// MNC is everything after the first three characters, so "12345" gives "45". A string
			// shorter than three characters throws and keeps "NULL", and exactly three gives "".
			MNC = str.substring(3);
		}
		catch (Exception e)
		{}
		
		return MNC;
	}
	
	/**
	 * 获取MCC
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return MCC值
	 */
	public static String getMCC(Context context)
	{
		String MCC = "NULL";
		TelephonyManager telManager = getTelephonyManager(context);
		if (telManager == null)
		{
			return MCC;
		}
		String str = telManager.getNetworkOperator();
		if (TextUtils.isEmpty(str))
		{
			return MCC;
		}
		try
		{
			// MCC is the first three characters, so "12345" gives "123". A shorter string throws
			// and keeps "NULL".
			MCC = str.substring(0, 3);
		}
		catch (Exception e)
		{}
		
		return MCC;
	}
	
	/**
	 * 获取当前的连接类型
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 当前的连接类型
	 */
	public static int getConnectType(Context context)
	{
		// -1 matches no ConnectivityManager type, so buildCurrNetworkInfo takes the non-Wi-Fi
		// branch when there is no network.
		int connectType = -1;
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null)
		{
			return connectType;
		}
		
		return info.getType();
	}
	
	/**
	 * 获取连接的BSSID
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 连接的WIFI的BSSID
	 */
	public static String getWifiBSSID(Context context)
	{
		String wifiInfo = "UNKNOW";
		WifiInfo info = getWifiInfo(context);
		if (info == null)
		{
			return wifiInfo;
		}
		// The value is passed through unchanged and may be null, in which case the fingerprint
		// contains "null".
		return info.getBSSID();
	}
	
	/**
	 * 获取当前WIFI连接
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 当前的WIFI连接
	 */
	public static WifiInfo getWifiInfo(Context context)
	{
		WifiInfo wifiInfo = null;
		WifiManager wifiManager = getWifiManager(context);
		if (wifiManager != null)
		{
			// Any Throwable from the Wi-Fi service is swallowed and yields null.
			try
			{
				wifiInfo = wifiManager.getConnectionInfo();
			}
			catch (Throwable e)
			{}
		}
		return wifiInfo;
	}
	
	/**
	 * 获取WIFI管理器
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return WIFI管理器
	 */
	public static WifiManager getWifiManager(Context context)
	{
		WifiManager wifiManager = null;
		if (context != null)
		{
			try
			{
				wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return wifiManager;
	}
	
	/**
	 * 获取当前网络连接信息
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 当前网络的连接信息
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context)
	{
		NetworkInfo info = null;
		ConnectivityManager cm = getConnectivityManager(context);
		if (cm != null)
		{
			try
			{
				info = cm.getActiveNetworkInfo();
			}
			catch (Exception e)
			{}
		}
		return info;
	}
	
	/**
	 * 获取连接管理器
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 网络连接管理器
	 */
	public static ConnectivityManager getConnectivityManager(Context context)
	{
		ConnectivityManager cm = null;
		if (context != null)
		{
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return cm;
	}
	
	/**
	 * 获取电话管理器
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 电话管理器
	 */
	public static TelephonyManager getTelephonyManager(Context context)
	{
		TelephonyManager telephonyManager = null;
		if (context != null)
		{
			try
			{
				telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
		}
		return telephonyManager;
	}
	
	/**
	 * 获取当前的额外连接信息(EXTRA)
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 当前的额外连接信息
	 */
	public static String getConnectExtraInfo(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null)
		{
			return "UNKNOW";
		}
		// Extra info is returned as is and may be null, which also ends up as "null" in the
		// fingerprint.
		return info.getExtraInfo();
	}
	
	/**
	 * 获取当前的连接类型名称
	 * @param context 当前的上下文{@link android.content.Context}
	 * @return 当前的连接类型名称
	 */
	public static String getConnectTypeName(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null)
		{
			return "UNKNOW";
		}
		return info.getTypeName();
	}
}
