package com.tencent.tbs.common.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.io.File;

/**
 * Stand-in for the TBS plug-in system's session manager: one zip plug-in session a player type,
 * each with its folder under the app's "zip_plugins" folder, and the decoding each player type is
 * set to (preferences "video_decode", software by default).
 */
public class QBZipPluginSessionManager {

	public enum DecodeType {
		UNKNOW, SOFTWARE, HARDWARE, QVOD
	}

	private static QBZipPluginSessionManager sInstance;
	private final Context context;
	private final SparseArray<QBZipPluginSession> sessions = new SparseArray<QBZipPluginSession>();

	private QBZipPluginSessionManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized QBZipPluginSessionManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new QBZipPluginSessionManager(context);
		}
		return sInstance;
	}

	public synchronized QBZipPluginSession getPluginSession(int playerType, IQBZipPluginSession owner) {
		QBZipPluginSession s = sessions.get(playerType);
		if (s == null) {
			File dir = new File(context.getDir("zip_plugins", Context.MODE_PRIVATE), "player_" + playerType);
			dir.mkdirs();
			s = new QBZipPluginSession(playerType, dir, owner);
			sessions.put(playerType, s);
		}
		return s;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("video_decode", Context.MODE_PRIVATE);
	}

	public DecodeType getVideoDecodeTypeSetting(int playerType) {
		String v = prefs().getString("type_" + playerType, DecodeType.SOFTWARE.name());
		try {
			return DecodeType.valueOf(v);
		} catch (IllegalArgumentException e) {
			return DecodeType.SOFTWARE;
		}
	}

	public void setVideoDecodeTypeSetting(int playerType, DecodeType type) {
		prefs().edit().putString("type_" + playerType, type.name()).apply();
	}
}
