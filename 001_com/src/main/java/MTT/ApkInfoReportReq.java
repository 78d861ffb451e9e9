/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ApkInfoReportReq extends JceStruct implements Cloneable {
	public DistReqHeader header = null;
	public String packageName = "";
	public int versionCode = 0;
	public int checkLength = 0;
	public String md5 = "";

	static DistReqHeader cache_header;

	public void writeTo(JceOutputStream os) {
		if (header != null) {
			os.write(header, 0);
		}
		if (packageName != null) {
			os.write(packageName, 1);
		}
		os.write(versionCode, 2);
		os.write(checkLength, 3);
		if (md5 != null) {
			os.write(md5, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_header == null) {
			cache_header = new DistReqHeader();
		}
		header = (DistReqHeader) is.read(cache_header, 0, false);
		packageName = is.read(packageName, 1, false);
		versionCode = is.read(versionCode, 2, false);
		checkLength = is.read(checkLength, 3, false);
		md5 = is.read(md5, 4, false);
	}
}
