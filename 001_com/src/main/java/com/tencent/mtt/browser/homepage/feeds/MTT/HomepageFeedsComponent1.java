/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class HomepageFeedsComponent1 extends JceStruct implements Cloneable {
	public String imageUrl = "";
	public String title = "";
	public String source = "";
	public String labelText = "";
	public String sourceUrl = "";

	public void writeTo(JceOutputStream os) {
		if (imageUrl != null) {
			os.write(imageUrl, 0);
		}
		if (title != null) {
			os.write(title, 1);
		}
		if (source != null) {
			os.write(source, 2);
		}
		if (labelText != null) {
			os.write(labelText, 3);
		}
		if (sourceUrl != null) {
			os.write(sourceUrl, 4);
		}
	}

	public void readFrom(JceInputStream is) {
		imageUrl = is.read(imageUrl, 0, false);
		title = is.read(title, 1, false);
		source = is.read(source, 2, false);
		labelText = is.read(labelText, 3, false);
		sourceUrl = is.read(sourceUrl, 4, false);
	}
}
