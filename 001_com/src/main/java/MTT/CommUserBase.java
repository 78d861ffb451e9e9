/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class CommUserBase extends JceStruct implements Cloneable {
	public byte[] guid = null;

	public void writeTo(JceOutputStream os) {
		if (guid != null) {
			os.write(guid, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		guid = is.read(guid, 0, false);
	}

	public void setGuid(byte[] guid) {
		this.guid = guid;
	}
}
