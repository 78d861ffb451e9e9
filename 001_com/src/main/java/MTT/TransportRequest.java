/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Tags 0 to 7: mode and appId are always written; the message, the user info, the three strings
 * and the guid list are written only when non-null.
 */
public final class TransportRequest extends JceStruct implements Cloneable {
	public Message message = null;
	public CommUserBase userInfo = null;
	public int mode = 0;
	public String sid = "";
	public String a2 = "";
	public int appId = 0;
	public String qq = "";
	public ArrayList<BinaryGuid> guids = null;

	/**
	 * The three static caches are lazily built templates shared across instances: the struct ones
	 * name the types for tags 0 and 1, and the list holds one BinaryGuid so the codec knows the
	 * element type of tag 7.
	 */
	static Message cache_message;
	static CommUserBase cache_userInfo;
	static ArrayList<BinaryGuid> cache_guids;

	public void writeTo(JceOutputStream os) {
		if (message != null) {
			os.write(message, 0);
		}
		if (userInfo != null) {
			os.write(userInfo, 1);
		}
		os.write(mode, 2);
		if (sid != null) {
			os.write(sid, 3);
		}
		if (a2 != null) {
			os.write(a2, 4);
		}
		os.write(appId, 5);
		if (qq != null) {
			os.write(qq, 6);
		}
		if (guids != null) {
			os.write(guids, 7);
		}
	}

	/**
	 * Each cache is created just before the read that uses it, so the first readFrom call builds
	 * them and later calls reuse them.
	 */
	public void readFrom(JceInputStream is) {
		if (cache_message == null) {
			cache_message = new Message();
		}
		message = (Message) is.read(cache_message, 0, false);
		if (cache_userInfo == null) {
			cache_userInfo = new CommUserBase();
		}
		userInfo = (CommUserBase) is.read(cache_userInfo, 1, false);
		mode = is.read(mode, 2, false);
		sid = is.read(sid, 3, false);
		a2 = is.read(a2, 4, false);
		appId = is.read(appId, 5, false);
		qq = is.read(qq, 6, false);
		if (cache_guids == null) {
			cache_guids = new ArrayList<BinaryGuid>();
			cache_guids.add(new BinaryGuid());
		}
		guids = is.read(cache_guids, 7, false);
	}
}
