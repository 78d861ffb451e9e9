/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class IDCenterTokenStruct extends JceStruct implements Cloneable {
	public String token = "";
	public String appId = "";

	public void writeTo(JceOutputStream os) {
		if (token != null) {
			os.write(token, 0);
		}
		if (appId != null) {
			os.write(appId, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		token = is.read(token, 0, false);
		appId = is.read(appId, 1, false);
	}
}
