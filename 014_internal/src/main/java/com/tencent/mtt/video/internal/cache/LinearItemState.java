/*
 * Caches a single-file video on disk and serves reads from that file. prepare runs first and
 * restores downloadedSize, contentLength and the completed state when config.dat names the same
 * url. download passes downloadedSize to connect, treats a 206 answer as a resumed range and
 * appends to the data file. read serves only bytes below downloadedSize. Both sides lock on the
 * task. The static helpers move a cache folder's files to another folder, either at once or later
 * on the executor.
 */
package com.tencent.mtt.video.internal.cache;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoTaskExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The offline cache of a single-file video (cache type 0): the video is downloaded into
 * ".<md5 of url>/video.seg" of the cache folder with a config.dat beside it, so that playing
 * again, or after a restart, reads from disk and downloads only what is missing.
 */
public class LinearItemState extends BaseCacheTask
{
	static final String DATA_FILE = "video.seg";
	static final String CONFIG_FILE = "config.dat";

	private final File dir;
	private final File dataFile;
	private final CacheConfig config = new CacheConfig();
	private RandomAccessFile reader;

	public LinearItemState(CacheTaskManager manager, String url, String title, String videoId)
	{
		super(manager, url, title, videoId);
		dir = new File(manager.getCacheDir(), "." + Md5Utils.getMD5(url));
		dataFile = new File(dir, DATA_FILE);
	}

	@Override
	public void prepare()
	{
		dir.mkdirs();
		// Old data is kept only when the config loads, names exactly this url and the data file
		// exists; otherwise the partial file is deleted and downloading starts from 0.
		if (config.load(new File(dir, CONFIG_FILE)) && url.equals(config.url) && dataFile.isFile()) {
			downloadedSize = dataFile.length();
			contentLength = config.size;
			// The task is completed only when the config says so and the file length equals the
			// stored size, e.g. a 1000-byte file against size 1000; a shorter file stays
			// resumable.
			if (config.completed && downloadedSize == contentLength) {
				state = TaskState.State_Completed;
			}
		} else {
			dataFile.delete();
			downloadedSize = 0;
		}
		config.url = url;
		config.type = 0;
	}

	@Override
	protected void download() throws IOException
	{
		long from = downloadedSize;
		HttpURLConnection conn = connect(url, from);
		RandomAccessFile out = null;
		try {
			// status 1 means the server honoured the range with 206; any other code, even 200,
			// counts as no range support.
			status = conn.getResponseCode() == 206 ? 1 : 0;
			if (status == 0 && from > 0) {
				// The server ignored the range: start the file again.
				from = 0;
				downloadedSize = 0;
			}
			long length = conn.getContentLength();
			// A ranged answer's length covers only the rest, so from is added: resuming at 4000
			// with 6000 bytes left gives 10000. An unknown length stays -1.
			contentLength = length < 0 ? -1 : from + length;
			config.size = contentLength;
			config.save(new File(dir, CONFIG_FILE));
			notifyInfo();
			out = new RandomAccessFile(dataFile, "rw");
			// Truncating to from drops any bytes past it, including the whole file when the range
			// was ignored and from was reset to 0.
			out.setLength(from);
			out.seek(from);
			final RandomAccessFile file = out;
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[16384];
			int n;
			// isRunning is checked again after the blocking read so that bytes arriving after a
			// stop are not written.
			while (isRunning() && (n = in.read(buf)) != -1 && isRunning()) {
				// The write and the size update share the task lock with read, so read never sees
				// downloadedSize ahead of the bytes on disk.
				synchronized (this) {
					file.write(buf, 0, n);
					downloadedSize += n;
				}
				notifyProgress();
			}
			// Only a download that reached the stream's end while still running is marked
			// completed; with no length known, the bytes written become the size.
			if (isRunning()) {
				if (contentLength < 0) {
					contentLength = downloadedSize;
					config.size = contentLength;
				}
				config.completed = true;
				config.save(new File(dir, CONFIG_FILE));
			}
		} finally {
			FileUtils.closeQuietly(out);
			conn.disconnect();
		}
	}

	@Override
	public synchronized int read(byte[] buf, int offset, int length)
	{
		// Reads only what is downloaded: with 5000 bytes on disk and position 4000, a request for
		// 8192 gets at most 1000. When nothing is available, read returns noData's code.
		int n = (int) Math.min(length, downloadedSize - readPosition);
		if (n <= 0) {
			return noData();
		}
		try {
			// The reader is opened on first use and reused across reads until stop closes it.
			if (reader == null) {
				reader = new RandomAccessFile(dataFile, "r");
			}
			reader.seek(readPosition);
			n = reader.read(buf, offset, n);
		} catch (IOException e) {
			return -2;
		}
		if (n > 0) {
			readPosition += n;
		}
		return n;
	}

	@Override
	public synchronized long seek(int streamType, long pos, int bufferingMode)
	{
		// Positions past a known length are refused; with an unknown length any non-negative
		// position is accepted, and reads there give noData until data reaches it.
		if (pos < 0 || (contentLength >= 0 && pos > contentLength)) {
			return -1;
		}
		readPosition = pos;
		return pos;
	}

	@Override
	public void stop()
	{
		// The reader is closed under the task lock, so no read is using it at that moment.
		super.stop();
		synchronized (this) {
			FileUtils.closeQuietly(reader);
			reader = null;
		}
	}

	@Override
	public boolean isUseFileCache()
	{
		return true;
	}

	/** Moves a segment cache to another folder (after delayTime ms, if given). */
	public static void migrate(final File srcDir, final File dstDir, long delayTime)
	{
		moveFiles(srcDir, dstDir, null, delayTime);
	}

	/**
	 * Copies the files of srcDir into dstDir, replacing the text from by to in .m3u8 files (their
	 * segment paths), then deletes srcDir.
	 */
	static void moveFiles(final File srcDir, final File dstDir, final String replaceFrom, final long delayTime)
	{
		// When delayed, the move runs on VideoTaskExecutor after sleeping; otherwise it runs
		// inline on the caller's thread.
		Runnable move = new Runnable() {
			@Override
			public void run()
			{
				if (delayTime > 0) {
					try {
						Thread.sleep(delayTime);
					} catch (InterruptedException e) {
						return;
					}
				}
				File[] files = srcDir.listFiles();
				if (files == null) {
					return;
				}
				dstDir.mkdirs();
				try {
					for (File f : files) {
						File dst = new File(dstDir, f.getName());
						// Only .m3u8 files are rewritten: each occurrence of replaceFrom becomes
						// dstDir's absolute path, so the segment paths point into the new folder.
						// Other files are copied byte for byte.
						if (replaceFrom != null && f.getName().endsWith(".m3u8")) {
							String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
							Files.write(dst.toPath(), text.replace(replaceFrom, dstDir.getAbsolutePath()).getBytes("UTF-8"));
						} else {
							Files.copy(f.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					}
					// The source folder is deleted only after every file is copied; an IOException
					// keeps it, along with any copies already made in dstDir.
					FileUtils.deleteQuietly(srcDir);
				} catch (IOException e) {
					// the source stays where it was
				}
			}
		};
		if (delayTime > 0) {
			VideoTaskExecutor.getInstance().execute(move);
		} else {
			move.run();
		}
	}
}
