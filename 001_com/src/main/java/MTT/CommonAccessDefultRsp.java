/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class CommonAccessDefultRsp extends JceStruct implements Cloneable {
	public int version = 0;
	public ArrayList<CommonAccessLinkInfo> linkInfos = null;

	static ArrayList<CommonAccessLinkInfo> cache_linkInfos;

	public void writeTo(JceOutputStream os) {
		os.write(version, 0);
		if (linkInfos != null) {
			os.write(linkInfos, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		version = is.read(version, 0, false);
		if (cache_linkInfos == null) {
			cache_linkInfos = new ArrayList<CommonAccessLinkInfo>();
			cache_linkInfos.add(new CommonAccessLinkInfo());
		}
		linkInfos = is.read(cache_linkInfos, 1, false);
	}
}
