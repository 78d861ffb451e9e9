/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class TipsMsg extends JceStruct implements Cloneable {
	public String title = "";
	public byte type = (byte) 0;
	public String url = "";
	public String content = "";
	public String i = "";
	public String c = "";
	public int b = 0;
	public String d = "";
	public String buttonText = "";
	public TipsMsgData j = null;

	static TipsMsgData cache_j;

	public void writeTo(JceOutputStream os) {
		if (title != null) {
			os.write(title, 0);
		}
		os.write(type, 1);
		if (url != null) {
			os.write(url, 2);
		}
		if (content != null) {
			os.write(content, 3);
		}
		if (i != null) {
			os.write(i, 4);
		}
		if (c != null) {
			os.write(c, 5);
		}
		os.write(b, 6);
		if (d != null) {
			os.write(d, 7);
		}
		if (buttonText != null) {
			os.write(buttonText, 8);
		}
		if (j != null) {
			os.write(j, 9);
		}
	}

	public void readFrom(JceInputStream is) {
		title = is.read(title, 0, false);
		type = is.read(type, 1, false);
		url = is.read(url, 2, false);
		content = is.read(content, 3, false);
		i = is.read(i, 4, false);
		c = is.read(c, 5, false);
		b = is.read(b, 6, false);
		d = is.read(d, 7, false);
		buttonText = is.read(buttonText, 8, false);
		if (cache_j == null) {
			cache_j = new TipsMsgData();
		}
		j = (TipsMsgData) is.read(cache_j, 9, false);
	}
}
