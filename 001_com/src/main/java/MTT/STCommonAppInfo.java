/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

public final class STCommonAppInfo extends JceStruct implements Cloneable {
	public String business = "";
	public HashMap<String, String> values = null;

	static HashMap<String, String> cache_values;

	public void writeTo(JceOutputStream os) {
		if (business != null) {
			os.write(business, 0);
		}
		if (values != null) {
			os.write(values, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		business = is.read(business, 0, false);
		if (cache_values == null) {
			cache_values = new HashMap<String, String>();
			cache_values.put("", "");
		}
		values = is.read(cache_values, 1, false);
	}
}
