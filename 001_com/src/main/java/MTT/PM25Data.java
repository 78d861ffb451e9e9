/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class PM25Data extends JceStruct implements Cloneable {
	public int aqi = 0;
	public String quality = "";
	public String description = "";
	public int value = 0;
	public String desc = "";

	public void writeTo(JceOutputStream os) {
		os.write(aqi, 0);
		if (quality != null) {
			os.write(quality, 1);
		}
		if (description != null) {
			os.write(description, 2);
		}
		os.write(value, 3);
		if (desc != null) {
			os.write(desc, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		aqi = is.read(aqi, 0, false);
		quality = is.read(quality, 1, false);
		description = is.read(description, 2, false);
		value = is.read(value, 3, false);
		desc = is.read(desc, 4, false);
	}
}
