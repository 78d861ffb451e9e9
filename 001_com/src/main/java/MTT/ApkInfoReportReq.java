/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ApkInfoReportReq extends JceStruct implements Cloneable {
	public DistReqHeader a = null;
	public String b = "";
	public int c = 0;
	public int d = 0;
	public String e = "";

	static DistReqHeader cache_a;

	public void writeTo(JceOutputStream os) {
		if (a != null) {
			os.write(a, 0);
		}
		if (b != null) {
			os.write(b, 1);
		}
		os.write(c, 2);
		os.write(d, 3);
		if (e != null) {
			os.write(e, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_a == null) {
			cache_a = new DistReqHeader();
		}
		a = (DistReqHeader) is.read(cache_a, 0, false);
		b = is.read(b, 1, false);
		c = is.read(c, 2, false);
		d = is.read(d, 3, false);
		e = is.read(e, 4, false);
	}
}
