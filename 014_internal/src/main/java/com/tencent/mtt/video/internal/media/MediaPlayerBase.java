/*
 * Sets the contract both player cores meet, so the video player drives either one the same way.
 * Calls cover the data source, the surface, preparing, starting, pausing, seeking, stopping and
 * releasing, plus stream switching. Events come back through one listener interface per kind. Each
 * listener call passes the core as its first argument, so one listener object can serve several
 * cores.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import java.io.IOException;
import java.util.Map;

/** The player core the video player drives: the system MediaPlayer or the plug-in decoder. */
public interface MediaPlayerBase
{
	interface PreparedListener {
		void onPrepared(MediaPlayerBase mp);
	}

	interface CompletionListener {
		void onCompletion(MediaPlayerBase mp);
	}

	interface BufferingUpdateListener {
		void onBufferingUpdate(MediaPlayerBase mp, int percent);
	}

	interface SeekCompleteListener {
		void onSeekComplete(MediaPlayerBase mp);
	}

	interface VideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayerBase mp, int width, int height);
	}

	interface ErrorListener {
		boolean onError(MediaPlayerBase mp, int what, int extra);
	}

	interface InfoListener {
		boolean onInfo(MediaPlayerBase mp, int what, int extra);
	}

	interface TimedTextListener {
		void onTimedText(MediaPlayerBase mp, String text);
	}

	interface DepInfoListener {
		void onDepInfo(MediaPlayerBase mp, String info);
	}

	interface UpdateSurfaceListener {
		void onUpdateSurface(MediaPlayerBase mp);
	}

	interface VideoStartShowingListener {
		void onVideoStartShowing(MediaPlayerBase mp);
	}

	interface PlayerListener {
		void onNoVideoData(MediaPlayerBase mp);

		void onHaveVideoData(MediaPlayerBase mp);
	}

	/** The names the video player implements; the same calls as the listeners above. */
	interface OnPreparedListener extends PreparedListener {
	}

	interface OnCompletionListener extends CompletionListener {
	}

	interface OnErrorListener extends ErrorListener {
	}

	interface OnInfoListener extends InfoListener {
	}

	interface OnSeekCompleteListener extends SeekCompleteListener {
	}

	interface OnBufferUpdateListener {
		void onBufferUpdate(MediaPlayerBase mp);
	}

	/**
	 * VideoPlayerImpl calls this only once the core has reported prepared, and otherwise reports 0
	 * itself.
	 */
	int getCurrentPosition();

	/** Decoder facts by key (7: "width:height" of the stream); "" when unknown. */
	String getData(int dataType);

	int getDuration();

	IMediaPlayer.PlayerType getPlayerType();

	int getVideoHeight();

	int getVideoWidth();

	boolean isLiveStreaming();

	boolean isPlaying();

	/**
	 * VideoPlayerImpl forwards the flag VideoManager.requestActive gives it here, even before the
	 * core is prepared.
	 */
	void onActiveChanged(boolean active);

	void pause();

	void prepareAsync() throws IllegalStateException;

	/**
	 * To replay, VideoPlayerImpl releases the core and asks for a new one instead of calling
	 * reset.
	 */
	void release();

	void reset();

	/**
	 * The position is in milliseconds; VideoPlayerImpl seeks to its saved position from
	 * onPrepared, before start.
	 */
	void seekTo(int msec);

	/**
	 * All four exception types are declared, so a caller must handle a bad source at the call
	 * itself.
	 */
	void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

	void setDisplay(SurfaceHolder holder);

	void setSurface(Surface surface);

	void setOnBufferingUpdateListener(BufferingUpdateListener listener);

	void setOnCompletionListener(CompletionListener listener);

	void setOnDepInfoListener(DepInfoListener listener);

	void setPlayerListener(PlayerListener listener);

	void setOnErrorListener(ErrorListener listener);

	void setOnInfoListener(InfoListener listener);

	void setOnPreparedListener(PreparedListener listener);

	void setOnSeekCompleteListener(SeekCompleteListener listener);

	void setOnTimedTextListener(TimedTextListener listener);

	void setOnUpdateSurfaceListener(UpdateSurfaceListener listener);

	void setOnVideoSizeChangedListener(VideoSizeChangedListener listener);

	void setOnVideoStartShowingListener(VideoStartShowingListener listener);

	boolean setSwitchStream(int streamType, int streamIndex);

	void set_pause_when_back();

	void start();

	void stop();
}
