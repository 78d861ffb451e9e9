package com.tencent.mtt.base.wup;

import MTT.UserBase;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.http.Apn;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.ClientIdProvider;
import com.tencent.mtt.base.utils.UserAgentUtils2;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * The WUP identity of this install: the 16-byte GUID (made once and kept in the "wup_config"
 * preferences), the user info sent with stats, and the servers. Listeners hear when the identity
 * is first made.
 */
public class WupConfig {
	public interface ConfigListener {
		void onConfigChanged(boolean beFirstLogin);
	}

	static final String PREFS = "wup_config";
	static final String KEY_GUID = "guid";
	static final int GUID_LENGTH = 16;

	private static WupConfig instance;

	private byte[] guid;
	private boolean switchOn = true;
	private volatile WUPRequestBase configRequest;
	private final ArrayList<ConfigListener> listeners = new ArrayList<ConfigListener>();

	public static synchronized WupConfig getInstance() {
		if (instance == null) {
			instance = new WupConfig();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The GUID bytes; made and saved on first use. */
	public synchronized byte[] getGuidBytes() {
		if (guid == null) {
			String saved = prefs().getString(KEY_GUID, "");
			guid = fromHex(saved);
			if (isEmptyGuid(guid)) {
				guid = new byte[GUID_LENGTH];
				new SecureRandom().nextBytes(guid);
				prefs().edit().putString(KEY_GUID, toHex(guid)).apply();
				for (ConfigListener l : new ArrayList<ConfigListener>(listeners)) {
					l.onConfigChanged(true);
				}
			}
		}
		return guid.clone();
	}

	/** The GUID as 32 lower-case hex digits. */
	public String getGuid() {
		return toHex(getGuidBytes());
	}

	public String getGuidString() {
		return getGuid();
	}

	public String getClientId() {
		return getGuid();
	}

	public String getUserId() {
		return getGuid();
	}

	public boolean isEmptyGuid(byte[] g) {
		if (g == null || g.length != GUID_LENGTH) {
			return true;
		}
		for (byte b : g) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}

	public boolean isGuidValid() {
		return !isEmptyGuid(getGuidBytes());
	}

	public boolean isReady() {
		return isGuidValid();
	}

	public boolean canReport() {
		return isReady() && switchOn;
	}

	public boolean isSwitchReady() {
		return true;
	}

	public boolean isSwitchOn() {
		return switchOn;
	}

	public void setSwitchOn(boolean on) {
		switchOn = on;
	}

	public String getQua() {
		return ClientIdProvider.getQua2();
	}

	public UserBase getUserInfo() {
		UserBase user = new UserBase();
		user.apn = Apn.getApnName(Apn.getApnType());
		return user;
	}

	/** The user part of a request of the given kind (UserInfoFactory is this class). */
	public static UserBase createUserBase(int kind) {
		return getInstance().getUserInfo();
	}

	public String getWupServer() {
		return WupServerManager.getServerAddress();
	}

	public String getWupBackupServer() {
		return WupServerManager.getNextServerAddress(getWupServer());
	}

	/** Type 0 is the config (preferences) request; other types have none. */
	public WUPRequest buildRequest(int type, Object bindObject) {
		if (type == 0) {
			WUPRequest request = WupRequestManager.getInstance().buildPreferencesRequest(bindObject, false);
			configRequest = request;
			return request;
		}
		return null;
	}

	/**
	 * A reply has been applied: when it answers the config request of buildRequest, the listeners
	 * hear that the config has come (beFirstLogin on the first run), so the requests that waited
	 * for it go out.
	 */
	public void onConfigReceived(WUPRequestBase request) {
		ArrayList<ConfigListener> copy;
		synchronized (this) {
			if (request == null || request != configRequest) {
				return;
			}
			configRequest = null;
			copy = new ArrayList<ConfigListener>(listeners);
		}
		for (ConfigListener l : copy) {
			l.onConfigChanged(WupRequestManager.isFlagEnabled());
		}
	}

	public synchronized void addListener(ConfigListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public synchronized void removeListener(ConfigListener l) {
		listeners.remove(l);
	}

	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString();
	}

	static byte[] fromHex(String s) {
		if (s == null || s.length() != GUID_LENGTH * 2) {
			return null;
		}
		byte[] b = new byte[GUID_LENGTH];
		for (int i = 0; i < GUID_LENGTH; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}
