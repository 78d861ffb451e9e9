/*
 * Reads and writes a cache folder's config as a Java properties file: load fills the public fields
 * from the file and save writes them back, so a task can pick up what it stored on an earlier run.
 */
package com.tencent.mtt.video.internal.cache;

import com.tencent.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/** config.dat of a cache folder: the video url, the cache type (0 segment, 1 playlist) and its size. */
public class CacheConfig
{
	public String url;
	public int type = -1;
	public long size = -1;
	public boolean completed;

	public boolean load(File file)
	{
		if (file == null || !file.isFile()) {
			return false;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			Properties p = new Properties();
			p.load(in);
			url = p.getProperty("url");
			// Missing keys fall back to -1 or false, but a value that doesn't parse as a number
			// makes load return false through the catch.
			type = Integer.parseInt(p.getProperty("type", "-1"));
			size = Long.parseLong(p.getProperty("size", "-1"));
			completed = Boolean.parseBoolean(p.getProperty("completed", "false"));
			return url != null;
		} catch (Exception e) {
			return false;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	public boolean save(File file)
	{
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Properties p = new Properties();
			// A null url is stored as an empty string, because Properties cannot hold null values.
			p.setProperty("url", url == null ? "" : url);
			p.setProperty("type", Integer.toString(type));
			p.setProperty("size", Long.toString(size));
			p.setProperty("completed", Boolean.toString(completed));
			p.store(out, null);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			FileUtils.closeQuietly(out);
		}
	}
}
