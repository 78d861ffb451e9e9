/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;
import java.util.HashMap;

public final class BookMarksURsp extends JceStruct implements Cloneable {
	public HashMap<Integer, String> md5s = null;
	public HashMap<Integer, ArrayList<BookMarkU>> bookmarks = null;

	static HashMap<Integer, String> cache_md5s;
	static HashMap<Integer, ArrayList<BookMarkU>> cache_bookmarks;

	public void writeTo(JceOutputStream os) {
		if (md5s != null) {
			os.write(md5s, 0);
		}
		if (bookmarks != null) {
			os.write(bookmarks, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_md5s == null) {
			cache_md5s = new HashMap<Integer, String>();
			cache_md5s.put(0, "");
		}
		md5s = is.read(cache_md5s, 0, false);
		if (cache_bookmarks == null) {
			cache_bookmarks = new HashMap<Integer, ArrayList<BookMarkU>>();
			ArrayList<BookMarkU> p1 = new ArrayList<BookMarkU>();
			p1.add(new BookMarkU());
			cache_bookmarks.put(0, p1);
		}
		bookmarks = is.read(cache_bookmarks, 1, false);
	}
}
