/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Tags 0 to 9; type (tag 1) and b (tag 6) are primitives and always written, while the eight
 * reference fields are written only when non-null.
 */
public final class TipsMsg extends JceStruct implements Cloneable {
	public String title = "";
	public byte type = (byte) 0;
	public String url = "";
	public String content = "";
	public String notifyTitle = "";
	public String notifyText = "";
	public int b = 0;
	public String sourceTag = "";
	public String buttonText = "";
	public TipsMsgData extra = null;

	/**
	 * Template instance, created once and shared by all TipsMsg objects, that tells the codec
	 * which struct type to build for tag 9.
	 */
	static TipsMsgData cache_extra;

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
		if (notifyTitle != null) {
			os.write(notifyTitle, 4);
		}
		if (notifyText != null) {
			os.write(notifyText, 5);
		}
		os.write(b, 6);
		if (sourceTag != null) {
			os.write(sourceTag, 7);
		}
		if (buttonText != null) {
			os.write(buttonText, 8);
		}
		if (extra != null) {
			os.write(extra, 9);
		}
	}

	/**
	 * Reading follows the ascending tag order of writeTo; a missing string or primitive tag keeps
	 * the field's current value.
	 */
	public void readFrom(JceInputStream is) {
		title = is.read(title, 0, false);
		type = is.read(type, 1, false);
		url = is.read(url, 2, false);
		content = is.read(content, 3, false);
		notifyTitle = is.read(notifyTitle, 4, false);
		notifyText = is.read(notifyText, 5, false);
		b = is.read(b, 6, false);
		sourceTag = is.read(sourceTag, 7, false);
		buttonText = is.read(buttonText, 8, false);
		if (cache_extra == null) {
			cache_extra = new TipsMsgData();
		}
		// The codec returns the general struct type, hence the cast to TipsMsgData.
		extra = (TipsMsgData) is.read(cache_extra, 9, false);
	}
}
