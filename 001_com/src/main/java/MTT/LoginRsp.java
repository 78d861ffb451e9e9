/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class LoginRsp extends JceStruct implements Cloneable {
	public byte[] ownerInfo = null;
	public int loginFlag = 0;
	public String loginToken = "";

	public void writeTo(JceOutputStream os) {
		if (ownerInfo != null) {
			os.write(ownerInfo, 0);
		}
		os.write(loginFlag, 1);
		if (loginToken != null) {
			os.write(loginToken, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		ownerInfo = is.read(ownerInfo, 0, false);
		loginFlag = is.read(loginFlag, 1, false);
		loginToken = is.read(loginToken, 2, false);
	}
}
