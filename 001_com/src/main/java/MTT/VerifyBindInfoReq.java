/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class VerifyBindInfoReq extends JceStruct implements Cloneable {
	public byte[] guid = null;
	public int accountType = 0;
	public String account = "";
	public String bindAccount = "";
	public String imei = "";

	public void writeTo(JceOutputStream os) {
		if (guid != null) {
			os.write(guid, 0);
		}
		os.write(accountType, 1);
		if (account != null) {
			os.write(account, 2);
		}
		if (bindAccount != null) {
			os.write(bindAccount, 3);
		}
		if (imei != null) {
			os.write(imei, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		guid = is.read(guid, 0, false);
		accountType = is.read(accountType, 1, false);
		account = is.read(account, 2, false);
		bindAccount = is.read(bindAccount, 3, false);
		imei = is.read(imei, 4, false);
	}
}
