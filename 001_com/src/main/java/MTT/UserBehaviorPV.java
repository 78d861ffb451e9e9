/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UserBehaviorPV extends JceStruct implements Cloneable {
	public String module = "";
	public int pvType = 0;
	public int modifier = 0;
	public boolean isClick = false;

	public void writeTo(JceOutputStream os) {
		if (module != null) {
			os.write(module, 0);
		}
		os.write(pvType, 1);
		os.write(modifier, 2);
		os.write(isClick, 3);
	}

	public void readFrom(JceInputStream is) {
		module = is.read(module, 0, false);
		pvType = is.read(pvType, 1, false);
		modifier = is.read(modifier, 2, false);
		isClick = is.read(isClick, 3, false);
	}

	/** Behaviour key reported once the web core has loaded. */
	public static final String X5_CORE_LOADED = "X5_CORE_LOADED";

	/** The key of this entry in the report's "key=value&..." behaviour string: its module. */
	public String getKey() {
		return module;
	}

	/** The value of this entry in the behaviour string: its modifier. */
	public String getValue() {
		return String.valueOf(modifier);
	}

	/**
	 * Makes the joined "key=value&..." string safe to carry as one value: URL-encoded as UTF-8,
	 * so "a=1&b=2" becomes "a%3D1%26b%3D2". A null string encodes as "".
	 */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
