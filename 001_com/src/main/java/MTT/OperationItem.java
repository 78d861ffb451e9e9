/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class OperationItem extends JceStruct implements Cloneable {
	public String imageUrl = "";

	public void writeTo(JceOutputStream os) {
		if (imageUrl != null) {
			os.write(imageUrl, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		imageUrl = is.read(imageUrl, 0, false);
	}
}
