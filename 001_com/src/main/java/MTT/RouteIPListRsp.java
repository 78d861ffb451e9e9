/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class RouteIPListRsp extends JceStruct implements Cloneable {
	public ArrayList<JoinIPInfo> ipInfoList = null;
	public String areaKey = "";
	public String carrierKey = "";
	public String extraKey = "";
	public String netKey = "";
	public int status = 0;
	public String expireKey = "";

	static ArrayList<JoinIPInfo> cache_ipInfoList;

	public void writeTo(JceOutputStream os) {
		if (ipInfoList != null) {
			os.write(ipInfoList, 0);
		}
		if (areaKey != null) {
			os.write(areaKey, 1);
		}
		if (carrierKey != null) {
			os.write(carrierKey, 2);
		}
		if (extraKey != null) {
			os.write(extraKey, 3);
		}
		if (netKey != null) {
			os.write(netKey, 4);
		}
		os.write(status, 5);
		if (expireKey != null) {
			os.write(expireKey, 6);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_ipInfoList == null) {
			cache_ipInfoList = new ArrayList<JoinIPInfo>();
			cache_ipInfoList.add(new JoinIPInfo());
		}
		ipInfoList = is.read(cache_ipInfoList, 0, false);
		areaKey = is.read(areaKey, 1, false);
		carrierKey = is.read(carrierKey, 2, false);
		extraKey = is.read(extraKey, 3, false);
		netKey = is.read(netKey, 4, false);
		status = is.read(status, 5, false);
		expireKey = is.read(expireKey, 6, false);
	}
}
