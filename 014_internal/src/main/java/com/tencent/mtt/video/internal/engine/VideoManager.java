package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.webkit.CookieManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.internal.cache.CacheTaskManager;
import com.tencent.mtt.video.internal.player.FullscreenVideoProxy;
import com.tencent.mtt.video.internal.player.VideoPlayerImpl;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The video part's engine: the host it runs in, the cache manager, the data store and the one
 * active player. The host calls init() when it loads the part.
 */
public class VideoManager implements IQbVideoManager
{
	/** What the video part asks of the browser; the host may hand in its own. */
	public static class VideoHost
	{
		private final Context context;
		final Set<String> playingUrls = new HashSet<String>();

		public VideoHost(Context context)
		{
			this.context = context;
		}

		public String getUa()
		{
			String ua = System.getProperty("http.agent");
			return ua != null ? ua : "Mozilla/5.0 (Linux; Android)";
		}

		/** Private browsing sends no stored cookie. */
		public String getCookie(String url, boolean privateBrowsing)
		{
			if (privateBrowsing || url == null) {
				return null;
			}
			try {
				return CookieManager.getInstance().getCookie(url);
			} catch (Throwable e) {
				return null;
			}
		}

		public String getVideoCacheDir()
		{
			File dir = context.getExternalCacheDir();
			return new File(dir != null ? dir : context.getCacheDir(), "video_cache").getAbsolutePath();
		}

		/** Whether a player is playing this url now (its cache must not be cleaned). */
		public boolean isCacheUsing(String url)
		{
			synchronized (playingUrls) {
				return url != null && playingUrls.contains(url);
			}
		}
	}

	private static VideoManager instance;
	private Context appContext;
	private VideoHost videoHost;
	private CacheTaskManager cacheManager;
	private H5VideoDataManager dataManager;
	private VideoPlayerImpl activePlayer;

	public static synchronized VideoManager getInstance()
	{
		if (instance == null) {
			instance = new VideoManager();
		}
		return instance;
	}

	public synchronized void init(Context context, VideoHost host)
	{
		appContext = context.getApplicationContext();
		videoHost = host != null ? host : new VideoHost(appContext);
		getWonderCacheManager().setCacheDir(videoHost.getVideoCacheDir());
		dataManager = new H5VideoDataManager(appContext);
		com.tencent.mtt.browser.video.manager.VideoManager.getInstance().attach(this, this, dataManager);
	}

	public Context getApplicationContext()
	{
		return appContext;
	}

	public VideoHost getVideoHost()
	{
		return videoHost;
	}

	public synchronized CacheTaskManager getWonderCacheManager()
	{
		if (cacheManager == null) {
			cacheManager = new CacheTaskManager();
		}
		return cacheManager;
	}

	@Override
	public CacheTaskManager getWonderCacheMgr()
	{
		return getWonderCacheManager();
	}

	@Override
	public long getVideoTotalDuration(String path)
	{
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path);
			String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? 0 : Long.parseLong(d);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				r.release();
			} catch (Exception e) {
				// already released
			}
		}
	}

	/** The video plays in a player of its own over the browser's screen, full screen. */
	@Override
	public void playVideo(H5VideoInfo info)
	{
		Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
		if (activity == null || info == null)
			return;
		FullscreenVideoProxy proxy = new FullscreenVideoProxy(activity);
		proxy.player = new VideoPlayerImpl(activity, proxy);
		proxy.player.play(info);
		proxy.player.switchScreen(101);
		proxy.player.switchScreen(102);
	}

	public H5VideoDataManager getH5VideoDataManager()
	{
		return dataManager;
	}

	/** Only one player plays at a time: the one asking becomes active, the previous one not. */
	public synchronized void requestActive(VideoPlayerImpl player)
	{
		if (activePlayer != null && activePlayer != player) {
			activePlayer.onActiveChanged(false);
		}
		activePlayer = player;
		if (player != null) {
			player.onActiveChanged(true);
		}
	}

	public synchronized VideoPlayerImpl getActivePlayer()
	{
		return activePlayer;
	}

	/** The player plays (or stops playing) a url; its cache is then in use. */
	public void setUrlPlaying(String url, boolean playing)
	{
		synchronized (videoHost.playingUrls) {
			if (playing) {
				videoHost.playingUrls.add(url);
			} else {
				videoHost.playingUrls.remove(url);
			}
		}
	}
}
