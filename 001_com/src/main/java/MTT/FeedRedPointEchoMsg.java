/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class FeedRedPointEchoMsg extends JceStruct implements Cloneable {
	public int tabId = 0;
	public String text = "";

	public void writeTo(JceOutputStream os) {
		os.write(tabId, 0);
		if (text != null) {
			os.write(text, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		tabId = is.read(tabId, 0, false);
		text = is.read(text, 1, false);
	}
}
