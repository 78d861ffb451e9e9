/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class QBIdResponse extends JceStruct implements Cloneable {
	public IDCenterResponseHeader header = null;
	public IDCenterQBIdStruct qbIdInfo = null;

	static IDCenterResponseHeader cache_header;
	static IDCenterQBIdStruct cache_qbIdInfo;

	public void writeTo(JceOutputStream os) {
		if (header != null) {
			os.write(header, 0);
		}
		if (qbIdInfo != null) {
			os.write(qbIdInfo, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_header == null) {
			cache_header = new IDCenterResponseHeader();
		}
		header = (IDCenterResponseHeader) is.read(cache_header, 0, false);
		if (cache_qbIdInfo == null) {
			cache_qbIdInfo = new IDCenterQBIdStruct();
		}
		qbIdInfo = (IDCenterQBIdStruct) is.read(cache_qbIdInfo, 1, false);
	}
}
