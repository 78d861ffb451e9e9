/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class PluginInfoNew extends JceStruct implements Cloneable {
	public String packageName = "";
	public String url = "";

	public void writeTo(JceOutputStream os) {
		os.write(packageName, 0);
		if (url != null) {
			os.write(url, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		packageName = is.readString(0, true);
		url = is.readString(1, false);
	}
}
