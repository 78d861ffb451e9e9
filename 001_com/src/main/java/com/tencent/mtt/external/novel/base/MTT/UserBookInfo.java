/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.external.novel.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class UserBookInfo extends JceStruct implements Cloneable {
	public BookBaseInfo bookBase = null;
	public BookBaseInfo book = null;

	static BookBaseInfo cache_bookBase;
	static BookBaseInfo cache_book;

	public void writeTo(JceOutputStream os) {
		if (bookBase != null) {
			os.write(bookBase, 0);
		}
		if (book != null) {
			os.write(book, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_bookBase == null) {
			cache_bookBase = new BookBaseInfo();
		}
		bookBase = (BookBaseInfo) is.read(cache_bookBase, 0, false);
		if (cache_book == null) {
			cache_book = new BookBaseInfo();
		}
		book = (BookBaseInfo) is.read(cache_book, 1, false);
	}
}
