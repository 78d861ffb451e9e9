/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SplashReq extends JceStruct implements Cloneable {
	public String clientInfo = "";
	public String configKey = "";
	public String configVersion = "";
	public int requestType = 0;
	public int screenWidth = 0;
	public int screenHeight = 0;

	public void writeTo(JceOutputStream os) {
		if (clientInfo != null) {
			os.write(clientInfo, 0);
		}
		if (configKey != null) {
			os.write(configKey, 1);
		}
		if (configVersion != null) {
			os.write(configVersion, 2);
		}
		os.write(requestType, 3);
		os.write(screenWidth, 4);
		os.write(screenHeight, 5);
	}

	public void readFrom(JceInputStream is) {
		clientInfo = is.read(clientInfo, 0, false);
		configKey = is.read(configKey, 1, false);
		configVersion = is.read(configVersion, 2, false);
		requestType = is.read(requestType, 3, false);
		screenWidth = is.read(screenWidth, 4, false);
		screenHeight = is.read(screenHeight, 5, false);
	}
}
