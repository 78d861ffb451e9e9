/*
 * Finds, lists and loads the native libraries for a plugin session, and forwards status and info
 * queries for a player type to that type's session in the session manager. The entry point is
 * load(). It builds a cached list of LibInfo entries for the given type through buildLibList, then
 * loads the SOFTWARE entries from soPath through loadLibs and loadLibFile. It can then load the
 * HARDWARE library through loadWonderPlayerHw, and it returns a bit mask of the steps that
 * succeeded. Failures go to the session through notifyPluginSessionError with a numeric code. The
 * static sessionManager is set only by the constructor, so getInstance must run before any query
 * method.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.mtt.video.internal.engine.PlayerSettings;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.tbs.common.plugin.IQBZipPluginSession;
import com.tencent.tbs.common.plugin.IQBZipPluginSessionListener;
import com.tencent.tbs.common.plugin.QBZipPluginSession;
import com.tencent.tbs.common.plugin.QBZipPluginSessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginLoader implements IQBZipPluginSession,
		QBZipPluginSession.ILoadLibsCallback {

	/**
	 * Shared by every instance and assigned in the constructor from the context given to the first
	 * getInstance call.
	 */
	public static QBZipPluginSessionManager sessionManager = null;
	public static PluginLoader instance = null;

	/**
	 * Cached list for the type last built. buildLibList leaves it unchanged while it is non-empty,
	 * so load clears it when a rebuild is needed.
	 */
	List<LibInfo> libs = new ArrayList<LibInfo>();
	private int lastType = 0;

	/**
	 * Pairs a library file name with a decode type, and the decode type decides which step picks
	 * the library up: loadLibs takes only SOFTWARE entries.
	 */
	public class LibInfo {
		public QBZipPluginSessionManager.DecodeType decodeType;
		public String libName;

		public LibInfo(String name, QBZipPluginSessionManager.DecodeType type) {
			decodeType = type;
			libName = name;
		}
	}

	private PluginLoader(Context context) {
		sessionManager = QBZipPluginSessionManager.getInstance(context);

	}

	/**
	 * Maps a load failure message to a code. A message ending in "' not found" gives 21, one
	 * containing "no vspace available" gives 22, and any other or empty message gives 30. For
	 * example, "... 'x.so' not found" yields 21.
	 */
	private int errorCodeFrom(String errorString) {
		int result = 30;
		if (TextUtils.isEmpty(errorString) == false) {
			if (errorString.endsWith("' not found"))
				result = 21;
			else if (errorString.contains("no vspace available"))
				result = 22;
		}
		return result;
	}

	/**
	 * Lazy singleton: the context is used only on the first call, and later calls return the same
	 * instance whatever context they pass.
	 */
	public static PluginLoader getInstance(Context context) {
		if (instance == null) {
			instance = new PluginLoader(context);
		}
		return instance;
	}

	/**
	 * For types 1 and 2 the result starts true and is ANDed with each SOFTWARE load from soPath,
	 * so it stays true only if every one loads. Any other type returns false.
	 */
	private boolean loadLibs(int type, String soPath,
			QBZipPluginSession session) {
		boolean result = false;
		if (type == 1) {
			result = true;
			for (LibInfo lib : libs) {
				if (lib.decodeType == QBZipPluginSessionManager.DecodeType.SOFTWARE) {
					result &= loadLibFile(soPath, lib.libName, session);
				}
				// For type 1 the loop stops at the first failed load, so later libraries are not
				// attempted.
				if (!result)
					break;
			}
			// Once all libraries are loaded, the SDK level, model and CPU type are handed to
			// WonderPlayer. Any Throwable here is reported as code 30 and turns the result false.
			if (result) {
				try {
					WonderPlayer.setAndroidSDKVersion(DeviceUtils.getAndroidSDKVersion());
					// Spaces, slashes, underscores, ampersands and pipes are stripped and the rest
					// is lowercased, so "Ab_C 1" becomes "abc1".
					WonderPlayer
							.setMachineModel(Build.MODEL.replaceAll(
									"[ |\\/|\\_|\\&|\\|]", "").toLowerCase());
					WonderPlayer.setCPUType(CpuInfoUtils.getCPUType());
				} catch (Throwable e) {
					session.notifyPluginSessionError(30, e.toString());
					result = false;
				}
			}
		} else if (type == 2) {
			result = true;
			// Here every SOFTWARE entry is tried even after a failure, and the result is true only
			// if all of them loaded.
			for (LibInfo lib : libs) {
				if (lib.decodeType == QBZipPluginSessionManager.DecodeType.SOFTWARE) {
					result &= loadLibFile(soPath, lib.libName, session);
				}
			}
		}
		return result;

	}

	/**
	 * Fills libs from the CPU type reported by CpuInfoUtils and returns false only for a type
	 * other than 1 or 2. A non-empty list is left as it is and reported as success. For type 1, a
	 * CPU type matching none of the listed values adds no ffmpeg entry, but the common and
	 * hardware entries are still added.
	 */
	private boolean buildLibList(int type, List<LibInfo> libs) {
		boolean result = true;
		if (libs.size() > 0)
			return result;

		if (type == 1) {
			String libName = "";
			if (CpuInfoUtils.getCPUType() == 17) {
				libName = "libffmpeg_neon.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));
			} else if (CpuInfoUtils.getCPUType() == 9) {
				libName = "libffmpeg_v7vfp.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));
			} else if (CpuInfoUtils.getCPUType() == -2) {
				libName = "libffmpeg_v6.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));
			} else if (CpuInfoUtils.getCPUType() == 6) {
				libName = "libffmpeg_x86sse3.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));
			} else if (CpuInfoUtils.getCPUType() == 18) {
				libName = "libffmpeg_v8.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));
			}

			libName = "libwonderplayer_common.so";
			libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));

			// The name carries the Android version label, so SDK 19 gives
			// libwonderplayer_hw4.4.so.
			libName = "libwonderplayer_hw"
					+ androidVersionName(DeviceUtils.getAndroidSDKVersion()) + ".so";
			libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.HARDWARE));

		} else if (type == 2) {
			String libName = "";
			libName = "libqvodplayerutil.so";
			libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));

			if (CpuInfoUtils.getCPUType() == 17) {
				libName = "libffmpeg-7neon.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));

				libName = "libplayer-7neon.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));
			} else if ((CpuInfoUtils.getCPUType() == 9)
					|| (CpuInfoUtils.getCPUType() == 6)) {
				libName = "libffmpeg-7.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));

				libName = "libplayer-7.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));
			} else if (CpuInfoUtils.getCPUType() == 33) {
				libName = "libffmpeg-6.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));

				libName = "libplayer-6.so";
				libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.SOFTWARE));
			}
			libName = "libhash.so";
			libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.QVOD));

			libName = "libqvodbase.so";
			libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.QVOD));

			libName = "libqvodnetjni.so";
			libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.QVOD));

			libName = "libstlport_shared.so";
			libs.add(new LibInfo(libName, QBZipPluginSessionManager.DecodeType.QVOD));
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Loads the hardware library directly by rebuilding its name the same way buildLibList does.
	 * Only type 1 has one, so any other type returns false.
	 */
	private boolean loadWonderPlayerHw(String soPath, int type,
			QBZipPluginSession session) {
		boolean result = false;
		if (type == 1) {
			String libName = "libwonderplayer_hw"
					+ androidVersionName(DeviceUtils.getAndroidSDKVersion())
					+ ".so";
			result = loadLibFile(soPath, libName, session);
		}
		return result;
	}

	/**
	 * Joins path and name with no separator added, so path must end with one. An empty path or
	 * name returns false without notifying the session, and a missing file reports code 20. A
	 * Throwable from System.load is reported with the code from errorCodeFrom and its message.
	 */
	private boolean loadLibFile(String path, String name,
			QBZipPluginSession session) {
		boolean result = false;
		int error = 0;
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name))
			return result;

		String fullPath = path + name;
		if (new File(fullPath).exists() == false) {
			session.notifyPluginSessionError(20, "");
			return result;
		}

		try {
			System.load(fullPath);
			result = true;
		} catch (Throwable e) {
			String errorString = e.toString();
			error = errorCodeFrom(errorString);
			session.notifyPluginSessionError(error, errorString);
		}
		return result;
	}

	/**
	 * Gives the version label used in library names. SDK 9 to 13 all give 2.3, 14 and 15 give 4.0,
	 * and 20 or any unlisted level falls to the default 4.4.
	 */
	private String androidVersionName(int version) {
		String name;

		switch (version) {
		case 8:
			name = "2.2";
			break;
		case 9:
			name = "2.3";
			break;
		case 10:
			name = "2.3";
			break;
		case 11:
			name = "2.3";
			break;
		case 12:
			name = "2.3";
			break;
		case 13:
			name = "2.3";
			break;
		case 14:
			name = "4.0";
			break;
		case 15:
			name = "4.0";
			break;
		case 16:
			name = "4.1";
			break;
		case 17:
			name = "4.2";
			break;
		case 18:
			name = "4.3";
			break;
		case 19:
			name = "4.4";
			break;
		case 21:
			name = "5.0";
			break;
		case 22:
			name = "5.1";
			break;
		default:
			name = "4.4";
			break;
		}
		return name;
	}

	/**
	 * A status from 5 to 7 inclusive counts as ready, so 6 gives true while 4 or 8 gives false.
	 */
	public boolean isSoReady(int playerType) {
		int status = this.getSoSessionStatus(playerType);
		return (status >= 5) && (status <= 7);
	}

	/**
	 * Like the other queries, this asks the manager for the session of playerType, passing this as
	 * the plugin session argument.
	 */
	public boolean hasPluginStatus(int playerType, int status) {
		QBZipPluginSession newSession = sessionManager.getPluginSession(
				playerType, this);
		return newSession.getPluginSessionStatus() == status;
	}

	public String getPluginPath(int playerType) {
		QBZipPluginSession newSession = sessionManager.getPluginSession(
				playerType, this);
		return newSession.getPluginPath();
	}

	public QBZipPluginSessionManager.DecodeType getDecodeType(int playerType) {
		return sessionManager.getVideoDecodeTypeSetting(playerType);
	}

	/**
	 * Extension info containing "nalu" turns support on. Otherwise the PlayerSettings flag
	 * decides, so the plugin can enable support but not disable it.
	 */
	public boolean hasNaluSupport(int playerType) {
		QBZipPluginSession newSession = sessionManager.getPluginSession(
				playerType, this);
		String extInfo = newSession.getPluginExtInfo();
		boolean result = false;
		if ((TextUtils.isEmpty(extInfo) == false) && extInfo.contains("nalu")) {
			result = true;
		} else {
			result = PlayerSettings.getInstance().isNaluEnabled();
		}
		return result;
	}

	public void downloadPluginOrLoadLocal(int playerType, boolean loadLocal) {
		if (!loadLocal) {
			QBZipPluginSession newSession = sessionManager.getPluginSession(
					playerType, this);
			newSession.startDownloadPlugin();
		} else {
			QBZipPluginSession newSession = sessionManager.getPluginSession(
					playerType, this);
			newSession.loadLoaclPlugin();
		}
	}

	/**
	 * True only when the extension info contains "SLSW", matched case-sensitively.
	 */
	public boolean hasSlswFlag(int playerType) {
		QBZipPluginSession newSession = sessionManager.getPluginSession(
				playerType, this);
		String extInfo = newSession.getPluginExtInfo();
		boolean result = false;
		if ((TextUtils.isEmpty(extInfo) == false)
				&& extInfo.contains("SLSW")) {
			result = true;
		}
		return result;
	}

	public int getPluginSize(int playerType) {
		QBZipPluginSession newSession = sessionManager.getPluginSession(
				playerType, this);
		return newSession.getSoSize();
	}

	public int getSoSessionStatus(int playerType) {
		QBZipPluginSession newSession = sessionManager.getPluginSession(
				playerType, this);
		return newSession.getPluginSessionStatus();
	}

	/**
	 * Returns a bit mask: 1 when the SOFTWARE libraries loaded and 2 when the hardware library
	 * loaded, so 3 means both. If loadSo is set and that step fails, the method returns 0 at once
	 * and loadVo is not tried.
	 */
	public int load(boolean loadSo, boolean loadVo, String soPath, int type,
			QBZipPluginSession session) {
		int result = 0;
		if (lastType != type) {
			libs.clear();
		}
		// buildLibList runs only on an empty list, so a list cached by an earlier call is reused.
		if (libs.size() == 0) {
			buildLibList(type, libs);
		}
		if (loadSo) {
			if (loadLibs(type, soPath, session)) {
				result |= 1;
			} else {
				return result;
			}
		}
		if (loadVo) {
			if (loadWonderPlayerHw(soPath, type, session)) {
				result |= 2;
			}
		}
		return result;
	}

	/**
	 * Returns true whatever the session does during prepare.
	 */
	public boolean prepareSoSessionIfNeed(int playerType,
			IQBZipPluginSessionListener listener, boolean bool1, boolean bool2) {
		QBZipPluginSession newSession = sessionManager.getPluginSession(
				playerType, this);
		newSession.prepare(listener, bool1, bool2);
		return true;
	}

	public void stopDownloadPlugin(int playerType,
			IQBZipPluginSessionListener listener, int processing,
			boolean finished) {
		QBZipPluginSession newSession = sessionManager.getPluginSession(
				playerType, this);
		newSession.cancelPrepare(listener, processing, finished);
	}

}
