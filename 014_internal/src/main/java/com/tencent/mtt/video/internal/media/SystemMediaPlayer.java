/*
 * Adapts the platform MediaPlayer to MediaPlayerBase for the system player type. Calls pass to the
 * wrapped player, while the playerReady and playRequested flags gate and adjust what callers see.
 * playerReady is set only by start() and cleared by reset() and release(), so position, duration
 * and size read 0 and seek does nothing until playback starts. Each listener setter stores the
 * caller's listener and registers one of the adapter objects built at the end of the class, or
 * clears the registration on null. setDataSource chooses a descriptor, helper or header-based
 * source by URI scheme and SDK level.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.util.DataSourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils;

import java.io.IOException;
import java.util.Map;

public class SystemMediaPlayer implements MediaPlayerBase {
	private MediaPlayer player = null;

	/**
	 * Gates the onVideoStartShowing call in start(), together with a non-null listener.
	 */
	boolean startNotify = false;

	/**
	 * Set by start() and cleared by pause(), stop() and reset(). While it is set, isPlaying
	 * reports true even if the platform player is not yet playing.
	 */
	boolean playRequested = false;

	/**
	 * True only after start(). It makes the getters return 0, and pause, stop and seekTo do
	 * nothing, before playback starts.
	 */
	boolean playerReady = false;

	private String userAgent = "";

	private String cookie = "";

	boolean liveStream = false;

	public SystemMediaPlayer() {
		player = new MediaPlayer();
		player.setAudioStreamType(3); // STREAM_MUSIC
		liveStream = false;
	}

	public int getCurrentPosition() {
		return playerReady ? player.getCurrentPosition() : 0;
	}

	public String getData(int dataType) {
		return "";
	}

	public int getDuration() {
		return playerReady ? player.getDuration() : 0;
	}

	public IMediaPlayer.PlayerType getPlayerType() {
		return IMediaPlayer.PlayerType.SYSTEM_PLAYER;
	}

	public int getVideoHeight() {
		return playerReady ? player.getVideoHeight() : 0;
	}

	public int getVideoWidth() {
		return playerReady ? player.getVideoWidth() : 0;
	}

	public boolean isLiveStreaming() {
		return liveStream;
	}

	public boolean isPlaying() {
		// Before start() this is false even if the platform player reports playing.
		return playerReady ? (player.isPlaying() | playRequested) : false;
	}

	public void onActiveChanged(boolean active) {
	}

	public void pause() {
		if (playerReady)
			player.pause();
		playRequested = false;
	}

	public void prepareAsync() throws IllegalStateException {
		player.prepareAsync();
	}

	/**
	 * Clears playerReady first so the getters stop reaching the released player. An
	 * IllegalStateException from release is ignored.
	 */
	public void release() {
		this.playerReady = false;
		try {
			player.release();
		} catch (IllegalStateException e) {

		}
	}

	/**
	 * Clears both flags, so the player reads as stopped and not ready until start() is called
	 * again.
	 */
	public void reset() {
		this.playRequested = false;
		this.playerReady = false;
		try {
			player.reset();
		} catch (IllegalStateException e) {

		}
	}

	/**
	 * Seeks only once ready, and argument or state errors are ignored, so a failed seek is silent.
	 */
	public void seekTo(int msec) {
		try {
			if (playerReady)
				player.seekTo(msec);
		} catch (IllegalArgumentException e) {
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Non-file URIs are first tried through the content resolver as a file descriptor. If that
	 * throws SecurityException or IOException, the URI itself is used with the headers. The
	 * headers map is changed in place.
	 */
	public void setDataSource(Context context, Uri uri,
			Map<String, String> headers) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {
		if (uri.toString().toLowerCase().startsWith("rtsp://")
				|| uri.toString().toLowerCase().startsWith("mms://")
				|| uri.toString().toLowerCase().startsWith("mmsh://")
				|| uri.toString().toLowerCase().startsWith("mmst://")) {
			liveStream = true;
		}

		if (headers != null) {
			userAgent = headers.get("user-agent");
			// A null user-agent falls back to the host's UA. An empty string from the headers is
			// kept and not written back.
			if (userAgent == null) {
				userAgent = VideoManager.getInstance().getVideoHost().getUa();
			}
			if (!TextUtils.isEmpty(userAgent)) {
				headers.put("user-agent", userAgent);
			}

			cookie = headers.get("Cookie");
		}

		String scheme = uri.getScheme();
		if (scheme != null && !scheme.equals("file")) {

			AssetFileDescriptor testFd = null;
			try {

				testFd = context.getContentResolver().openAssetFileDescriptor(
						uri, "r");
				// A null descriptor ends the call without a data source being set.
				if (testFd == null) {
					return;
				}
				// A negative declared length means the length is unknown, so the whole descriptor
				// is passed instead of an offset and length.
				if (testFd.getDeclaredLength() < 0) {
					player.setDataSource(testFd.getFileDescriptor());
				} else {

					player.setDataSource(testFd.getFileDescriptor(),
							testFd.getStartOffset(), testFd.getDeclaredLength());
				}
				// Returning inside try still runs finally, which closes the descriptor after the
				// player has been given it.
				return;
			} catch (SecurityException ex) {
				// fall back to the Uri based data source below
			} catch (IOException ex) {
				// fall back to the Uri based data source below
			} finally {
				if (testFd != null)
					testFd.close();
			}
		}
		// Happens only on the URI path, so a missing or empty cookie is not sent as an empty
		// header.
		if (headers != null) {
			if (cookie == null || cookie.equals("")) {
				headers.remove("Cookie");
			}

		}

		// SDK 14 and above goes through DataSourceHelper, 8 to 13 use the header overload
		// directly, and older levels drop the headers.
		if (DeviceUtils.getAndroidSDKVersion() >= 14) {
			DataSourceHelper.setDataSource(player, context, uri, headers);
		} else if (DeviceUtils.getAndroidSDKVersion() >= 8) {
			player.setDataSource(context, uri, headers);
		} else {
			player.setDataSource(context, uri);
		}
	}

	/**
	 * A null holder is ignored rather than passed on to detach the display.
	 */
	public void setDisplay(SurfaceHolder holder) {
		if (holder != null)
			player.setDisplay(holder);
	}

	BufferingUpdateListener bufferingListener = null;

	public void setOnBufferingUpdateListener(
			MediaPlayerBase.BufferingUpdateListener listener) {
		bufferingListener = listener;
		if (listener != null)
			player.setOnBufferingUpdateListener(bufferingHandler);
		else
			player.setOnBufferingUpdateListener(null);
	}

	CompletionListener completionListener = null;

	public void setOnCompletionListener(
			MediaPlayerBase.CompletionListener listener) {
		completionListener = listener;
		if (listener != null)
			player.setOnCompletionListener(completionHandler);
		else
			player.setOnCompletionListener(null);
	}

	public void setOnDepInfoListener(MediaPlayerBase.DepInfoListener listener) {

	}

	public void setPlayerListener(MediaPlayerBase.PlayerListener listener) {

	}

	ErrorListener errorListener = null;

	public void setOnErrorListener(MediaPlayerBase.ErrorListener listener) {
		errorListener = listener;
		if (listener != null)
			player.setOnErrorListener(errorHandler);
		else
			player.setOnErrorListener(null);
	}

	InfoListener infoListener = null;

	@Override
	public void setOnInfoListener(InfoListener listener) {
		infoListener = listener;
		if (listener != null)
			player.setOnInfoListener(infoHandler);
		else
			player.setOnInfoListener(null);
	}

	PreparedListener preparedListener = null;

	public void setOnPreparedListener(
			MediaPlayerBase.PreparedListener listener) {
		preparedListener = listener;
		if (listener != null)
			player.setOnPreparedListener(preparedHandler);
		else
			player.setOnPreparedListener(null);
	}

	SeekCompleteListener seekListener = null;

	public void setOnSeekCompleteListener(
			MediaPlayerBase.SeekCompleteListener listener) {
		seekListener = listener;
		if (listener != null)
			player.setOnSeekCompleteListener(seekHandler);
		else
			player.setOnSeekCompleteListener(null);
	}

	@Override
	public void setOnTimedTextListener(
			MediaPlayerBase.TimedTextListener listener) {

	}

	@Override
	public void setOnUpdateSurfaceListener(
			MediaPlayerBase.UpdateSurfaceListener listener) {

	}

	VideoSizeChangedListener videoSizeListener = null;

	public void setOnVideoSizeChangedListener(
			MediaPlayerBase.VideoSizeChangedListener listener) {
		videoSizeListener = listener;
		if (listener != null)
			player.setOnVideoSizeChangedListener(videoSizeHandler);
		else
			player.setOnVideoSizeChangedListener(null);
	}

	VideoStartShowingListener videoStartListener = null;

	/**
	 * Only stored, not registered with the platform player. start() calls it directly when
	 * startNotify is set.
	 */
	public void setOnVideoStartShowingListener(
			MediaPlayerBase.VideoStartShowingListener listener) {
		videoStartListener = listener;
	}

	public void setSurface(Surface surface) {
		player.setSurface(surface);
	}

	public boolean setSwitchStream(int streamType, int streamIndex) {
		return false;
	}

	public void set_pause_when_back() {

	}

	/**
	 * playerReady becomes true only after the platform start call returns. If start throws,
	 * neither flag is set.
	 */
	public void start() {
		player.start();
		if (videoStartListener != null && startNotify)
			videoStartListener.onVideoStartShowing(this);
		playRequested = true;
		playerReady = true;
	}

	public void stop() {
		if (playerReady)
			player.stop();
		playRequested = false;
	}

	/**
	 * Each adapter is built once per instance around this player and is the object the listener
	 * setters register with the platform player.
	 */
	private MediaPlayer.OnPreparedListener preparedHandler = new PreparedAdapter(this);

	private MediaPlayer.OnInfoListener infoHandler = new InfoAdapter(this);

	private MediaPlayer.OnCompletionListener completionHandler = new CompletionAdapter(
			this);

	private MediaPlayer.OnBufferingUpdateListener bufferingHandler = new BufferingAdapter(
			this);

	private MediaPlayer.OnSeekCompleteListener seekHandler = new SeekCompleteAdapter(this);

	MediaPlayer.OnVideoSizeChangedListener videoSizeHandler = new VideoSizeAdapter(
			this);

	MediaPlayer.OnErrorListener errorHandler = new ErrorAdapter(this);

}
