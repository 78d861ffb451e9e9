/*
 * Drives one video from page info to playback. startPlay either opens a media url at once or
 * sniffs the real url on the shared background pool. reInitPlayer then replaces the player core
 * for that url. Core callbacks and outside requests are mostly relayed as messages to handler,
 * which runs on the creating thread's looper or else the main one. Errors release the core and
 * record the first code in statistics. Completion asks episodeManager for the next episode.
 * playState2 changes reach displayController only through notifyStateChanged, and the bound url
 * stays marked as playing in VideoManager until its core is released.
 */
package com.tencent.mtt.video.internal.player;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.cache.SnifferResult;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoTaskExecutor;
import com.tencent.mtt.video.internal.media.MediaPlayerBase;
import com.tencent.mtt.video.internal.media.PluginLoader;
import com.tencent.mtt.video.internal.player.ui.PlayerViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays one page video: finds its real url (UrlFetchTask) unless it is already a media url,
 * plays it with the plug-in decoder or the system player (switching to the system player when
 * the decoder fails), and goes on with the next episode at the end. Its work runs on the
 * handler of the thread that made it.
 */
public class VideoPlayerImpl extends VideoPlayerBase
{
	final Context context;
	/**
	 * release clears every pending message and callback on it.
	 */
	final PlayerMessageHandler handler;
	final PlayerStatistics statistics = new PlayerStatistics();
	final PlayerUiController uiController;
	final EpisodeManager episodeManager = new EpisodeManager();
	final VideoDisplayController displayController;
	SubtitleController subtitleController;
	final Map<String, Integer> clarityMap = new HashMap<String, Integer>();

	/**
	 * Set once by release and never cleared. It is volatile so a thread other than the handler's
	 * sees it at once. reInitPlayer, onPrepared and playEpisodeWithOption stop early while it is
	 * set.
	 */
	volatile boolean released;
	boolean autoPlayed;
	boolean retryNeeded;
	boolean isSniffing;
	boolean videoStarted;
	/**
	 * Set by pause; cleared by resume, startPlay and resetState. While it is set, reInitPlayer
	 * starts nothing.
	 */
	boolean stoppedByUser;
	boolean loading;
	boolean appBackground;
	/**
	 * Holds the first error of a play. onPlayerError fills it only while it is 0, so later errors
	 * don't replace it until resetState.
	 */
	int errorCode;
	/**
	 * pause sets 3, onCompletion sets 8, onPlayerError sets 9 and resetState sets 0.
	 */
	int playState2;
	/** The decoder plug-in's type. */
	int playerType2 = 1;
	long playStartTime;
	String videoUrl;
	/**
	 * A url reInitPlayer got while the app was in the background. setAppBackground(false) replays
	 * it once.
	 */
	String pendingStartUrl;
	SnifferResult videoUrlHolder;
	private H5VideoEpisodeInfo episodeInfo;
	/**
	 * Counts sniffs since playEpisodeWithOption last reset it. retrySniff allows a second attempt
	 * but not a third.
	 */
	private int sniffCount;
	/**
	 * The state displayController last heard about. It starts at 0, so state 0 itself is never
	 * announced.
	 */
	private int lastNotifiedState;

	public VideoPlayerImpl(Context context, IH5VideoProxy proxy)
	{
		super(context, proxy);
		this.context = context;
		this.proxy = proxy;
		// A thread without a looper gets the main one, so the handler always has a looper.
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		handler = new PlayerMessageHandler(this, looper);
		uiController = new PlayerUiController(this);
		view = new PlayerViewHolder(context);
		view.setSurfaceReadyListener(new Runnable() {
			@Override
			public void run()
			{
				updateSurface();
			}
		});
		displayController = new VideoDisplayController(proxy, this);
		displayController.setPlayerView(view);
	}

	public Context getContext()
	{
		return context;
	}

	/** Plays the page's video: its url directly when it is a media url, else after sniffing. */
	public void play(H5VideoInfo info)
	{
		videoInfo = info;
		onInfoAdded(info);
		// Queued before startPlay posts 109 or the sniff result, so it is handled first.
		handler.sendEmptyMessage(114);
		startPlay(info.mVideoUrl);
	}

	void startPlay(String url)
	{
		videoUrl = url;
		stoppedByUser = false;
		// isPlayableUrl runs first, so isPageUrl never sees a null url. An http url equal to the
		// page's mWebUrl is still sniffed.
		if (isPlayableUrl(url) && !isPageUrl(url)) {
			reInitPlayer(url);
		} else {
			startSniff();
		}
	}

	/** An address the player can open: http(s), rtsp, file or content. */
	boolean isPlayableUrl(String url)
	{
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String u = url.toLowerCase();
		return u.startsWith("http://") || u.startsWith("https://") || u.startsWith("rtsp://") || u.startsWith("file://") || u.startsWith("/")
				|| u.startsWith("content://");
	}

	/** The page's own address rather than a media url: it has to be sniffed. */
	private boolean isPageUrl(String url)
	{
		return videoInfo != null && url.equals(videoInfo.mWebUrl);
	}

	void startSniff()
	{
		isSniffing = true;
		sniffCount++;
		// The task takes videoUrl and videoInfo as they are now and runs on a pool thread.
		final UrlFetchTask task = new UrlFetchTask(this, videoUrl, videoInfo);
		VideoTaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run()
			{
				task.run();
				// After UrlFetchResultTask: the result is in videoUrlHolder by then.
				handler.sendMessage(handler.obtainMessage(117, 0, 0, null));
			}
		});
		// Fires after 20000 ms unless onPlayUrlReceived removes it first. Each sniff posts one.
		handler.sendEmptyMessageDelayed(131, 20000);
	}

	void retrySniff()
	{
		// From a fresh count: the first sniff makes it 1, the retry makes it 2, and the next retry
		// fails with -10110.
		if (sniffCount < 2) {
			startSniff();
		} else {
			isSniffing = false;
			onPlayerError(-10110, 2);
		}
	}

	/** url null: the sniffed real url is taken. */
	void onPlayUrlReceived(String url, boolean retry)
	{
		// A null result after sniffing has ended is ignored. A non-null url is still taken.
		if (!isSniffing && url == null) {
			return;
		}
		isSniffing = false;
		handler.removeMessages(131);
		// Only a successful sniff result supplies the url.
		if (url == null && videoUrlHolder != null && videoUrlHolder.isSuccess()) {
			url = videoUrlHolder.realUrl;
		}
		if (url == null) {
			if (retry) {
				retrySniff();
			} else {
				// Set directly, so it replaces an earlier error code, unlike the path through
				// onPlayerError.
				errorCode = -10110;
				onPlayerError(-10110, 2);
			}
			return;
		}
		reInitPlayer(url);
	}

	public String getVideoUrl()
	{
		return videoUrl;
	}

	String getPlayUrl()
	{
		// Prefers the uri bound to the core and falls back to videoUrl.
		return uri != null ? uri.toString() : videoUrl;
	}

	/** Makes a new player core for the url (after a switch of core, an episode, a restart). */
	void reInitPlayer(String url)
	{
		if (released || stoppedByUser || url == null) {
			return;
		}
		// In the background the url is only kept; nothing is released or started.
		if (appBackground) {
			pendingStartUrl = url;
			return;
		}
		// Runs before videoUrl changes, because releaseMediaPlayer unmarks the old url through
		// getPlayUrl, which may fall back to videoUrl.
		releaseMediaPlayer();
		videoUrl = url;
		VideoManager.getInstance().setUrlPlaying(url, true);
		// No core can be made, so the play fails with -10300 and no listeners are bound.
		if (!ensurePlayer()) {
			onPlayerError(-10300, 0);
			return;
		}
		setVideoUrl(url, -1);
		setLoading(true);
		bindListeners();
		handler.sendEmptyMessage(109);
	}

	private void releaseMediaPlayer()
	{
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Read before uri is cleared below, so the old url is the one unmarked.
		String playingUrl = getPlayUrl();
		// setUrlPlaying locks on videoHost.playingUrls, so without a host it would throw.
		if (playingUrl != null && VideoManager.getInstance().getVideoHost() != null) {
			VideoManager.getInstance().setUrlPlaying(playingUrl, false);
		}
		// Until the next onPrepared, position reads 0 and isPlaying reads false.
		prepared = false;
		surfaceBound = false;
		uri = null;
	}

	@Override
	public void onPrepared(MediaPlayerBase mp)
	{
		// Set before the released check, so a late callback still leaves the flag true.
		prepared = true;
		super.onPrepared(mp);
		if (released) {
			return;
		}
		// A position saved by an error, reset, clarity switch or view move resumes here. A
		// position of 0 plays from the start.
		if (position > 0) {
			mp.seekTo(position);
		}
		mp.start();
		videoStarted = true;
		setLoading(false);
		handler.sendEmptyMessage(111);
		// The first stuck check comes 10 s after playing starts.
		scheduleStuckCheck(10000);
	}

	@Override
	public void onCompletion(MediaPlayerBase mp)
	{
		super.onCompletion(mp);
		// Stops pending stuck checks; onPlayerError does the same.
		handler.removeMessages(133);
		playState2 = 8;
		notifyStateChanged();
		// A null episodeInfo falls back to the episode marked current.
		H5VideoEpisodeInfo next = episodeManager.getNextEpisode(episodeInfo);
		if (next != null) {
			// Posted, so the next episode starts only after this callback has returned.
			handler.post(new EpisodePlayTask(this, next));
		} else {
			displayController.onCompleted();
		}
	}

	@Override
	public boolean onError(MediaPlayerBase mp, int what, int extra)
	{
		super.onError(mp, what, extra);
		if (playerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
			// The decoder failed: 213 switches to the system player, 217 starts it again.
			handler.sendMessage(handler.obtainMessage(213, what, extra));
			handler.sendMessage(handler.obtainMessage(217, appBackground ? 1 : 0, 0, getPlayUrl()));
		} else {
			handler.sendMessage(handler.obtainMessage(126, what, extra));
		}
		// Both paths report the error as handled to the core.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayerBase mp, int what, int extra)
	{
		// 701 and 702 are Android's buffering start and end. For 790, a negative extra is sent as
		// 0.
		if (what == 701) {
			handler.sendMessage(handler.obtainMessage(110, 0, 0));
		} else if (what == 702) {
			handler.sendMessage(handler.obtainMessage(111));
		} else if (what == 790) {
			handler.sendMessage(handler.obtainMessage(124, Math.max(0, extra), 0));
		}
		return true;
	}

	void onPlayerError(int what, int reason)
	{
		handler.removeMessages(133);
		// The position is kept only from a prepared core, so a later replay can resume there.
		if (mediaPlayer != null && prepared) {
			position = mediaPlayer.getCurrentPosition();
		}
		releaseMediaPlayer();
		if (errorCode == 0) {
			errorCode = what;
		}
		statistics.reportError(this, errorCode, reason, "");
		playState2 = 9;
		setLoading(false);
		// Only reason -38 keeps the message off screen; the error is still recorded and announced.
		uiController.showError(what, reason, isIgnorableError(reason));
		notifyStateChanged();
	}

	/** -38 is the system player's "wrong state" code: a passing glitch, not a failed video. */
	static boolean isIgnorableError(int reason)
	{
		return reason == -38;
	}

	void onVideoLoaded(int percent)
	{
		uiController.onBufferingUpdate(percent);
		if (percent >= 100) {
			setLoading(false);
		}
	}

	void setLoading(boolean loading)
	{
		this.loading = loading;
		// Turning loading on keeps the shown text; turning it off clears it.
		if (view != null && !loading) {
			view.showText(null);
		}
	}

	void notifyStateChanged()
	{
		// Two pauses in a row set 3 twice, and only the first reaches displayController.
		int old = lastNotifiedState;
		lastNotifiedState = playState2;
		if (old != playState2) {
			displayController.onStateChanged(old, playState2);
		}
	}

	public int getPlayState()
	{
		return playState2;
	}

	H5VideoEpisodeInfo getEpisodeInfo()
	{
		return episodeInfo;
	}

	public List<H5VideoEpisodeInfo> getEpisodes()
	{
		return episodeManager.getEpisodes();
	}

	/** The page's script reports its episode list (JSON). */
	public void setEpisodes(String json)
	{
		handler.sendMessage(handler.obtainMessage(125, json));
	}

	void playEpisode(H5VideoEpisodeInfo episode)
	{
		playEpisodeWithOption(episode, true);
	}

	/** fromStart false keeps the position (a switch of clarity of the same episode). */
	void playEpisodeWithOption(H5VideoEpisodeInfo episode, boolean fromStart)
	{
		if (released || episode == null) {
			return;
		}
		// If fromStart is false and nothing is prepared, the earlier saved position is kept.
		if (!fromStart && mediaPlayer != null && prepared) {
			position = mediaPlayer.getCurrentPosition();
		} else if (fromStart) {
			position = 0;
		}
		episodeInfo = episode;
		episodeManager.setCurrent(episode);
		if (episode.mWebUrl != null) {
			// Stores mClarity plus 1, keyed by page url. Episodes without a page url are not
			// stored.
			clarityMap.put(episode.mWebUrl, episode.mClarity + 1);
		}
		H5VideoInfo info = new H5VideoInfo();
		info.mWebUrl = episode.mWebUrl;
		info.mWebTitle = episode.mTitle;
		// Without a video url the page url is used, which isPageUrl then sends to sniffing.
		info.mVideoUrl = episode.mVideoUrl != null ? episode.mVideoUrl : episode.mWebUrl;
		// The referrer and private browsing carry over from the previous video to each episode.
		if (videoInfo != null) {
			info.mSnifferReffer = videoInfo.mSnifferReffer;
			info.mPrivateBrowsingEnabled = videoInfo.mPrivateBrowsingEnabled;
		}
		videoInfo = info;
		// Each episode gets its own two sniff attempts.
		sniffCount = 0;
		startPlay(info.mVideoUrl);
	}

	void resetState()
	{
		errorCode = 0;
		autoPlayed = false;
		retryNeeded = false;
		videoStarted = false;
		stoppedByUser = false;
		playState2 = 0;
		videoUrlHolder = null;
		position = 0;
	}

	void initExtraAbility()
	{
		if (subtitleController == null) {
			subtitleController = new SubtitleController(this);
		}
	}

	void onInfoAdded(H5VideoInfo info)
	{
		if (info != null) {
			statistics.putStat("Private", info.mPrivateBrowsingEnabled ? 1 : 0);
		}
	}

	void commitStatistics()
	{
		statistics.commit();
	}

	/** The decoder plug-in is to be used: without its libraries, the system player plays. */
	void prepareDecode()
	{
		if (!getMediaEngine().isSoReady(playerType2)) {
			playerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
			getMediaEngine().downloadPluginOrLoadLocal(playerType2, true);
		}
	}

	PluginLoader getMediaEngine()
	{
		return PluginLoader.getInstance(context);
	}

	void scheduleStuckCheck(long delay)
	{
		// Removing first keeps only one check pending.
		handler.removeMessages(133);
		handler.sendEmptyMessageDelayed(133, delay);
	}

	int getCurrentPosition()
	{
		return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlaying()
	{
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public void pause()
	{
		// Set even when nothing is playing, so no restart happens until resume.
		stoppedByUser = true;
		if (isPlaying()) {
			mediaPlayer.pause();
			playState2 = 3;
			notifyStateChanged();
		}
		displayController.onPause();
	}

	public void resume()
	{
		stoppedByUser = false;
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
			handler.sendEmptyMessage(111);
		} else {
			// Without a prepared core, resume rebuilds one from videoUrl.
			reInitPlayer(videoUrl);
		}
	}

	boolean isReleased()
	{
		return released;
	}

	public void release()
	{
		// Set before messages are cleared, so a callback already running sees it and stops.
		released = true;
		handler.removeCallbacksAndMessages(null);
		releaseMediaPlayer();
		displayController.onDestroy();
	}

	@Override
	void onReset()
	{
		// The position is kept so the new core resumes where the old one stopped.
		if (mediaPlayer != null && prepared) {
			position = mediaPlayer.getCurrentPosition();
		}
		reInitPlayer(getPlayUrl());
	}

	public void onActiveChanged(boolean active)
	{
		if (mediaPlayer != null) {
			mediaPlayer.onActiveChanged(active);
		}
		// Going through pause also sets stoppedByUser, so an inactive player stays stopped until
		// resume.
		if (!active && isPlaying()) {
			pause();
		}
	}

	void setAppBackground(boolean background)
	{
		appBackground = background;
		if (!background && pendingStartUrl != null) {
			String url = pendingStartUrl;
			pendingStartUrl = null;
			reInitPlayer(url);
		}
	}

	boolean isAppBackground()
	{
		return appBackground;
	}

	boolean moveTaskToForeground()
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> tasks = am == null ? null : am.getAppTasks();
		// Returns false without an ActivityManager or any task; otherwise the first task is
		// brought to the front.
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		tasks.get(0).moveToFront();
		return true;
	}

	boolean isHardwareAccelerated()
	{
		return view != null && view.isHardwareAccelerated();
	}

	/** The overlay window (103) needs its permission; the other modes are always possible. */
	boolean checkScreenSwitch(int screenMode)
	{
		return screenMode != 103 || displayController.canShowIn(context);
	}

	void onScreenModeBefore(int fromMode, int toMode)
	{
		statistics.putStat("ScreenMode", toMode);
	}

	void onScreenModeChanged(int fromMode, int toMode)
	{
		if (isFullscreenMode(toMode)) {
			displayController.onFullScreen();
		}
	}

	public int getScreenMode()
	{
		return displayController.getState();
	}

	public void switchScreen(int screenMode)
	{
		displayController.setState(screenMode, false, false);
	}

	/** 102 full screen, 104 and 105 its landscape and portrait forms. */
	static boolean isFullscreenMode(int screenMode)
	{
		return screenMode == 102 || screenMode == 104 || screenMode == 105;
	}

	int getProxyType()
	{
		return proxy.getProxyType();
	}

	/** The view was moved: the surface is bound again where the video left off. */
	void refreshPlayback()
	{
		// Does nothing before the core is prepared. Clearing surfaceBound makes updateSurface bind
		// again.
		if (mediaPlayer != null && prepared) {
			position = mediaPlayer.getCurrentPosition();
			surfaceBound = false;
			updateSurface();
		}
	}

	void showToast(String text)
	{
		if (text != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View getView()
	{
		return view;
	}

	public long getPlayTime()
	{
		// Returns 0 until playStartTime is set. elapsedRealtime is not moved by changes to the
		// wall clock.
		return playStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - playStartTime;
	}
}
