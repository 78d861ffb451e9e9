/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class PreferencesRsp extends JceStruct implements Cloneable {
	public ArrayList<PreferencesKeyValue> keyValues = null;
	public int updateTime = 0;
	public String md5 = "";

	static ArrayList<PreferencesKeyValue> cache_keyValues;

	public void writeTo(JceOutputStream os) {
		if (keyValues != null) {
			os.write(keyValues, 0);
		}
		os.write(updateTime, 1);
		if (md5 != null) {
			os.write(md5, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_keyValues == null) {
			cache_keyValues = new ArrayList<PreferencesKeyValue>();
			cache_keyValues.add(new PreferencesKeyValue());
		}
		keyValues = is.read(cache_keyValues, 0, false);
		updateTime = is.read(updateTime, 1, false);
		md5 = is.read(md5, 2, false);
	}
}
