/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Holds one entry of PointDocument's items list as thirteen fields on tags 0 to 12. writeTo always
 * writes the six ints and the boolean but skips any of the six strings that is null, so a null
 * string is sent as an absent tag. readFrom reads every tag as optional, and for an absent tag the
 * field keeps the value it had before the call.
 */
public final class PointDocumentItem extends JceStruct implements Cloneable {
	public String imageUrl = "";
	public int type = 0;
	public String content = "";
	public String url = "";
	public boolean clicked = false;
	public int accountType = 0;
	public int id = 0;
	public int priority = 0;
	public int state = 0;
	public String title = "";
	public String iconUrl = "";
	public int itemType = 0;
	public String text = "";

	public void writeTo(JceOutputStream os) {
		if (imageUrl != null) {
			os.write(imageUrl, 0);
		}
		os.write(type, 1);
		if (content != null) {
			os.write(content, 2);
		}
		if (url != null) {
			os.write(url, 3);
		}
		os.write(clicked, 4);
		os.write(accountType, 5);
		os.write(id, 6);
		os.write(priority, 7);
		os.write(state, 8);
		if (title != null) {
			os.write(title, 9);
		}
		if (iconUrl != null) {
			os.write(iconUrl, 10);
		}
		os.write(itemType, 11);
		if (text != null) {
			os.write(text, 12);
		}
	}

	/**
	 * The reads follow writeTo tag for tag. A new field must be added to both methods under the
	 * next free tag, 13, so that data already written still decodes the same way.
	 */
	public void readFrom(JceInputStream is) {
		imageUrl = is.read(imageUrl, 0, false);
		type = is.read(type, 1, false);
		content = is.read(content, 2, false);
		url = is.read(url, 3, false);
		clicked = is.read(clicked, 4, false);
		accountType = is.read(accountType, 5, false);
		id = is.read(id, 6, false);
		priority = is.read(priority, 7, false);
		state = is.read(state, 8, false);
		title = is.read(title, 9, false);
		iconUrl = is.read(iconUrl, 10, false);
		itemType = is.read(itemType, 11, false);
		text = is.read(text, 12, false);
	}
}
