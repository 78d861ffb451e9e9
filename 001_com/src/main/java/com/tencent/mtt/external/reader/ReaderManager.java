package com.tencent.mtt.external.reader;

import java.util.ArrayList;
import java.util.List;

/** Keeps the paths of the files the reader saved in this run (newest last, no repeats). */
public class ReaderManager
{
	private static ReaderManager sInstance;
	private final List<String> savedPaths = new ArrayList<String>();

	public static synchronized ReaderManager getInstance()
	{
		if (sInstance == null)
			sInstance = new ReaderManager();
		return sInstance;
	}

	public synchronized void addPath(String path)
	{
		savedPaths.remove(path);
		savedPaths.add(path);
	}

	public synchronized List<String> getSavedPaths()
	{
		return new ArrayList<String>(savedPaths);
	}

	/** Installs the reader's plug-in files in the background, so a downloaded document opens at once. */
	public void preload()
	{
		new Thread(new Runnable() {
			public void run() {
				ReaderPluginManager.getInstance().installReaderJars();
			}
		}, "reader-preload").start();
	}
}
