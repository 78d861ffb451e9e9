package com.tencent.mtt.video.internal.cache.detect;

import com.tencent.mtt.video.internal.cache.CacheTask;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Finds out how a video url is to be cached by reading its first bytes: 1 for an HLS playlist,
 * 0 for a file of known length that serves ranges, -2 for anything else (a stream, kept in
 * memory starting from the bytes read here). Then it has the cache task made for its owners.
 */
public class VideoTypeDetector implements Runnable
{
	static final int PROBE_SIZE = 8192;

	private final String url;
	private final String userAgent;
	private final boolean privateBrowsing;
	private final String referer;
	final ArrayList<CacheTaskOwner> owners = new ArrayList<CacheTaskOwner>();
	private int type = -1;
	private String contentType;
	private ByteArrayOutputStream cachedStream;

	public VideoTypeDetector(String url, String userAgent, boolean privateBrowsing, String referer)
	{
		this.url = url;
		this.userAgent = userAgent;
		this.privateBrowsing = privateBrowsing;
		this.referer = referer;
	}

	public String getUrl()
	{
		return url;
	}

	public CharSequence getReferer()
	{
		return referer;
	}

	public int getType()
	{
		return type;
	}

	public String getContentType()
	{
		return contentType;
	}

	public ByteArrayOutputStream getCachedStream()
	{
		return cachedStream;
	}

	/** Reads the start of the url and sets the type; false when the url can't be read. */
	boolean detect()
	{
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (referer != null && referer.length() > 0) {
				conn.setRequestProperty("Referer", referer);
			}
			String cookie = VideoManager.getInstance().getVideoHost() == null ? null : VideoManager.getInstance().getVideoHost().getCookie(url, privateBrowsing);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (conn.getResponseCode() >= 400) {
				return false;
			}
			contentType = conn.getContentType();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			byte[] buf = new byte[PROBE_SIZE];
			int n;
			while (head.size() < PROBE_SIZE && (n = in.read(buf, 0, PROBE_SIZE - head.size())) != -1) {
				head.write(buf, 0, n);
			}
			String start = new String(head.toByteArray(), 0, Math.min(head.size(), 7), "ISO-8859-1");
			String mime = contentType == null ? "" : contentType.toLowerCase();
			if (start.startsWith("#EXTM3U") || mime.contains("mpegurl")) {
				type = 1;
			} else if (conn.getContentLength() > 0 && "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"))) {
				type = 0;
			} else {
				type = -2;
				cachedStream = head;
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	public void run()
	{
		boolean ok = detect();
		VideoTypeDetectorFactory.getInstance().remove(this);
		ArrayList<CacheTaskOwner> waiting;
		synchronized (owners) {
			waiting = new ArrayList<CacheTaskOwner>(owners);
		}
		CacheTask task = ok ? VideoManager.getInstance().getWonderCacheManager().createTaskFromRequest(this) : null;
		for (CacheTaskOwner owner : waiting) {
			if (task != null) {
				owner.onWonderCacheTaskCreated(task);
			} else {
				owner.onDetectTypeError();
			}
		}
	}
}
