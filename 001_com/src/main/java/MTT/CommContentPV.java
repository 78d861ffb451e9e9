/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

public final class CommContentPV extends JceStruct implements Cloneable {
	public String business = "";
	public String channel = "";
	public String productId = "";
	public String productStatus = "";
	public String productPos = "";
	public String productAction = "";

	public void writeTo(JceOutputStream os) {
		if (business != null) {
			os.write(business, 0);
		}
		if (channel != null) {
			os.write(channel, 1);
		}
		if (productId != null) {
			os.write(productId, 2);
		}
		if (productStatus != null) {
			os.write(productStatus, 3);
		}
		if (productPos != null) {
			os.write(productPos, 4);
		}
		if (productAction != null) {
			os.write(productAction, 5);
		}
	}

	public void readFrom(JceInputStream is) {
		business = is.read(business, 0, false);
		channel = is.read(channel, 1, false);
		productId = is.read(productId, 2, false);
		productStatus = is.read(productStatus, 3, false);
		productPos = is.read(productPos, 4, false);
		productAction = is.read(productAction, 5, false);
	}

	/**
	 * The common app info that a stat report carries for this content PV: the business with its
	 * channel and product values under their field names, leaving out null ones. Null when the
	 * PV names no business, so that the report skips it.
	 */
	public STCommonAppInfo toAppInfo() {
		if (business == null || business.length() == 0) {
			return null;
		}
		STCommonAppInfo info = new STCommonAppInfo();
		info.business = business;
		info.values = new HashMap<String, String>();
		String[] names = {"channel", "productId", "productStatus", "productPos", "productAction"};
		String[] values = {channel, productId, productStatus, productPos, productAction};
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				info.values.put(names[i], values[i]);
			}
		}
		return info;
	}
}
