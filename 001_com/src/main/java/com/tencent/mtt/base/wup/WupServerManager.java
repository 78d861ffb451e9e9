/*
 * Chooses the proxy address for requests and keeps per-servant cooldown times and an encrypt-type
 * state in AppSettings. Address lookups try a pushed override first, then the wup_environment
 * setting, where values 2 and 3 select fixed addresses, and otherwise defer to the shared
 * WupServerConfigs. This class also feeds WupServerConfigs with proxy lists and network-change
 * checks. setServantCooldown writes an absolute expiry time under a servant-plus-function key,
 * isRequestExpired compares that time to the clock, and clearCooldowns resets it. getEnvState
 * caches the stored type in a volatile field, and resetEnvState can lower it from 2 to 1.
 */
package com.tencent.mtt.base.wup;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.tencent.common.serverconfig.IPListUtils;
import com.tencent.common.serverconfig.IWupServerConfigHandler;
import com.tencent.common.serverconfig.WupServerConfigs;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.util.ArrayList;

public class WupServerManager {
	/**
	 * An empty string means no override. It is read and written only inside synchronized methods.
	 */
	private static String overrideProxyAddr = "";
    /**
     * 0 means not read yet. The first getEnvState call replaces it with 1 or 2.
     */
    private static volatile byte envState = 0;

    /**
     * Built once at class load. ServerConfigHandler lets it ask for a new server list and report
     * whether fetching the list failed.
     */
    static WupServerConfigs serverConfigs = new WupServerConfigs(AppContext.getAppContext(), new ServerConfigHandler());

    static{
        // An Error during registration is swallowed so that class loading still succeeds. In that
        // case connectivity changes are simply not observed.
        try {
            BrowserEngine.getInstance().addListener(new NetworkChangeListener());
        }catch(Error e){
        }
    }
	public synchronized static String getServerAddress() {
		if (!TextUtils.isEmpty(overrideProxyAddr)) {
			return overrideProxyAddr;
		} else if(AppSettings.getInstance().getInt2("wup_environment", 1) == 2){
			return "http://203.0.113.1:18000";
		} else if(AppSettings.getInstance().getInt2("wup_environment", 1) == 3){
			return "http://203.0.113.2:8080";
		}
		return serverConfigs.getWupProxyAddress();
	}

	/** The server-pushed proxy address (ANDROID_ENABLE_SERVER); an empty value clears the override. */
	public synchronized static void setServerConfig(String address) {
		overrideProxyAddr = address == null ? "" : address.trim();
	}

	/** True while a server address is set (setServerConfig): it then wins over a request's own URL. */
	public synchronized static boolean hasServerConfig() {
		return !TextUtils.isEmpty(overrideProxyAddr);
	}

	// 获取下一个参数的新地址
	public static String getNextServerAddress(String oldAddr) {
		// Unlike getServerAddress, this ignores the override address. In the normal environment,
		// serverConfigs picks the address that follows oldAddr.
		if(AppSettings.getInstance().getInt2("wup_environment", 1) == 2){
			return "http://203.0.113.1:18000";
		} else if(AppSettings.getInstance().getInt2("wup_environment", 1) == 3){
			return "http://203.0.113.2:8080";
		}
		return serverConfigs.getNextWupProxyAddress(oldAddr);
	}

	/**
	 * 设置某个Wup Servant的下次可用时间
	 * 
	 * @param localSeconds
	 *            下次可用的时间，单位秒，小于等于0时不设置
	 */
	static void setServantCooldown(WUPResponse response, int localSeconds) {
		if (response == null || localSeconds <= 0) {
			return;
		}

		// 间隔时间，毫秒
		long availableTime = 1000 * localSeconds;

		// The key is the servant name directly followed by the function name, the same shape
		// isRequestExpired builds from server name plus function name.
		String key = response.getServantName() + response.getFuncName();
		if (!TextUtils.isEmpty(key)) {
			AppSettings.getInstance().setWpSvtAvTime(key,
					availableTime + System.currentTimeMillis());
		}
	}

	public static void saveProxyList(String ip, ArrayList<String> proxyList) {
        serverConfigs.saveWupProxyList(ip, proxyList);
	}

	/**
	 * 是否可以发送请求
	 */
	static boolean isRequestExpired(WUPRequestBase request) {
		// A null request counts as not sendable.
		if (request == null) {
			return false;
		}

		String key = request.getServerName() + request.getFuncName();
		// An empty key skips the cooldown check and allows the send.
		if (TextUtils.isEmpty(key)) {
			return true;
		}

		long availableTime = 0;
		try {
			availableTime = AppSettings.getInstance().getWpSvtAvTime(key);

			// The request is sendable only once the current time has passed the stored time. If
			// the read throws, the result is false.
			if (System.currentTimeMillis() > availableTime) {
				return true;
			}
		}
		catch(Exception e){}

		return false;
	}

	/**
	 * 清除servant的冷却时间
	 * 
	 * @param array
	 *            servant列表，用分号隔开
	 */
	public static void clearCooldowns(String array) {
		if (TextUtils.isEmpty(array)) {
			return;
		}

		String[] servants = array.split(";");
		if (servants == null || servants.length <= 0) {
			return;
		}

		// Cooldowns are stored under servant + function name, so every stored key of a listed
		// servant is cleared. -1 is below any current time, so the next isRequestExpired for that
		// key returns true.
		final String prefix = "key_wp_svt_av_time_pref";
		AppSettings settings = AppSettings.getInstance();
		// The keys are copied into a new set before the loop, so the writes below do not change
		// the set being iterated.
		java.util.Set<String> stored = new java.util.HashSet<String>(settings.getAllPrefs().getAll().keySet());
		for (int i = 0; i < servants.length; ++i) {
			if (TextUtils.isEmpty(servants[i])) {
				continue;
			}
			// A key equal to the bare servant name is reset as well.
			settings.setWpSvtAvTime(servants[i], -1);
			for (String key : stored) {
				if (key.startsWith(prefix + servants[i])) {
					// The prefix is removed before the key is passed back to setWpSvtAvTime.
					settings.setWpSvtAvTime(key.substring(prefix.length()), -1);
				}
			}
		}
	}

	public static boolean needPullServer() {
		return serverConfigs.needPullWupServer();
	}

	public synchronized static byte getEnvState() {
		// After the first call, the cached value is returned without touching AppSettings.
		if (envState != 0) {
			return envState;
		}
		
		AppSettings appSettings = AppSettings.getInstance();
		byte state = appSettings.getWupRsaAesEncryptType();
		boolean isExpired = appSettings.isWupEncryptTimeExpired();
		byte finalState = 1;
		
		// Any stored value other than 1 or 2 is rewritten as 1, and 1 is used.
		if (state != 1 && state != 2) {
			appSettings.setWupRsaAesEncryptType((byte) 1);
		} else if (state == 1 && isExpired){
			appSettings.setWupRsaAesEncryptType((byte) 2);
			finalState = 2;
		} else {
			finalState = state;
		}

		envState = finalState;
		return finalState;
	}

	public synchronized static void resetEnvState() {
		// Only a cached 2 is reset. A 0 (not yet read) or a 1 is left as it is.
		if (envState != 2) {
			return;
		}
		
		envState = 1;
		AppSettings.getInstance().setWupRsaAesEncryptType(envState);
	}

	static class NetworkChangeListener implements BroadcastListener {
		@Override
		public void onBroadcastReceiver(Intent intent) {
			if (null == intent) return;

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// When the network already looks usable the check runs now. Otherwise it runs
				// once, 3000 ms later, on the AppEnv handler.
				if (IPListUtils.isNetworkEnvironmentOK(AppContext.getAppContext())) {
					serverConfigs.checkWupNetEnvironment();
				} else {
					AppEnv.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            serverConfigs.checkWupNetEnvironment();
                        }
                    }, 3000l);
				}
			}
		}
	}

	private static class ServerConfigHandler implements IWupServerConfigHandler {
		@Override
		public void requestWupServerList() {
			ArrayList<Integer> types = new ArrayList<Integer>(1);
			// Only IP list type 1 is requested.
			types.add(1);

			WUPRequest request = UserAgentUtils2.getWupClient().buildIpListRequest(types);
			WUPTaskProxy.send(request);
		}

		@Override
		public String resolvValidUrl(String strUrl) {
			return UrlUtils2.resolveUrl(strUrl);
		}

		@Override
		public void setWupListFailedEver(boolean fail) {
			// Only a success notifies IP list listeners. The flag is stored in both cases, and
			// WupRequestScheduler.onNetworkChanged reads it.
			if (!fail) {
                IPListUtils.notifyIPListChange();
			}

            AppSettings.getInstance().putBoolean2("key_wup_server_ever_failed", fail);
        }
	}
}
