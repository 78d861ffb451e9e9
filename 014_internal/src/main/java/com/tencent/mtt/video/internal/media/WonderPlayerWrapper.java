/*
 * Passes every MediaPlayerBase call unchanged to an inner core and returns that core's answer. The
 * wrapper keeps no state of its own. MediaPlayerFactory builds it around the plug-in decoder only
 * when that decoder is chosen, so code holding a MediaPlayerBase cannot tell the two cores apart.
 * Code that needs the decoder object itself gets it from getInnerPlayer.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import java.io.IOException;
import java.util.Map;

/** Wraps the plug-in decoder so the video player reaches it only through MediaPlayerBase. */
public class WonderPlayerWrapper implements MediaPlayerBase
{
	/**
	 * Fixed at construction. Every method dereferences it, so the wrapper works only around a
	 * non-null core.
	 */
	private final MediaPlayerBase inner;

	/**
	 * Takes ownership of calls to the core but makes no copy. A caller that still holds inner and
	 * calls it directly bypasses the wrapper.
	 */
	public WonderPlayerWrapper(MediaPlayerBase inner)
	{
		this.inner = inner;
	}

	public MediaPlayerBase getInnerPlayer()
	{
		return inner;
	}

	@Override
	public int getCurrentPosition()
	{
		// Position, duration, sizes and state all come straight from the core, with no caching, so
		// each call reflects the core at that moment.
		return inner.getCurrentPosition();
	}

	@Override
	public String getData(int dataType)
	{
		return inner.getData(dataType);
	}

	@Override
	public int getDuration()
	{
		return inner.getDuration();
	}

	@Override
	public IMediaPlayer.PlayerType getPlayerType()
	{
		return inner.getPlayerType();
	}

	@Override
	public int getVideoHeight()
	{
		return inner.getVideoHeight();
	}

	@Override
	public int getVideoWidth()
	{
		return inner.getVideoWidth();
	}

	@Override
	public boolean isLiveStreaming()
	{
		return inner.isLiveStreaming();
	}

	@Override
	public boolean isPlaying()
	{
		return inner.isPlaying();
	}

	@Override
	public void onActiveChanged(boolean active)
	{
		inner.onActiveChanged(active);
	}

	@Override
	public void pause()
	{
		inner.pause();
	}

	@Override
	public void prepareAsync() throws IllegalStateException
	{
		// An IllegalStateException from the core reaches the caller unchanged.
		inner.prepareAsync();
	}

	@Override
	public void release()
	{
		// After this the wrapper still holds the released core. The owner drops the wrapper and
		// asks MediaPlayerFactory for a new one rather than reusing it.
		inner.release();
	}

	@Override
	public void reset()
	{
		inner.reset();
	}

	@Override
	public void seekTo(int msec)
	{
		inner.seekTo(msec);
	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException
	{
		// Exceptions from the core's setDataSource propagate unchanged, so the caller sees the
		// same failures as with an unwrapped core.
		inner.setDataSource(context, uri, headers);
	}

	@Override
	public void setDisplay(SurfaceHolder holder)
	{
		inner.setDisplay(holder);
	}

	@Override
	public void setSurface(Surface surface)
	{
		inner.setSurface(surface);
	}

	@Override
	public void setOnBufferingUpdateListener(BufferingUpdateListener listener)
	{
		// Listeners are stored on the core, not here, so replacing one here replaces it on the
		// core.
		inner.setOnBufferingUpdateListener(listener);
	}

	@Override
	public void setOnCompletionListener(CompletionListener listener)
	{
		inner.setOnCompletionListener(listener);
	}

	@Override
	public void setOnDepInfoListener(DepInfoListener listener)
	{
		inner.setOnDepInfoListener(listener);
	}

	@Override
	public void setPlayerListener(PlayerListener listener)
	{
		inner.setPlayerListener(listener);
	}

	@Override
	public void setOnErrorListener(ErrorListener listener)
	{
		inner.setOnErrorListener(listener);
	}

	@Override
	public void setOnInfoListener(InfoListener listener)
	{
		inner.setOnInfoListener(listener);
	}

	@Override
	public void setOnPreparedListener(PreparedListener listener)
	{
		inner.setOnPreparedListener(listener);
	}

	@Override
	public void setOnSeekCompleteListener(SeekCompleteListener listener)
	{
		inner.setOnSeekCompleteListener(listener);
	}

	@Override
	public void setOnTimedTextListener(TimedTextListener listener)
	{
		inner.setOnTimedTextListener(listener);
	}

	@Override
	public void setOnUpdateSurfaceListener(UpdateSurfaceListener listener)
	{
		inner.setOnUpdateSurfaceListener(listener);
	}

	@Override
	public void setOnVideoSizeChangedListener(VideoSizeChangedListener listener)
	{
		inner.setOnVideoSizeChangedListener(listener);
	}

	@Override
	public void setOnVideoStartShowingListener(VideoStartShowingListener listener)
	{
		inner.setOnVideoStartShowingListener(listener);
	}

	@Override
	public boolean setSwitchStream(int streamType, int streamIndex)
	{
		// Returns the core's own answer about whether the stream switch was taken.
		return inner.setSwitchStream(streamType, streamIndex);
	}

	@Override
	public void set_pause_when_back()
	{
		inner.set_pause_when_back();
	}

	@Override
	public void start()
	{
		inner.start();
	}

	@Override
	public void stop()
	{
		inner.stop();
	}
}
