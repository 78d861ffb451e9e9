/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

public final class ReportInformation extends JceStruct implements Cloneable {
	public IDCenterIdStruct idInfo = null;
	public HashMap<Integer, IDCenterTokenStruct> tokens = null;

	static IDCenterIdStruct cache_idInfo;
	static HashMap<Integer, IDCenterTokenStruct> cache_tokens;

	public void writeTo(JceOutputStream os) {
		if (idInfo != null) {
			os.write(idInfo, 0);
		}
		if (tokens != null) {
			os.write(tokens, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_idInfo == null) {
			cache_idInfo = new IDCenterIdStruct();
		}
		idInfo = (IDCenterIdStruct) is.read(cache_idInfo, 0, false);
		if (cache_tokens == null) {
			cache_tokens = new HashMap<Integer, IDCenterTokenStruct>();
			cache_tokens.put(0, new IDCenterTokenStruct());
		}
		tokens = is.read(cache_tokens, 1, false);
	}
}
