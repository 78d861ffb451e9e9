/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

public final class SmartBox_VerticalHotWordsRsp extends JceStruct implements Cloneable {
	public HashMap<Integer, SmartBox_VerticalHotWords> hotWords = null;
	public String auth = "";

	static HashMap<Integer, SmartBox_VerticalHotWords> cache_hotWords;

	public void writeTo(JceOutputStream os) {
		if (hotWords != null) {
			os.write(hotWords, 0);
		}
		if (auth != null) {
			os.write(auth, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_hotWords == null) {
			cache_hotWords = new HashMap<Integer, SmartBox_VerticalHotWords>();
			cache_hotWords.put(0, new SmartBox_VerticalHotWords());
		}
		hotWords = is.read(cache_hotWords, 0, false);
		auth = is.read(auth, 1, false);
	}
}
