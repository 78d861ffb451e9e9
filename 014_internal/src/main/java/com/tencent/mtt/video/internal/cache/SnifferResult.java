package com.tencent.mtt.video.internal.cache;

/** What sniffing a video url found: the url the media really is at, its type and size. */
public class SnifferResult
{
	public final String url;
	/** The address after all redirects; null when the url could not be reached. */
	public String realUrl;
	public int httpStatus;
	public String contentType;
	public long contentLength = -1;
	public int redirectCount;

	public SnifferResult(String url)
	{
		this.url = url;
	}

	public boolean isSuccess()
	{
		return realUrl != null && httpStatus > 0 && httpStatus < 400;
	}

	/** A media answer (video, audio, playlist, or bytes without a type) rather than a page. */
	public boolean isMedia()
	{
		if (!isSuccess()) {
			return false;
		}
		if (contentType == null) {
			return true;
		}
		String t = contentType.toLowerCase();
		return t.startsWith("video/") || t.startsWith("audio/") || t.contains("mpegurl") || t.startsWith("application/octet-stream");
	}
}
