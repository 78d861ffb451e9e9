/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class TipsMsgData extends JceStruct implements Cloneable {
	public byte[] data = null;

	public void writeTo(JceOutputStream os) {
		if (data != null) {
			os.write(data, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		data = is.read(data, 0, false);
	}
}
