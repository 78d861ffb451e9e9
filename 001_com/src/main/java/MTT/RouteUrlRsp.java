/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class RouteUrlRsp extends JceStruct implements Cloneable {
	public int status = 0;
	public ArrayList<String> ipList = null;
	public ArrayList<String> backupIpList = null;
	public int ttl = 0;
	public int priority = 0;

	static ArrayList<String> cache_ipList;
	static ArrayList<String> cache_backupIpList;

	public void writeTo(JceOutputStream os) {
		os.write(status, 0);
		if (ipList != null) {
			os.write(ipList, 1);
		}
		if (backupIpList != null) {
			os.write(backupIpList, 2);
		}
		os.write(ttl, 3);
		os.write(priority, 4);
	}

	public void readFrom(JceInputStream is) {
		status = is.read(status, 0, false);
		if (cache_ipList == null) {
			cache_ipList = new ArrayList<String>();
			cache_ipList.add("");
		}
		ipList = is.read(cache_ipList, 1, false);
		if (cache_backupIpList == null) {
			cache_backupIpList = new ArrayList<String>();
			cache_backupIpList.add("");
		}
		backupIpList = is.read(cache_backupIpList, 2, false);
		ttl = is.read(ttl, 3, false);
		priority = is.read(priority, 4, false);
	}
}
