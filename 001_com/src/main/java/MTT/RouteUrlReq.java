/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class RouteUrlReq extends JceStruct implements Cloneable {
	public UserBase userBase = null;
	public String routeParam = "";

	static UserBase cache_userBase;

	public void writeTo(JceOutputStream os) {
		if (userBase != null) {
			os.write(userBase, 0);
		}
		if (routeParam != null) {
			os.write(routeParam, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_userBase == null) {
			cache_userBase = new UserBase();
		}
		userBase = (UserBase) is.read(cache_userBase, 0, false);
		routeParam = is.read(routeParam, 1, false);
	}
}
