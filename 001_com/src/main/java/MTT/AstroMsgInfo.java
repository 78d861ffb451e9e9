/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class AstroMsgInfo extends JceStruct implements Cloneable {
	public int astroId = 0;
	public String star = "";
	public String url = "";

	public void writeTo(JceOutputStream os) {
		os.write(astroId, 0);
		if (star != null) {
			os.write(star, 1);
		}
		if (url != null) {
			os.write(url, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		astroId = is.read(astroId, 0, false);
		star = is.read(star, 1, false);
		url = is.read(url, 2, false);
	}
}
