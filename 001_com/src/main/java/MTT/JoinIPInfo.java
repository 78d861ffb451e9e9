/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class JoinIPInfo extends JceStruct implements Cloneable {
	public int type = 0;
	public ArrayList<String> ipList = null;
	public int ttl = 0;

	static ArrayList<String> cache_ipList;

	public void writeTo(JceOutputStream os) {
		os.write(type, 0);
		if (ipList != null) {
			os.write(ipList, 1);
		}
		os.write(ttl, 2);
	}

	public void readFrom(JceInputStream is) {
		type = is.read(type, 0, false);
		if (cache_ipList == null) {
			cache_ipList = new ArrayList<String>();
			cache_ipList.add("");
		}
		ipList = is.read(cache_ipList, 1, false);
		ttl = is.read(ttl, 2, false);
	}
}
