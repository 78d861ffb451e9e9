package com.tencent.mtt.external.novel.base.plugin;

import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.ReaderPlugin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reader plug-ins the shelf needs for local PDF and EPUB books: it prepares the plug-in of a
 * book and tells its listeners how the plug-in's download goes.
 */
public class ReaderPluginManager implements ReaderPlugin.Listener {
	/** A book waiting for a plug-in. */
	public static class DownloadTask {
		public final String pluginName;
		public final String fileType;
		public final NovelBookInfo bookInfo;

		DownloadTask(String pluginName, String fileType, NovelBookInfo bookInfo) {
			this.pluginName = pluginName;
			this.fileType = fileType;
			this.bookInfo = bookInfo;
		}
	}

	/** Hears the download of a plug-in (id: the result code). */
	public interface DownloadListener {
		void onReaderDownloadStart(int id, DownloadTask task);

		void onReaderDownloadProgress(int id, DownloadTask task);

		void onReaderDownloadFailed(int id, DownloadTask task);

		void onReaderDownloadSuccess(int id, DownloadTask task);
	}

	private static ReaderPluginManager sInstance;
	private final HashMap<String, ReaderPlugin> plugins = new HashMap<String, ReaderPlugin>();
	private final HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private final ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

	public static synchronized ReaderPluginManager getInstance() {
		if (sInstance == null)
			sInstance = new ReaderPluginManager();
		return sInstance;
	}

	public synchronized void addListener(DownloadListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	public synchronized ReaderPlugin getReader(String pluginName) {
		ReaderPlugin plugin = plugins.get(pluginName);
		if (plugin == null) {
			plugin = new ReaderPlugin(pluginName, this);
			plugins.put(pluginName, plugin);
		}
		return plugin;
	}

	/** Notes the book that waits for the plug-in; it opens when the plug-in is ready. */
	public synchronized void prepareReader(String pluginName, String fileType, NovelBookInfo book) {
		tasks.put(pluginName, new DownloadTask(pluginName, fileType, book));
	}

	@Override
	public void onDownloadFinished(ReaderPlugin plugin, boolean success, int errorCode) {
		DownloadTask task;
		ArrayList<DownloadListener> copy;
		synchronized (this) {
			task = tasks.get(plugin.name);
			copy = new ArrayList<DownloadListener>(listeners);
		}
		for (DownloadListener l : copy) {
			if (success)
				l.onReaderDownloadSuccess(0, task);
			else
				l.onReaderDownloadFailed(errorCode, task);
		}
	}
}
