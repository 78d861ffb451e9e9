package com.tencent.mtt.browser.video.manager;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

/**
 * The host's side of the video part: the part registers its player factory, plug-in and data
 * store here once it is loaded; until then they are null and callers show a "still loading" tip.
 * It also knows whether a player is active (the back key and the scanner pause it).
 */
public class VideoManager {
	private static VideoManager sInstance;

	private static boolean sVideoEnabled = true;
	private static boolean sHasUpdate;

	private Object playerFactory;
	private Object videoPlugin;
	private IVideoDataManager videoDataManager;
	private String playingUrl;
	private boolean playerActive;
	private int entryType;
	private boolean partLoadTried;

	public static synchronized VideoManager getInstance() {
		if (sInstance == null) {
			sInstance = new VideoManager();
		}
		return sInstance;
	}

	public static boolean hasInstance() {
		return sInstance != null;
	}

	public static boolean isInitialized() {
		return sInstance != null && sInstance.playerFactory != null;
	}

	public static boolean isVideoEnabled() {
		return sVideoEnabled;
	}

	public static void setVideoEnabled(boolean enabled) {
		sVideoEnabled = enabled;
	}

	/** Whether a newer video part is waiting (the menu's video item shows a badge). */
	public static boolean hasUpdate() {
		return sHasUpdate;
	}

	public static void setHasUpdate(boolean hasUpdate) {
		sHasUpdate = hasUpdate;
	}

	/** Called by the video part when it is loaded. */
	public void attach(Object playerFactory, Object videoPlugin, IVideoDataManager dataManager) {
		this.playerFactory = playerFactory;
		this.videoPlugin = videoPlugin;
		this.videoDataManager = dataManager;
	}

	/**
	 * Loads the video part the first time it is asked for: its engine (getInstance) is started with
	 * the app's context and attaches itself here; null stays when the part can't be loaded.
	 */
	private synchronized void loadPart() {
		if (videoPlugin != null || partLoadTried) {
			return;
		}
		partLoadTried = true;
		Object engine = new ModuleLoader<Object>("video_dex.jar", "com.tencent.mtt.video.internal.engine.VideoManager")
				.accessInterface();
		if (engine == null) {
			return;
		}
		for (java.lang.reflect.Method m : engine.getClass().getMethods()) {
			if (m.getName().equals("init") && m.getParameterTypes().length == 2) {
				try {
					m.invoke(engine, AppContext.getContext(), null);
				} catch (Exception e) {
				}
			}
		}
	}

	public Object getPlayerFactory() {
		loadPart();
		return playerFactory;
	}

	public Object getVideoPlugin() {
		loadPart();
		return videoPlugin;
	}

	/** The loaded video part's engine (the cache it keeps), or null before the part is loaded. */
	public IQbVideoManager getVideoManager() {
		loadPart();
		return videoPlugin instanceof IQbVideoManager ? (IQbVideoManager) videoPlugin : null;
	}

	public IVideoDataManager getVideoDataManager() {
		return videoDataManager;
	}

	public void setEntryType(int type) {
		entryType = type;
	}

	public int getEntryType() {
		return entryType;
	}

	public void onPlayStarted(String url) {
		playingUrl = url;
		playerActive = true;
	}

	/** The url of the video being played when it is the given one, else null. */
	public String getPlayingVideo(String url) {
		return playerActive && url != null && url.equals(playingUrl) ? playingUrl : null;
	}

	/** What the subtitle of the core row tells of video decoding: "-SW" when software decoding is forced or the hardware decoder crashed. */
	public String getDecoderInfo() {
		android.content.SharedPreferences sp = com.tencent.mtt.AppContext.getContext().getSharedPreferences("qb_video_settings",
				android.content.Context.MODE_PRIVATE);
		return sp.getBoolean("video_force_sw_decodec", false) || sp.getBoolean("video_hw_crash", false) ? "-SW" : "";
	}

	public boolean isPlayerActive() {
		return playerActive;
	}

	public void pauseVideo() {
		playerActive = false;
	}

	public void exitVideo() {
		playerActive = false;
		playingUrl = null;
	}

	public void release() {
		exitVideo();
	}
}
