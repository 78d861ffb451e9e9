/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class RouteIPListReq extends JceStruct implements Cloneable {
	public UserBase userBase = null;
	public ArrayList<Integer> typeList = null;
	public int networkType = 0;
	public String networkName = "";
	public String networkCode = "";
	public String carrier = "";

	static UserBase cache_userBase;
	static ArrayList<Integer> cache_typeList;

	public void writeTo(JceOutputStream os) {
		if (userBase != null) {
			os.write(userBase, 0);
		}
		if (typeList != null) {
			os.write(typeList, 1);
		}
		os.write(networkType, 2);
		if (networkName != null) {
			os.write(networkName, 3);
		}
		if (networkCode != null) {
			os.write(networkCode, 4);
		}
		if (carrier != null) {
			os.write(carrier, 5);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_userBase == null) {
			cache_userBase = new UserBase();
		}
		userBase = (UserBase) is.read(cache_userBase, 0, false);
		if (cache_typeList == null) {
			cache_typeList = new ArrayList<Integer>();
			cache_typeList.add(0);
		}
		typeList = is.read(cache_typeList, 1, false);
		networkType = is.read(networkType, 2, false);
		networkName = is.read(networkName, 3, false);
		networkCode = is.read(networkCode, 4, false);
		carrier = is.read(carrier, 5, false);
	}
}
