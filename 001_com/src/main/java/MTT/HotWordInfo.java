/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HotWordInfo extends JceStruct implements Cloneable {
	public String word = "";
	public String url = "";
	public int type = 0;
	public int priority = 0;
	public int displaySeconds = 0;
	public String summary = "";
	public String iconUrl = "";
	public int startTime = 0;
	public String endTime = "";
	public int status = 0;

	public void writeTo(JceOutputStream os) {
		if (word != null) {
			os.write(word, 0);
		}
		if (url != null) {
			os.write(url, 1);
		}
		os.write(type, 2);
		os.write(priority, 3);
		os.write(displaySeconds, 4);
		if (summary != null) {
			os.write(summary, 5);
		}
		if (iconUrl != null) {
			os.write(iconUrl, 6);
		}
		os.write(startTime, 7);
		if (endTime != null) {
			os.write(endTime, 8);
		}
		os.write(status, 9);
	}

	public void readFrom(JceInputStream is) {
		word = is.read(word, 0, false);
		url = is.read(url, 1, false);
		type = is.read(type, 2, false);
		priority = is.read(priority, 3, false);
		displaySeconds = is.read(displaySeconds, 4, false);
		summary = is.read(summary, 5, false);
		iconUrl = is.read(iconUrl, 6, false);
		startTime = is.read(startTime, 7, false);
		endTime = is.read(endTime, 8, false);
		status = is.read(status, 9, false);
	}
}
