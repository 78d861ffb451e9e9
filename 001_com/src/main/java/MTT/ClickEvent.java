/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ClickEvent extends JceStruct implements Cloneable {
	public int type = 0;

	public void writeTo(JceOutputStream os) {
		os.write(type, 0);
	}

	public void readFrom(JceInputStream is) {
		type = is.read(type, 0, false);
	}
}
