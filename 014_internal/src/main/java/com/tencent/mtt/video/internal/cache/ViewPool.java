/*
 * Caches an HLS video as local files and serves a rewritten playlist. prepare marks the task
 * completed when the config shows the same url fully cached and the local playlist exists.
 * download fetches the playlist, following a master playlist to its first stream, and makes
 * segment entries through the storage. It then fetches each missing segment and writes the local
 * playlist and config last. read serves only that local playlist, only after completion, and its
 * lines are local segment paths.
 */
package com.tencent.mtt.video.internal.cache;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline cache of an HLS video (cache type 1): the playlist's segments are downloaded to
 * "<n>.ts" in ".<md5 of url>" of the cache folder and a local "index.m3u8" names them by path;
 * segments already on disk are not fetched again. Reading gives the local playlist.
 */
public class ViewPool extends BaseCacheTask
{
	static final String PLAYLIST = "index.m3u8";

	private final File dir;
	private final CacheConfig config = new CacheConfig();
	private final List<CacheSegment> segments = new ArrayList<CacheSegment>();

	public ViewPool(CacheTaskManager manager, String url, String title, String videoId)
	{
		super(manager, url, title, videoId);
		dir = new File(manager.getCacheDir(), "." + Md5Utils.getMD5(url));
	}

	@Override
	public void prepare()
	{
		dir.mkdirs();
		// No partial state is restored here; segments already on disk are found again during
		// download by their file names.
		if (config.load(new File(dir, LinearItemState.CONFIG_FILE)) && url.equals(config.url) && config.completed
				&& new File(dir, PLAYLIST).isFile()) {
			contentLength = new File(dir, PLAYLIST).length();
			downloadedSize = contentLength;
			state = TaskState.State_Completed;
		}
		config.url = url;
		config.type = 1;
		// status 0 reports the local playlist as not serving ranges.
		status = 0;
	}

	public File getPlaylistFile()
	{
		return new File(dir, PLAYLIST);
	}

	public List<CacheSegment> getSegments()
	{
		return segments;
	}

	private List<String> readLines(String address) throws IOException
	{
		HttpURLConnection conn = connect(address, 0);
		List<String> lines = new ArrayList<String>();
		try {
			// Lines are trimmed so that tags and uris are used without surrounding spaces or
			// line-end characters.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line.trim());
			}
		} finally {
			conn.disconnect();
		}
		return lines;
	}

	@Override
	protected void download() throws IOException
	{
		String base = url;
		List<String> lines = readLines(base);
		// An answer not starting with #EXTM3U is treated as a failed request carrying the last
		// http status.
		if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
			throw new HttpStatusException(httpStatus);
		}
		// A master playlist: follow its first stream.
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith("#EXT-X-STREAM-INF") && i + 1 < lines.size()) {
				// Only the first variant is used; its uri is resolved against the master's url and
				// becomes the base for segment uris.
				base = new URL(new URL(base), lines.get(i + 1)).toString();
				lines = readLines(base);
				break;
			}
		}
		StringBuilder local = new StringBuilder();
		if (!isRunning()) {
			return;
		}
		segments.clear();
		for (String line : lines) {
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith("#")) {
				local.append(line).append('\n');
				continue;
			}
			// Every non-empty line that isn't a tag is taken as a segment uri. Segments are named
			// in order (0.ts, 1.ts, ...), tagged with their index, and have size -1 until their
			// file is on disk.
			CacheSegment seg = storage.newCacheSegment(new URL(new URL(base), line).toString(), segments.size() + ".ts", segments.size(), -1);
			segments.add(seg);
			// The local playlist keeps every tag line and replaces each uri with the segment's
			// absolute path, which is why migrate must rewrite it.
			local.append(new File(dir, seg.getName()).getAbsolutePath()).append('\n');
		}
		long total = 0;
		for (int i = 0; i < segments.size() && isRunning(); i++) {
			CacheSegment seg = segments.get(i);
			File file = new File(dir, seg.getName());
			// A segment already on disk is skipped, which is how an interrupted cache resumes.
			// Downloads go to a .tmp file that is renamed afterwards, and a stop deletes the .tmp
			// file.
			if (!file.isFile()) {
				File part = new File(dir, seg.getName() + ".tmp");
				HttpURLConnection conn = connect(seg.getUrl(), 0);
				FileOutputStream out = new FileOutputStream(part);
				try {
					InputStream in = conn.getInputStream();
					byte[] buf = new byte[16384];
					int n;
					while (isRunning() && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					FileUtils.closeQuietly(out);
					conn.disconnect();
				}
				if (!isRunning()) {
					part.delete();
					return;
				}
				part.renameTo(file);
			}
			seg.setSize(file.length());
			total += file.length();
			setProgress(-1, i + 1, segments.size());
			for (com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner owner : getOwners()) {
				// Percent counts finished segments: after 3 of 8 it is 3 * 100 / 8 = 37 by integer
				// division. total is the sum of the finished segment files' bytes.
				owner.onCacheProgress(this, progressType, total, (i + 1) * 100 / segments.size());
			}
		}
		if (!isRunning()) {
			return;
		}
		byte[] playlist = local.toString().getBytes("UTF-8");
		// The playlist and config are written only after every segment, so a stopped download
		// never looks completed to prepare.
		FileUtils.save(getPlaylistFile(), playlist);
		synchronized (this) {
			contentLength = playlist.length;
			downloadedSize = playlist.length;
		}
		config.size = total;
		config.completed = true;
		config.save(new File(dir, LinearItemState.CONFIG_FILE));
		notifyInfo();
	}

	@Override
	public synchronized int read(byte[] buf, int offset, int length)
	{
		// Before completion, reads give noData's code; after it, reading past the end gives -1.
		if (state != TaskState.State_Completed) {
			return noData();
		}
		int n = (int) Math.min(length, downloadedSize - readPosition);
		if (n <= 0) {
			return -1;
		}
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(getPlaylistFile(), "r");
			in.seek(readPosition);
			n = in.read(buf, offset, n);
		} catch (IOException e) {
			return -2;
		} finally {
			FileUtils.closeQuietly(in);
		}
		readPosition += n;
		return n;
	}

	@Override
	public synchronized long seek(int streamType, long pos, int bufferingMode)
	{
		// A negative position becomes 0; positions past the end are accepted and make read return
		// -1.
		readPosition = Math.max(0, pos);
		return readPosition;
	}

	@Override
	public boolean isUseFileCache()
	{
		return true;
	}

	/** Moves a playlist cache; the local playlist is rewritten to name the segments' new paths. */
	public static void migrate(File srcDir, File dstDir, long delayTime)
	{
		// Passing srcDir's absolute path as replaceFrom makes moveFiles swap it for dstDir's path
		// inside index.m3u8.
		LinearItemState.moveFiles(srcDir, dstDir, srcDir.getAbsolutePath(), delayTime);
	}
}
