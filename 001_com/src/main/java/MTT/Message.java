/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class Message extends JceStruct implements Cloneable {
	public int type = 0;
	public byte[] data = null;
	public String deviceName = "";
	public int mode = 0;

	public void writeTo(JceOutputStream os) {
		os.write(type, 0);
		if (data != null) {
			os.write(data, 1);
		}
		if (deviceName != null) {
			os.write(deviceName, 2);
		}
		os.write(mode, 3);
	}

	public void readFrom(JceInputStream is) {
		type = is.read(type, 0, false);
		data = is.read(data, 1, false);
		deviceName = is.read(deviceName, 2, false);
		mode = is.read(mode, 3, false);
	}
}
