/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class UserCenterReq extends JceStruct implements Cloneable {
	public UserBase user = null;

	static UserBase cache_user;

	public void writeTo(JceOutputStream os) {
		if (user != null) {
			os.write(user, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_user == null) {
			cache_user = new UserBase();
		}
		user = (UserBase) is.read(cache_user, 0, false);
	}
}
