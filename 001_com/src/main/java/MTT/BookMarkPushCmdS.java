/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class BookMarkPushCmdS extends JceStruct implements Cloneable {
	public int result = 0;
	public int changeFlags = 0;

	public void writeTo(JceOutputStream os) {
		os.write(result, 0);
		os.write(changeFlags, 1);
	}

	public void readFrom(JceInputStream is) {
		result = is.read(result, 0, false);
		changeFlags = is.read(changeFlags, 1, false);
	}
}
