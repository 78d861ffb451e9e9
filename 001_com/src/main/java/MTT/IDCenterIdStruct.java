/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class IDCenterIdStruct extends JceStruct implements Cloneable {
	public String id = "";
	public int idType = 0;

	public void writeTo(JceOutputStream os) {
		if (id != null) {
			os.write(id, 0);
		}
		os.write(idType, 1);
	}

	public void readFrom(JceInputStream is) {
		id = is.read(id, 0, false);
		idType = is.read(idType, 1, false);
	}
}
