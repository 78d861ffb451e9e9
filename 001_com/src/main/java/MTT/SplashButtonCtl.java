/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SplashButtonCtl extends JceStruct implements Cloneable {
	public int show = 0;
	public int style = 0;
	public long color = 0L;

	public void writeTo(JceOutputStream os) {
		os.write(show, 0);
		os.write(style, 1);
		os.write(color, 2);
	}

	public void readFrom(JceInputStream is) {
		show = is.read(show, 0, false);
		style = is.read(style, 1, false);
		color = is.read(color, 2, false);
	}
}
