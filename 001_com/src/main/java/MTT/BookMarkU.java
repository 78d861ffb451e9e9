/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class BookMarkU extends JceStruct implements Cloneable {
	public int id = 0;
	public String name = "";
	public String url = "";
	public byte[] icon = null;
	public int order = 0;
	public int type = 0;

	public void writeTo(JceOutputStream os) {
		os.write(id, 0);
		if (name != null) {
			os.write(name, 1);
		}
		if (url != null) {
			os.write(url, 2);
		}
		if (icon != null) {
			os.write(icon, 3);
		}
		os.write(order, 4);
		os.write(type, 5);
	}

	public void readFrom(JceInputStream is) {
		id = is.read(id, 0, false);
		name = is.read(name, 1, false);
		url = is.read(url, 2, false);
		icon = is.read(icon, 3, false);
		order = is.read(order, 4, false);
		type = is.read(type, 5, false);
	}
}
