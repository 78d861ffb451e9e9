/*
 * Keeps a map from each url to the detector still running for it. createDetector either adds the
 * caller to that detector or makes, registers and starts a new one. The detector removes itself
 * when done, so a later request for the url starts afresh.
 */
package com.tencent.mtt.video.internal.cache.detect;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.mtt.video.internal.engine.VideoTaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** One detector per url at a time; players asking for a url being detected wait on the same one. */
public class VideoTypeDetectorFactory
{
	private static VideoTypeDetectorFactory instance;
	private final Map<String, VideoTypeDetector> running = new HashMap<String, VideoTypeDetector>();

	public static synchronized VideoTypeDetectorFactory getInstance()
	{
		if (instance == null) {
			instance = new VideoTypeDetectorFactory();
		}
		return instance;
	}

	public VideoTypeDetector createDetector(String url, String userAgent, boolean privateBrowsing, String referer, CacheTaskOwner owner)
	{
		VideoTypeDetector detector;
		boolean isNew = false;
		// Lookup, insert and owner add share one lock with remove, so two callers can't both start
		// a detector for a url. An owner added here is in the list the detector copies after
		// removing itself.
		synchronized (running) {
			detector = running.get(url);
			if (detector == null) {
				detector = new VideoTypeDetector(url, userAgent, privateBrowsing, referer);
				running.put(url, detector);
				isNew = true;
			}
			synchronized (detector.owners) {
				detector.owners.add(owner);
			}
		}
		// The detector is started outside the lock, and only by the caller that created it.
		if (isNew) {
			VideoTaskExecutor.getInstance().execute(detector);
		}
		return detector;
	}

	void remove(VideoTypeDetector detector)
	{
		synchronized (running) {
			// The entry is removed only if it is still this detector, so a newer detector for the
			// same url stays registered.
			if (running.get(detector.getUrl()) == detector) {
				running.remove(detector.getUrl());
			}
		}
	}

	/** The cache owners of the players waiting on the detector. */
	public ArrayList<IWonderCacheTaskOwner> getOwners(VideoTypeDetector detector)
	{
		ArrayList<IWonderCacheTaskOwner> list = new ArrayList<IWonderCacheTaskOwner>();
		synchronized (detector.owners) {
			for (CacheTaskOwner owner : detector.owners) {
				list.add(owner.getTaskOwner());
			}
		}
		return list;
	}
}
