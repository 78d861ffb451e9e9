/*
 * A JCE struct that holds one map from Integer to HomepageFeedsWatchedInfo, written and read under
 * tag 0.
 */
package com.tencent.mtt.browser.homepage.feeds.data;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsWatchedInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The watched info of one tab as a JCE struct (tag 0 the map), for its file <tab>_watchinfo.dat.
 */
public class FeedsWatchedInfoBytesHelper extends JceStruct {
	/**
	 * A prototype map: readMap reads the key and value types from its single entry to know what to
	 * decode. It is built once and shared by every instance.
	 */
	private static HashMap<Integer, HomepageFeedsWatchedInfo> cache_infoMap;

	public Map<Integer, HomepageFeedsWatchedInfo> infoMap = null;

	public FeedsWatchedInfoBytesHelper() {
	}

	public FeedsWatchedInfoBytesHelper(Map<Integer, HomepageFeedsWatchedInfo> info) {
		infoMap = info;
	}

	@Override
	public void writeTo(JceOutputStream os) {
		// A null map writes no tag 0 at all.
		if (infoMap != null)
			os.write(infoMap, 0);
	}

	@Override
	public void readFrom(JceInputStream is) {
		if (cache_infoMap == null) {
			cache_infoMap = new HashMap<Integer, HomepageFeedsWatchedInfo>();
			cache_infoMap.put(0, new HomepageFeedsWatchedInfo());
		}
		// false marks tag 0 as optional.
		infoMap = is.readMap(cache_infoMap, 0, false);
	}
}
