/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class BookMarksActionUReq extends JceStruct implements Cloneable {
	public BMUserKey userKey = null;
	public ArrayList<BMActionU> actions = null;

	static BMUserKey cache_userKey;
	static ArrayList<BMActionU> cache_actions;

	public void writeTo(JceOutputStream os) {
		if (userKey != null) {
			os.write(userKey, 0);
		}
		if (actions != null) {
			os.write(actions, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_userKey == null) {
			cache_userKey = new BMUserKey();
		}
		userKey = (BMUserKey) is.read(cache_userKey, 0, false);
		if (cache_actions == null) {
			cache_actions = new ArrayList<BMActionU>();
			cache_actions.add(new BMActionU());
		}
		actions = is.read(cache_actions, 1, false);
	}
}
