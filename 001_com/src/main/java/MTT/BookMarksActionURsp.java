/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

public final class BookMarksActionURsp extends JceStruct implements Cloneable {
	public HashMap<Integer, Integer> results = null;

	static HashMap<Integer, Integer> cache_results;

	public void writeTo(JceOutputStream os) {
		if (results != null) {
			os.write(results, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_results == null) {
			cache_results = new HashMap<Integer, Integer>();
			cache_results.put(0, 0);
		}
		results = is.read(cache_results, 0, false);
	}
}
