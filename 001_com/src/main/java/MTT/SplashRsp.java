/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Fields go out under tags 0 to 7; the three ints are always written, while a null string, byte
 * array or list is skipped, so its tag is absent from the stream.
 */
public final class SplashRsp extends JceStruct implements Cloneable {
	public int splashId = 0;
	public String configKey = "";
	public String configVersion = "";
	public int resourceType = 0;
	public String resourceUrl = "";
	public byte[] imageData = null;
	public ArrayList<SplashButton> buttons = null;
	public int maxShowTimes = 0;

	/**
	 * Shared by every instance and built once, on the first read: its single SplashButton is the
	 * element template the codec uses to decode the buttons at tag 6, not data of its own.
	 */
	static ArrayList<SplashButton> cache_buttons;

	public void writeTo(JceOutputStream os) {
		os.write(splashId, 0);
		if (configKey != null) {
			os.write(configKey, 1);
		}
		if (configVersion != null) {
			os.write(configVersion, 2);
		}
		os.write(resourceType, 3);
		if (resourceUrl != null) {
			os.write(resourceUrl, 4);
		}
		if (imageData != null) {
			os.write(imageData, 5);
		}
		if (buttons != null) {
			os.write(buttons, 6);
		}
		os.write(maxShowTimes, 7);
	}

	/**
	 * Each primitive or string read passes the field's current value as the default, so a missing
	 * tag leaves that field unchanged.
	 */
	public void readFrom(JceInputStream is) {
		splashId = is.read(splashId, 0, false);
		configKey = is.read(configKey, 1, false);
		configVersion = is.read(configVersion, 2, false);
		resourceType = is.read(resourceType, 3, false);
		resourceUrl = is.read(resourceUrl, 4, false);
		imageData = is.read(imageData, 5, false);
		if (cache_buttons == null) {
			cache_buttons = new ArrayList<SplashButton>();
			cache_buttons.add(new SplashButton());
		}
		buttons = is.read(cache_buttons, 6, false);
		maxShowTimes = is.read(maxShowTimes, 7, false);
	}
}
