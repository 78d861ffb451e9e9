/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class FileInfo extends JceStruct implements Cloneable {
	public String url = "";
	public String fileName = "";
	public long fileSize = 0L;

	public void writeTo(JceOutputStream os) {
		if (url != null) {
			os.write(url, 0);
		}
		if (fileName != null) {
			os.write(fileName, 1);
		}
		os.write(fileSize, 2);
	}

	public void readFrom(JceInputStream is) {
		url = is.read(url, 0, false);
		fileName = is.read(fileName, 1, false);
		fileSize = is.read(fileSize, 2, false);
	}
}
