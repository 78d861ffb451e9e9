/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class BMActionU extends JceStruct implements Cloneable {
	public BookMarkU bookmark = null;
	public BookMarkU oldBookmark = null;
	public int actionType = 0;

	static BookMarkU cache_bookmark;
	static BookMarkU cache_oldBookmark;

	public void writeTo(JceOutputStream os) {
		if (bookmark != null) {
			os.write(bookmark, 0);
		}
		if (oldBookmark != null) {
			os.write(oldBookmark, 1);
		}
		os.write(actionType, 2);
	}

	public void readFrom(JceInputStream is) {
		if (cache_bookmark == null) {
			cache_bookmark = new BookMarkU();
		}
		bookmark = (BookMarkU) is.read(cache_bookmark, 0, false);
		if (cache_oldBookmark == null) {
			cache_oldBookmark = new BookMarkU();
		}
		oldBookmark = (BookMarkU) is.read(cache_oldBookmark, 1, false);
		actionType = is.read(actionType, 2, false);
	}
}
