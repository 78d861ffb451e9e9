/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class GPGameSimpleInfo extends JceStruct implements Cloneable {
	public String downloadUrl = "";
	public String gameName = "";
	public long fileSize = 0L;
	public String iconUrl = "";
	public String packageName = "";

	public void writeTo(JceOutputStream os) {
		if (downloadUrl != null) {
			os.write(downloadUrl, 0);
		}
		if (gameName != null) {
			os.write(gameName, 1);
		}
		os.write(fileSize, 2);
		if (iconUrl != null) {
			os.write(iconUrl, 3);
		}
		if (packageName != null) {
			os.write(packageName, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		downloadUrl = is.read(downloadUrl, 0, false);
		gameName = is.read(gameName, 1, false);
		fileSize = is.read(fileSize, 2, false);
		iconUrl = is.read(iconUrl, 3, false);
		packageName = is.read(packageName, 4, false);
	}
}
