/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;
import java.util.Map;

public final class BookMarksUReq extends JceStruct implements Cloneable {
	public BMUserKey userKey = null;
	public Map<Integer, String> md5s = null;
	public boolean needMd5 = false;
	public int triggerType = 0;

	static BMUserKey cache_userKey;
	static HashMap<Integer, String> cache_md5s;

	public void writeTo(JceOutputStream os) {
		if (userKey != null) {
			os.write(userKey, 0);
		}
		if (md5s != null) {
			os.write(md5s, 1);
		}
		os.write(needMd5, 2);
		os.write(triggerType, 3);
	}

	public void readFrom(JceInputStream is) {
		if (cache_userKey == null) {
			cache_userKey = new BMUserKey();
		}
		userKey = (BMUserKey) is.read(cache_userKey, 0, false);
		if (cache_md5s == null) {
			cache_md5s = new HashMap<Integer, String>();
			cache_md5s.put(0, "");
		}
		md5s = is.read(cache_md5s, 1, false);
		needMd5 = is.read(needMd5, 2, false);
		triggerType = is.read(triggerType, 3, false);
	}
}
