/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.external.novel.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class BookBaseInfo extends JceStruct implements Cloneable {
	public String bookId = "";
	public String title = "";

	public void writeTo(JceOutputStream os) {
		if (bookId != null) {
			os.write(bookId, 0);
		}
		if (title != null) {
			os.write(title, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		bookId = is.read(bookId, 0, false);
		title = is.read(title, 1, false);
	}
}
