/*
 * Serves images from three tiers: decoded bitmaps in the shared ImageCache, encoded bytes in a
 * disk file named by the MD5 of the URL, and a fetch that fills the disk tier. prefetchImage runs
 * on the I/O pool. It checks both tiers and downloads when neither holds the URL. It then decodes
 * from disk into memory through loadBitmap, and deliver completes the data source on the worker
 * thread before posting the listener call to the main thread. Writing new bytes drops the memory
 * copy, so the next read decodes the new image.
 */
package com.tencent.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.Requester;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.common.imagecache.imagepipeline.datasource.ImageDataSource;
import com.tencent.common.imagecache.imagepipeline.listener.RequestListener;
import com.tencent.common.imagecache.imagepipeline.result.ImageResult;
import com.tencent.common.imagecache.references.CloseableReference;
import com.tencent.common.imagecache.references.ResourceReleaser;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.AppContext;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Future;

/**
 * The image cache: decoded bitmaps in memory (ImageCache), encoded bytes on disk in the app's
 * cache folder under the MD5 of the URL, and fetching of missing images over HTTP through the
 * app's requester. Listeners are called on the main thread.
 */
public class ImageCacheManager {

	/** Makes bitmaps for the decoders. */
	public static class PlatformBitmapFactory {
		public CloseableReference<Bitmap> createBitmap(short width, short height, Bitmap.Config config) {
			// The releaser recycles the bitmap, so the bitmap must not be drawn after the
			// reference releases it.
			return CloseableReference.of(Bitmap.createBitmap(width, height, config), new ResourceReleaser<Bitmap>() {
				@Override
				public void release(Bitmap bitmap) {
					bitmap.recycle();
				}
			});
		}
	}

	public static class PoolFactory {
		public final PlatformBitmapFactory bitmapFactory = new PlatformBitmapFactory();
	}

	public static class Config {
		private final PoolFactory mPoolFactory = new PoolFactory();

		public PoolFactory getPoolFactory() {
			return mPoolFactory;
		}
	}

	private static ImageCacheManager sInstance;

	private final Config mConfig = new Config();
	private final ImageCache mMemory = ImageCache.getInstance();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageCacheManager getInstance() {
		if (sInstance == null) {
			sInstance = new ImageCacheManager();
		}
		return sInstance;
	}

	public Config getConfig() {
		return mConfig;
	}

	/**
	 * Returns null without an app context or URL, or when createDir gives null; a given URL always
	 * maps to the same file name.
	 */
	private File diskFile(String url) {
		Context context = AppContext.getContext();
		if (context == null || url == null) {
			return null;
		}
		File dir = FileUtils.createDir(context.getCacheDir(), "image_cache");
		return dir == null ? null : new File(dir, Md5Utils.getMD5(url));
	}

	public boolean contains(String url) {
		if (mMemory.get(url) != null) {
			return true;
		}
		File f = diskFile(url);
		return f != null && f.isFile();
	}

	/** Stores the image bytes on disk; the bitmap is decoded when first asked for. */
	public void put(String url, byte[] data) {
		File f = diskFile(url);
		if (f != null && data != null) {
			FileUtils.save(f, data);
			// The old bitmap is dropped so that the next loadBitmap decodes the new bytes instead
			// of serving the earlier image.
			mMemory.remove(url);
		}
	}

	public void putImageData(String url, byte[] data) {
		put(url, data);
	}

	/** Keeps the bitmap in memory and its PNG bytes on disk. */
	public void putBitmap(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		// Memory is filled before the disk write, so readers get the bitmap even if saving to disk
		// fails.
		mMemory.put(url, bitmap);
		File f = diskFile(url);
		if (f != null) {
			FileUtils.saveImage(f, bitmap);
		}
	}

	/** The image from memory only. */
	public DecodedImage getCachedImage(String url) {
		Bitmap b = mMemory.get(url);
		return b == null ? null : new DecodedImage(b);
	}

	/** The image from memory, else decoded from disk (and then kept in memory). */
	public DecodedImage getDecodedImage(String url) {
		Bitmap b = loadBitmap(url);
		return b == null ? null : new DecodedImage(b);
	}

	/** The image decoded from disk so that it is at least about width x height. */
	public CachedImage get(String url, int width, int height) {
		File f = diskFile(url);
		if (f == null || !f.isFile()) {
			// Without a disk file, only the memory bitmap is left, and it is returned at its own
			// size whatever size was asked for.
			Bitmap b = mMemory.get(url);
			return b == null ? null : new CachedImage(b);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		int sample = 1;
		// Doubles the sample size while halving once more still leaves both sides at least the
		// asked size. For example, a 1000x800 file asked for at 200x200 goes from 1 to 2 (500x400)
		// to 4 (250x200), then stops because 1000/8 is 125; it decodes at about 250x200. A width
		// or height of 0 or less keeps sample 1, the full size.
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// Fresh options are made because the bounds pass left inJustDecodeBounds set, which would
		// make the real decode return no bitmap.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		// This bitmap is not put into memory, so each call decodes the file again at the asked
		// size.
		Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		return b == null ? null : new CachedImage(b);
	}

	private Bitmap loadBitmap(String url) {
		Bitmap b = mMemory.get(url);
		if (b == null) {
			File f = diskFile(url);
			if (f != null && f.isFile()) {
				ByteBuffer data = FileUtils.read(f);
				if (data != null) {
					// Only the bytes before the buffer's position are decoded, so spare capacity
					// in the buffer adds no trailing bytes.
					b = BitmapUtils.getBitmaptemp(java.util.Arrays.copyOf(data.array(), data.position()));
				}
				// A failed decode leaves nothing in memory, so the next call tries the disk again.
				if (b != null) {
					mMemory.put(url, b);
				}
			}
		}
		return b;
	}

	/** Loads the image from the cache or the network and tells the listener on the main thread. */
	public void fetch(String url, RequestListener listener) {
		prefetchImage(url, listener);
	}

	/**
	 * Starts loading the image into the cache. The returned source finishes when the image is
	 * cached (or failed); its handle cancels the load.
	 */
	public DataSource<Void> prefetchImage(final String url, final RequestListener listener) {
		if (url == null) {
			return null;
		}
		final ImageDataSource source = new ImageDataSource(url);
		// The task runs on the I/O pool; its Future is kept only so that the request handle can
		// cancel it.
		final Future<?> future = ((java.util.concurrent.ExecutorService) BrowserExecutorSupplier.forIoTasks()).submit(new Runnable() {
			@Override
			public void run() {
				// Checked before any download, so fromCache tells the listener whether memory or
				// disk already held the image when the task began.
				boolean cached = contains(url);
				Bitmap bitmap = null;
				Throwable failure = null;
				try {
					if (!cached) {
						download(url);
					}
					// The bitmap is read back through loadBitmap even after a download, so it is
					// decoded from the saved file and kept in memory; a download that saved
					// nothing ends here with the "no image" failure.
					bitmap = loadBitmap(url);
					if (bitmap == null) {
						failure = new IOException("no image at " + url);
					}
				} catch (Exception e) {
					failure = e;
				}
				deliver(source, listener, url, bitmap, cached, failure);
			}
		});
		source.setRequestHandle(new ImageDataSource.RequestHandle() {
			@Override
			public void cancel() {
				// Passing true interrupts the worker if it is running; a task cancelled before it
				// starts never runs, so it never calls deliver.
				future.cancel(true);
			}
		});
		return source;
	}

	private void deliver(final ImageDataSource source, final RequestListener listener, final String url, final Bitmap bitmap,
			final boolean fromCache, final Throwable failure) {
		if (failure == null) {
			// The source carries no value, so completing it with null only marks success; the
			// bitmap reaches the listener, not the source.
			source.setResult(null);
		} else {
			source.setFailure(failure);
		}
		// With a null listener, the source is still completed above.
		if (listener == null) {
			return;
		}
		// Posting keeps listener calls on the main thread, and they run after the source is
		// already complete.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					listener.onImageLoaded(new ImageResult(Uri.parse(url), bitmap), url, fromCache);
				} else {
					listener.onImageFailed(url, failure);
				}
			}
		});
	}

	private void download(String url) throws Exception {
		// Local paths are read from disk instead of over HTTP; an unreadable file saves nothing,
		// and the caller then reports "no image".
		if (url.startsWith("file://") || url.startsWith("/")) {
			ByteBuffer data = FileUtils.read(new File(Uri.parse(url).getPath()));
			if (data != null) {
				put(url, java.util.Arrays.copyOf(data.array(), data.position()));
			}
			return;
		}
		// TYPE_HTTP_URL_CONNECTION selects the plain requester, which sends the request's own
		// headers; null means the app has not plugged in its requesters yet.
		Requester requester = RequesterFactory.getRequester(RequesterFactory.TYPE_HTTP_URL_CONNECTION);
		if (requester == null) {
			throw new IOException("no requester");
		}
		try {
			MttRequestBase request = RequesterFactory.getMttRequestBase();
			request.setUrl(url);
			MttResponse response = requester.execute(request);
			// Only status 200 is stored; any other code, such as 404 or 304, fails the load with
			// that status in the message.
			if (response.getStatusCode() != 200 || response.getInputStream() == null) {
				throw new IOException("HTTP " + response.getStatusCode() + " for " + url);
			}
			// The body is read in full before the finally block closes the requester, which
			// disconnects the connection.
			ByteBuffer data = FileUtils.toByteArray(response.getInputStream());
			put(url, java.util.Arrays.copyOf(data.array(), data.position()));
		} finally {
			requester.close();
		}
	}

	public void clearMemoryCache() {
		mMemory.clearMemory();
	}

	/** Empties memory and the disk cache. */
	public void clearCache() {
		clearMemoryCache();
		Context context = AppContext.getContext();
		if (context != null) {
			// This is the same cache-dir folder that diskFile writes to, so every file put by this
			// class lies inside it.
			FileUtils.cleanDirectory(new File(context.getCacheDir(), "image_cache"));
		}
	}
}
