package com.tencent.mtt.video.internal.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A cache in memory, for streams that can't be kept (live streams, unknown types): at most
 * maxSize bytes, the part already read is dropped to make room. It may start from bytes the
 * type detector already read.
 */
public class BufferCacheTask extends BaseCacheTask
{
	private byte[] buffer;
	/** The stream position of buffer[0]. */
	private long bufferStart;
	private int bufferLength;
	private final int maxSize;

	public BufferCacheTask(CacheTaskManager manager, String url, int maxSize)
	{
		super(manager, url, null, null);
		this.maxSize = maxSize;
		this.buffer = new byte[Math.min(maxSize, 65536)];
	}

	public BufferCacheTask(CacheTaskManager manager, String url, byte[] cached, int length)
	{
		this(manager, url, Math.max(length, 4194304));
		ensure(length);
		System.arraycopy(cached, 0, buffer, 0, length);
		bufferLength = length;
		downloadedSize = length;
	}

	private void ensure(int size)
	{
		if (size > buffer.length) {
			byte[] bigger = new byte[Math.min(maxSize, Math.max(size, buffer.length * 2))];
			System.arraycopy(buffer, 0, bigger, 0, bufferLength);
			buffer = bigger;
		}
	}

	@Override
	protected void download() throws IOException
	{
		long from = downloadedSize;
		HttpURLConnection conn = connect(url, from);
		try {
			status = conn.getResponseCode() == 206 ? 1 : 0;
			long length = conn.getContentLength();
			contentLength = length < 0 ? -1 : (status == 1 ? from + length : length);
			notifyInfo();
			InputStream in = conn.getInputStream();
			// A server without ranges sends the whole stream again: skip what is cached.
			long skip = status == 1 ? 0 : from;
			while (skip > 0) {
				long n = in.skip(skip);
				if (n <= 0) {
					break;
				}
				skip -= n;
			}
			copy(in);
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected void onData(byte[] data, int length) throws IOException
	{
		int offset = 0;
		while (offset < length && isRunning()) {
			synchronized (this) {
				if (bufferLength == maxSize) {
					// Drop what the player has read to make room.
					int consumed = (int) Math.min(bufferLength, Math.max(0, readPosition - bufferStart));
					System.arraycopy(buffer, consumed, buffer, 0, bufferLength - consumed);
					bufferLength -= consumed;
					bufferStart += consumed;
				}
				int n = Math.min(length - offset, maxSize - bufferLength);
				if (n > 0) {
					ensure(bufferLength + n);
					System.arraycopy(data, offset, buffer, bufferLength, n);
					bufferLength += n;
					downloadedSize += n;
					offset += n;
					continue;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public synchronized int read(byte[] buf, int offset, int length)
	{
		if (readPosition < bufferStart) {
			return -2;
		}
		int from = (int) (readPosition - bufferStart);
		int n = Math.min(length, bufferLength - from);
		if (n <= 0) {
			return noData();
		}
		System.arraycopy(buffer, from, buf, offset, n);
		readPosition += n;
		return n;
	}

	@Override
	public synchronized long seek(int streamType, long pos, int bufferingMode)
	{
		if (pos < bufferStart || pos > downloadedSize) {
			return -1;
		}
		readPosition = pos;
		return pos;
	}

	@Override
	public boolean isUseFileCache()
	{
		return false;
	}
}
