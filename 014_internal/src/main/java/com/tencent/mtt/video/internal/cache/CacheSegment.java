package com.tencent.mtt.video.internal.cache;

/** One segment (.ts) of a cached playlist. */
public interface CacheSegment
{
	String getUrl();

	/** The file name of the segment in the task's folder. */
	String getName();

	/** The segment's place in the playlist. */
	long getTag();

	/** The size in bytes, -1 while unknown. */
	long getSize();

	void setSize(long size);
}
