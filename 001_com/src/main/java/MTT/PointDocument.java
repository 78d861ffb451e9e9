/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class PointDocument extends JceStruct implements Cloneable {
	public ArrayList<PointDocumentItem> items = null;

	static ArrayList<PointDocumentItem> cache_items;

	public void writeTo(JceOutputStream os) {
		if (items != null) {
			os.write(items, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_items == null) {
			cache_items = new ArrayList<PointDocumentItem>();
			cache_items.add(new PointDocumentItem());
		}
		items = is.read(cache_items, 0, false);
	}
}
