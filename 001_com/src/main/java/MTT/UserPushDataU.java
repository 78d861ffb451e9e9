/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class UserPushDataU extends JceStruct implements Cloneable {
	public String userId = "";
	public int dataType = 0;
	public int bookmarkPos = 0;

	public void writeTo(JceOutputStream os) {
		if (userId != null) {
			os.write(userId, 0);
		}
		os.write(dataType, 1);
		os.write(bookmarkPos, 2);
	}

	public void readFrom(JceInputStream is) {
		userId = is.read(userId, 0, false);
		dataType = is.read(dataType, 1, false);
		bookmarkPos = is.read(bookmarkPos, 2, false);
	}
}
