/*
 * Holds one playlist segment; every field is fixed at construction except the size, which is set
 * once the segment's file is on disk.
 */
package com.tencent.mtt.video.internal.cache;

class CacheSegmentImpl implements CacheSegment
{
	private final String url;
	private final String name;
	private final long tag;
	private long size;

	CacheSegmentImpl(String url, String name, long tag, long size)
	{
		this.url = url;
		this.name = name;
		this.tag = tag;
		this.size = size;
	}

	@Override
	public String getUrl()
	{
		return url;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public long getTag()
	{
		return tag;
	}

	@Override
	public long getSize()
	{
		return size;
	}

	@Override
	public void setSize(long size)
	{
		this.size = size;
	}
}
