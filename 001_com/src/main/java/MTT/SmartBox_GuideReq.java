/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_GuideReq extends JceStruct implements Cloneable {
	public String qua = "";
	public String userAgent = "";
	public String clientId = "";
	public String keyword = "";
	public byte[] interceptOperates = null;

	public void writeTo(JceOutputStream os) {
		if (qua != null) {
			os.write(qua, 0);
		}
		if (userAgent != null) {
			os.write(userAgent, 1);
		}
		if (clientId != null) {
			os.write(clientId, 2);
		}
		if (keyword != null) {
			os.write(keyword, 3);
		}
		if (interceptOperates != null) {
			os.write(interceptOperates, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		qua = is.read(qua, 0, false);
		userAgent = is.read(userAgent, 1, false);
		clientId = is.read(clientId, 2, false);
		keyword = is.read(keyword, 3, false);
		interceptOperates = is.read(interceptOperates, 4, false);
	}
}
