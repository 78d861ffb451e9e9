package com.tencent.mtt.video.internal.cache;

/** Where cache tasks keep their data: free space of a folder, and the segments of a playlist. */
public interface CacheStorage
{
	long getFreeSpace(String path);

	CacheSegment newCacheSegment(String segmentUrl, String tsName, long tag, long size);
}
