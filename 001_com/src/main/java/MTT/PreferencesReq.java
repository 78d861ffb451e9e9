/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class PreferencesReq extends JceStruct implements Cloneable {
	public int updateTime = 0;
	public String extInfo = "";
	public String md5 = "";

	public void writeTo(JceOutputStream os) {
		os.write(updateTime, 0);
		if (extInfo != null) {
			os.write(extInfo, 1);
		}
		if (md5 != null) {
			os.write(md5, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		updateTime = is.read(updateTime, 0, false);
		extInfo = is.read(extInfo, 1, false);
		md5 = is.read(md5, 2, false);
	}
}
