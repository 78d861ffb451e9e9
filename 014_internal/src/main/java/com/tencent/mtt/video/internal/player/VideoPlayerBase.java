/*
 * Base player that creates the underlying media player, prepares it with a URL and request
 * headers, and passes its callbacks on to the IH5VideoProxy. setVideoUrl builds uri and headers,
 * ensurePlayer creates the media player, and bindListeners binds the output surface, registers
 * this object for each callback and starts asynchronous preparation. bindListeners only registers
 * listeners if ensurePlayer succeeded, and startPrepare prepares only when a uri is set. playState
 * moves from -1 to 0 on creation, 1 while preparing and 2 once onPrepared fires.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.MediaPlayerBase;
import com.tencent.mtt.video.internal.media.MediaPlayerFactory;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerWrapper;
import com.tencent.mtt.video.internal.player.ui.PlayerViewHolder;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.tbs.common.plugin.QBZipPluginSessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放器的基类，提供基础的播放器创建
 */
public class VideoPlayerBase  implements MediaPlayerBase.OnBufferUpdateListener, MediaPlayerBase.OnCompletionListener,
	MediaPlayerBase.OnErrorListener, MediaPlayerBase.OnInfoListener, MediaPlayerBase.OnPreparedListener,
	MediaPlayerBase.OnSeekCompleteListener
{

	protected int playState = -1;
	private Context appContext;
	protected Uri uri;
	protected MediaPlayerBase mediaPlayer = null;
	protected Map<String, String> headers;
	boolean privateBrowsing = false;
	protected int position;
	protected boolean prepared;
	protected PlayerViewHolder view;
	protected String userAgent;
	protected String referer = null;
	/**
	 * Held as Object and cast to SurfaceTexture when it is bound after preparation.
	 */
	protected Object surfaceTexture;// SurfaceTexture
	/**
	 * Prevents binding twice; set once a Surface or SurfaceHolder has been handed to the media
	 * player.
	 */
	public boolean surfaceBound = false;
	protected int decodeState;
	public IH5VideoProxy proxy;
	protected boolean started = false;
	protected QBZipPluginSessionManager.DecodeType decodeType;
	protected String extraData = "";
	/**
	 * buildHeaders reads its sniffer referer, so it must be set before setVideoUrl is called with
	 * a URL.
	 */
	H5VideoInfo videoInfo;
	// 播放器内核类型
	IMediaPlayer.PlayerType playerType = IMediaPlayer.PlayerType.WONDER_PLAYER;

	public VideoPlayerBase(Context context, IH5VideoProxy proxy) {
		this.appContext = context.getApplicationContext();
		this.proxy = proxy;
	}

	/**
	 * 获取内核实例
	 */
	public static WonderPlayer getWonderPlayer(MediaPlayerBase player) {
		// Returns a result only for a WonderPlayerWrapper whose inner player is a WonderPlayer;
		// anything else, including null, gives null.
		if (player instanceof WonderPlayerWrapper) {
			MediaPlayerBase p = ((WonderPlayerWrapper) player).getInnerPlayer();
			if (p != null && p instanceof WonderPlayer) {
				return (WonderPlayer) p;
			}
		}
		return null;

	}

	/**
	 * 是否存在WonderPlayer
	 */
	public boolean hasWonderPlayer() {
		return getWonderPlayer(mediaPlayer) != null;
	}

	/**
	 * 保证mediaplayer资源创建完毕
	 */
	public boolean ensurePlayer() {

		// Creates the player at most once; a failed creation leaves mediaPlayer null, so the next
		// call tries again.
		if (mediaPlayer == null) {

			mediaPlayer = MediaPlayerFactory.createPlayer(appContext, decodeType,
					playerType, 0, 0, extraData, this);
			if (mediaPlayer == null) {
				return false;
			}
			WonderPlayer wp = getWonderPlayer(mediaPlayer);
			// Only the WonderPlayer kernel receives the host's video cache directory.
			if (wp != null) {
				wp.setVideoCacheDir(VideoManager.getInstance().getVideoHost()
						.getVideoCacheDir());
			}
			playState = 0;
		}
		return true;
	}

	/**
	 * Adds the cookie if the host has one, a private-browsing marker, the user agent (fetched once
	 * and then cached), the referer, and varIndex when the index is non-negative. For example,
	 * index 0 adds varIndex "0", while -1 adds nothing.
	 */
	protected Map<String, String> buildHeaders(String videoUrl, int currentUrlIndex) {
		Map<String, String> headers = new HashMap<String, String>();

		String cookie = VideoManager.getInstance().getVideoHost()
				.getCookie(videoUrl, privateBrowsing);
		if (cookie != null)
			headers.put("Cookie", cookie);

		if (privateBrowsing)
			headers.put("private-browsing-enabled", "true");

		if (userAgent == null) {
			userAgent = VideoManager.getInstance().getVideoHost().getUa();
		}
		headers.put("user-agent", userAgent);
		// A valid sniffer referer overrides any earlier referer; an invalid one leaves the
		// previous value in place.
		if (UrlUtils2.isValidUrl(videoInfo.mSnifferReffer))
			referer = videoInfo.mSnifferReffer;
		if (!TextUtils.isEmpty(referer))
			headers.put("Referer", referer);
		if (currentUrlIndex >= 0)
			headers.put("varIndex", Integer.toString(currentUrlIndex));

		return headers;
	}

	public void updateSurface() {
		try {
			// After preparation the output is a new Surface over the texture; before it, the
			// view's SurfaceHolder is used if it exists.
			if (isPrepared()) {
				if (mediaPlayer != null && !surfaceBound) {
					mediaPlayer.setSurface(new Surface(
							(SurfaceTexture) surfaceTexture));
					surfaceBound = true;
				}
			} else if (null != view) {
				if (view.getSurfaceHolder() != null && null != mediaPlayer) {
					mediaPlayer.setDisplay(view.getSurfaceHolder());
					surfaceBound = true;
				}
			}
		} catch (Exception e) {
			// Any binding failure is reported as an error with what and extra both 0.
			onError(mediaPlayer, 0, 0);
		}
	}

	public void setVideoUrl(String url, int currentUrlIndex) {
		// A null URL leaves the previous uri and headers unchanged.
		if (url != null) {
			this.uri = Uri.parse(url);
			headers = buildHeaders(url, currentUrlIndex);
		}

	}

	void onReset() {

	}

	public void bindListeners() {

		updateSurface();
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			startPrepare();
		}
	}

	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public void onSeekComplete(MediaPlayerBase mp) {
		proxy.onSeekComplete(mp.getCurrentPosition());

	}

	@Override
	public void onBufferUpdate(MediaPlayerBase mp) {

	}

	@Override
	public void onCompletion(MediaPlayerBase mp) {
		if (view != null)
			view.onCompletion();

	}

	public void setDecodeType(final QBZipPluginSessionManager.DecodeType decodType, boolean seamlessMode) {
		// A null type is ignored. Otherwise a prepared player gets a new surface texture, and an
		// unprepared one passes the type to the view, which must be set.
		if (decodType != null) {
			this.decodeType = decodType;
			if (isPrepared()) {
				proxy.createSurfaceTexture();
			} else {
				view.setDecodeType(decodType, seamlessMode);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayerBase mp, int what, int extra) {

		proxy.onError();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayerBase mp) {
		int vWidth = 0;
		int vHeight = 0;

		playState = 2;
		if (null != view) {
			if (hasWonderPlayer()) {
				// 格式为 "宽:高"
				String pair = mp.getData(7);
				String w, h;
				int index = pair.indexOf(":");
				if (index != -1) {
					w = pair.substring(0, index);
					h = pair.substring(index + 1);
					try {
						vWidth = Integer.parseInt(w);
						vHeight = Integer.parseInt(h);
					} catch (Exception e) {
					}
				}

			}
			// Passes both the media player's reported size and the kernel's width:height values,
			// which stay 0 when no WonderPlayer is wrapped.
			view.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight(), vWidth, vHeight);
		}
		proxy.onPrepared(mp.getDuration(), mp.getVideoWidth(),
				mp.getVideoHeight());

	}

	public void startPrepare() {
		// Nothing happens without a non-empty uri; an exception from setDataSource is caught and
		// prepareAsync still runs.
		if(uri != null && !TextUtils.isEmpty(uri.toString())) {
            try {

                mediaPlayer.setDataSource(
                        VideoManager.getInstance().getApplicationContext(), uri,
                        headers);
            } catch (Exception e) {
            }
            mediaPlayer.prepareAsync();
            // Marks preparation in progress until onPrepared sets 2.
            playState = 1;
        }
	}

	public View getView() {
		return null;
	}

	@Override
	public boolean onInfo(MediaPlayerBase mp, int what, int extra) {
		return false;
	}
}
