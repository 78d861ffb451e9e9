/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.external.novel.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

public final class GetInfoDataRsp extends JceStruct implements Cloneable {
	public HashMap<String, UserBookInfo> userBookInfos = null;

	static HashMap<String, UserBookInfo> cache_userBookInfos;

	public void writeTo(JceOutputStream os) {
		if (userBookInfos != null) {
			os.write(userBookInfos, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_userBookInfos == null) {
			cache_userBookInfos = new HashMap<String, UserBookInfo>();
			cache_userBookInfos.put("", new UserBookInfo());
		}
		userBookInfos = is.read(cache_userBookInfos, 0, false);
	}
}
