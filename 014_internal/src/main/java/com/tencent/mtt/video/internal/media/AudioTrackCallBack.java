package com.tencent.mtt.video.internal.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM the native decoder hands up: the decoder calls open, write and close on the
 * object it was given in native_setup.
 */
public class AudioTrackCallBack
{
	private AudioTrack track;

	public int open(int sampleRate, int channels)
	{
		close();
		int config = channels >= 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int size = AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);
		if (size <= 0) {
			return -1;
		}
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		track.play();
		return size;
	}

	public int write(byte[] pcm, int offset, int size)
	{
		return track != null ? track.write(pcm, offset, size) : -1;
	}

	public void close()
	{
		if (track != null) {
			track.release();
			track = null;
		}
	}
}
