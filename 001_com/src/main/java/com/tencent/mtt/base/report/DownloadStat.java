package com.tencent.mtt.base.report;

import com.tencent.mtt.base.stat.StatManager;

import java.util.HashMap;

/** Download statistics. */
public class DownloadStat {
	/** A download task was created (from where, what, into which folder). */
	public static void reportTaskCreated(int source, String fileName, String folder) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", String.valueOf(source));
		params.put("ext", com.tencent.mtt.base.utils.ConfigUtils2.getFileExtension(fileName));
		StatManager.getInstance().statEvent("download_created", params);
	}
}
