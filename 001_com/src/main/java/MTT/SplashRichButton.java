/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SplashRichButton extends JceStruct implements Cloneable {
	public SplashButtonCtl buttonCtl = null;
	public String url = "";
	public String title = "";
	public String content = "";

	static SplashButtonCtl cache_buttonCtl;

	public void writeTo(JceOutputStream os) {
		if (buttonCtl != null) {
			os.write(buttonCtl, 0);
		}
		if (url != null) {
			os.write(url, 1);
		}
		if (title != null) {
			os.write(title, 2);
		}
		if (content != null) {
			os.write(content, 3);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_buttonCtl == null) {
			cache_buttonCtl = new SplashButtonCtl();
		}
		buttonCtl = (SplashButtonCtl) is.read(cache_buttonCtl, 0, false);
		url = is.read(url, 1, false);
		title = is.read(title, 2, false);
		content = is.read(content, 3, false);
	}
}
